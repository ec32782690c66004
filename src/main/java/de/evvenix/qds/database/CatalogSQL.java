/*
 * Maps catalog records between Katalog objects and the katalog table through the inherited
 * database handle. Most readers call prepareForQuery first, run a parameterised query, turn rows
 * into Katalog objects with getDataFromCursor and close the cursor through DBUtility in a finally
 * block. Single-row readers return the first match or null; list readers return a possibly empty
 * list. Most methods print and swallow exceptions, so callers see null, an empty list or an
 * unchanged table instead of an error; count lets failures propagate.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.Katalog;

import java.util.ArrayList;
import java.util.List;

public class CatalogSQL extends CommonSQL {
	/**
	 * Table name used by insert, update, delete and count; the query strings spell katalog out
	 * directly.
	 */
	private static final String catalog_TABLE = "katalog";
	/**
	 * Column name Id; SQLite compares column names without regard to case, so the id=? clause in
	 * update_katalogGefahr hits the same column.
	 */
	private final static String id = "Id";
	private final static String intervallID = "intervallID";
	private final static String hauptcatalog = "hauptkatalog";
	private final static String untercatalog = "unterkatalog";
	private final static String aktiv = "aktiv";
	private final static String catalogkennung = "katalogkennung";
	private final static String ausfuehrender = "ausfuehrender";
	private final static String art = "art";
	private final static String format = "format";
	private final static String inhalt = "inhalt";
	private final static String wert = "wert";
	private final static String tabelle = "tabelle";
	private final static String feld = "Feld";
	private final static String script = "script";
	private final static String catalogInfo = "katalogInfo";
	private final static String catalogBestand = "katalogBestand";
	private final static String catalogMangel = "katalogMangel";
	private final static String catalogGefahr = "katalogGefahr";
	private final static String pruefer = "pruefer";
	private final static String company = "company";

	/**
	 * Writes all twenty columns, including Id, from the Katalog. Only SQLiteException is caught,
	 * and the row id returned by insert is not read.
	 */
	public void insert(Katalog catalog) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(id, catalog.getId());
			initialValues.put(intervallID, catalog.getIntervallID());
			initialValues.put(hauptcatalog, catalog.getHauptkatalog());
			initialValues.put(untercatalog, catalog.getUnterkatalog());
			initialValues.put(aktiv, catalog.getAktiv());
			initialValues.put(catalogkennung, catalog.getKatalogkennung());
			initialValues.put(ausfuehrender, catalog.getAusfuehrender());
			initialValues.put(art, catalog.getArt());
			initialValues.put(format, catalog.getFormat());
			initialValues.put(inhalt, catalog.getInhalt());
			initialValues.put(wert, catalog.getWert());
			initialValues.put(tabelle, catalog.getTabelle());
			initialValues.put(feld, catalog.getFeld());
			initialValues.put(script, catalog.getScript());
			initialValues.put(catalogInfo, catalog.getKatalogInfo());
			initialValues.put(catalogGefahr, catalog.getKatalogGefahr());
			initialValues.put(catalogMangel, catalog.getKatalogMangel());
			initialValues.put(catalogBestand, catalog.getKatalogBestand());
			initialValues.put(pruefer, catalog.getPruefer());
			initialValues.put(company, catalog.getCompany());
			database.insert(catalog_TABLE, null, initialValues);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Changes only the katalogGefahr column of the row whose Id equals catalogID; other columns
	 * keep their values, and no row changes when the id is absent.
	 */
	public void update_katalogGefahr(String catalogID, String katalogGefahr) {
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(catalogGefahr, katalogGefahr);
			database.update(catalog_TABLE, initialValues, "id=?", new String[] { catalogID });
		} catch (Exception e) {
		    e.printStackTrace();
		} 

	}

	/**
	 * Looks up by Id together with company and pruefer; returns the first match, or null when
	 * nothing matches or the query fails.
	 */
	public Katalog getById(String catalogKennung, String company, String pruefer) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE Id = ? AND company=? AND pruefer=?";
			// String.valueOf turns a null argument into the text null, so a null parameter matches
			// only rows holding that literal text, not NULL values.
			c = database.rawQuery(query, new String[] { String.valueOf(catalogKennung), String.valueOf(company), String.valueOf(pruefer) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}	

	/**
	 * Same lookup without the pruefer filter, so the first row for that Id and company is taken
	 * whichever pruefer it belongs to.
	 */
	public Katalog getById(String catalogKennung, String company) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE Id = ? AND company=?";
			c = database.rawQuery(query, new String[] { String.valueOf(catalogKennung), String.valueOf(company) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}
	
	/**
	 * Matches on katalogkennung alone, across all companies and pruefer values; with several
	 * matches the first row returned by SQLite wins.
	 */
	public Katalog getByKennung(String catalogKennung) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE katalogkennung = ?";
			c = database.rawQuery(query, new String[] { String.valueOf(catalogKennung) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}
	/**
	 * Returns the first catalog whose hauptkatalog equals the argument; with no ORDER BY the
	 * choice among several rows follows SQLite's row order.
	 */
	public Katalog getBlindKatalog(String hauptkatalog) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE hauptkatalog = ?";
			c = database.rawQuery(query, new String[] { String.valueOf(hauptkatalog) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}

	/**
	 * Compares the argument against the Id column, not katalogkennung, and ignores company and
	 * pruefer.
	 */
	public Katalog getById(String catalogkennung) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE Id = ?";
			c = database.rawQuery(query, new String[] { String.valueOf(catalogkennung) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}
	
	/**
	 * Collects every catalog of the given art for the company; the result is never null, and empty
	 * when nothing matches or the query throws. The company comes first in the signature but is
	 * bound second in the query.
	 */
	public List<Katalog> getKatalogListByArt(String company, String katalogart) {
		List<Katalog> catalogList = new ArrayList<Katalog>();
		Cursor c = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE art=? AND company=?";
			c = database.rawQuery(query, new String[] { String.valueOf(katalogart), String.valueOf(company) });
			// moveToFirst returning false means no rows and leaves the list empty; otherwise the
			// do-while reads the first row before advancing.
			if (c != null && c.moveToFirst()) {
				do {
					Katalog catalog = getDataFromCursor(c);
					catalogList.add(catalog);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalogList;
	}

	/**
	 * Filters only on ausfuehrender, so catalogs of every company and pruefer are returned.
	 */
	public List<Katalog> getKatalogListByAusfuehrender(String katalogausfuehrender) {
		List<Katalog> catalogList = new ArrayList<Katalog>();
		Cursor c = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE ausfuehrender=?";
			c = database.rawQuery(query, new String[] { String.valueOf(katalogausfuehrender) });
			if (c != null && c.moveToFirst()) {
				do {
					Katalog catalog = getDataFromCursor(c);
					catalogList.add(catalog);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalogList;
	}
	
	/**
	 * Loads the whole katalog table without any filter.
	 */
	public List<Katalog> getKatalogList() {
		List<Katalog> catalogList = new ArrayList<Katalog>();
		Cursor c = null;
		try {
			prepareForQuery();
			// String.format without arguments returns the text unchanged, and with no placeholders
			// the selection arguments are null.
			String query = String.format("SELECT * FROM katalog ");
			c = database.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do {
					Katalog catalog = getDataFromCursor(c);
					catalogList.add(catalog);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalogList;
	}
	
	/**
	 * Finds other catalogs whose script contains temp anywhere, excluding the one with the given
	 * katalogkennung. Example: temp K12 builds the pattern %K12%, which matches a script reading
	 * if K12 > 0 but not one reading K1 2; SQLite's LIKE ignores ASCII case, so k12 matches too,
	 * and a % or _ inside temp acts as a wildcard.
	 */
	public List<Katalog> getKatalogListLinked(String temp, String katalogkennung) {
		List<Katalog> catalogList = new ArrayList<Katalog>();
		Cursor c = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE katalog.script LIKE ? and katalog.katalogkennung !=?";
			c = database.rawQuery(query, new String[] { "%" + temp + "%", String.valueOf(katalogkennung) });
			if (c != null && c.moveToFirst()) {
				do {
					Katalog catalog = getDataFromCursor(c);
					catalogList.add(catalog);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalogList;
	}

	/**
	 * Reads every catalog of the company and pruefer.
	 */
	public List<Katalog> getKatalogList(String company, String pruefer) {
		List<Katalog> catalogList = new ArrayList<Katalog>();
		Cursor c = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE company=? AND pruefer=?";
			c = database.rawQuery(query, new String[] { String.valueOf(company), String.valueOf(pruefer) });
			if (c != null && c.moveToFirst()) {
				do {
					Katalog catalog = getDataFromCursor(c);
					catalogList.add(catalog);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalogList;
	}
	
	/**
	 * Like the three-argument getById but matched on katalogkennung instead of Id; returns the
	 * first match or null.
	 */
	public Katalog getByKennung(String catalogKennung, String company, String pruefer) {
		Cursor c = null;
		Katalog catalog = null;
		try {
			prepareForQuery();
			String query = "SELECT * FROM katalog WHERE katalogkennung = ? AND company=? AND pruefer=?";
			c = database.rawQuery(query, new String[] { String.valueOf(catalogKennung), String.valueOf(company), String.valueOf(pruefer) });
			if (c != null && c.moveToFirst()) {
				catalog = getDataFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(c);
		}
		return catalog;
	}
	
	/**
	 * Deletes the row whose Id equals iD, passed as text to the bound argument; with no such row
	 * nothing happens, and errors are printed and ignored.
	 */
	public void delete(int iD) {
		try {
			prepareForUpdateQuery();
			String[] selectionArgs = { Long.toString(iD) };
			database.delete(catalog_TABLE, id + "=?", selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(null);
		}
	}

	/**
	 * Builds a Katalog from the cursor's current row by column name, so the cursor must sit on a
	 * row that includes all twenty columns, as the SELECT * queries here do. Being static, it
	 * needs no instance or database.
	 */
	public static Katalog getDataFromCursor(Cursor c) {
		Katalog catalog = new Katalog();
		catalog.setId(c.getString(c.getColumnIndex(id)));
		catalog.setIntervallID(c.getString(c.getColumnIndex(intervallID)));
		catalog.setHauptkatalog(c.getString(c.getColumnIndex(hauptcatalog)));
		catalog.setUnterkatalog(c.getString(c.getColumnIndex(untercatalog)));
		catalog.setAktiv(c.getString(c.getColumnIndex(aktiv)));
		catalog.setKatalogkennung(c.getString(c.getColumnIndex(catalogkennung)));
		catalog.setAusfuehrender(c.getString(c.getColumnIndex(ausfuehrender)));
		catalog.setArt(c.getString(c.getColumnIndex(art)));
		catalog.setFormat(c.getString(c.getColumnIndex(format)));
		catalog.setInhalt(c.getString(c.getColumnIndex(inhalt)));
		catalog.setWert(c.getString(c.getColumnIndex(wert)));
		catalog.setTabelle(c.getString(c.getColumnIndex(tabelle)));
		catalog.setFeld(c.getString(c.getColumnIndex(feld)));
		catalog.setScript(c.getString(c.getColumnIndex(script)));
		catalog.setKatalogInfo(c.getString(c.getColumnIndex(catalogInfo)));
		catalog.setKatalogGefahr(c.getString(c.getColumnIndex(catalogGefahr)));
		catalog.setKatalogMangel(c.getString(c.getColumnIndex(catalogMangel)));
		catalog.setKatalogBestand(c.getString(c.getColumnIndex(catalogBestand)));
		catalog.setPruefer(c.getString(c.getColumnIndex(pruefer)));
		catalog.setCompany(c.getString(c.getColumnIndex(company)));
		return catalog;
	}

	/**
	 * Counts rows with the same company, pruefer and katalogkennung as the given catalog;
	 * COUNT(Id) skips rows whose Id is NULL, and 0 is returned if no result row comes back. There
	 * is no catch, so a query failure reaches the caller, while finally still closes the cursor.
	 */
	public int count(Katalog catalog) {
		Cursor c = null;
		try {
			int resultValue = 0;
			c = database
					.rawQuery(
							"SELECT COUNT ("
									+ id
									+ ") FROM "
									+ catalog_TABLE
									+ " WHERE company=? AND pruefer=? AND katalogkennung=?",
							new String[] { catalog.getCompany(),
									catalog.getPruefer(),
									catalog.getKatalogkennung() });
			if (c != null && c.moveToFirst()) {
				resultValue = c.getInt(0);
			}
			return resultValue;
		} finally {
			DBUtility.closeCursor(c);
		}
	}
	
	/**
	 * Removes every catalog row regardless of company or pruefer; errors are printed and ignored.
	 */
	public void deleteAllData(){
		try {
			String SQL_DELETE_ENTRIES = "DELETE FROM katalog";
			database.execSQL(SQL_DELETE_ENTRIES);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
