/*
 * Keeps a separate set of Intervall records in the "intervall_user" table, with the same four
 * columns and the same column-to-field mapping used for "intervall". Records are added with
 * insert, read back as a whole list or singly by id, and removed by id or all at once;
 * getDataFromCursor is the one place where a row becomes an Intervall. Each method catches its
 * exceptions and prints them, so an empty list, a null result or an unchanged table is what a
 * caller sees on failure.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Intervall;

import java.util.ArrayList;
import java.util.List;

public class IntervallUserSQL extends CommonSQL {

    protected static final String intervall_TABLE = "intervall_user";

    private static final String id = "Id";
    private static final String _intervall = "intervall";
    private static final String zaehler = "zaehler";
    private static final String typ = "typ";

    public IntervallUserSQL() {
    }


    public void insert(Intervall in){

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(id, in.getId());
            initialValues.put(_intervall, in.getIntervall());
            initialValues.put(zaehler, in.getZaehler());
            initialValues.put(typ, in.getTyp());

            // The caller supplies the id, which is stored as is in the Id column.
            database.insert(intervall_TABLE, null, initialValues);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every row into a new list; the list is empty, not null, when the table has no rows or
     * the query fails, so callers can iterate over it without a check.
     */
    public List<Intervall> getAllUserIntervall() {
        Cursor cursor = null;
        List<Intervall> intervalls = new ArrayList<>();

        // No arguments are given, so the format call returns the text unchanged unless it contains
        // a percent sign.
        String selectQuery = String.format("select * from " + intervall_TABLE);
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The do-while runs after moveToFirst has already placed the cursor on row one, so
                // that row is added before moveToNext is first called.
                do {
                    Intervall intervall = getDataFromCursor(cursor);
                    intervalls.add(intervall);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return intervalls;
    }

    /**
     * Gives back the first row whose Id equals the argument, or null when nothing matches or an
     * exception is caught.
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
            DBUtility.closeCursor(cursor);
        }
        return intervall;
    }

    /**
     * Unlike the version in the "intervall" class this mapper is an instance method; it reads the
     * four columns by name and as strings.
     */
    public Intervall getDataFromCursor(Cursor cursor) {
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
            // The int id is passed as its decimal text, so 12 is bound as "12".
            String[] args = new String[] { Long.toString(intervallID) };
            database.delete(intervall_TABLE, id + "=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void deleteAllData() {
        try {
            database.execSQL("DELETE FROM " + intervall_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
