/*
 * Downloads object data with the "data" command and imports it from the returned ZIP, which holds
 * one SQLite database. processResponse unzips the file into the app's databases directory, opens
 * the extracted database read-only and copies rows from its katalog, objektdaten, intervall_user
 * and pruefungen tables into the local database. Each copied row gets the current company id and
 * username. A transaction on the PruefungenSQL database wraps the import and is committed only
 * when every table has been read without an exception. Progress runs in steps from 0.2 to 0.99,
 * and the downloaded and extracted files are deleted afterwards.
 */
package de.evvenix.qds.service.ws;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.DBUtility;
import de.evvenix.qds.database.DataBaseManager;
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

/**
 * Lädt Objektdaten. Vorhandene Kataloge und Prüfungen werden nicht erneut geladen, nur neue Kataloge, Anlagen und neue
 * Prüfungen. Die Intervall-Daten des Benutzers werden ersetzt.
 *
 */
public class DataSynchronizeObjectOnlyTask extends DownloadTask
{
	/**
	 * Konstruktor. 
	 * Importiert Daten aus Katalog, Objektdaten und Prüfungen
	 * @param context Kontext 
	 */
	public DataSynchronizeObjectOnlyTask(ServiceContext context) 
	{
		super(context);
	}

	@Override
	protected List<NameValuePair> getRequest()
	{
		return RequestHelper.getDataSynchronizeObjectRequest(getContext());
	}

	@Override
	protected String getCommand() 
	{
		return "data";
	}

	@Override
	protected boolean processResponse(String responseFileName)
	{
		// Without a file name nothing is imported and the database is left untouched.
		if (Utility.isNullOrEmpty(responseFileName)) {
			return false;
		}
		
		File responseFile = new File(responseFileName); 
		if (!responseFile.exists()) {
			return false;
		}
		
		// An empty download counts as failure; it is deleted before any transaction is opened.
		if (responseFile.length() == 0) {
			responseFile.delete();
			return false;
		}
		
		publishProgress(0.2,"download_finish");
		
		
		//database file extracted from the response (a ZIP)
		File jarFile = null;
		
		CatalogSQL catalogSQL = DataBaseManager.getInstance(context).getCatalogSQL();
		ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
		PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();
		SQLiteDatabase db = pruefungenSQL.getDatabase();
		IntervallUserSQL intervallUserSQL = DataBaseManager.getInstance(context).getIntervallUserSQL();
		// The user's interval data is cleared inside the transaction, so this delete is undone
		// when the import below fails and is rolled back.
		db.beginTransaction();
		intervallUserSQL.deleteAllData();

		boolean success = false;
		Cursor cursor = null;
		SQLiteDatabase importDatabase = null;
		
		try {

			//unzip responseFile
			File dataBasePath = new File(context.getFilesDir(),"databases");;			
			if (!dataBasePath.exists()) {
				dataBasePath.mkdirs();
			}

			// The trailing separator makes the target a directory path for the extracted entries.
			DecompressZip decompressor = new DecompressZip(responseFile.getPath(), dataBasePath.getPath()+File.separator);
			decompressor.unzip();

			//open database
			//there should be only one extracted file
			for (File file: dataBasePath.listFiles()) {
				// Each file with a positive modification time replaces the previous pick, so the
				// last such entry from listFiles becomes the import database.
				if (Long.valueOf(file.lastModified())>0) {
					jarFile = file;
				}
			}
		
			publishProgress(0.4,"unzip_finish");
			// The extracted database is only read, so it is opened read-only.
			importDatabase = SQLiteDatabase.openDatabase(jarFile.getAbsolutePath(),null,SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READONLY);

			cursor = importDatabase.query("katalog", null, null, null, null, null, null);
			if (cursor != null) {
				int counter = 0;
				int processed = cursor.getCount();
				for (boolean c = cursor.moveToFirst(); c; c = cursor.moveToNext()) {
					counter ++;
					Katalog k = CatalogSQL.getDataFromCursor(cursor);
					k.setCompany(getContext().getCompanyId());
					k.setPruefer(getContext().getUsername());
					// A catalog is inserted only when no local row has the same company, pruefer
					// and katalogkennung, so existing catalogs stay as they are.
					Cursor anzahl = db.rawQuery("SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?", new String[]{k.getCompany(),k.getPruefer(),k.getKatalogkennung()});
					if (anzahl != null && anzahl.moveToFirst() && anzahl.getInt(0) == 0) {
						catalogSQL.insert(k);
					}
					DBUtility.closeCursor(anzahl);
					// The catalog phase spans 0.4 to 0.6. For example, with 4 catalogs the second
					// row gives 2/4*0.2+0.4 = 0.5.
					publishProgress((double)counter/(double)processed*0.2+0.4,"import_katalog");
				}
			}

			publishProgress(0.6,"import_objektdaten");
			cursor = importDatabase.query("objektdaten", null, null, null, null, null, null);
			if (cursor != null) {
				int counter = 0;
				int processed = cursor.getCount();
				for (boolean c = cursor.moveToFirst(); c; c = cursor.moveToNext()) {
					counter ++;

					ObjektDaten od = ObjektDatenSQL.getDataFromCursor(cursor);
					od.setCompany(getContext().getCompanyId());
					od.setAppUser(getContext().getUsername());

					// Object data is inserted without a duplicate check, and deleteOffenToDo is
					// then called with the same object.
					objektDatenSQL.insert(od);
					pruefungenSQL.deleteOffenToDo(od);
					
					publishProgress((double)counter/(double)processed*0.2+0.6,"import_objektdaten");
				}
			}

			cursor = importDatabase.query("intervall_user", null, null, null, null, null, null);
			if (cursor!=null && cursor.moveToFirst()) {
				do {
					// Interval rows need no duplicate check, because all user interval data was
					// deleted at the start of the transaction.
					intervallUserSQL.insert(intervallUserSQL.getDataFromCursor(cursor));
				} while (cursor.moveToNext());
			}
			
			publishProgress(0.8,"import_pruefungen");
			cursor = importDatabase.query("pruefungen", null, null, null, null, null, null);
			if (cursor != null) {
				int counter = 0;
				int processed = cursor.getCount();
				for (boolean c = cursor.moveToFirst(); c; c = cursor.moveToNext()) {
					counter ++;
					
					Pruefungen p = PruefungenSQL.getDataFromCursor(cursor);
					p.setCompany(getContext().getCompanyId());
					p.setPruefer(getContext().getUsername());
					// A check is inserted only when no local row matches its Id, objektID, pruefer
					// and company.
					Cursor zaehlen = db.rawQuery("SELECT Count(Id) FROM pruefungen WHERE Id=? AND objektID=? AND pruefer=? AND company=?",new String [] {p.getId(),p.getObjektID(),p.getPruefer(),p.getCompany()});
					if (zaehlen.moveToFirst() && zaehlen.getInt(0) == 0) {
						pruefungenSQL.insert(p);
					}
					DBUtility.closeCursor(zaehlen);
					//keep the progress below 1.0 until the import is finished
					double progress = (double)counter/(double)processed*0.2+0.8;
					// On the last row counter equals processed, so progress would be 1/1*0.2+0.8 =
					// 1.0; it is held at 0.99.
					if (progress >= 1.0) {
						progress = 0.99;
					}
					publishProgress(progress,"import_pruefungen");
				}
			}
		
			publishProgress(0.99,"import_finish");
			success = true;
		} catch(Exception e) {
			// An exception from unzipping, opening or any import step leaves success false, so
			// nothing is committed.
			e.printStackTrace();
			publishProgress(0.99,"import_error");
		} finally {
			// The cursor and the import database are closed whether or not the import succeeded.
			DBUtility.closeCursor(cursor);
			DBUtility.close(importDatabase);
		}
		
		
		// The transaction is marked successful only when the import finished, so rows
		// inserted before a failure are rolled back.
		if (success) {
			db.setTransactionSuccessful();
		}
		// endTransaction runs in both cases; without the success mark it rolls back every insert
		// and the interval deletion.
		db.endTransaction();
		
		if (jarFile!=null) {
			jarFile.delete();
		}
		// The downloaded ZIP is removed whatever the outcome, so a failed import needs a new
		// download.
		responseFile.delete();
		
		return success;		
	}
	

}
