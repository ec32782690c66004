/*
 * Writes Gallery records into the gallery table and rebuilds them from cursor rows, using the
 * database handle inherited from CommonSQL.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;

import de.evvenix.qds.model.Gallery;

public class GallerySQL extends CommonSQL{

	private static final String GALLERY_TABLE = "gallery";
	
	private static final String id = "Id";
	
	private static final String objectID = "objectID";
	private static final String type = "type";
	private static final String path = "path";
	
	
	public void insert(final Gallery gallery) {
		
		ContentValues values = new ContentValues();
		// The caller's id is written to the Id column rather than left for the database to assign.
		values.put(id, gallery.getId());
		values.put(objectID, gallery.getObjectID());
		values.put(type, gallery.getType());
		values.put(path, gallery.getPath());
		
		// The row id that insert returns is not checked.
		database.insert(GALLERY_TABLE, null, values);
	}
	
	/**
	 * Being static, this needs no instance. It reads the cursor's current row, which the caller
	 * must position first.
	 */
	public static Gallery getDataFromCursor(Cursor cursor) {
		
		Gallery gallery = new Gallery();
		gallery.setId(cursor.getString(cursor.getColumnIndex(id)));
		gallery.setObjectID(cursor.getString(cursor.getColumnIndex(objectID)));
		gallery.setType(cursor.getString(cursor.getColumnIndex(type)));
		gallery.setPath(cursor.getString(cursor.getColumnIndex(path)));
		
		
		return gallery;
	}
	
	
}
