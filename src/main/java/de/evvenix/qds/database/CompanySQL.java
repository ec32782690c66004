/*
 * Maps Company objects to rows of the Company table through the database handle inherited from
 * CommonSQL, which DataBaseManager sets once on each new instance. insert upserts a row keyed by
 * uuid, update matches on the id column, and the read methods run a query, walk the cursor and
 * turn each row into a Company with getDataFromCursor. Each method catches SQLite errors itself,
 * so callers get null, an empty or partial list, or no change instead of an exception.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanySQL extends CommonSQL {

    private static final String COMPANY_TABLE = "Company";

    /**
     * getDataFromCursor looks each of these columns up by name, so their order in the table does
     * not matter.
     */
    private static final String id = "id";

    private static final String catalog = "catalog";

    private static final String code = "code";

    private static final String uuid = "uuid";

    private static final String name = "name";

    private static final String multi_selection = "multi_selection";

    private static final String bemerkung = "bemerkung";

    public CompanySQL() {
    }

    public void insert(final Company company) {
        Cursor cursor = null;
        String query = null;

        try {
            // The count of rows already holding this uuid decides between update and insert below.
            query = "SELECT COUNT (uuid) FROM " + COMPANY_TABLE + " WHERE " + uuid + "=?";
            cursor = database.rawQuery(query, new String[]{String.valueOf(company.getUuid())});

            ContentValues values = new ContentValues();
            values.put(catalog, company.getCatalog());
            values.put(code, company.getCode());
            values.put(name, company.getName());
            values.put(uuid, company.getUuid());
            values.put(multi_selection, company.getMultiSelection());
            values.put(bemerkung, company.getBemerkung());

            // A count of zero inserts a new row. Any other count, or a cursor with no row, updates
            // every row with this uuid: two stored rows sharing a uuid are both overwritten with
            // the same values.
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(0) != 0) {
                database.update(COMPANY_TABLE, values, uuid + "=?", new String[]{String.valueOf(company.getUuid())});
            }else {
                database.insert(COMPANY_TABLE, null, values);
            }
        }catch(SQLiteException e){
        }finally {
            // Runs even when the update or insert throws, so the count cursor is closed on every
            // path.
            DBUtility.closeCursor(cursor);
        }
    }

    public List<Company> getAll() {
        List<Company> companyList = new ArrayList<Company>();
        Cursor cursor = null;
        try {
            prepareForQuery();
            // Newest rows come first, by descending id. An empty table yields an empty list, and
            // an exception stops the walk and returns the rows read so far.
            String query = "SELECT  * FROM " + COMPANY_TABLE + " ORDER BY id DESC";
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	do {
	                	companyList.add(getDataFromCursor(cursor));
	                } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	DBUtility.closeCursor(cursor);
        }
        
        return companyList;
    }
    
    /**
     * Matches on the id column, not on uuid. bemerkung is not among the written values, so its
     * stored text stays as it was, and a failing update is swallowed and leaves the row unchanged.
     */
    public void update(final Company company) {
        try {
        	prepareForUpdateQuery();
        	ContentValues values = new ContentValues();
            values.put(catalog, company.getCatalog());
            values.put(code, company.getCode());
            values.put(name, company.getName());
            values.put(uuid, company.getUuid());
            values.put(multi_selection, company.getMultiSelection());

            // Company keeps its id as a String, so it is passed straight in as the bound argument.
            String[] whereArgs = {company.getId()};
            database.update(COMPANY_TABLE, values, id  + "=?", whereArgs);
        } catch(SQLiteException e) {
        }
    }

    public Company getByUUId(final String UUID) {
        Company company = null;
        Cursor cursor = null;
        
        try {
            prepareForQuery();
            String query = "SELECT * FROM " + COMPANY_TABLE
                    + " WHERE uuid = ? ORDER BY id DESC";
            cursor = database.rawQuery(query, new String[]{String.valueOf(UUID)});
        	if (cursor != null) {
    			if (cursor.moveToFirst()) {
    				do {
    					// Each row overwrites the previous one, so with ORDER BY id DESC the
    					// result is the matching row with the smallest id. No match leaves the
    					// result null.
    					company = getDataFromCursor(cursor);
    				} while (cursor.moveToNext());
    			}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	DBUtility.closeCursor(cursor);
        }
        return company;
    }

    public Company getById(final int id) {
        Company company = null;
        Cursor cursor = null;

        try {
            prepareForQuery();
            String query = "SELECT * FROM " + COMPANY_TABLE
                    + " WHERE id = " + id + " ORDER BY id DESC";
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        company = getDataFromCursor(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return company;
    }


    public void delete(int id) {
        try {
        	prepareForUpdateQuery();
            // The int id is turned into text because the where arguments must be strings.
            String[] whereArgs = { Long.toString(id) };
            database.delete(COMPANY_TABLE, CompanySQL.id + "=?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	DBUtility.closeCursor(null);
        }
    }

    /**
     * Reads only the cursor's current row, so the caller must position the cursor first. Columns
     * are found by name, which keeps this working with SELECT *.
     */
    public Company getDataFromCursor(Cursor cursor) {
        Company company = new Company();
        company.setId(cursor.getString(cursor.getColumnIndex(id)));
        company.setCatalog(cursor.getString(cursor.getColumnIndex(catalog)));
        company.setCode(cursor.getString(cursor.getColumnIndex(code)));
        company.setUuid(cursor.getString(cursor.getColumnIndex(uuid)));
        company.setName(cursor.getString(cursor.getColumnIndex(name)));
        company.setBemerkung(cursor.getString(cursor.getColumnIndex(bemerkung)));
        // Only this lookup is guarded. If it throws, multi_selection stays unset and the rest of
        // the Company is still returned.
        try {
        	company.setMultiSelection(cursor.getString(cursor.getColumnIndex(multi_selection)));
        }catch(Exception e) {
        	// the multi_selection column may be absent
        }
        

        return company;
    }

    public void deleteAllData() {
    	try {
    		// Removes every row but keeps the table. An exception is printed and ignored.
    		database.execSQL("DELETE FROM Company");
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
