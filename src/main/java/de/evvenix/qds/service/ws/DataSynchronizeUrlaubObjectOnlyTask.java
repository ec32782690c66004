/*
 * Downloads a zipped SQLite database and imports its object-data rows through
 * ObjektDaten_UrlaubSQL and its inspections into the local inspections table. getRequest builds
 * the request from the service context, and processResponse receives the downloaded file path.
 * Catalog and interval data are not imported. Both imports run in one transaction on the
 * inspections connection, which is committed unless an exception occurs, and the extracted and
 * downloaded files are deleted afterwards.
 */
package de.evvenix.qds.service.ws;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.evvenix.qds.database.DBUtility;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.ObjektDaten_UrlaubSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.DecompressZip;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class DataSynchronizeUrlaubObjectOnlyTask extends DownloadTask {

	public DataSynchronizeUrlaubObjectOnlyTask(ServiceContext context) {
		super(context);
	}

	@Override
	protected List<NameValuePair> getRequest() {
		return RequestHelper.getDataSynchronizeUrlaubObjectRequest(getContext());
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	protected boolean processResponse(String path) {
		boolean result = false;

		if (!Utility.isNullOrEmpty(path)) {
			File compressedFile = new File(path);
		
			if (compressedFile.exists()) {
				if (compressedFile.length() == 0) {
					// A zero-byte download is deleted and false is returned without touching the
					// database.
					compressedFile.delete();
				} else {
					publishProgress(0.2d, "download_finish");

					DataBaseManager.getInstance(context).getCatalogSQL();
          			ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL = DataBaseManager.getInstance(context).getObjektDaten_UrlaubSQL();
					PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();
					
					File importedDBFile = null;
					SQLiteDatabase importDatabase = null;
					Cursor importCursor = null;
					boolean importFailed = false;
					
					
					// The duplicate checks read through this connection, and the transaction is
					// committed only if importFailed stays false.
					SQLiteDatabase db = pruefungenSQL.getDatabase();
					db.beginTransaction();
					
					try {
						File filesFolder = new File(context.getFilesDir(), "databases");
						if(!filesFolder.exists()) {
							filesFolder.mkdirs();
						}
						
						DecompressZip unzipFile = new DecompressZip(compressedFile.getPath(), filesFolder.getPath() + File.separator);
						unzipFile.unzip();
						
						// the last listed file with a modification time is used as import database
						File[] files = filesFolder.listFiles();
						for(File file : files) {
							if(Long.valueOf(file.lastModified()) > 0L) {
								importedDBFile = file;
							}
						}
						
						publishProgress(0.4d, "unzip_finish");

					// If no file in the folder qualified, importedDBFile is null, this line
					// throws, and the catch handles it as an import failure.
					importDatabase = SQLiteDatabase.openDatabase(importedDBFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					// Progress jumps from 0.4 to 0.6 because there is no catalog stage here.
					publishProgress(0.6d, "import_objektdaten");

					importCursor = importDatabase.query("objektdaten", null, null, null, null, null, null);
					if (importCursor != null) {
						int count = importCursor.getCount();
						int current = 0;

						if (importCursor.moveToFirst()) {
							do {
								ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(importCursor);
								objektDaten.setCompany(getContext().getCompanyId());
								// Unlike the inspections below, object data is stamped with
								// getUsername() rather than getVertretungName().
								objektDaten.setAppUser(getContext().getUsername());

								objektDaten_UrlaubSQL.insert(objektDaten);
								// pruefungenSQL.deleteOffenToDo is called once per imported
								// object, before the inspections are merged below.
								pruefungenSQL.deleteOffenToDo(objektDaten);

								current++;

								// Maps object progress onto 0.6 to 0.8. For example, row 3 of 6
								// gives 0.6 + 0.2 × 0.5 = 0.7.
								double progress = (0.6d + (0.2d * (((double) (current)) / ((double) (count)))));

								publishProgress(progress, "import_objektdaten");
							} while (importCursor.moveToNext());
						}
					}

					publishProgress(0.8d, "import_pruefungen");

					importCursor = importDatabase.query("pruefungen", null, null, null, null, null, null);
					if (importCursor != null) {
						int count = importCursor.getCount();
						int current = 0;

						if (importCursor.moveToFirst()) {
							do {
								Pruefungen pruefung = PruefungenSQL.getDataFromCursor(importCursor);
								pruefung.setCompany(getContext().getCompanyId());
								pruefung.setPruefer(getContext().getVertretungName());

								String query = "SELECT Count(Id) FROM pruefungen"
										+ " WHERE Id=? AND objektID=? AND pruefer=? AND company=?";
								String[] params = new String[] {
										pruefung.getId(), pruefung.getObjektID(), pruefung.getPruefer(),
										pruefung.getCompany() };
								// An inspection is inserted only when no local row matches Id,
								// objektID, pruefer and company, so running the import again adds
								// no duplicates.
								Cursor cursor = db.rawQuery(query, params);
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) == 0) {
										pruefungenSQL.insert(pruefung);
									}
								}
								DBUtility.closeCursor(cursor);

								current++;

								double progress = (0.8d + (0.2d * (((double) (current)) / ((double) (count)))));

								// The final row computes to 1.0, so it is capped at 0.99.
								if (progress >= 1.0d) {
									progress = 0.99d;
								}

								publishProgress(progress, "import_pruefungen");
							} while (importCursor.moveToNext());
						}
					}

					publishProgress(0.99d, "import_finish");
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception marks the import as failed, so the transaction is rolled
						// back and false is returned.
						importFailed = true;

						publishProgress(0.99d, "import_error");

					} finally {
						// The import cursor and database are closed before the transaction ends,
						// whether or not the import failed.
						DBUtility.closeCursor(importCursor);
						DBUtility.close(importDatabase);
					}
					
					if (!importFailed) {
						db.setTransactionSuccessful();
					}
					// The transaction commits only when setTransactionSuccessful was called above,
					// and otherwise rolls back.
					db.endTransaction();
					
					// The extracted file and the download are removed in both outcomes.
					if(importedDBFile != null) {
						importedDBFile.delete();
					}
					
					compressedFile.delete();
					
					// True only if the import of a non-empty download completed without an exception.
					result = !importFailed;
				}
			}
		}

		return result;
	}

	@Override
	protected String getCommand() {
		return "data";
	}
}
