/*
 * Stores Picture records in the picture table through the database handle inherited from
 * CommonSQL, and reads them back as Picture objects. Every read runs a query, walks the cursor and
 * turns each row into a Picture with getDataFromCursor, so the eight column-name constants must
 * match the table. Writes either replace a row by Id or delete rows by Id, by path, or all at
 * once. Each method catches its own exceptions and prints them, so on failure callers get an empty
 * list, null or an unchanged table instead of an exception.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Picture;

import java.util.ArrayList;
import java.util.List;

public class PictureSQL extends CommonSQL{

    /**
     * Table name used by the delete and insert calls; the raw SQL strings below spell picture out
     * literally, so renaming the table means changing both.
     */
    private static final String PICTURE_TABLE = "picture";

    /**
     * Column names shared by insert and getDataFromCursor; each must match a column of the picture
     * table exactly.
     */
    private static final String id = "Id";
    private static final String parentID = "parentID";
    private static final String path = "path";
    private static final String type = "type";
    private static final String pruefer = "pruefer";
    private static final String company = "company";
    private static final String status = "status";
    private static final String folderpath = "folderpath";


    public PictureSQL(){
    }

    /**
     * Works as insert-or-replace keyed on Id: rows with the same Id are deleted, then a new row
     * with all eight fields is inserted. The delete filters on Id alone, so rows with that Id
     * under a different company are removed too.
     */
    public void insert(Picture picture){
        try {
            // Remove the old record first
            String sql = "Id=?";
            // A null Id goes through String.valueOf(Object) and is bound as the text null, so it
            // only matches that literal.
            database.delete(PICTURE_TABLE, sql, new String[]{String.valueOf(picture.getId())});

            ContentValues values = new ContentValues();
            values.put(id, picture.getId());
            values.put(parentID, picture.getParentID());
            values.put(path, picture.getPath());
            values.put(type, picture.getType());
            values.put(PictureSQL.pruefer, picture.getPruefer());
            values.put(PictureSQL.company, picture.getCompany());
            values.put(PictureSQL.status, picture.getStatus());
            values.put(folderpath, picture.getFolderpath());

            // Insert the new record
            database.insert(PICTURE_TABLE, null, values);
        } catch (SQLiteException e) {
            // Failures are printed and swallowed, so the caller cannot tell whether the row was
            // written.
            e.printStackTrace();
        }

    }

    /**
     * Maps the row the cursor is currently on to a new Picture, looking each column up by name so
     * the column order of the query does not matter. The cursor must be on a valid row that has
     * all eight columns.
     */
    public static Picture getDataFromCursor(Cursor c) {
        Picture pic = new Picture();

        pic.setId(c.getString(c.getColumnIndex(id)));
        pic.setParentID(c.getString(c.getColumnIndex(parentID)));
        pic.setPath(c.getString(c.getColumnIndex(path)));
        pic.setType(c.getString(c.getColumnIndex(type)));
        pic.setPruefer(c.getString(c.getColumnIndex(pruefer)));
        pic.setCompany(c.getString(c.getColumnIndex(company)));
        pic.setStatus(c.getString(c.getColumnIndex(status)));
        pic.setFolderpath(c.getString(c.getColumnIndex(folderpath)));

        return pic;
    }

    /**
     * Returns every picture whose parentID equals the argument, in the order SQLite yields them,
     * or an empty list when none match or the query fails. The parameter id hides the column
     * constant of the same name inside this method.
     */
    public List<Picture> getAllPictureByPruefId(String id){
        List<Picture> resultList = new ArrayList<Picture>();

        // Select All Query
        String selectQuery = "SELECT * FROM picture where parentID = ?";

        Cursor c = null;
        try {
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});

            // looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                // moveToFirst guards the do-while, so an empty result adds nothing instead of
                // reading a row that is not there.
                do {
                    resultList.add(getDataFromCursor(c));
                } while (c.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs on both success and failure, so the cursor is handed to closeCursor even when
            // mapping a row throws.
            DBUtility.closeCursor(c);
        }

        return resultList;
    }

    /**
     * Loads the whole table with the same mapping and error handling as the parent lookup, but
     * with no filter.
     */
    public List<Picture> getAllPicture(){
        List<Picture> resultList = new ArrayList<Picture>();

        // Select All Query
        String selectQuery = String.format
                ("SELECT * FROM picture");

        Cursor c = null;
        try {
            c = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    resultList.add(getDataFromCursor(c));
                } while (c.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(c);
        }

        return resultList;
    }

	/**
	 * Deletes rows by Id; the int is written as decimal text, so 42 is bound as the string 42.
	 */
	public void delete(int id) {
		try {
			prepareForUpdateQuery();
            // The parameter id hides the column constant, so the class-qualified name is needed
            // here to get the column name rather than the number.
            String whereClause = PictureSQL.id + "=?";
            String[] whereArgs = new String[]{Long.toString(id)};
            database.delete(PICTURE_TABLE, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(null);
        }
    }

    /**
     * Removes every row whose path equals del_path exactly; if several rows share that path, all
     * of them go.
     */
    public void deleteByPicturePath(String del_path) {
        try {
            prepareForUpdateQuery();
            String whereClause = "path=?";
            String[] whereArgs = new String[]{del_path};
            database.delete(PICTURE_TABLE, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(null);
        }
    }

	
	/**
	 * Removes all rows in one statement; the table itself remains.
	 */
	public void deleteAllData(){
        try {
            String deleteStatement = String.format("DELETE FROM picture");
            database.execSQL(deleteStatement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Looks up a picture by Id and company together and returns null when no row matches or the
	 * query fails. When several rows match, only the first one the cursor yields is returned.
	 */
	public Picture getById(String id, String company) {
        Picture result = null;
        Cursor c = null;
    	try {
            prepareForQuery();
        	String sql = String.format("SELECT  * FROM %s WHERE id = ? AND company=?", PICTURE_TABLE);
            // Non-null strings pass through String.valueOf unchanged; a null id or company is
            // bound as the text null.
            c = database.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(company)});
            if (c != null && c.moveToFirst()) {
                result = getDataFromCursor(c);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(c);
        }
        
        return result;
    }

    /**
     * Returns only the first picture under parentId, or null. Without ORDER BY, SQLite decides
     * which of several children comes first; getListById returns all of them.
     */
    public Picture getByParentId(String parentId) {
        Picture result = null;
        Cursor c = null;
        try {
            prepareForQuery();
            String sql = String.format("SELECT  * FROM %s WHERE parentID = ?", PICTURE_TABLE);
            c = database.rawQuery(sql, new String[]{String.valueOf(parentId)});
            if (c != null && c.moveToFirst()) {
                result = getDataFromCursor(c);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(c);
        }

        return result;
    }
	
	/**
	 * Same parentID filter as getAllPictureByPruefId; returns all matches, or an empty list when
	 * none match or the query fails.
	 */
	public List<Picture> getListById(String id) {
        List<Picture> resultList = new ArrayList<Picture>();

        // Select All Query
        String selectQuery = "select * from picture where picture.parentID = ?";

        Cursor c = null;
        try {
            c = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});

            // looping through all rows and adding to list
            if (c != null && c.moveToFirst()) {
                do {
                    resultList.add(getDataFromCursor(c));
                } while (c.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBUtility.closeCursor(c);
        }

        return resultList;
    }

}
