/*
 * Builds a real SQLite file holding one row, zips it as a single entry, and unzips it with
 * DecompressZip into files/databases/. It then reopens the file read-only, as the sync tasks do.
 * Reading the row back shows that the bytes survive both the zip and the unzip.
 */
package de.evvenix.qds.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync tasks unzip the downloaded data into files/databases/ and open the SQLite file it
 * held read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class DecompressZipTest {

	@Test
	public void unzipsDownloadedSqliteFileSoItCanBeOpened() throws Exception {
		File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

		File source = new File(filesDir, "export.s3db");
		// A real database file is needed because the check opens the extracted copy through
		// SQLite, not by comparing bytes.
		SQLiteDatabase export = SQLiteDatabase.openOrCreateDatabase(source, null);
		export.execSQL("CREATE TABLE objektdaten (Id TEXT, ort TEXT)");
		export.execSQL("INSERT INTO objektdaten VALUES ('4711', 'Berlin')");
		export.close();

		File zip = new File(filesDir, "1700000000000.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The entry has no folder part, so the file is expected directly in the target folder.
		out.putNextEntry(new ZipEntry("export.s3db"));
		FileInputStream in = new FileInputStream(source);
		IOUtils.copy(in, out);
		in.close();
		out.closeEntry();
		out.close();

		File dir = new File(filesDir, "databases");
		dir.mkdirs();
		// The test creates the target folder itself and passes it with a trailing separator.
		new DecompressZip(zip.getPath(), dir.getPath() + File.separator).unzip();

		File extracted = new File(dir, "export.s3db");
		SQLiteDatabase imported = SQLiteDatabase.openDatabase(extracted.getAbsolutePath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = imported.query("objektdaten", null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("4711", cursor.getString(cursor.getColumnIndex("Id")));
		assertEquals("Berlin", cursor.getString(cursor.getColumnIndex("ort")));
		cursor.close();
		imported.close();
	}
}
