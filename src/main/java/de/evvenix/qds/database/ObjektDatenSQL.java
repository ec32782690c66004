/*
 * Stores and reads ObjektDaten records in the objektdaten SQLite table, and links them to the
 * pruefungen table through pruefungen.objektID. Writes go through insert, which replaces any row
 * with the same id, appUser and company. Narrow updates for whg and the geo coordinates match on
 * Id alone. Most list methods select objects that have unsent (is_send=0) pruefungen rows, either
 * 'offen' or in any other status, and several then run one extra COUNT query per object to fill
 * setNumberOfPruefungen. Rows become models through getDataFromCursor, which needs the full column
 * set, or through getDataFromCursorStapel for the four-column query. Most methods print and
 * swallow exceptions, so they return an empty list, null or 0 instead of failing.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Uses the database handle and the prepareForQuery and prepareForUpdateQuery helpers inherited
 * from CommonSQL; no connection is opened or closed anywhere in this class.
 */
public class ObjektDatenSQL extends CommonSQL {

    /**
     * Table used by insert, the update methods, delete, deleteAllData and most queries; the
     * holiday search reads objektdaten_urlaub through its own hard-coded name instead.
     */
    private static final String OBJECKTDATEN_TABLE = "objektdaten";
    /**
     * Column names, used as ContentValues keys in insert and as cursor lookup names in
     * getDataFromCursor. Many queries also spell the same names inside their SQL text, so renaming
     * a column means changing both the constant and those strings.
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
    /**
     * insert does not write whg and getDataFromCursor does not read it; only updateWHG stores it
     * and only getObjektListWHG copies it onto the model.
     */
    private static final String whg = "whg";
    private static final String geschoss = "geschoss";
    private static final String lage = "lage";
    /**
     * Optional column: insert leaves it out when it is empty, and getDataFromCursor reads it
     * inside a try so that queries without it still map.
     */
    private static final String unternehmen = "unternehmen";

    /**
     * Works as an upsert: it first deletes the row matching this id, appUser and company, then
     * inserts the full record, so two calls with the same keys leave one row. Rows with the same
     * id but a different appUser or company are not touched. Only SQLiteException is caught and
     * printed.
     */
    public void insert(ObjektDaten objektData) {
        try {

            // The same key triple is used by getById(objektId, company, appUser) and by count, so
            // those lookups find exactly the row this method replaces.
            String selection = "id=? AND appUser=? AND company=?";
            String[] selectionArgs = {String.valueOf(objektData.getId()), String.valueOf(objektData.getAppUser()),
                    String.valueOf(objektData.getCompany())};
            // Removes the earlier copy so the insert below replaces it instead of adding a second
            // row for the same keys.
            database.delete(OBJECKTDATEN_TABLE, selection, selectionArgs);

            ContentValues datainserttable = new ContentValues();
            datainserttable.put(id, objektData.getId());
            datainserttable.put(QId, objektData.getQId());
            datainserttable.put(he, objektData.getHe());
            datainserttable.put(we, objektData.getWe());
            datainserttable.put(me, objektData.getMe());
            datainserttable.put(kontierung, objektData.getKontierung());
            datainserttable.put(bundesland, objektData.getBundesland());
            datainserttable.put(plz, objektData.getPlz());
            datainserttable.put(ort, objektData.getOrt());
            datainserttable.put(ortsteil, objektData.getOrtsteil());
            datainserttable.put(strasse, objektData.getStrasse());
            datainserttable.put(hsnr, objektData.getHsnr());
            datainserttable.put(art, objektData.getArt());
            datainserttable.put(baujahr, objektData.getBaujahr());
            datainserttable.put(team, objektData.getTeam());
            datainserttable.put(geo_L, objektData.getGeo_L());
            datainserttable.put(geo_B, objektData.getGeo_B());
            datainserttable.put(company, objektData.getCompany());
            datainserttable.put(pruefer, objektData.getPruefer());
            datainserttable.put(appUser, objektData.getAppUser());
            datainserttable.put(geschoss, objektData.getGeschoss());
            datainserttable.put(lage, objektData.getLage());
            // When the value is null or empty the key is left out of the ContentValues, so the
            // stored column is whatever the table gives a missing value, not an empty string.
            // getUnternehmen later skips such values as well.
            if (!Utility.isNullOrEmpty(objektData.getUnternehmen()))
                datainserttable.put(unternehmen, objektData.getUnternehmen());

            // SQLiteDatabase.insert signals a failed insert by returning -1, not by throwing, so
            // that kind of failure never reaches the catch below.
            database.insert(OBJECKTDATEN_TABLE, null, datainserttable);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists objects that have at least one unsent 'offen' pruefungen row for this pruefer and
     * company, ordered by ort, strasse and hsnr, and sets each object's open count. It returns an
     * empty list when nothing matches; if an exception occurs, the rows mapped before it are kept
     * and returned.
     */
    public List<ObjektDaten> getOffenList(String pruefer, String company) {
        List<ObjektDaten> objektLists = new ArrayList<>();
        String NoOfPruefQuery = null;
        String objektListQuery = "SELECT * FROM " + OBJECKTDATEN_TABLE
                + " WHERE " + id + " in"
                + " (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status='offen' AND pruefer=? AND company=?)"
                + " AND " + ObjektDatenSQL.company + "=?"
                + " AND " + appUser + "=?"
                + " ORDER BY "
                + ort + ", " + strasse + ", " + hsnr;
        // Values bind in placeholder order: pruefer and company go to the sub-select, company goes
        // to the row's company column, and pruefer goes again to the appUser column. A row is
        // therefore listed only when its appUser equals the pruefer argument.
        String[] objektListArgs = {String.valueOf(pruefer), String.valueOf(company),
                String.valueOf(company), String.valueOf(pruefer)};

        Cursor objektDataCursor = null;
        try {
            objektDataCursor = database.rawQuery(objektListQuery, objektListArgs);

            // moveToFirst is false for an empty result, which skips the loop. A do-while is used
            // because the cursor already stands on the first row.
            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {

                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL
                            .getDataFromCursor(objektDataCursor);

                    // number of open pruefungen for this object
                    NoOfPruefQuery = "SELECT COUNT (Id) from pruefungen"
                            + " WHERE is_send=0"
                            + " AND status='offen'"
                            + " AND objektID=?"
                            + " AND pruefer=?"
                            + " AND company=?";
                    // One COUNT query runs per listed object, so three objects cost one list query
                    // plus three count queries. The count uses the same is_send, status, pruefer
                    // and company filters as the sub-select, so it is at least 1 for every object
                    // in the list.
                    Cursor NoOfPruefCursor = database.rawQuery(NoOfPruefQuery,
                            new String[]{String.valueOf(mObjektDaten.getId()), String.valueOf(pruefer),
                                    String.valueOf(company)});
                    // COUNT returns one row even when nothing matches, so this branch normally
                    // runs; if it does not, setNumberOfPruefungen is simply not called.
                    if (NoOfPruefCursor.moveToFirst()) {
                        mObjektDaten
                                .setNumberOfPruefungen(NoOfPruefCursor
                                        .getInt(0));
                    }
                    // Closed inside each pass, so only one count cursor is open at a time while
                    // the outer cursor is still being read.
                    DBUtility.closeCursor(NoOfPruefCursor);
                    objektLists.add(mObjektDaten);
                } while (objektDataCursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs after success and after an exception alike, so the list cursor is released
            // either way.
            DBUtility.closeCursor(objektDataCursor);
        }
        return objektLists;
    }

    /**
     * Counts unsent 'offen' pruefungen rows for this object's id across every pruefer and company.
     * It returns 0 when no row comes back or the query throws; a null objekt fails inside the try
     * and also yields 0.
     */
    public int getCountByObject(ObjektDaten objekt) {
        String sql = "SELECT COUNT (Id) from pruefungen WHERE is_send=0 AND status='offen' AND objektID=?";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(objekt.getId())});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return 0;
    }


    /**
     * Lists each object with at least one unsent 'offen' pruefungen row for the company, without
     * counts. The company is tested on pruefungen only, not on the objektdaten row. The join
     * produces one row per matching pruefung, so an object with three such rows appears three
     * times before DISTINCT o.* folds them into one.
     */
    public List<ObjektDaten> getOffenList(String company) {
        List<ObjektDaten> objektLists = new ArrayList<>();
        String sql = "select distinct * from (select distinct o.* from objektdaten o join pruefungen p on p.objektID = o.Id where p.status = 'offen' and p.is_send=0 and p.company=? ORDER BY o.ort, o.strasse, o.hsnr) as x";

        Cursor objektDataCursor = null;
        try {
            objektDataCursor = database.rawQuery(sql, new String[]{String.valueOf(company)});

            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {

                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL
                            .getDataFromCursor(objektDataCursor);

                    objektLists.add(mObjektDaten);
                } while (objektDataCursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(objektDataCursor);
        }
        return objektLists;
    }

    /**
     * Same selection as getOffenList(company), plus a requirement that strasse, art, hsnr or ort
     * contains searchtext. The term is wrapped as %searchtext%, so "haupt" matches "Hauptweg",
     * because SQLite LIKE ignores case for ASCII letters. Any % or _ typed by the user acts as a
     * wildcard, and a null searchtext becomes the literal pattern "%null%".
     */
    public List<ObjektDaten> getOffenListbySearchTerm(String company, String searchtext) {
        List<ObjektDaten> objektLists = new ArrayList<>();
        String sql = "select distinct * from (select distinct o.* from objektdaten o join pruefungen p on p.objektID = o.Id where p.status = 'offen' and (o.strasse like ? or o.art like ? or o.hsnr like ? or o.ort like ?) and p.is_send=0 and p.company=? ORDER BY o.ort, o.strasse, o.hsnr) as x";
        String likeTerm = "%" + searchtext + "%";

        Cursor objektDataCursor = null;
        try {
            // Four copies of likeTerm fill the four LIKE placeholders and company fills the last,
            // so the array must follow the placeholder order in sql.
            objektDataCursor = database.rawQuery(sql,
                    new String[]{likeTerm, likeTerm, likeTerm, likeTerm, String.valueOf(company)});

            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {

                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL
                            .getDataFromCursor(objektDataCursor);

                    objektLists.add(mObjektDaten);
                } while (objektDataCursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(objektDataCursor);
        }
        return objektLists;
    }


    /**
     * Counterpart of getOffenList(pruefer, company) for finished work: it selects objects whose
     * unsent pruefungen rows have a status other than 'offen'. A NULL status satisfies neither =
     * nor != in SQL, so such rows appear in neither list.
     */
    public List<ObjektDaten> getDoneList(String pruefer, String company) {
        List<ObjektDaten> objektLists = new ArrayList<>();
        String objektListQuery = "SELECT * FROM " + OBJECKTDATEN_TABLE
                + " WHERE id in"
                + " (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen' AND pruefer=? AND company=?)"
                + " AND " + ObjektDatenSQL.company + "=?"
                + " AND " + appUser + "=?"
                + " ORDER BY "
                + ort + ", " + strasse + ", " + hsnr;
        // As in getOffenList, the fourth value binds pruefer to the row's appUser column.
        String[] objektListArgs = {String.valueOf(pruefer), String.valueOf(company),
                String.valueOf(company), String.valueOf(pruefer)};

        Cursor objektDataCursor = null;
        try {
            objektDataCursor = database.rawQuery(objektListQuery, objektListArgs);

            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {

                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL
                            .getDataFromCursor(objektDataCursor);

                    // number of finished pruefungen for this object
                    String NoOfPruefQuery = "SELECT COUNT (id) from pruefungen"
                            + " WHERE is_send=0"
                            + " AND status!='offen'"
                            + " AND objektID=?"
                            + " AND pruefer=?"
                            + " AND company=?";
                    // Uses the same status!='offen' filter as the sub-select, so the count set on
                    // each listed object is at least 1.
                    Cursor NoOfPruefCursor = database.rawQuery(NoOfPruefQuery,
                            new String[]{String.valueOf(mObjektDaten.getId()), String.valueOf(pruefer),
                                    String.valueOf(company)});

                    if (NoOfPruefCursor.moveToFirst()) {
                        mObjektDaten
                                .setNumberOfPruefungen(NoOfPruefCursor
                                        .getInt(0));
                    }
                    DBUtility.closeCursor(NoOfPruefCursor);
                    objektLists.add(mObjektDaten);
                } while (objektDataCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(objektDataCursor);
        }
        return objektLists;
    }

    /**
     * Returns keys of the form objektdaten_<Id> for objects with any 'offen' pruefungen row,
     * regardless of is_send, pruefer or company; an Id of 42 gives "objektdaten_42". The join to
     * katalog drops pruefungen whose katalogID has no katalog row, so only pruefungen with a
     * matching catalog entry count.
     */
    public List<String> getObjektListWithOpentodosforVS() {
        ArrayList<String> list = new ArrayList<String>();

        String sql = String.format("select distinct objektdaten.* from objektdaten join pruefungen on objektdaten.Id = pruefungen.objektID join katalog on pruefungen.katalogID = katalog.Id where pruefungen.`status` = 'offen'");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add("objektdaten" + "_" + cursor.getString(cursor.getColumnIndex(ObjektDatenSQL.id)));
                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Collects the distinct unternehmen values of all rows, in the order SQLite returns them, and
     * skips values for which Utility.isNullOrEmpty is true. These are the values that
     * getObjektListByUnternehmen filters on.
     */
    public List<String> getUnternehmen() {
        ArrayList<String> list = new ArrayList<String>();

        String sql = String.format("select distinct objektdaten.unternehmen from objektdaten");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (!Utility.isNullOrEmpty(cursor.getString(cursor.getColumnIndex(unternehmen))))
                        list.add(cursor.getString(cursor.getColumnIndex(unternehmen)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Counterpart of getObjektListWithOpentodosforVS for pruefungen whose status is not 'offen'.
     * An object with both open and finished rows appears in both lists.
     */
    public List<String> getObjektListWithFinishtodosforVS() {
        ArrayList<String> list = new ArrayList<String>();

        String sql = String.format("select distinct objektdaten.* from objektdaten join pruefungen on objektdaten.Id = pruefungen.objektID join katalog on pruefungen.katalogID = katalog.Id where pruefungen.`status` != 'offen'");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add("objektdaten" + "_" + cursor.getString(cursor.getColumnIndex(ObjektDatenSQL.id)));
                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Lists every object whose whg is a non-empty string, ordered by ort, strasse and hsnr. A NULL
     * whg fails the != '' test, so those rows are excluded too.
     */
    public List<ObjektDaten> getObjektListWHG() {
        List<ObjektDaten> list = new ArrayList<>();

        String sql = String.format("select * from objektdaten where whg != '' order by ort, strasse, hsnr");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
                    // getDataFromCursor does not read whg, so this is the only place it is set on
                    // the model.
                    objektDaten.setWhg(cursor.getString(cursor.getColumnIndex(whg)));

                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Matches unternehmen exactly, and case-sensitively under SQLite's default BINARY collation. A
     * null argument becomes the string "null" through String.valueOf, so it matches only a stored
     * "null" and never a NULL column.
     */
    public List<ObjektDaten> getObjektListByUnternehmen(String unternehmen) {
        List<ObjektDaten> list = new ArrayList<>();

        String sql = "select * from objektdaten where objektdaten.unternehmen = ? order by ort, strasse, hsnr";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(unternehmen)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));

                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns every objektdaten row across all companies and appUsers, ordered by ort, strasse and
     * hsnr.
     */
    public List<ObjektDaten> getObjektList() {
        List<ObjektDaten> list = new ArrayList<>();

        String sql = String.format("select * from objektdaten order by ort, strasse, hsnr");

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));

                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Searches the objektdaten_urlaub table but maps rows with the objektdaten column names. hsnr
     * is matched with LIKE against the prefix term.
     */
    public List<ObjektDaten> getSearchUrlaubObjektList(String searchTerm) {
        // objektdaten_urlaub rows must carry every column that getDataFromCursor reads outside a
        // try. If one is missing, mapping the first row fails, the catch below runs, and an empty
        // list is returned.
        List<ObjektDaten> list = new ArrayList<>();

        String sql = "select * from objektdaten_urlaub where objektdaten_urlaub.we like ? or objektdaten_urlaub.he like ? or objektdaten_urlaub.me like ? or objektdaten_urlaub.ort like ? or objektdaten_urlaub.plz like ? or objektdaten_urlaub.strasse like ? or objektdaten_urlaub.kontierung like ? or objektdaten_urlaub.hsnr like ? or objektdaten_urlaub.art like ? or objektdaten_urlaub.QID like ? order by ort, strasse, hsnr";
        String likeTerm = "%" + searchTerm + "%";
        // Unlike likeTerm, this anchors at the start: "12" matches hsnr "12a" and "120" but not
        // "312".
        String prefixTerm = searchTerm + "%";

        Cursor cursor = null;
        try {
            // Ten values for ten placeholders. prefixTerm sits in eighth place to match the hsnr
            // test, and likeTerm fills the rest, including the QID test.
            cursor = database.rawQuery(sql, new String[]{likeTerm, likeTerm, likeTerm, likeTerm, likeTerm,
                    likeTerm, likeTerm, prefixTerm, likeTerm, likeTerm});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));

                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Searches objektdaten by substring on we, he, me, ort, plz, strasse, kontierung and art, and
     * by prefix on hsnr, with no company or appUser filter. Unlike the urlaub search, it does not
     * test QID.
     */
    public List<ObjektDaten> getSearchObjektList(String searchTerm) {
        List<ObjektDaten> list = new ArrayList<>();

        String sql = "select * from objektdaten where objektdaten.we like ? or objektdaten.he like ? or objektdaten.me like ? or objektdaten.ort like ? or objektdaten.plz like ? or objektdaten.strasse like ? or objektdaten.kontierung like ? or objektdaten.hsnr like ? or objektdaten.art like ? order by ort, strasse, hsnr";
        String likeTerm = "%" + searchTerm + "%";
        String prefixTerm = searchTerm + "%";

        Cursor cursor = null;
        try {
            // Nine values, with prefixTerm again in eighth place for hsnr. Adding a searched
            // column means inserting its value at the matching position in this array.
            cursor = database.rawQuery(sql, new String[]{likeTerm, likeTerm, likeTerm, likeTerm, likeTerm,
                    likeTerm, likeTerm, prefixTerm, likeTerm});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));

                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Selects only four columns, so rows are mapped by getDataFromCursorStapel; getDataFromCursor
     * would fail on the columns that are absent. Because the WHERE clause tests pruefungen
     * columns, the left joins keep only objects with an open pruefungen row of this
     * katalogkennung, and is_send, pruefer and company are not checked. There is no DISTINCT, so
     * an object with two such rows is listed twice. Rows are ordered by hsnr first, then ort and
     * strasse.
     */
    public List<ObjektDaten> getOffenListByKatalogkennung(String katalogkennung) {
        List<ObjektDaten> list = new ArrayList<>();

        String sql = "select objektdaten.id, objektdaten.ort, objektdaten.strasse, objektdaten.hsnr from objektdaten left join pruefungen on pruefungen.objektID = objektdaten.id left join katalog on katalog.katalogkennung = pruefungen.katalogkennung where pruefungen.katalogkennung = ? and pruefungen.status = 'offen' order by  objektdaten.hsnr, objektdaten.ort, objektdaten.strasse";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{String.valueOf(katalogkennung)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ObjektDaten objektDaten = ObjektDatenSQL.getDataFromCursorStapel(cursor);

                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));


                    list.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Finished-work list for a whole company. Neither the list query nor the per-object count
     * filters by pruefer or appUser, and each count is at least 1 for the same reason as in
     * getDoneList(pruefer, company).
     */
    public List<ObjektDaten> getDoneList(String company) {
        List<ObjektDaten> objektLists = new ArrayList<>();
        String NoOfPruefQuery = null;
        String objektListQuery = "SELECT * FROM " + OBJECKTDATEN_TABLE
                + " WHERE id in"
                + " (SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen' AND company=?)"
                + " AND " + ObjektDatenSQL.company + "=?"
                + " ORDER BY "
                + ort + ", " + strasse + ", " + hsnr;
        String[] objektListArgs = {String.valueOf(company), String.valueOf(company)};

        Cursor objektDataCursor = null;
        try {
            objektDataCursor = database.rawQuery(objektListQuery, objektListArgs);

            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {

                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL
                            .getDataFromCursor(objektDataCursor);

                    // number of finished pruefungen for this object
                    NoOfPruefQuery = "SELECT COUNT (id) from pruefungen"
                            + " WHERE is_send=0"
                            + " AND status!='offen'"
                            + " AND objektID=?"
                            + " AND company=?";
                    Cursor NoOfPruefCursor = database.rawQuery(NoOfPruefQuery,
                            new String[]{String.valueOf(mObjektDaten.getId()), String.valueOf(company)});

                    if (NoOfPruefCursor.moveToFirst()) {
                        mObjektDaten
                                .setNumberOfPruefungen(NoOfPruefCursor
                                        .getInt(0));
                    }
                    DBUtility.closeCursor(NoOfPruefCursor);
                    objektLists.add(mObjektDaten);
                } while (objektDataCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(objektDataCursor);
        }
        return objektLists;
    }

    /**
     * Removes every objektdaten row for all companies and appUsers; an error is printed and the
     * method returns normally.
     */
    public void deleteAllData() {
        try {
            database.execSQL("DELETE FROM " + OBJECKTDATEN_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Funktion um Objektinformationen alphabetisch nach Ort angeordnet
     * zurückgeben
     *
     * @return Objekte nach Orten geordnet
     */
    public Map<String, List<ObjektDaten>> getOffenListSortedByPlace(String pruefer, String company) {
        // A TreeMap keeps the ort keys in String natural order, which is case-sensitive, so "Zell"
        // sorts before "aachen". Each list keeps the query order, so within one place the entries
        // are sorted by strasse and then hsnr.
        Map<String, List<ObjektDaten>> objektLists = new TreeMap<String, List<ObjektDaten>>();
        String NoOfPruefQuery1 = null;
        String objektListQuery = "SELECT * FROM " + OBJECKTDATEN_TABLE
                + " WHERE id in"
                + " (select distinct objektID from pruefungen where is_send=0 AND status='offen' AND pruefer=? AND company=?) "
                + "AND " + ObjektDatenSQL.company + "=? ORDER BY "
                + ort + ", " + strasse + ", " + hsnr;
        // Only three values: unlike getOffenList(pruefer, company), this query does not filter the
        // appUser column.
        String[] objektListArgs = {String.valueOf(pruefer), String.valueOf(company), String.valueOf(company)};

        Cursor objektDataCursor = null;
        try {
            objektDataCursor = database.rawQuery(objektListQuery, objektListArgs);

            if (objektDataCursor != null && objektDataCursor.moveToFirst()) {
                do {
                    ObjektDaten mObjektDaten = ObjektDatenSQL.getDataFromCursor(objektDataCursor);

                    // number of open pruefungen for this object
                    NoOfPruefQuery1 = "SELECT COUNT (id) from pruefungen"
                            + " WHERE is_send=0"
                            + " AND status='offen'"
                            + " AND objektID=?"
                            + " AND pruefer=?";
                    // This count binds only objektID and pruefer; it has no company term.
                    Cursor NoOfPruefCursor = database.rawQuery(NoOfPruefQuery1,
                            new String[]{String.valueOf(mObjektDaten.getId()), String.valueOf(pruefer)});

                    if (NoOfPruefCursor.moveToFirst()) {
                        mObjektDaten
                                .setNumberOfPruefungen(NoOfPruefCursor
                                        .getInt(0));
                    }
                    DBUtility.closeCursor(NoOfPruefCursor);

                    // If ort is null, TreeMap.get throws NullPointerException under natural
                    // ordering. The catch below then ends the loop, and the map built so far is
                    // returned.
                    List<ObjektDaten> data = objektLists.get(mObjektDaten.getOrt());

                    // If there is no list for this place yet, add a new one to the map
                    if (data == null) {
                        data = new ArrayList<ObjektDaten>();
                        data.add(mObjektDaten);
                        objektLists.put(mObjektDaten.getOrt(), data);
                    } else {
                        data.add(mObjektDaten);
                    }

                } while (objektDataCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(objektDataCursor);
        }

        return objektLists;
    }

    /**
     * Looks up the row by the same id, company and appUser triple that insert replaces on, so at
     * most one match is expected. It returns null when nothing matches or the query throws.
     */
    public ObjektDaten getById(String objektId, String company, String appUser) {
        ObjektDaten returnedValue = null;
        Cursor mCursor = null;
        try {
            prepareForQuery();
            String sql = String.format("SELECT  * FROM %s WHERE id = ? AND company=? AND appUser=?",
                    OBJECKTDATEN_TABLE);
            mCursor = database.rawQuery(sql, new String[]{String.valueOf(objektId), String.valueOf(company),
                    String.valueOf(appUser)});

            if (mCursor != null && mCursor.moveToFirst()) {
                returnedValue = ObjektDatenSQL.getDataFromCursor(mCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(mCursor);
        }
        return returnedValue;
    }

    /**
     * Same lookup without appUser: when several appUsers hold a row with this id and company, only
     * the first row SQLite returns is mapped.
     */
    public ObjektDaten getById(String objektId, String company) {
        ObjektDaten returnedValue = null;
        Cursor mCursor = null;
        try {
            prepareForQuery();
            String sql = String.format("SELECT  * FROM %s WHERE id = ? AND company=?",
                    OBJECKTDATEN_TABLE);
            mCursor = database.rawQuery(sql, new String[]{String.valueOf(objektId), String.valueOf(company)});

            if (mCursor != null && mCursor.moveToFirst()) {
                returnedValue = ObjektDatenSQL.getDataFromCursor(mCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(mCursor);
        }
        return returnedValue;
    }

    /**
     * Writes only whg and matches on Id alone, so every row with that Id is updated whatever its
     * company or appUser. A null argument does nothing. Unlike most methods here, this one catches
     * no exception.
     */
    public void updateWHG(ObjektDaten objektDaten) {
        if (objektDaten != null) {
            ContentValues datainserttable = new ContentValues();
            datainserttable.put(whg, objektDaten.getWhg());
            database.update(OBJECKTDATEN_TABLE, datainserttable, "Id=?",
                    new String[]{String.valueOf(objektDaten.getId())});
        }
    }

    /**
     * Same pattern for geo_B and geo_L. insert also writes both columns, so a later insert of the
     * same object overwrites coordinates set here with the values held by the model.
     */
    public void updateGeoCoordinate(ObjektDaten objektDaten) {
        if (objektDaten != null) {
            ContentValues datainserttable = new ContentValues();
            datainserttable.put(geo_B, objektDaten.getGeo_B());
            datainserttable.put(geo_L, objektDaten.getGeo_L());
            database.update(OBJECKTDATEN_TABLE, datainserttable, "Id=?",
                    new String[]{String.valueOf(objektDaten.getId())});
        }
    }

    /**
     * Deletes every row with this Id across all companies and appUsers. The int is turned into a
     * decimal string for the text bind.
     */
    public void delete(int id) {
        try {
            prepareForUpdateQuery();
            String where = ObjektDatenSQL.id + "=?";
            String[] args = {Long.toString(id)};

            database.delete(OBJECKTDATEN_TABLE, where, args);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtility.closeCursor(null);
        }
    }

    /**
     * Maps only Id, ort, strasse and hsnr, matching the select list of
     * getOffenListByKatalogkennung; every other field keeps its ObjektDaten default.
     */
    public static ObjektDaten getDataFromCursorStapel(Cursor cursor) {
        ObjektDaten data = new ObjektDaten();

        data.setId(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.id)));


        data.setOrt(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.ort)));

        data.setStrasse(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.strasse)));

        data.setHsnr(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.hsnr)));
        return data;
    }

    /**
     * Full mapping used by most reads. Every column except appUser and unternehmen is required:
     * getColumnIndex returns -1 for an absent column, reading that index fails, and the failure
     * goes to the caller's catch. appUser and unternehmen are wrapped, so an absent column just
     * leaves the field unset. whg and the pruefungen count are not read here; callers set them
     * separately.
     */
    public static ObjektDaten getDataFromCursor(Cursor cursor) {
        ObjektDaten data = new ObjektDaten();

        data.setId(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.id)));
        data.setQId(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.QId)));
        data.setHe(cursor.getString(cursor.getColumnIndex(he)));
        data.setWe(cursor.getString(cursor.getColumnIndex(we)));
        data.setMe(cursor.getString(cursor.getColumnIndex(me)));
        data.setKontierung(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.kontierung)));

        data.setBundesland(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.bundesland)));

        data.setPlz(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.plz)));

        data.setOrt(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.ort)));

        data.setOrtsteil(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.ortsteil)));

        data.setStrasse(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.strasse)));

        data.setHsnr(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.hsnr)));

        data.setArt(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.art)));

        data.setBaujahr(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.baujahr)));

        data.setTeam(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.team)));

        data.setGeo_L(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.geo_L)));

        data.setGeo_B(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.geo_B)));
        data.setCompany(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.company)));

        data.setPruefer(cursor.getString(cursor
                .getColumnIndex(ObjektDatenSQL.pruefer)));
        // Empty catch: any failure while reading this column is dropped and the field keeps its
        // default.
        try {
            data.setAppUser(cursor.getString(cursor
                    .getColumnIndex(ObjektDatenSQL.appUser)));
        } catch (Exception e) {

        }

        // Same tolerant read as appUser, which lets getObjektListWHG and the other full-row
        // queries work on rows or tables that lack unternehmen.
        try {
            data.setUnternehmen(cursor.getString(cursor
                    .getColumnIndex(ObjektDatenSQL.unternehmen)));
        } catch (Exception e) {

        }

        data.setGeschoss(cursor.getString(cursor.getColumnIndex(ObjektDatenSQL.geschoss)));
        data.setLage(cursor.getString(cursor.getColumnIndex(ObjektDatenSQL.lage)));


        return data;
    }

    /**
     * Returns how many rows share the value's Id, company and appUser, the triple that insert
     * replaces on, so after a successful insert of that value the result is 1. There is no catch:
     * a SQLiteException, or a NullPointerException from a null value, reaches the caller, and the
     * finally only closes the cursor.
     */
    public int count(ObjektDaten value) {
        String sqlQuery = null;

        Cursor cursor = null;
        try {
            sqlQuery = "SELECT COUNT (Id) FROM " + ObjektDatenSQL.OBJECKTDATEN_TABLE
                    + " WHERE Id=? AND company=? AND appUser=?";
            cursor = database.rawQuery(sqlQuery, new String[]{String.valueOf(value.getId()),
                    String.valueOf(value.getCompany()), String.valueOf(value.getAppUser())});
            if (cursor != null && cursor.moveToFirst())
                return cursor.getInt(0);
            else
                return 0;

        } finally {
            DBUtility.closeCursor(cursor);
        }

    }
}
