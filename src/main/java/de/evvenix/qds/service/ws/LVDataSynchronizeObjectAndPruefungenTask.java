/*
 * Downloads a zipped SQLite database for a list of objects, unzips it into the app's databases
 * folder and copies its katalog, intervall, objektdaten and pruefungen rows into the local
 * database. processRequest stores the activity, download path and object list in the service
 * context, and getRequest builds the request parameters from that context. processResponse
 * receives the path of the downloaded file, not its content. Every local write runs in one
 * transaction on the pruefungen database, which is committed only if all four tables were read
 * without an exception. The zip and the file chosen as the extracted database are deleted
 * afterwards either way.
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

public class LVDataSynchronizeObjectAndPruefungenTask extends DownloadTask
	{
	public LVDataSynchronizeObjectAndPruefungenTask(ServiceContext serviceContext)
		{
		super(serviceContext);
		}

	@Override
	protected void processRequest(Object... args)
		{
		// The arguments must arrive in this order: activity, download path, object list string;
		// any other type makes the cast throw a ClassCastException.
		context = (BaseActivity) args[0];
		downloadPath = (String) args[1];
		String objectListString = (String) args[2];

		getContext().setDownloadpath(downloadPath);
		getContext().setObjectListString(objectListString);
		}

	@Override
	protected List<NameValuePair> getRequest()
		{
		return RequestHelper.getDataSynchronizeObjectAndPruefungenRequestLV(getContext());
		}

	@Override
	protected boolean processResponse(String response)
		{
		File outputFile = null;

		// The response is the path of the downloaded file, so an empty path, a missing file or a
		// zero-length file each count as a failed download; a zero-length file is deleted first.
		if (Utility.isNullOrEmpty(response))
			{
			return false;
			}

		outputFile = new File(response);

		if (!outputFile.exists())
			{
			return false;
			}

		if (outputFile.length() == 0)
			{
			outputFile.delete();
			return false;
			}

		File database = null;
		SQLiteDatabase db = null;

		// Progress runs in stages: 0.2 after download, 0.4 after unzip, 0.4 to 0.6 for katalog,
		// 0.6 to 0.8 for objektdaten, 0.8 to 0.99 for pruefungen.
		publishProgress(0.2, "download_finish");

		CatalogSQL catalogSQL = DataBaseManager.getInstance(context).getCatalogSQL();
		ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
		PruefungenSQL pruefungenSQL = DataBaseManager.getInstance(context).getPruefungenSQL();
		IntervallSQL intervallSQL = DataBaseManager.getInstance(context).getIntervallSQL();

		SQLiteDatabase database2 = pruefungenSQL.getDatabase();
		// One transaction covers every local insert; it is marked successful only when the import
		// completed, so a failed import keeps no row written before the error.
		database2.beginTransaction();

		// All local intervall rows are dropped inside the transaction, so intervall is fully
		// replaced, not merged, and a failed import restores them.
		intervallSQL.deleteAllData();
		boolean imported = false;

		Cursor cursor = null;

		try
		{
		final File dbPath = new File(context.getFilesDir(), "databases");

		// create dirs if not exist
		if (!dbPath.exists())
			{
			dbPath.mkdirs();
			}

		// unzip the database
		DecompressZip decompressZip = new DecompressZip(outputFile.getPath(), dbPath.getPath() + File.separator);
		decompressZip.unzip();

		// Any file with a nonzero timestamp qualifies, and when several do, the last one in
		// listFiles order wins; if none does, database stays null and the open below throws into
		// the catch.
		for (File f : dbPath.listFiles())
			{
			if (f.lastModified() > 0)
				{
				database = f;
				}
			}

		publishProgress(0.4, "unzip_finish");

		// The value 1 is the value of SQLiteDatabase.OPEN_READONLY, so the downloaded file is only
		// read.
		db = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | 1);

		// catalog
		cursor = db.query("katalog", null, null, null, null, null, null);

		if (cursor != null)
			{
			final int count = cursor.getCount();
			int i = 0;

			if (cursor.moveToFirst())
				{
				do
					{
					i++;

					Katalog katalog = CatalogSQL.getDataFromCursor(cursor);
					katalog.setCompany(getContext().getCompanyId());
					katalog.setPruefer(getContext().getUsername());

					// A catalog row is inserted only if no local row has the same company, pruefer
					// and katalogkennung, so repeated syncs add no duplicates; a null cursor or an
					// empty result skips the insert.
					Cursor cursorDRB = database2
							.rawQuery("SELECT COUNT (Id) FROM katalog WHERE company=? AND pruefer=? AND katalogkennung=?", new String[] { katalog.getCompany(), katalog.getPruefer(), katalog.getKatalogkennung() });

					if (cursorDRB != null && (cursorDRB.moveToFirst()) && cursorDRB.getInt(0) == 0)
						{
						catalogSQL.insert(katalog);
						}
					DBUtility.closeCursor(cursorDRB);

					// With 4 catalog rows, the second row reports 0.4 + 2/4 * 0.2 = 0.5.
					publishProgress(0.4 + i / (double) count * 0.2, "import_katalog");
					} while ((cursor.moveToNext()));
				}
			}

		publishProgress(0.6, "import_objektdaten");

		// Intervall
		cursor = db.query("intervall", null, null, null, null, null, null);

		if (cursor != null)
			{
			if (cursor.moveToFirst())
				{
				do
					{
					// Intervall rows need no duplicate check because the table was emptied above.
					intervallSQL.insert(IntervallSQL.getDataFromCursor(cursor));
					} while ((cursor.moveToNext()));
				}
			}

		// ObjektDaten
		cursor = db.query("objektdaten", null, null, null, null, null, null);

		if (cursor != null)
			{
			final int count = cursor.getCount();
			int i = 0;
			if (cursor.moveToFirst())
				{
				do
					{
					i++;

					ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
					objektDaten.setCompany(getContext().getCompanyId());
					objektDaten.setAppUser(getContext().getUsername());

					// Objektdaten rows are inserted with no duplicate check, and deleteOffenToDo
					// runs for each object before any pruefungen are imported.
					objektDatenSQL.insert(objektDaten);
					pruefungenSQL.deleteOffenToDo(objektDaten);
					
					publishProgress(0.6 + i / (double) count * 0.2, "import_objektdaten");
					} while ((cursor.moveToNext()));
				}
			}

		publishProgress(0.8, "import_pruefungen");

		// Pruefungen
		cursor = db.query("pruefungen", null, null, null, null, null, null);

		if (cursor != null)
			{
			final int count = cursor.getCount();
			int j = 0;

			if (cursor.moveToFirst())
				{
				do
					{
					j++;

					Pruefungen pruefungen = PruefungenSQL.getDataFromCursor(cursor);
					pruefungen.setCompany(getContext().getCompanyId());
					pruefungen.setPruefer(getContext().getUsername());

					// A pruefung counts as already present when Id, objektID, pruefer and company
					// all match.
					Cursor cursorDRB = database2
							.rawQuery("SELECT Count(Id) FROM pruefungen WHERE Id=? AND objektID=? AND pruefer=? AND company=?", new String[] { pruefungen.getId(), pruefungen.getObjektID(), pruefungen
									.getPruefer(), pruefungen.getCompany() });

					if (cursorDRB.moveToFirst())
						{
						if (cursorDRB.getInt(0) == 0)
							{
							pruefungenSQL.insert(pruefungen);
							}
						}
					DBUtility.closeCursor(cursorDRB);

					double localProgress = 0.8 + j / (double) count * 0.2;

					// With 5 rows the last row gives 0.8 + 5/5 * 0.2, which reaches 1, so it is
					// capped to 0.99 and full progress is never reported during the loop.
					if (localProgress >= 1)
						{
						localProgress = 0.99;
						}

					publishProgress(localProgress, "import_pruefungen");
					} while ((cursor.moveToNext()));
				}
			}

		publishProgress(0.99, "import_finish");
		imported = true;
		} catch (Exception e)
		{
		// Any exception, including a null database file, leaves imported false, so the transaction
		// is rolled back.
		e.printStackTrace();
		publishProgress(0.99, "import_error");
		} finally
		{
		DBUtility.closeCursor(cursor);
		// The source database is closed here, before its file is deleted below.
		DBUtility.close(db);
		}

		// Without setTransactionSuccessful, endTransaction rolls back every insert and the
		// intervall deletion.
		if (imported)
			database2.setTransactionSuccessful();
		database2.endTransaction();

		if (database != null)
			{
			database.delete();
			}
		
		outputFile.delete();
		return imported;
		}

	@Override
	protected String getCommand()
		{
		return "data/lv";
		}
	}
