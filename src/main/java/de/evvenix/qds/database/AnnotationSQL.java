/*
 * Reads and writes rows of the annotation table, keyed by pruefungenID, company, name and inhalt.
 * getDataFromCursor turns a row into an Annotation, getAnnotation looks up a single row by those
 * four keys, and save replaces rows in one transaction, keeping only checked checkboxes and filled
 * notices. The other methods delete the rows of one Pruefungen or the whole table.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;

import de.evvenix.qds.model.Annotation;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Utility;

import java.util.ArrayList;

public class AnnotationSQL extends CommonSQL{
	private final static String id = "id";
	private final static String katalogID = "katalogID";
	private final static String name = "name";
	private final static String type = "type";
	private final static String inhalt = "inhalt";
	private final static String pruefungenID = "pruefungenID";
	private final static String value = "value";
	private final static String company = "company";
	
	/**
	 * Expects the cursor on a row with all eight columns, as SELECT * on annotation gives; id is
	 * read as an int, the rest as strings.
	 */
	public Annotation getDataFromCursor(Cursor c){
		Annotation annotation = new Annotation();
		annotation.setId(c.getInt(c.getColumnIndex(id)));
		annotation.setKatalogID(c.getString(c.getColumnIndex(katalogID)));
		annotation.setName(c.getString(c.getColumnIndex(name)));
		annotation.setType(c.getString(c.getColumnIndex(type)));
		annotation.setInhalt(c.getString(c.getColumnIndex(inhalt)));
		annotation.setPruefungenID(c.getString(c.getColumnIndex(pruefungenID)));
		annotation.setValue(c.getString(c.getColumnIndex(value)));
		annotation.setCompany(c.getString(c.getColumnIndex(company)));
		return annotation;
	}
	
	/**
	 * Returns the first row matching the Pruefungen's id and company plus name and inhalt, or null
	 * when there is none or the query throws, since the catch block is empty.
	 */
	public Annotation getAnnotation(Pruefungen pruefungen, String name, String inhalt){
		String query = "SELECT * FROM annotation WHERE pruefungenID=? AND company=? AND name=? AND inhalt=?";
		String[] selectionArgs = { String.valueOf(pruefungen.getId()), String.valueOf(pruefungen.getCompany()), String.valueOf(name), String.valueOf(inhalt) };
		Cursor c = null;
		Annotation annotation = null;
		try{
			c = database.rawQuery(query, selectionArgs);
			if(c != null && c.moveToFirst()){
				annotation = getDataFromCursor(c);
			}
		}catch(Exception e){
			
		}finally{
			DBUtility.closeCursor(c);
		}
		return annotation;
	}
	
	/**
	 * Replaces each given annotation by deleting any row with the same pruefungenID, company, name
	 * and inhalt, then inserting it only if it still carries a value. Example: a checkbox with
	 * value 1 is re-inserted, one with value 0 is only deleted; a notice with empty text is only
	 * deleted; an annotation of any other type is just deleted.
	 */
	public void save(ArrayList<Annotation> annotationList){
		database.beginTransaction();
		try{
			for(int i = 0; i < annotationList.size(); i++){
				Annotation annotation = annotationList.get(i);
				database.delete("annotation", "pruefungenID=? AND company=? AND name=? AND inhalt = ?", new String[] { String.valueOf(annotation.getPruefungenID()), String.valueOf(annotation.getCompany()), String.valueOf(annotation.getName()), String.valueOf(annotation.getInhalt()) });
				if("checkbox".equalsIgnoreCase(annotation.getType())){
					if("1".equalsIgnoreCase(annotation.getValue())){
						database.insert("annotation", null, bindContentValues(annotation));
					}
				}else if("notice".equalsIgnoreCase(annotation.getType())){
					if(!Utility.isNullOrEmpty(annotation.getValue())){
						database.insert("annotation", null, bindContentValues(annotation));
					}
				}
			}
			// Reached only if no exception was thrown; without it endTransaction rolls back every
			// delete and insert of this call.
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		database.endTransaction();
	}
	
	/**
	 * Leaves out id, so insert does not set that column from the Annotation.
	 */
	private ContentValues bindContentValues(Annotation annotation){
		ContentValues initialValues = new ContentValues();
		initialValues.put(name, annotation.getName());
		initialValues.put(type, annotation.getType());
		initialValues.put(pruefungenID, annotation.getPruefungenID());
		initialValues.put(katalogID, annotation.getKatalogID());
		initialValues.put(inhalt, annotation.getInhalt());
		initialValues.put(value, annotation.getValue());
		initialValues.put(company, annotation.getCompany());
		return initialValues;
	}
	
	/**
	 * Deletes every annotation of one Pruefungen, matching its id against pruefungenID together
	 * with its company.
	 */
	public void removeByPruefungen(Pruefungen pruefungen){
		String whereClause = "pruefungenID=? AND company = ?";
		database.delete("annotation", whereClause, new String[] { String.valueOf(pruefungen.getId()), String.valueOf(pruefungen.getCompany()) });
	}

    /**
     * Empties the annotation table; failures are printed and ignored.
     */
    public void delteAllData(){
        try {
            String SQL_DELETE_ENTRIES = "DELETE FROM annotation";
            database.execSQL(SQL_DELETE_ENTRIES);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
