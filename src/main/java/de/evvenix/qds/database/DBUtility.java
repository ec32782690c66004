/*
 * Static close helpers that skip a resource which is already closed, so a second call from nested
 * finally blocks does nothing.
 */
package de.evvenix.qds.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closing helpers for the finally blocks of the accessors and the sync tasks. Both accept null,
 * since the cursor or database may never have been opened.
 */
public abstract class DBUtility {

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Closes a database the caller opened itself, such as the downloaded import file; never
	 * meant for the shared app connection.
	 */
	public static void close(SQLiteDatabase db) {
		// The isOpen check lets a handle that was closed elsewhere pass through untouched.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
