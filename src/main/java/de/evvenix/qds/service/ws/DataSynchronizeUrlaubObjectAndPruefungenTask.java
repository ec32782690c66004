/*
 * Downloads a zipped SQLite database and imports its catalog, interval, object-data and inspection
 * tables into the local database. processRequest puts the download path and object list on the
 * shared service context, getRequest builds the request parameters from that context, and
 * processResponse receives the downloaded file path. The import runs in one transaction on the
 * inspections connection, which is committed only when every stage ran without an exception. The
 * zip and the extracted file are deleted in either case, and progress moves from 0.2 to 0.99 in
 * fixed bands per stage.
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

public class DataSynchronizeUrlaubObjectAndPruefungenTask extends
		DataSynchronizeTask {

	public DataSynchronizeUrlaubObjectAndPruefungenTask(ServiceContext context) {
		super(context);
	}

	@Override
	protected void processRequest(Object... object) {
		// Arguments are positional: a BaseActivity, the download path, then the object list
		// string. Fewer than three elements throws ArrayIndexOutOfBoundsException, and other types
		// throw ClassCastException.
		context = (BaseActivity) object[0];
		downloadPath = (String) object[1];
		String objektListString = (String) object[2];
		// Both values are stored on the service context rather than in fields of this task, so
		// code that reads getContext() sees them.
		getContext().setDownloadpath(downloadPath);
		getContext().setObjectListString(objektListString);
	}

	@Override
	protected List<NameValuePair> getRequest() {
		return RequestHelper.getDataSynchronizeUrlaubObjectAndPruefungenRequest(getContext());
	}

	/**
	 * Returns true once a non-empty download has been imported without error; false when the path
	 * is empty, the file is missing, it has zero bytes or the import threw.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	@Override
	protected boolean processResponse(String path) {
		
		boolean result = false;

		if (!Utility.isNullOrEmpty(path)) {
			File compressedFile = new File(path);
		
			if (compressedFile.exists()) {
				if (compressedFile.length() == 0) {
					// A zero-byte download is removed and false is returned without opening a
					// transaction.
					compressedFile.delete();
				} else {
					// Progress bands are 0.2 for the download, 0.4 for unzip, 0.4 to 0.6 for
					// catalog, 0.6 to 0.8 for object data and 0.8 to 0.99 for inspections.
					publishProgress(0.2d, "download_finish");

					CatalogSQL catalogSQL = DataBaseManager.getInstance(context).getCatalogSQL();
					ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
					PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();
					IntervallSQL intervallSQL = DataBaseManager.getInstance(context).getIntervallSQL();
					
					File importedDBFile = null;
					SQLiteDatabase importDatabase = null;
					Cursor importCursor = null;
					
					boolean imported = false;
					
					// The duplicate checks below read through this connection, and the transaction
					// begun here is settled after the try block.
					SQLiteDatabase db = pruefungenSQL.getDatabase();
					db.beginTransaction();
					
					try {
						// Interval rows are cleared first and then refilled from the download
						// without any duplicate check.
						intervallSQL.deleteAllData();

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

						// The database is opened read-only. A null importedDBFile throws a
						// NullPointerException here, which the catch reports as import_error.
						importDatabase = SQLiteDatabase.openDatabase(importedDBFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

						importCursor = importDatabase.query("katalog", 	null, null, null, null, null, null);
						if (importCursor != null) {
							int count = importCursor.getCount();
							int current = 0;

							if (importCursor.moveToFirst()) {
								do {
									// Company and pruefer are overwritten from the context before
									// the existence check, so duplicates are judged against the
									// local values, not those in the download.
									Katalog catalog = CatalogSQL.getDataFromCursor(importCursor);
									catalog.setCompany(getContext().getCompanyId());
									catalog.setPruefer(getContext().getVertretungName());

									String[] params = new String[] {
											catalog.getCompany(), catalog.getPruefer(), catalog.getKatalogkennung() };
									// A catalog row is inserted only when no local row has the
									// same company, pruefer and katalogkennung, and matching rows
									// are left unchanged.
									Cursor cursor = db.rawQuery(
											"SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?",
											params);
									if (cursor != null) {
										if (cursor.moveToFirst()) {
											if (cursor.getInt(0) == 0) {
												catalogSQL.insert(catalog);
											}
											
										}
									}
									DBUtility.closeCursor(cursor);

									current++;

									// Maps catalog progress onto 0.4 to 0.6. For example, row 1 of
									// 4 gives 0.4 + 0.2 × 0.25 = 0.45, and count is at least 1
									// inside the loop, so there is no division by zero.
									double progress = (0.4d + (0.2d * (((double) (current)) / ((double) (count)))));
									publishProgress(progress, "import_katalog");

								} while (importCursor.moveToNext());
							}
						}

						publishProgress(0.6d, "import_objektdaten");
						importCursor = importDatabase.query("intervall", 	null,	null, null, null, null, null);
						if (importCursor != null) {
							if (importCursor.moveToFirst()) {
								do {
									// Interval rows are copied as read, with no company or user
									// stamping.
									intervallSQL.insert(IntervallSQL.getDataFromCursor(importCursor));
								} while (importCursor.moveToNext());
							}
						}

						importCursor = importDatabase.query("objektdaten", null, null, null, null, null, null);
						if (importCursor != null) {
							int count = importCursor.getCount();
							int current = 0;

							if (importCursor.moveToFirst()) {
								do {
									ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(importCursor);
									
									objektDaten.setCompany(getContext().getCompanyId());
									objektDaten.setAppUser(getContext().getVertretungName());
									
									// Object-data rows are inserted without a duplicate check,
									// stamped with the company id and getVertretungName() as app
									// user.
									objektDatenSQL.insert(objektDaten);

									current++;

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
									// An inspection is inserted only when no local row matches its
									// Id, objektID, pruefer and company.
									Cursor cursor = db.rawQuery(query, params);
									if (cursor.moveToFirst()) {
										if (cursor.getInt(0) == 0) {
											pruefungenSQL.insert(pruefung);
										}
									}
									DBUtility.closeCursor(cursor);

									current++;

									double progress = (0.8d + (0.2d * (((double) (current)) / ((double) (count)))));

									// The last row computes to exactly 1.0 (0.8 + 0.2 × 4/4), so
									// it is capped at 0.99 and this stage never reports 1.0.
									if (progress >= 1.0d) {
										progress = 0.99d;
									}

									publishProgress(progress, "import_pruefungen");
								} while (importCursor.moveToNext());
							}
						}

						publishProgress(0.99d, "import_finish");
						// This point is reached only when every stage ran without throwing.
						imported = true;
					} catch (Exception e) {
						e.printStackTrace();

						// Any exception from unzipping, opening or querying ends the import early
						// and leaves imported false.
						publishProgress(0.99d, "import_error");

					} finally {
						// The import cursor and database are closed whether or not the import
						// succeeded, before the local transaction is settled.
						DBUtility.closeCursor(importCursor);
						DBUtility.close(importDatabase);
					}
					
					// Without setTransactionSuccessful, endTransaction rolls back the writes made
					// on db since beginTransaction.
					if (imported) {
						db.setTransactionSuccessful();
					}
					db.endTransaction();
					
					// The temporary files are deleted on success and on failure alike.
					if(importedDBFile != null) {
						importedDBFile.delete();
					}
					
					compressedFile.delete();
					
					result = imported;
				}
			}
		}

		return result;
	}
}
