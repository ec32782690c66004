/*
 * Keeps app users in the user table, identified by the benutzer column and carrying first and last
 * name. insert counts the existing rows for a benutzer and then either inserts a row or updates
 * those rows. The read methods run a query and map each row to a User through getDataFromCursor,
 * which reads only these three columns. Errors are caught inside each method, so reads fall back
 * to an empty list or null.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserSQL extends CommonSQL{
	

    private static final String USER_TABLE = "user";

    private static final String BENUTZER = "benutzer";
    
    private static final String VORNAME = "vorname";
    
    private static final String NACHNAME = "nachname";

    
    public void addUser(User u) {
        try {
            prepareForUpdateQuery();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(UserSQL.BENUTZER, u.getUserId());
            values.put(UserSQL.VORNAME,  u.getFirstname());
            values.put(UserSQL.NACHNAME, u.getName());

            // Marks the transaction for commit; without this call, endTransaction in finally rolls
            // it back.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {

        } finally {
            database.endTransaction();
        }
    }
    
    /**
     * Lists every user except the one whose benutzer equals the argument, sorted by nachname from
     * Z to A. Rows whose benutzer is NULL are excluded as well, because != against NULL is never
     * true in SQL. Returns an empty list when nothing matches or the query fails.
     */
    public List<User> getAllUser(String benutzer){
        List<User> userList = new ArrayList<User>();

        // Select All Query
        String selectQuery = "SELECT  * FROM user WHERE user.benutzer != ? ORDER BY nachname DESC";
        Cursor c = null;
        try {
            prepareForQuery();
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(benutzer)});

            // looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    userList.add(getDataFromCursor(c));
                } while (c.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(c);
        }

        return userList;
    }

    /**
     * Returns the matching user with the highest id, because the rows are sorted by id descending
     * and only the first is read. Returns null when none match or the query fails.
     */
    public User getUserbyBenutzer(String benutzer){
        User result = null;

        String selectQuery = "SELECT  * FROM user WHERE benutzer = ?"
                +" ORDER BY id DESC";
        Cursor c = null;
        try {
            prepareForQuery();
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(benutzer)});

            if (c != null && c.moveToFirst()) {
                result = getDataFromCursor(c);
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(c);
        }

        return result;
    }
    
    /**
     * Deletes every row with this benutzer; nothing changes when none match.
     */
    public void deleteBenutzer(String benutzer){
        try {
            prepareForUpdateQuery();
            String whereClause = BENUTZER +"=?";
            String[] whereArgs = new String[]{benutzer};
            database.delete(USER_TABLE,whereClause,whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
        	DBUtility.closeCursor(null);
        }
    }

    /**
     * Maps the current row to a User from benutzer, vorname and nachname only, ignoring any other
     * column. The cursor must be on a row that has these three columns.
     */
    public User getDataFromCursor(Cursor c){
        //Reihenfolge wie bei den INSERTS
        User us = new User();

        us.setUserId(c.getString(c.getColumnIndex(BENUTZER)));
        us.setFirstname(c.getString(c.getColumnIndex(VORNAME)));
        us.setName(c.getString(c.getColumnIndex(NACHNAME)));

        return us;
    }
    /**
     * Removes all users in one statement.
     */
    public void deleteAllData(){

        try {
            String deleteStatement = String.format("DELETE FROM user");
            database.execSQL(deleteStatement);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Upsert by benutzer: counts the rows with this benutzer, inserts when the count is 0 and
     * otherwise updates every matching row. For example, if two rows already share the benutzer,
     * the count is 2 and both are overwritten with the same names.
     */
    public void insert(User user){
        Cursor cursor = null;
    	try {
	        String query = "SELECT COUNT (benutzer) FROM user WHERE benutzer=?";
	        cursor = database.rawQuery(query, new String[]{String.valueOf(user.getUserId())});
	        
	        ContentValues values = new ContentValues();
	        values.put(BENUTZER, user.getUserId());
	        values.put(VORNAME, user.getSurname());
	        values.put(NACHNAME, user.getName());
    		
	        // Database will be updated or added 
	        if(cursor!= null && cursor.moveToFirst() && (cursor.getInt(0) == 0)){
	        	// row doesn't exist, we can safely insert data           
	        	database.insert(USER_TABLE, null, values);
	        }else{
	        	// row exist, update it
	        	database.update(USER_TABLE, values, BENUTZER+"=?", new String[]{String.valueOf(user.getUserId())});
	        }
        }catch (SQLiteException se){
        }finally {
            // Closed in finally because the count cursor stays open through the insert or update.
            DBUtility.closeCursor(cursor);
        }
    }
}
