/*
 * Stores and reads Intervall records in the "intervall" table through the inherited database
 * handle, mapping the Id, intervall, zaehler and typ fields to columns of the same names. getById
 * turns a result row into an object with getDataFromCursor, and rows are removed one at a time by
 * id or all together. Every method catches its exception and prints the stack trace, so callers
 * see a failure only as a null result or a missing change.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Intervall;

public class IntervallSQL extends CommonSQL {

    protected static final String intervall_TABLE = "intervall";

    private static final String id = "Id";
	private static final String _intervall = "intervall";
    private static final String zaehler = "zaehler";
    private static final String typ = "typ";

	public IntervallSQL() {
	}


	public void insert(Intervall in){

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(id, in.getId());
			initialValues.put(_intervall, in.getIntervall());
			initialValues.put(zaehler, in.getZaehler());
			initialValues.put(typ, in.getTyp());

			// The row is written as given, with the object's own id in the Id column, so the id
			// must be set before calling.
			database.insert(intervall_TABLE, null, initialValues);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns the first matching row, or null when no row matches or the query throws; SQLite
     * matches column names without regard to case, so "id" in the query means the Id column.
     */
    public Intervall getById(String intervallId) {

        Intervall intervall = null;
        Cursor cursor = null;
        try {
            prepareForQuery();
            String selectQuery = String.format(
                    "SELECT  * FROM %s WHERE id = ? ORDER BY id",
                    intervall_TABLE);
            cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(intervallId) });

            if (cursor != null && cursor.moveToFirst()) {
                intervall = getDataFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the found and not-found paths.
            DBUtility.closeCursor(cursor);
        }
        return intervall;
    }

    /**
     * Columns are looked up by name, so column order in the table does not matter; all four
     * values, the id included, are read as strings.
     */
    public static Intervall getDataFromCursor(Cursor cursor) {
        Intervall intervall = new Intervall();

        intervall.setId(cursor.getString(cursor.getColumnIndex(id)));
        intervall.setIntervall(cursor.getString(cursor.getColumnIndex(_intervall)));
        intervall.setZaehler(cursor.getString(cursor.getColumnIndex(zaehler)));
        intervall.setTyp(cursor.getString(cursor.getColumnIndex(typ)));

        return intervall;
    }


    public void delete(int intervallID) {
        try {
            prepareForUpdateQuery();
            // The int is turned into text for the bound argument, so id 7 becomes "7" and is
            // compared against the Id column.
            String[] args = new String[] { Long.toString(intervallID) };
            database.delete(intervall_TABLE, id + "=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	public void deleteAllData() {
        try {
            // With no WHERE clause every row of the table is removed.
            database.execSQL("DELETE FROM " + intervall_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
