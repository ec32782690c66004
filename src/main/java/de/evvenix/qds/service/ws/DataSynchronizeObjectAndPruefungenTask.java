/*
 * Downloads a zipped SQLite backup for a list of objects, unzips it into the app's "databases"
 * folder and copies its katalog, intervall, objektdaten and pruefungen rows into the local
 * database. processRequest stores the activity, download path and object list on the service
 * context, getRequest builds the request parameters from that context, and processResponse
 * receives the downloaded file's path and does the import. Progress runs from 0.2 to 0.99, each
 * step tagged with a stage key. All local writes share one transaction, and the archive and the
 * extracted file are deleted once it ends.
 */
package de.evvenix.qds.service.ws;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.DBUtility;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.IntervallSQL;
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

public class DataSynchronizeObjectAndPruefungenTask extends DownloadTask
{

	public DataSynchronizeObjectAndPruefungenTask(ServiceContext context) {
		super(context);
	}

	@Override
	protected void processRequest(Object... parameter) {
		// Parameters are positional: activity, then download path, then the object list string;
		// any other order fails on the casts.
		context = (BaseActivity)parameter[0];
		downloadPath = (String)parameter[1];
		String objectListPruefungen = (String)parameter[2];
		
		// Both values are set on the shared context, which getRequest hands to the request
		// builder.
		getContext().setDownloadpath(downloadPath);
		getContext().setObjectListString(objectListPruefungen);
	}

	@Override
	protected List<NameValuePair> getRequest() {
		return RequestHelper.getDataSynchronizeObjectAndPruefungenRequest(getContext());
	}

	@Override
	protected boolean processResponse(String result) {
		// The result is treated as the local path of the downloaded archive; an empty path, a
		// missing file or a zero-length file means there is nothing to import, and a zero-length
		// file is removed first.
		if (Utility.isNullOrEmpty(result))
			return false;
		
		File backupData = new File(result);
		
		if(!backupData.exists())
			return false;
		
		if(backupData.length() == 0)
		{
			backupData.delete();
			return false;
		}
		
		publishProgress(0.2,"download_finish");
		
		CatalogSQL katalogSQL = DataBaseManager.getInstance(context)
				.getCatalogSQL();
		ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(
				context).getObjektDatenSQL();
		PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context)
				.getPruefungenSQL();
		IntervallSQL intervallSQL = DataBaseManager.getInstance(context)
				.getIntervallSQL();

		// The duplicate checks below and the transaction both use the connection obtained from
		// pruefungenSQL.
		SQLiteDatabase database = pruefungenSQL.getDatabase();

		// Import everything in a single transaction.
		database.beginTransaction();

		// All intervall rows are deleted inside the transaction, so this deletion is rolled back
		// if the import fails later.
		intervallSQL.deleteAllData();

		File backup = null;
		SQLiteDatabase backupDB = null;
		boolean imported = false;
		try {
			File databasesPath = new File(context.getFilesDir(),
					"databases");
			if (!databasesPath.exists())
				databasesPath.mkdirs();
			
			DecompressZip decompresser = new DecompressZip(backupData.getPath(), databasesPath.getPath()+File.separator);
			decompresser.unzip();

			// The loop leaves backup pointing at the last listed file with a positive modification
			// time, and that file is opened as the backup database.
			for (File file : databasesPath.listFiles()) {
				if (Long.valueOf(file.lastModified())>0)
					backup = file;
			}
			publishProgress(0.4,"unzip_finish");
			
			backupDB = SQLiteDatabase.openDatabase(backup.getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor c = null;
			int cursors_row = 0;
			double progress;
			Katalog katalog = null;
			
			c = backupDB.query("katalog", null, null, null, null, null, null);

			if (c != null) {
				cursors_row = c.getCount();
				boolean hasValues = c.moveToFirst();
				if (hasValues) {
					int i = 0;
					do {
						i++;
						katalog = CatalogSQL.getDataFromCursor(c);
						// Rows are stamped with the current company and user before the existence
						// check, so a catalog is skipped only when the same company, pruefer and
						// katalogkennung already exist locally.
						katalog.setCompany(getContext().getCompanyId());
						katalog.setPruefer(getContext().getUsername());
						
						Cursor isExist = database.rawQuery(
								"SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?",
								new String[] { katalog.getCompany(),
										katalog.getPruefer(),
										katalog.getKatalogkennung() });
						
						if (isExist != null && isExist.moveToFirst()) {
							if (isExist.getInt(0) == 0) {
								katalogSQL.insert(katalog);
							}
						}
						isExist.close();
						
						// The catalog stage spans 0.4 to 0.6; with 50 rows, row 25 reports 0.4 +
						// 0.5 * 0.2 = 0.5.
						progress = 0.4+(i/(double)cursors_row)*0.2;
						publishProgress(progress,"import_katalog");
					} while (c.moveToNext());
				}
				c.close();
			}
			
			progress = 0.6;
			publishProgress(progress,"import_objektdaten");
			c = backupDB.query("intervall", null, null, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					// Intervall rows are inserted without an existence check because the table was
					// emptied at the start of the transaction.
					intervallSQL.insert(IntervallSQL.getDataFromCursor(c));
				} while (c.moveToNext());
			}
			c.close();

			ObjektDaten objektdaten = null;
			c = backupDB.query("objektdaten", null, null, null, null, null,
					null);
			if (c != null) {
				cursors_row = c.getCount();
				boolean hasValues = c.moveToFirst();
				if (hasValues) {
					int i = 0;
					do {
						i++;
						objektdaten = ObjektDatenSQL.getDataFromCursor(c);
						objektdaten.setCompany(getContext()
								.getCompanyId());
						objektdaten
								.setAppUser(getContext().getUsername());
						// Object data is inserted without a check, and then deleteOffenToDo is
						// called for that object.
						objektDatenSQL.insert(objektdaten);

						pruefungenSQL.deleteOffenToDo(objektdaten);
						
						progress = 0.6+(i/(double)cursors_row)*0.2;
						publishProgress(progress, "import_objektdaten");
					} while (c.moveToNext());
				}
				c.close();
			}

			Pruefungen pruefung = null;
			
			progress = 0.8;
			publishProgress(progress, "import_pruefungen");
			c = backupDB.query("pruefungen", null, null, null, null, null, null);

			if (c != null) {
				cursors_row = c.getCount();
				boolean hasValues = c.moveToFirst();
				if (hasValues) {
					int i = 0;
					do {
						i++;
						pruefung = PruefungenSQL.getDataFromCursor(c);
						pruefung.setCompany(getContext().getCompanyId());
						pruefung.setPruefer(getContext().getUsername());

						// A pruefung is inserted only if no local row has the same Id, objektID,
						// pruefer and company.
						Cursor isExist = database
								.rawQuery(
										"SELECT Count(Id) FROM pruefungen WHERE Id=? AND objektID=? AND pruefer=? AND company=?",
										new String[] { pruefung.getId(),
												pruefung.getObjektID(),
												pruefung.getPruefer(),
												pruefung.getCompany() });
						if (isExist.moveToFirst()) {
							if (isExist.getInt(0) == 0) {
								pruefungenSQL.insert(pruefung);
							}
						}
						isExist.close();

						progress = 0.8+(i/(double)cursors_row)*0.2;
						// The last row would report 0.8 + 1.0 * 0.2 = 1.0, so progress is held at
						// 0.99 until the final import_finish update.
						if(progress>=1)
							progress=0.99;
						publishProgress(progress,"import_pruefungen");
					} while (c.moveToNext());
				}

				c.close();
			}
			publishProgress(0.99,"import_finish");
			imported = true;
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(0.99,"import_error");
		} finally {
			DBUtility.close(backupDB);
		}

		// The transaction is marked successful only when the import completed, so a failure rolls
		// back all rows imported before it and the method returns false.
		if (imported)
			database.setTransactionSuccessful();
		// endTransaction runs on both paths; it commits only if the transaction was marked
		// successful and otherwise rolls back.
		database.endTransaction();
		if (backup!=null)
			backup.delete();
		backupData.delete();
		return imported;
	}

	@Override
	protected String getCommand() {
		// The command name "data" is what this task returns to DownloadTask.
		return "data";
	}
}
