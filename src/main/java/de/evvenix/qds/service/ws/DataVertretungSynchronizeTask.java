/*
 * Takes the path of a downloaded zip, unzips it into the app's "databases" directory and opens the
 * extracted SQLite file read-only. It then copies rows from that file's katalog, objektdaten and
 * pruefungen tables into the app database, stamping each row with the current company id and
 * substitute name from the context. The writes run inside one transaction on the database behind
 * pruefungenSQL, which is marked successful only when every step finishes, so a failure midway
 * rolls back that transaction. Progress is reported in bands: 0.2 after download, 0.4 after unzip,
 * then 0.4–0.6, 0.6–0.8 and 0.8–0.99 for the three tables. The zip and the extracted file are
 * deleted whether or not the import succeeded.
 */
package de.evvenix.qds.service.ws;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.DBUtility;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.DecompressZip;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class DataVertretungSynchronizeTask extends DownloadTask {
    public DataVertretungSynchronizeTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected String getCommand() {
        return "data";
    }

    @Override
    protected List<NameValuePair> getRequest() {
        return RequestHelper.getDataVertretungSynchronizeRequest(getContext());
    }

    @Override
    protected boolean processResponse(String response) {
        // The response is the local file path written by DownloadTask.sendRequest, and an empty
        // string there means nothing was downloaded.
        if (Utility.isNullOrEmpty(response)) {
            return false;
        }

        File file = new File(response);
        if (!file.exists()) {
            return false;
        }

        // An empty download is removed right away and counts as a failure, so no transaction is
        // opened for it.
        if (file.length() == 0) {
            file.delete();
            return false;
        }

        publishProgress(0.2, "download_finish");

        CatalogSQL catalogSQL = DataBaseManager.getInstance(context).getCatalogSQL();
        ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
        PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();

        SQLiteDatabase appDb = pruefungenSQL.getDatabase();
        // The transaction begins before the try block so that endTransaction further down always
        // pairs with it, even when extraction or import throws.
        appDb.beginTransaction();

        SQLiteDatabase dataDB = null;
        Cursor cursor = null;
        File dbFile = null;
        boolean success = false;
        try {
            File dbDir = new File(context.getFilesDir(), "databases");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            DecompressZip decompressZip = new DecompressZip(file.getPath(), dbDir.getPath() + File.separator);
            decompressZip.unzip();

            // the last extracted file with a modification time is used as the source database
            File[] files = dbDir.listFiles();
            for (File f : files) {
                Long d = f.lastModified();
                if (d > 0) {
                    dbFile = f;
                }
            }
            publishProgress(0.4, "unzip_finish");



            // The source is only read, so it is opened read-only; NO_LOCALIZED_COLLATORS lets
            // Android open a database that has no android_metadata locale table.
            dataDB = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = dataDB.query("katalog", null, null, null, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int x = 0;
                    do {
                        x++;
                        Katalog katalog = CatalogSQL.getDataFromCursor(cursor);
                        // Company and pruefer are overwritten before the duplicate check, so
                        // existing rows are matched against the current company and substitute,
                        // not the values stored in the source file.
                        katalog.setCompany(getContext().getCompanyId());
                        katalog.setPruefer(getContext().getVertretungName());

                        // A catalog is inserted only when no row with the same company, pruefer
                        // and katalogkennung exists, so running the import again does not
                        // duplicate catalogs.
                        Cursor cursor1 = appDb.rawQuery("SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?", new String[]{
                                katalog.getCompany(),
                                katalog.getPruefer(),
                                katalog.getKatalogkennung()
                        });

                        if (cursor1 != null && cursor1.moveToFirst()) {
                            int r = cursor1.getInt(0);
                            if (r == 0) {
                                catalogSQL.insert(katalog);
                            }
                        }
                        DBUtility.closeCursor(cursor1);



                        // total is at least 1 here because moveToFirst succeeded; for example,
                        // with 50 rows, the 25th gives f = 0.5 and num = 0.4 + 0.1 = 0.5.
                        double f = (double) x / (double) total;
                        double num = 0.4 + (f * 0.2);
                        publishProgress(num, "import_katalog");
                    } while (cursor.moveToNext());
                }
            }

            publishProgress(0.6, "import_objektdaten");
            cursor = dataDB.query("objektdaten", null, null, null, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int x = 0;
                    do {
                        x++;
                        ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                        objektDaten.setCompany(getContext().getCompanyId());
                        objektDaten.setAppUser(getContext().getVertretungName());
                        // Unlike the other two tables, object data is inserted without any
                        // existence check.
                        objektDatenSQL.insert(objektDaten);

                        pruefungenSQL.deleteOffenToDo(objektDaten);

                        double f = (double) x / (double) total;
                        double num = 0.6 + (f * 0.2);
                        publishProgress(num, "import_objektdaten");
                    } while (cursor.moveToNext());
                }
            }

            publishProgress(0.8, "import_pruefungen");
            cursor = dataDB.query("pruefungen", null, null, null, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                if (cursor.moveToFirst()) {
                    int x = 0;
                    do {
                        x++;
                        Pruefungen pruefungen = PruefungenSQL.getDataFromCursor(cursor);
                        pruefungen.setCompany(getContext().getCompanyId());
                        pruefungen.setPruefer(getContext().getVertretungName());

                        // A pruefung counts as already present when a row matches all four of Id,
                        // objektID, pruefer and company.
                        Cursor pCursor = appDb.rawQuery("SELECT Count(Id) FROM pruefungen WHERE Id=? AND objektID=? AND pruefer=? AND company=?",
                                new String[]{
                                        pruefungen.getId(),
                                        pruefungen.getObjektID(),
                                        pruefungen.getPruefer(),
                                        pruefungen.getCompany()
                                });

                        if (pCursor.moveToFirst() && pCursor.getInt(0) == 0) {
                            pruefungenSQL.insert(pruefungen);
                        }
                        DBUtility.closeCursor(pCursor);

                        double f = (double) x / (double) total;
                        double num = 0.8 + (f * 0.2);
                        // On the last row f is 1.0, so num would reach 1.0; it is held at 0.99,
                        // the same value the finish and error messages report.
                        if (num >= 1) {
                            num = 0.99;
                        }
                        publishProgress(num, "import_pruefungen");
                    } while (cursor.moveToNext());
                }
            }
            publishProgress(0.99, "import_finish");
            success = true;

        } catch (Exception e) {
            // Any exception leaves success false, so the transaction below is rolled back instead
            // of committed.
            e.printStackTrace();
            publishProgress(0.99, "import_error");
        } finally {
            DBUtility.closeCursor(cursor);
            // The source database is closed in finally, before its file is deleted below.
            DBUtility.close(dataDB);
        }

        // The transaction is committed only when the whole import completed.
        if (success) {
            appDb.setTransactionSuccessful();
        }
        // Without setTransactionSuccessful, endTransaction rolls back every write made on appDb
        // since beginTransaction.
        appDb.endTransaction();

        // dbFile stays null if no extracted file had a positive modification time.
        if (dbFile != null) {
            dbFile.delete();
        }

        file.delete();

        return success;
    }
}
