/*
 * Keeps login sessions in the "Login" table, each row holding an id, a session id in the sid
 * column, a uuid and a name. addSessionId inserts or updates by session id inside one transaction,
 * using isLoginExists to choose between insert and updateSessionId. The read methods return every
 * session with the highest id first, or one session by its numeric id, all built through
 * getDataFromCursor. deleteSite removes a row by that numeric id.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Login;

import java.util.ArrayList;
import java.util.List;

public class LoginSQL extends CommonSQL {

    private static final String LOGIN_TABLE = "Login";

    private static final String ID = "id";
    private static final String UUID = "uuid";
	private static final String SSID = "sid";
	private static final String NAME = "name";

	public LoginSQL() {
	}

	/**
	 * Rows are keyed by sid here, not by id: a sid already in the table has its uuid and name
	 * overwritten, and a new sid gets a fresh row whose id is left to the table.
	 */
	public void addSessionId(Login login){
        try {
            prepareForUpdateQuery();
            database.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put(SSID, login.getSid());
            initialValues.put(UUID, login.getUuid());
            initialValues.put(NAME, login.getName());

            // The check is made on the same handle that holds the transaction, so the lookup and
            // the write that follows run inside one unit.
            if (!isLoginExists(database, login.getSid())) {
                database.insert(LOGIN_TABLE, null, initialValues);
            } else {
                updateSessionId(login);
            }
            // Only reached when no exception was thrown; if it is skipped, endTransaction in
            // finally rolls the insert or update back.
            database.setTransactionSuccessful();
        } catch(SQLiteException e) {

        }finally {
            database.endTransaction();
        }
	}

    public List<Login> getAllSessionIds() {
        Cursor cursor = null;
        List<Login> loginList = new ArrayList<>();

        try {
            prepareForQuery();
            // Rows come back with the highest id first, so the first list entry is the one with
            // the largest id.
            String selectQuery = "SELECT  * FROM Login ORDER BY id DESC";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Login login = getDataFromCursor(cursor);
                    loginList.add(login);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return loginList;
    }

    public void updateSessionId(Login login){
        try {
            prepareForUpdateQuery();
            ContentValues initialValues = new ContentValues();
            initialValues.put(SSID, login.getSid());
            initialValues.put(UUID, login.getUuid());
            initialValues.put(NAME, login.getName());
            String[] args = new String[] { login.getSid() };
            // Every row whose sid equals the login's sid gets the new uuid and name; the sid
            // itself is rewritten with the same value.
            database.update(LOGIN_TABLE, initialValues, SSID + "=?", args);
        } catch(SQLiteException e) {

        }
    }

    /**
     * Returns the single row with that id, or null when none exists or the query fails.
     */
    public Login getLoginSessionId(int loginId) {

        Login login = null;
        Cursor cursor = null;
        try {
            prepareForQuery();
            // The int is written straight into the query text, so loginId 5 yields "WHERE id = 5".
            String selectQuery = "SELECT  * FROM Login WHERE id = " + loginId + " ORDER BY id DESC";
            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                login = getDataFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return login;
    }


	public void deleteSite(int loginID) {
        try {
            prepareForUpdateQuery();
            String[] args = new String[] { Long.toString(loginID) };
            database.delete(LOGIN_TABLE, ID + "=?", args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(null);
        }
	}

	/**
	 * Uses the handle passed in rather than the field, and reports true when at least one row
	 * carries the given sid.
	 */
	public boolean isLoginExists(SQLiteDatabase database,String sessionId){
        prepareForQuery();
        String cntQuery = "SELECT * FROM " + LOGIN_TABLE + " WHERE sid  = ?";
        Cursor cursor = database.rawQuery(cntQuery, new String[] { String.valueOf(sessionId) });
        return cursor.getCount() > 0;
	}

    public Login getDataFromCursor(Cursor cursor) {
        Login login = new Login();

        // The id is read as an int, while name, sid and uuid are read as strings, all looked up by
        // column name.
        login.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        login.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        login.setSid(cursor.getString(cursor.getColumnIndex(SSID)));
        login.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));

        return login;
    }
}
