/*
 * Stores object records (address, building data, geo coordinates, company, user) in the
 * objektdatensofortpruefung SQLite table and builds lists of them by joining against pruefungen,
 * and in places objektdaten and katalog. Every list method runs one raw query and turns each row
 * into an ObjektDatenSofortpruefung through getDataFromCursor. Most list methods then run a second
 * COUNT query per row to fill numberOfPruefungen. All methods share the database handle inherited
 * from CommonSQL. Most methods catch exceptions, print them and return whatever was gathered, an
 * empty list or null, while count and updateGeoCoordinate let errors reach the caller.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ObjektDatenSofortPruefungSQL extends CommonSQL{
	/**
	 * Table used by insert, delete, updateGeoCoordinate and both getById lookups; several queries
	 * below name their tables as literal text instead.
	 */
	private static final String OBJECKTDATEN_TABLE = "objektdatensofortpruefung";

	/**
	 * Column names used in insert's ContentValues and in the update and delete filters;
	 * getDataFromCursor reads the same columns by literal names.
	 */
	private static final String id = "Id";
	private static final String QId = "QID";
	private static final String he = "he";
	private static final String we = "we";
	private static final String me = "me";
	private static final String kontierung = "kontierung";
	private static final String bundesland = "bundesland";
	private static final String plz = "plz";
	private static final String ort = "ort";
	private static final String ortsteil = "ortsteil";
	private static final String strasse = "strasse";
	private static final String hsnr = "hsnr";
	private static final String art = "art";
	private static final String baujahr = "baujahr";
	private static final String team = "team";
	private static final String geo_L = "geo_L";
	private static final String geo_B = "geo_B";
	private static final String company = "company";
	private static final String pruefer = "pruefer";
	private static final String appUser = "appUser";
	private static final String geschoss = "geschoss";
	private static final String lage = "lage";

	/**
	 * Works as a replace keyed on Id, appUser and company: a matching row is deleted first, so
	 * inserting the same object twice leaves one row.
	 */
	public void insert(ObjektDatenSofortpruefung objekt) {
		try {
			String deleteSQL = "DELETE FROM " + OBJECKTDATEN_TABLE + " WHERE " + id + " = ? AND " + appUser + "=?"
					+ " AND " + company + "=?";
			// A failed delete is only printed and the insert below still runs.
			try {
				// String.valueOf turns a null getter result into the text null, which is then
				// compared literally.
				database.execSQL(deleteSQL, new Object[] { String.valueOf(objekt.getId()), String.valueOf(objekt.getAppUser()),
						String.valueOf(objekt.getCompany()) });
			} catch (Exception el) {
				el.printStackTrace();
			}

			ContentValues values = new ContentValues();

			values.put(id, objekt.getId());
			values.put(QId, objekt.getQId());
			values.put(he, objekt.getHe());
			values.put(we, objekt.getWe());
			values.put(me, objekt.getMe());
			values.put(kontierung, objekt.getKontierung());
			values.put(bundesland, objekt.getBundesland());
			values.put(plz, objekt.getPlz());
			values.put(ort, objekt.getOrt());
			values.put(ortsteil, objekt.getOrtsteil());
			values.put(strasse, objekt.getStrasse());
			values.put(hsnr, objekt.getHsnr());
			values.put(art, objekt.getArt());
			values.put(baujahr, objekt.getBaujahr());
			values.put(team, objekt.getTeam());
			values.put(geo_L, objekt.getGeo_L());
			values.put(geo_B, objekt.getGeo_B());
			values.put(company, objekt.getCompany());
			values.put(pruefer, objekt.getPruefer());
			values.put(appUser, objekt.getAppUser());
			values.put(geschoss, objekt.getGeschoss());
			values.put(lage, objekt.getLage());

			// SQLiteDatabase.insert signals failure by returning -1 rather than throwing, and the
			// return value is not checked here.
			database.insert(OBJECKTDATEN_TABLE, null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists objektdaten rows with at least one unsent pruefungen entry whose status is offen for
	 * this pruefer and company. The pruefer argument is bound twice, to pruefungen.pruefer and to
	 * the outer appUser, so a row only appears when its appUser equals that value. Results are
	 * ordered by ort, strasse, hsnr.
	 */
	public List<ObjektDatenSofortpruefung> getOffenList(String pruefer, String company) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "SELECT * FROM objektdaten"
				+ " WHERE Id in (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status='offen' AND pruefer=? AND company=?"
				+ ") AND company=? AND appUser=?" + " ORDER BY ort, strasse, hsnr";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(pruefer), String.valueOf(company),
					String.valueOf(company), String.valueOf(pruefer) });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					// Counts the same open unsent entries per object. For example, an object with
					// three offen entries and one non-offen unsent entry for this pruefer gets
					// numberOfPruefungen 3. The Id is written into the text, while pruefer and
					// company are bound.
					String querySql = "SELECT COUNT (Id) from pruefungen" + " WHERE is_send=0 AND status='offen' AND objektID=" + objekt.getId() + " AND pruefer=?"
							+ " AND company=?";

					Cursor cursorCount = database.rawQuery(querySql, new String[] { String.valueOf(pruefer), String.valueOf(company) });
					// COUNT returns exactly one row, holding 0 when nothing matches.
					if (cursorCount.moveToFirst()) {
						int count = cursorCount.getInt(0);
						objekt.setNumberOfPruefungen(count);
					}
					// Closed before the next row, so at most two cursors are open at a time.
					DBUtility.closeCursor(cursorCount);

					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Variant filtered by company only. The join yields one row per matching pruefungen entry, and
	 * the distinct selects collapse these to one row per object.
	 */
	public List<ObjektDatenSofortpruefung> getOffenList(String company) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "select distinct * from (select distinct o.* from objektdaten o join pruefungen p on p.objektID = o.Id where p.status = 'offen' and p.is_send=0 and p.company=? ORDER BY o.ort, o.strasse, o.hsnr) as x";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(company) });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					// Counts every open unsent entry for the object within this company, whatever
					// its pruefer.
					String querySql = "SELECT COUNT (Id) from pruefungen" + " WHERE is_send=0 AND status='offen' AND objektID=" + objekt.getId()+ " AND company=?";

					Cursor cursorCount = database.rawQuery(querySql, new String[] { String.valueOf(company) });
					if (cursorCount.moveToFirst()) {
						int count = cursorCount.getInt(0);
						objekt.setNumberOfPruefungen(count);
					}
					DBUtility.closeCursor(cursorCount);

					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Returns string keys rather than objects: one key per distinct objektdatensofortpruefung row
	 * that has a pruefungen entry with a status other than offen, whether sent or not. A NULL
	 * status fails the != test in SQL, so such entries are not counted.
	 */
	public List<String> getObjektListWithFinishtodosforVS() {
		ArrayList<String> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = String.format("select distinct objektdatensofortpruefung.* from objektdatensofortpruefung join pruefungen on objektdatensofortpruefung.Id = pruefungen.objektID where pruefungen.`status` != 'offen'");

		try {
			cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {

					// Each key is the prefix plus the Id, so an Id of 42 gives objektdaten_42.
					String objektKey = "objektdaten_" + cursor.getString(cursor.getColumnIndex(id));
					objektList.add(objektKey);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Done counterpart of the first getOffenList. It runs the same objektdaten query and binds
	 * pruefer twice in the same way, but selects unsent entries whose status is anything except
	 * offen.
	 */
	public List<ObjektDatenSofortpruefung> getDoneList(String pruefer, String company) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "SELECT * FROM objektdaten"
				+ " WHERE id in (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen' AND pruefer=? AND company=?"
				+ ") AND company=? AND appUser=?" + " ORDER BY ort, strasse, hsnr";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(pruefer), String.valueOf(company),
					String.valueOf(company), String.valueOf(pruefer) });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					// An object with one non-offen and two offen unsent entries for this pruefer
					// and company gets numberOfPruefungen 1.
					String querySql = "SELECT COUNT (id) from pruefungen" + " WHERE is_send=0 AND status!='offen' AND objektID=" + objekt.getId() + " AND pruefer=?"
							+ " AND company=?";

					Cursor cursorCount = database.rawQuery(querySql, new String[] { String.valueOf(pruefer), String.valueOf(company) });

					if (cursorCount.moveToFirst()) {
						int count = cursorCount.getInt(0);
						objekt.setNumberOfPruefungen(count);
					}
					DBUtility.closeCursor(cursorCount);

					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Returns every row of the table with no company or user filter, and numberOfPruefungen is not
	 * set.
	 */
	public List<ObjektDatenSofortpruefung> getSofortPruefungenObjectList() {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = String.format("select * from objektdatensofortpruefung order by ort, strasse, hsnr");

		try {
			cursor = database.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					objekt.setOrt(cursor.getString(cursor.getColumnIndex("ort")));
					objekt.setStrasse(cursor.getString(cursor.getColumnIndex("strasse")));
					objekt.setHsnr(cursor.getString(cursor.getColumnIndex("hsnr")));
					objekt.setId(cursor.getString(cursor.getColumnIndex("Id")));
					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Substring search over ort, strasse and art. The term is bound three times with % on both
	 * sides, so berg matches an ort of Bergheim, because SQLite LIKE ignores ASCII case by
	 * default. A % or _ inside the term acts as a wildcard, and a null term becomes the text null.
	 */
	public List<ObjektDatenSofortpruefung> getSofortPruefungenObjectListBySearchTerm(String searchTerm) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "select * from objektdatensofortpruefung where objektdatensofortpruefung.ort like '%' || ? || '%' or objektdatensofortpruefung.strasse like '%' || ? || '%' or objektdatensofortpruefung.art like '%' || ? || '%' order by ort, strasse, hsnr";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(searchTerm), String.valueOf(searchTerm),
					String.valueOf(searchTerm) });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					objekt.setOrt(cursor.getString(cursor.getColumnIndex("ort")));
					objekt.setStrasse(cursor.getString(cursor.getColumnIndex("strasse")));
					objekt.setHsnr(cursor.getString(cursor.getColumnIndex("hsnr")));
					objekt.setId(cursor.getString(cursor.getColumnIndex("Id")));
					objekt.setArt(cursor.getString(cursor.getColumnIndex("art")));
					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * The WHERE test on pruefungen drops objects that have no matching entry, and there is no
	 * DISTINCT. An object with two entries under this katalogkennung therefore appears twice.
	 */
	public List<ObjektDatenSofortpruefung> getOffenListByKatalogkennung(String katalogkennung) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "select * from objektdaten left join pruefungen on pruefungen.objektID = objektdaten.id left join katalog on katalog.katalogkennung = pruefungen.katalogkennung where pruefungen.katalogkennung = ?";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(katalogkennung) });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					objekt.setOrt(cursor.getString(cursor.getColumnIndex("ort")));
					objekt.setStrasse(cursor.getString(cursor.getColumnIndex("strasse")));
					objekt.setHsnr(cursor.getString(cursor.getColumnIndex("hsnr")));
					objekt.setId(cursor.getString(cursor.getColumnIndex("Id")));
					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Done list read from objektdatensofortpruefung, restricted to unsent non-offen entries with
	 * the fixed katalogkennung 1000-1000 in this company.
	 */
	public List<ObjektDatenSofortpruefung> getDoneList(String company) {
		ArrayList<ObjektDatenSofortpruefung> objektList = new ArrayList<>();
		Cursor cursor = null;
		String query = "SELECT * FROM objektdatensofortpruefung"
				+ " WHERE Id in (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen' AND katalogkennung='1000-1000' " + " AND company=?" + ") AND company=?" + " ORDER BY ort, strasse, hsnr";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(company), String.valueOf(company) });

			if (cursor != null && cursor.moveToFirst()) {
				do {

					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					// This count is not limited to that katalogkennung, so it includes unsent
					// non-offen entries of any catalogue for the object in this company.
					String querySql = "SELECT COUNT (id) from pruefungen" + " WHERE is_send=0 AND status!='offen' AND objektID=" + objekt.getId()+ " AND company=?";

					Cursor cursorCount = database.rawQuery(querySql, new String[] { String.valueOf(company) });

					if (cursorCount.moveToFirst()) {
						int count = cursorCount.getInt(0);
						objekt.setNumberOfPruefungen(count);
					}
					DBUtility.closeCursor(cursorCount);

					objektList.add(objekt);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Removes only the rows whose Id is not referenced by an unsent pruefungen entry with
	 * katalogkennung 1000-1000, so objects with such entries are kept.
	 */
	public void deleteAllData() {
		// If the subquery returns any NULL objektID, NOT IN is never true and no row is deleted.
		String sql = "DELETE FROM " + OBJECKTDATEN_TABLE + " WHERE Id NOT IN (select distinct objektID from pruefungen where is_send=0 AND katalogkennung='1000-1000') ";
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups open objects by ort in a TreeMap, so keys come out in case-sensitive natural order,
	 * for example Zell before aachen. Each list keeps the query order by strasse and hsnr. Unlike
	 * getOffenList, there is no appUser filter here.
	 */
	public Map<String, List<ObjektDatenSofortpruefung>> getOffenListSortedByPlace(String pruefer, String company) {
		TreeMap<String, List<ObjektDatenSofortpruefung>> objektList = new TreeMap<>();
		Cursor cursor = null;
		String query = "SELECT * FROM objektdatensofortpruefung" + " WHERE id in (select distinct objektID from pruefungen where is_send=0 AND status='offen' AND pruefer=?"
				+ " AND company=?" + ") AND company=?" + " ORDER BY ort, strasse, hsnr";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(pruefer), String.valueOf(company),
					String.valueOf(company) });

			if (cursor != null && cursor.moveToFirst()) {
				do {
					ObjektDatenSofortpruefung objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
					// This count filters by pruefer only, so it also includes that pruefer's
					// entries for the same object under another company.
					String querySql = "SELECT COUNT (id) from pruefungen" + " WHERE is_send=0 AND status='offen' AND objektID=" + objekt.getId() + " AND pruefer=?";

					Cursor cursorCount = database.rawQuery(querySql, new String[] { String.valueOf(pruefer) });
					if (cursorCount.moveToFirst()) {
						int count = cursorCount.getInt(0);
						objekt.setNumberOfPruefungen(count);
					}
					DBUtility.closeCursor(cursorCount);
					// TreeMap.get throws NullPointerException for a null key. A row with a null
					// ort therefore ends the loop through the catch, and the map holds only the
					// groups built before that row.
					List<ObjektDatenSofortpruefung> objektsByPlace = objektList.get(objekt.getOrt());
					// The first object for a place creates the list, and later objects for that
					// place are appended to it.
					if (objektsByPlace == null) {
						objektsByPlace = new ArrayList<>();
						objektsByPlace.add(objekt);
						objektList.put(objekt.getOrt(), objektsByPlace);
					} else {
						objektsByPlace.add(objekt);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektList;
	}

	/**
	 * Returns the first row matching Id, company and appUser, or null when nothing matches or the
	 * query throws.
	 */
	public ObjektDatenSofortpruefung getById(String Id, String company, String appUser) {
		ObjektDatenSofortpruefung objekt = null;
		Cursor cursor = null;

		try {
			prepareForQuery();

			String selectQuery = String.format("SELECT  * FROM %s WHERE id = ? AND company=? AND appUser=?", OBJECKTDATEN_TABLE);
			cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(Id), String.valueOf(company), String.valueOf(appUser) });
			if (cursor != null && cursor.moveToFirst()) {
				objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objekt;
	}

	/**
	 * Same lookup without the appUser filter. If several rows share this Id and company, whichever
	 * row SQLite returns first is used.
	 */
	public ObjektDatenSofortpruefung getById(String Id, String company) {
		ObjektDatenSofortpruefung objekt = null;
		Cursor cursor = null;

		try {
			prepareForQuery();

			String selectQuery = String.format("SELECT  * FROM %s WHERE id = ? AND company=?", OBJECKTDATEN_TABLE);
			cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(Id), String.valueOf(company) });
			if (cursor != null && cursor.moveToFirst()) {
				objekt = ObjektDatenSofortPruefungSQL.getDataFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objekt;
	}

	/**
	 * Writes only the two coordinate columns and matches on Id alone, so every row with this Id is
	 * updated whatever its company or appUser. A null argument does nothing, and database errors
	 * are not caught here.
	 */
	public void updateGeoCoordinate(ObjektDaten obj) {
		if (obj != null) {
			ContentValues values = new ContentValues();
			values.put(geo_B, obj.getGeo_B());
			values.put(geo_L, obj.getGeo_L());
			database.update(OBJECKTDATEN_TABLE, values,
					"Id=?", new String[] { String.valueOf(obj.getId()) });
		}
	}

	/**
	 * The row number is bound as the value compared with the Id column.
	 */
	public void delete(int row) {
		try {
			prepareForUpdateQuery();

			String[] arg = new String[]
			{ Long.toString(row)};
			database.delete(OBJECKTDATEN_TABLE, id + "=?",arg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtility.closeCursor(null);
		}
	}

	/**
	 * Reads by column name, so it accepts any result set with these columns, including the
	 * objektdaten and join queries above. getColumnIndex returns -1 for a missing column, and only
	 * the appUser read is guarded against the resulting failure.
	 */
	public static ObjektDatenSofortpruefung getDataFromCursor(Cursor cursor) {
		ObjektDatenSofortpruefung objekt = new ObjektDatenSofortpruefung();
		objekt.setId(cursor.getString(cursor.getColumnIndex("Id")));
		objekt.setQId(cursor.getString(cursor.getColumnIndex("QID")));
		objekt.setHe(cursor.getString(cursor.getColumnIndex("he")));
		objekt.setWe(cursor.getString(cursor.getColumnIndex("we")));
		objekt.setMe(cursor.getString(cursor.getColumnIndex("me")));
		objekt.setKontierung(cursor.getString(cursor.getColumnIndex("kontierung")));
		objekt.setBundesland(cursor.getString(cursor.getColumnIndex("bundesland")));
		objekt.setPlz(cursor.getString(cursor.getColumnIndex("plz")));
		objekt.setOrt(cursor.getString(cursor.getColumnIndex("ort")));
		objekt.setOrtsteil(cursor.getString(cursor.getColumnIndex("ortsteil")));
		objekt.setStrasse(cursor.getString(cursor.getColumnIndex("strasse")));
		objekt.setHsnr(cursor.getString(cursor.getColumnIndex("hsnr")));
		objekt.setArt(cursor.getString(cursor.getColumnIndex("art")));
		objekt.setBaujahr(cursor.getString(cursor.getColumnIndex("baujahr")));
		objekt.setTeam(cursor.getString(cursor.getColumnIndex("team")));
		objekt.setGeo_L(cursor.getString(cursor.getColumnIndex("geo_L")));
		objekt.setGeo_B(cursor.getString(cursor.getColumnIndex("geo_B")));
		objekt.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		objekt.setPruefer(cursor.getString(cursor.getColumnIndex("pruefer")));
		try {
			objekt.setAppUser(cursor.getString(cursor.getColumnIndex("appUser")));
		} catch (Exception e) {
			// the appUser column may be missing from the result
		}
		objekt.setGeschoss(cursor.getString(cursor.getColumnIndex("geschoss")));
		objekt.setLage(cursor.getString(cursor.getColumnIndex("lage")));

		return objekt;
	}

	/**
	 * Counts objektdaten rows, not rows of this class's table, that have the given Id, company and
	 * appUser, and returns 0 when none match. With no catch block, a query error reaches the
	 * caller, though the cursor is still closed.
	 */
	public int count(ObjektDaten objektDaten) {

		Cursor cursor = null;
		int objektDatenCOunt = 0;
		try {
			String sql = "SELECT COUNT (Id) FROM objektdaten WHERE Id=? AND company=? AND appUser=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(objektDaten.getId()),
					String.valueOf(objektDaten.getCompany()), String.valueOf(objektDaten.getAppUser()) });
			if (cursor != null && cursor.moveToFirst()) {
				objektDatenCOunt = cursor.getInt(0);
			}
		} finally {
			DBUtility.closeCursor(cursor);
		}
		return objektDatenCOunt;
	}
}
