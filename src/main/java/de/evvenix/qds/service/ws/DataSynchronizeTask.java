/*
 * Downloads a zipped SQLite database, unpacks it into the app's "databases" folder, and copies its
 * catalog, interval, object and inspection rows into the local database, stamped with the current
 * company and user. processResponse does the whole import inside one transaction opened on the
 * handle from PruefungenSQL, publishing progress from 0.2 up to 0.99. Catalog and inspection rows
 * are added only when no matching local row exists, while interval rows replace the local ones.
 * Once the download is non-empty, the zip is deleted afterwards, and so is the extracted file when
 * one was found, whether or not the import succeeded.
 */
package de.evvenix.qds.service.ws;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.DBUtility;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.IntervallSQL;
import de.evvenix.qds.database.IntervallUserSQL;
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

public class DataSynchronizeTask extends DownloadTask {

	public DataSynchronizeTask(ServiceContext context) {
		super(context);
	}

	@Override
	protected List<NameValuePair> getRequest() {
		return RequestHelper.getDataSynchronizeRequest(getContext());
	}

	@Override
	protected boolean processResponse(String src) {

		// A null or empty path means nothing was downloaded, so the method returns before any
		// database work.
		if (Utility.isNullOrEmpty(src))
			return false;

		File src_file = new File(src);

		if (!src_file.exists())
			return false;
		else
			if (src_file.length() == 0) {
				src_file.delete();
				return false;
			}

		// Declared outside the try so the cleanup after the transaction can still delete the
		// extracted file when the import fails.
		File targetFile = null;

		publishProgress(0.2, "download_finish");

		CatalogSQL catalogSQL = DataBaseManager.getInstance(context)
				.getCatalogSQL();

		ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context)
				.getObjektDatenSQL();

		PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context)
				.getPruefungenSQL();

		IntervallSQL intervallSQL = DataBaseManager.getInstance(context)
				.getIntervallSQL();

		IntervallUserSQL intervallUserSQL = DataBaseManager.getInstance(context)
				.getIntervallUserSQL();
		
		Cursor cursor = null;
		SQLiteDatabase db = null;

		SQLiteDatabase inner_db = pruefungenSQL.getDatabase();
		inner_db.beginTransaction();
		// Stays false unless the try block runs to its end, and it alone decides between commit
		// and rollback below.
		boolean success = false;

		try {
			// Both interval tables are cleared inside the transaction, so this clearing is undone
			// when the import fails.
			intervallSQL.deleteAllData();
			intervallUserSQL.deleteAllData();

			File dir = new File(context.getFilesDir(),
					"databases");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			DecompressZip unzipFile = new DecompressZip(src_file.getPath(), dir
					.getPath()
					+ File.separator);
			unzipFile.unzip();

			// java.io.File gives no order for listFiles, so when several files carry a positive
			// modification time, the one chosen depends on that order; if the folder cannot be
			// listed, the resulting exception is caught below as an import error.
			for (File file : dir.listFiles()) {
				Long lastModified = file.lastModified();

				if (lastModified > 0) {
					targetFile = file;
				}
			}

			publishProgress(0.4, "unzip_finish");

			// If no file qualified, targetFile is still null here and this throws; the catch
			// reports "import_error" and the method returns false.
			db = SQLiteDatabase.openDatabase(targetFile.getAbsolutePath(),
					null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			cursor = db.query("katalog", null, null, null, null,
					null, null);
			if (cursor != null) {
				// Totale Anzahl Dateneinträge
				int totalCount = cursor.getCount();
				// Aktuelle Position der Kursors
				int currentCount = 0;

				if (cursor.moveToFirst()) {
					do {
						currentCount++;
						Katalog katalog = CatalogSQL.getDataFromCursor(cursor);
						katalog.setCompany(this.getContext().getCompanyId());
						katalog.setPruefer(this.getContext().getUsername());

						// A catalog row is skipped when a local row already has the same company,
						// user and katalogkennung, so repeating the sync adds no duplicates.
						Cursor count_cursor = inner_db.rawQuery(
								"SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?",
								new String[] {
								katalog.getCompany(), katalog.getPruefer(),
								katalog.getKatalogkennung() });
						if (count_cursor != null) {
							if (count_cursor.moveToFirst()) {
								int count = count_cursor.getInt(0);
								if (count == 0) {
									catalogSQL.insert(katalog);
								}
							}
						}
						count_cursor.close();
						// Maps catalog progress into 0.4 to 0.6, e.g. row 5 of 10 gives 5 / 10 *
						// 0.2 + 0.4 = 0.5; totalCount is above zero here because moveToFirst
						// succeeded.
						double progress = (double) currentCount
								/ (double) totalCount * 0.2 + 0.4;

						publishProgress(progress, "import_katalog");
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			publishProgress(0.6, "import_objektdaten");

			cursor = db.query("intervall", null, null, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Interval rows are copied as read, without company or user stamping.
						intervallSQL.insert(IntervallSQL.getDataFromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			cursor = db.query("intervall_user", null, null, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						intervallUserSQL.insert(intervallUserSQL.getDataFromCursor(cursor));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Objektdaten
			cursor = db.query("objektdaten", null, null, null, null,
					null, null);
			if (cursor != null) {
				int totalCount = cursor.getCount();
				int currentCount = 0;

				if (cursor.moveToFirst()) {
					do {
						currentCount++;
						ObjektDaten objekt = ObjektDatenSQL.getDataFromCursor(cursor);
						objekt.setCompany(this.getContext().getCompanyId());
						objekt.setAppUser(this.getContext().getUsername());
						// Objects are inserted without the existence check used for catalogs and
						// inspections.
						objektDatenSQL.insert(objekt);
						
						//bei Neuladen der Objekte Pflegeaufträge im Offline Modus löschen
						pruefungenSQL.deleteOffenToDo(objekt);

						double progress = (double) currentCount
								/ (double) totalCount * 0.2 + 0.6;
						publishProgress(progress, "import_objektdaten");
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			publishProgress(0.8, "import_pruefungen");

			cursor = db.query("pruefungen", null, null, null,
					null, null, null);
			if (cursor != null) {
				int totalCount = cursor.getCount();
				int currentCount = 0;

				if (cursor.moveToFirst()) {
					do {
						currentCount++;
						Pruefungen pruefung = PruefungenSQL.getDataFromCursor(cursor);
						pruefung.setCompany(this.getContext().getCompanyId());
						pruefung.setPruefer(this.getContext().getUsername());
						// Nach Datensatz mit ID, ObjektId und user suchen
						Cursor count_cursor = inner_db
								.rawQuery(
										"SELECT Count(Id) FROM pruefungen WHERE Id=? AND objektID=? AND pruefer=? AND company=?",
										new String[] { pruefung.getId(),
												pruefung.getObjektID(),
												pruefung.getPruefer(),
												pruefung.getCompany(), });
						// An inspection is inserted only when no local row matches its Id,
						// objektID, pruefer and company together.
						if (count_cursor.moveToFirst()) {
							int count = count_cursor.getInt(0);
							if (count == 0) {
								pruefungenSQL.insert(pruefung);
							}
						}
						count_cursor.close();
						// Maps inspection progress into 0.8 to 1.0; the last row always gives 1.0
						// (e.g. 4 of 4 gives 4 / 4 * 0.2 + 0.8), which is lowered to 0.99 so
						// completion is reported only by the final step.
						double progress = (double) currentCount
								/ (double) totalCount * 0.2 + 0.8;
						if (progress >= 1.0)
							progress = 0.99;
						publishProgress(progress, "import_pruefungen");
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			publishProgress(0.99, "import_finish");
			success = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(0.99, "import_error");
		} finally {
			// Closes whichever cursor is still open at an exception and the downloaded database;
			// cursors finished normally were already closed in their loops.
			DBUtility.closeCursor(cursor);
			DBUtility.close(db);
		}
		// Reached even after an exception in the try block; the rows are committed only when the
		// import completed, otherwise they are rolled back.
		if (success)
			inner_db.setTransactionSuccessful();
		// Runs on both paths; without setTransactionSuccessful the transaction rolls back,
		// restoring the cleared interval tables too.
		inner_db.endTransaction();

		// Delete extracted db file
		if (targetFile != null) {
			
			targetFile.delete();
		}
		// Delete zip
		src_file.delete();
		
		// Returns true only when the import succeeded; false for a missing or empty download or a
		// failed import.
		return success;
	}

	@Override
	protected String getCommand() {
		// Command name this task hands to the DownloadTask base class through the override.
		return "data";
	}

}
