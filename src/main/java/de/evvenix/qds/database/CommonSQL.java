/*
 * Keeps the single SQLite handle in a static field, so setDatabase on any accessor replaces it for
 * all of them. Both prepare methods reopen the handle through one synchronized check when it is
 * null or closed.
 */
package de.evvenix.qds.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every *SQL accessor. DataBaseManager hands all accessors the one connection that
 * DBHelper opened, so the handle is kept in a single static field: a transaction begun on
 * getDatabase() of one accessor covers the writes made through the others.
 */
public abstract class CommonSQL {

	protected static SQLiteDatabase database;

	public void setDatabase(SQLiteDatabase database) {
		CommonSQL.database = database;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Makes sure the shared handle can be read. An open handle is left as it is, so a running
	 * transaction is not disturbed; a closed one (after DataBaseManager.close()) is opened again
	 * on the same file, the way DBHelper opens it.
	 */
	protected void prepareForQuery() {
		openIfClosed();
	}

	/**
	 * Same as prepareForQuery: the connection is read-write, so nothing else is needed before
	 * an update or delete.
	 */
	protected void prepareForUpdateQuery() {
		openIfClosed();
	}

	private static synchronized void openIfClosed() {
		if (database == null || !database.isOpen()) {
			// OPEN_READWRITE is 0, so these flags open the existing file read-write without the
			// localized collator. Without CREATE_IF_NECESSARY, a missing file makes this throw.
			database = SQLiteDatabase.openDatabase(DBHelper.DB_PATH + DBHelper.DB_NAME, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}
}
