/*
 * Stores, queries and updates inspection records (Pruefungen) in the app's SQLite database, using
 * the database handle inherited from CommonSQL. Reads run a query and walk the cursor, turning
 * each row into a Pruefungen with getDataFromCursor; many then attach the matching Katalog and
 * ObjektDaten fetched through the DataBaseManager singleton. Writes go through ContentValues with
 * where clauses built either from a record's Id, company, pruefer and objektID, or from filters
 * that cover a whole object. A record's status starts as 'offen'. saveTempStatus stages a result
 * in tempStatus and saveFromTemplateStatus copies it into status, while the is_send flag separates
 * records still to transmit from sent ones that deleteAllsentData removes. Many SELECT and bulk
 * DELETE statements name the table "pruefungen" literally, whereas insert, the ContentValues
 * updates and the NFC reads use pruefungen_TABLE or "nfcpruefungen".
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Pair;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every method works on the database field inherited from CommonSQL. The class declares only
 * static column-name constants, so instances add no state of their own, and calls made through
 * different references act on the same handle.
 */
public class NFCPruefungenSQL extends CommonSQL {

    /**
     * Used by insert, the ContentValues updates, delete(int), deleteAllsentData, deleteAllData,
     * count with four strings, getById and getByObjectId. Most SELECT statements and the bulk
     * deletes write "pruefungen" or "nfcpruefungen" literally instead, so changing this constant
     * affects only the first group.
     */
    private static final String pruefungen_TABLE = "nfcpruefungen";

    /**
     * Column names shared by getDataFromCursor, insert and the where clauses of the updates.
     * Cursor reads look columns up by these exact strings, so a renamed column must be changed
     * here and also in every literal SQL string that spells it out.
     */
    private static final String qid = "QID";
    private static final String id = "Id";
    private static final String objektid = "objektID";
    private static final String zuordnungid = "zuordnungID";
    private static final String intervallid = "intervallID";
    private static final String pruefer = "pruefer";
    private static final String katalogid = "katalogID";
    private static final String katalogkennung = "katalogkennung";
    private static final String dateienid = "dateienID";
    private static final String objstartzeit = "objStartZeit";
    private static final String objendzeit = "objEndZeit";
    /**
     * The Java name startzeit maps to the column spelled "startZeil". getDataFromCursor, insert
     * and all save methods use that spelling, so the schema column must carry it exactly.
     */
    private static final String startzeit = "startZeil";
    private static final String endzeit = "endZeit";
    private static final String geprdurch = "geprDurch";
    private static final String status = "status";
    private static final String bemerkung = "bemerkung";
    private static final String geo_l = "geo_L";
    private static final String geo_b = "geo_B";
    private static final String betreuer = "betreuer";
    private static final String gruppe = "gruppe";
    private static final String startkw = "startKW";
    private static final String startjahr = "startJahr";
    /**
     * An integer flag. Queries treat 0 as not yet sent, and deleteAllsentData removes rows that
     * hold 1.
     */
    private static final String isSend = "is_send";
    private static final String company = "company";
    /**
     * Holds a staged result that saveTempStatus writes and saveFromTemplateStatus later copies
     * into status. Queries treat any non-empty value as staged, and RenewALGVSStatus and
     * RenewVSStatus clear it to an empty string.
     */
    private static final String TempStatus = "tempStatus";
    /**
     * Both validity dates are read inside a try in getDataFromCursor, so cursors without them
     * still convert. getStartKWInterVallFromCursor reads only the end date.
     */
    private static final String valid_start_date = "valid_start_date";
    private static final String valid_end_date = "valid_end_date";

    /**
     * Builds one Pruefungen from the row the cursor currently points at. The caller must have
     * moved the cursor onto a row first; this method neither advances nor closes it. Columns are
     * found by name, so a query may return them in any order. Every column read outside the try
     * blocks must be present, because Cursor.getColumnIndex returns -1 for a missing name and the
     * following getString then throws. Most callers catch that exception and return a shorter
     * list.
     */
    public static Pruefungen getDataFromCursor(final Cursor cursor) {
        final Pruefungen pruefungen = new Pruefungen();

        pruefungen.setId(cursor.getString(cursor.getColumnIndex(id)));
        pruefungen.setQId(cursor.getString(cursor.getColumnIndex(qid)));
        pruefungen.setObjektID(cursor.getString(cursor.getColumnIndex(objektid)));
        pruefungen.setZuordnungID(cursor.getString(cursor.getColumnIndex(zuordnungid)));
        pruefungen.setIntervallID(cursor.getString(cursor.getColumnIndex(intervallid)));
        pruefungen.setPruefer(cursor.getString(cursor.getColumnIndex(pruefer)));
        pruefungen.setKatalogID(cursor.getString(cursor.getColumnIndex(katalogid)));
        pruefungen.setDateienID(cursor.getString(cursor.getColumnIndex(dateienid)));
        pruefungen.setKatalogkennung(cursor.getString(cursor.getColumnIndex(katalogkennung)));
        pruefungen.setObjStartZeit(cursor.getString(cursor.getColumnIndex(objstartzeit)));
        pruefungen.setObjEndZeit(cursor.getString(cursor.getColumnIndex(objendzeit)));
        pruefungen.setStartZeit(cursor.getString(cursor.getColumnIndex(startzeit)));
        pruefungen.setEndZeit(cursor.getString(cursor.getColumnIndex(endzeit)));
        pruefungen.setGeprDurch(cursor.getString(cursor.getColumnIndex(geprdurch)));
        pruefungen.setStatus(cursor.getString(cursor.getColumnIndex(status)));
        pruefungen.setBemerkung(cursor.getString(cursor.getColumnIndex(bemerkung)));
        pruefungen.setGeo_L(cursor.getString(cursor.getColumnIndex(geo_l)));
        pruefungen.setGeo_B(cursor.getString(cursor.getColumnIndex(geo_b)));
        pruefungen.setBetreuer(cursor.getString(cursor.getColumnIndex(betreuer)));
        pruefungen.setGruppe(cursor.getString(cursor.getColumnIndex(gruppe)));
        pruefungen.setStartKW(cursor.getString(cursor.getColumnIndex(startkw)));
        pruefungen.setStartJahr(cursor.getString(cursor.getColumnIndex(startjahr)));
        // is_send is the only column read as an int. Ids, times, week numbers and coordinates all
        // stay strings in the model.
        pruefungen.setIsSend(cursor.getInt(cursor.getColumnIndex(isSend)));
        pruefungen.setCompany(cursor.getString(cursor.getColumnIndex(company)));
        // tempStatus is optional. If a projection or table lacks it, the read throws, the
        // exception is dropped and the field keeps its Pruefungen default.
        try {
            pruefungen.setTempStatus(cursor.getString(cursor.getColumnIndex(TempStatus)));
        } catch (Exception ignored) {
        }
        // Both validity dates share one try. If valid_start_date is missing, valid_end_date is
        // skipped too, even when that column exists.
        try {
            pruefungen.setValidStartDate(cursor.getString(cursor.getColumnIndex(valid_start_date)));
            pruefungen.setValidEndDate(cursor.getString(cursor.getColumnIndex(valid_end_date)));
        } catch (Exception ignored) {
        }

        return pruefungen;
    }

    /**
     * Writes unsent, finished records to MyCSVFile.csv in the public Downloads directory and
     * returns true on success. It returns false when external storage is not mounted or when any
     * step throws, including the query itself. A false result can therefore leave a partly written
     * file behind.
     */
    public boolean exportDatabase() {

        String state = Environment.getExternalStorageState();
        // getExternalStorageState returns a state string, and only MEDIA_MOUNTED means storage is
        // mounted for writing. Read-only, shared or removed media end the export here with false.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        } else {
            File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked. If the directory still does not exist,
            // createNewFile below throws an IOException, the catch runs and the method returns
            // false.
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            // The file name is fixed, and FileWriter without the append flag truncates an existing
            // file, so each export replaces the previous one.
            File file = new File(exportDir, "MyCSVFile" + ".csv");

            PrintWriter pw = null;
            try {
                file.createNewFile();
                pw = new PrintWriter(new FileWriter(file));

                // Selects records with is_send=0 whose status is anything but 'offen'. The join to
                // objektdaten serves to sort them by place (ort) and street. Records whose
                // objektID has no objektdaten row drop out of the inner join and are not exported.
                final String query = String.
                        format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID WHERE is_send=0 AND pruefungen.status!='offen' ORDER BY objektdaten.ort, objektdaten.strasse");
                Cursor cursor = null;
                cursor = database.rawQuery(query, null);

                // Two header lines are written before any data row. An empty result therefore
                // still yields a file containing just these lines, and the method returns true.
                pw.println("Pruefungen");
                pw.println("DATE,ITEM,AMOUNT,CURRENCY");
                // A fresh cursor sits before its first row, so moveToNext visits every row exactly
                // once. A null cursor skips the loop.
                while (cursor != null && cursor.moveToNext()) {
                    String str_Id = cursor.getString(cursor.getColumnIndex(id));
                    String str_Qid = cursor.getString(cursor.getColumnIndex(qid));
                    String str_ObjktId = cursor.getString(cursor.getColumnIndex(objektid));
                    String str_ZuordnungID = cursor.getString(cursor.getColumnIndex(zuordnungid));
                    String str_IntervallID = cursor.getString(cursor.getColumnIndex(intervallid));
                    String str_pruefer = cursor.getString(cursor.getColumnIndex(pruefer));
                    String str_katalgId = cursor.getString(cursor.getColumnIndex(katalogid));
                    String str_dateienId = cursor.getString(cursor.getColumnIndex(dateienid));
                    String str_katlogkennung = cursor.getString(cursor.getColumnIndex(katalogkennung));
                    String str_objstartzeit = cursor.getString(cursor.getColumnIndex(objstartzeit));
                    String str_objendzeit = cursor.getString(cursor.getColumnIndex(objendzeit));
                    String str_startzeit = cursor.getString(cursor.getColumnIndex(startzeit));
                    String str_endzeit = cursor.getString(cursor.getColumnIndex(endzeit));
                    String str_perfDurchz = cursor.getString(cursor.getColumnIndex(geprdurch));
                    String str_satus = cursor.getString(cursor.getColumnIndex(status));
                    String str_bemerkung = cursor.getString(cursor.getColumnIndex(bemerkung));
                    String str_geols = cursor.getString(cursor.getColumnIndex(geo_l));
                    String str_geobs = cursor.getString(cursor.getColumnIndex(geo_b));
                    String str_betreuer = cursor.getString(cursor.getColumnIndex(betreuer));
                    String str_gruppe = cursor.getString(cursor.getColumnIndex(gruppe));
                    String str_startkw = cursor.getString(cursor.getColumnIndex(startkw));
                    String str_startjahr = cursor.getString(cursor.getColumnIndex(startjahr));
                    String str_novpftCompany = cursor.getString(cursor.getColumnIndex(company));
                    // Each line holds Id, QID, objektID and intervallID separated by commas,
                    // followed by a trailing comma. Values are concatenated unquoted; a null value
                    // appears as the text null, e.g. "7,null,12,3,".
                    pw.println(str_Id + "," + str_Qid
                            + "," + str_ObjktId + "," + str_IntervallID + ",");

                }
                cursor.close();

            } catch (Exception exc) {


                // Closing here flushes what was written before the failure. The finally block
                // closes the writer again, which PrintWriter permits.
                if (pw != null)
                    pw.close();
                return false;
            } finally {
                // Runs on both the success and the failure path, so the writer is flushed and
                // closed before true is returned.
                if (pw != null)
                    pw.close();

            }
        }
        return true;
    }

    /**
     * Writes one record into pruefungen_TABLE, copying every field of the model. A SQLiteException
     * is printed and swallowed. SQLiteDatabase.insert itself reports a rejected row by returning
     * -1, and that value is discarded, so the caller gets no signal either way.
     */
    public void insert(Pruefungen pruefungen) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(id, pruefungen.getId());
            contentValues.put(qid, pruefungen.getQId());
            contentValues.put(objektid, pruefungen.getObjektID());
            // A null intervallID is left out of the ContentValues entirely. The column then gets
            // the table's default instead of an explicit NULL.
            if (pruefungen.getIntervallID() != null) {
                contentValues.put(intervallid, pruefungen.getIntervallID());
            }
            contentValues.put(pruefer, pruefungen.getPruefer());
            contentValues.put(katalogid, pruefungen.getKatalogID());
            contentValues.put(katalogkennung, pruefungen.getKatalogkennung());
            contentValues.put(startkw, pruefungen.getStartKW());
            contentValues.put(startjahr, pruefungen.getStartJahr());
            contentValues.put(status, pruefungen.getStatus());
            contentValues.put(bemerkung, pruefungen.getBemerkung());
            contentValues.put(betreuer, pruefungen.getBetreuer());
            contentValues.put(gruppe, pruefungen.getGruppe());
            contentValues.put(objstartzeit, pruefungen.getObjStartZeit());
            contentValues.put(objendzeit, pruefungen.getObjEndZeit());
            contentValues.put(startzeit, pruefungen.getStartZeit());
            contentValues.put(endzeit, pruefungen.getEndZeit());
            contentValues.put(geprdurch, pruefungen.getGeprDurch());
            contentValues.put(geo_l, pruefungen.getGeo_L());
            contentValues.put(geo_b, pruefungen.getGeo_B());
            contentValues.put(zuordnungid, pruefungen.getZuordnungID());
            contentValues.put(dateienid, pruefungen.getDateienID());
            contentValues.put(company, pruefungen.getCompany());
            contentValues.put(valid_start_date, pruefungen.getValidStartDate());
            contentValues.put(valid_end_date, pruefungen.getValidEndDate());
            // A NullPointerException while reading the send flag is printed and the insert still
            // goes ahead. is_send then takes the column default.
            try {
                contentValues.put(isSend, pruefungen.getIsSend());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // A null nullColumnHack is fine here because the ContentValues always holds at least
            // the id entry.
            database.insert(pruefungen_TABLE, null, contentValues);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows in the table named "pruefungen" that share this record's Id, objektID, pruefer
     * and company. All four values are compared as quoted text. SQL COUNT always yields exactly
     * one row, so the result is 0 when nothing matches. A SQLiteException also ends in 0 after
     * being printed; other exceptions reach the caller.
     */
    public int count(final Pruefungen pruefungen) {
        Cursor cursor = null;
        try {
            final String query = String.format("SELECT Count(%s) FROM %s WHERE %s='%s' AND %s='%s' AND %s='%s' AND %s='%s'",
                    id, "pruefungen",
                    id, pruefungen.getId(),
                    objektid, pruefungen.getObjektID(),
                    pruefer, pruefungen.getPruefer(),
                    company, pruefungen.getCompany()
            );

            cursor = database.
                    rawQuery(query, null);

            // With COUNT the cursor has one row even for no matches, so this branch normally runs
            // and column 0 carries the number.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside the try, so the cursor is
            // released before the count is handed back.
            DBUtility.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns the open, unsent records of one object, pruefer and company, each with its Katalog
     * attached. A record is kept when its catalogue cannot be found, when groupName is null, or
     * when groupName equals the catalogue's ausfuehrender ignoring case. For example, groupName
     * "vs" keeps a record whose catalogue says "VS" and drops one that says "Reiniger". Any
     * exception ends the loop silently, and the records collected so far are returned.
     */
    public List<Pruefungen> getOffenListByObjectAndPruefer(String objectId, String pruefer, String company, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND pruefer='%s' AND company='%s'",
                            objectId, pruefer, company);
            cursor = database.rawQuery(query, null);

            // moveToFirst returns false for an empty result, leaving the list empty. The do-while
            // handles the first row before moveToNext advances.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    // One catalogue look-up runs per row, keyed by the record's own
                    // katalogkennung, company and pruefer. For n rows this means n extra queries
                    // on top of the main one.
                    Katalog kat = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    // null == kat is tested first so that kat.getAusfuehrender is never reached
                    // for a missing catalogue. Such records pass through with a null catalogue
                    // attached.
                    if (null == kat ||
                            groupName == null ||
                            groupName.equalsIgnoreCase(kat.getAusfuehrender())) {
                        pruefungen.setCatalog(kat);

                        pruefungenList.add(pruefungen);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Uses the same selection and group filter as the four-argument
     * getOffenListByObjectAndPruefer, but across every pruefer of the object and company. Records
     * of different pruefer therefore end up in one list.
     */
    public List<Pruefungen> getOffenListByObject(String objectId, String company, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND company='%s'",
                            objectId, company);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog kat = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    if (null == kat ||
                            groupName == null ||
                            groupName.equalsIgnoreCase(kat.getAusfuehrender())) {
                        pruefungen.setCatalog(kat);

                        pruefungenList.add(pruefungen);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Returns the open, unsent records of one object, company and interval, filtered by groupName
     * as in getOffenListByObject. The query has no pruefer condition.
     */
    public List<Pruefungen> getOffenListByObjectAndPrueferAndIntervallIDAndAusfuehrender(String objectId, String company, String intervallID, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND company='%s' AND intervallID='%s'",
                            objectId, company, intervallID);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog kat = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    if (null == kat ||
                            groupName == null ||
                            groupName.equalsIgnoreCase(kat.getAusfuehrender())) {
                        pruefungen.setCatalog(kat);

                        pruefungenList.add(pruefungen);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Returns every open, unsent record of a pruefer within a company, across all objects. There
     * is no group filter, so each row is kept, and its catalogue is null when getByKennung finds
     * none.
     */
    public List<Pruefungen> getOffenListByObjectAndPruefer(String pruefer, String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND pruefer='%s' AND company='%s'",
                            pruefer, company);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);

                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }


    /**
     * Lists one entry per intervallID among the object's finished records (status other than
     * 'offen'), with no is_send or company filter. GROUP BY collapses each interval into one row.
     * In SQLite, startKW and valid_end_date then come from one row of that group, so an interval
     * whose records differ in these values reports just one of them. If the ids are stored as
     * text, the descending sort compares characters, and "9" comes ahead of "10".
     */
    public List<Pruefungen> getFinishIntervallListbyObject(String objectId) {
        ArrayList<Pruefungen> arrayList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, pruefungen.valid_end_date from pruefungen where pruefungen.objektID = '%s' and pruefungen.status != 'offen' GROUP by pruefungen.intervallID order " +
                                    "by pruefungen.intervallID desc",
                            objectId);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getStartKWInterVallFromCursor fits this three-column projection.
                    // getDataFromCursor would throw here, because Id and the other required
                    // columns are absent.
                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    arrayList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            // Runs even when the swallowed exception cut the loop short, so the partial list is
            // returned with the cursor closed.
            DBUtility.closeCursor(cursor);
        }
        return arrayList;
    }


    /**
     * Counterpart of getFinishIntervallListbyObject for records still 'offen', with the same
     * grouping, the same missing company and send filters, and the same descending order.
     */
    public List<Pruefungen> getIntervallListbyObject(String objectId) {
        ArrayList<Pruefungen> arrayList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, pruefungen.valid_end_date from pruefungen where pruefungen.objektID = '%s' and pruefungen.status = 'offen' GROUP by pruefungen.intervallID order " +
                                    "by pruefungen.intervallID desc",
                            objectId);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    arrayList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Lists the open intervals of an object, limited to records whose catalogue has the given
     * ausfuehrender. The join matches on katalogkennung only, so a catalogue with the same kennung
     * in any company or for any pruefer qualifies a record; the GROUP BY then folds the duplicates
     * into one row per interval. Casting to INTEGER sorts numerically and ascending, so intervals
     * "10", "2" and "9" come back as 2, 9, 10.
     */
    public List<Pruefungen> getIntervallListbyObject(String objectId, String groupName) {
        ArrayList<Pruefungen> arrayList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, pruefungen.valid_end_date from pruefungen INNER JOIN katalog ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "where pruefungen.status = 'offen' AND pruefungen.objektID = '%s' " +
                                    "AND katalog.ausfuehrender='%s' " +
                                    "GROUP by pruefungen.intervallID order by cast(pruefungen.intervallID AS INTEGER) asc",
                            objectId,
                            groupName
                    );

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    arrayList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Returns the first open, unsent record of the object and company whose catalogue can be
     * found, with that catalogue attached. If no record has a catalogue, the last record read is
     * returned without one. null comes back only when the query matches nothing or fails before
     * the first row is converted.
     */
    @Deprecated
    public Pruefungen getFirstOffenListByObjectAndPruefer(final String objectId, final String company) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND company='%s'",
                            objectId, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pruefungen = getDataFromCursor(cursor);

                    final Katalog katalog = DataBaseManager.getInstance(null).
                            getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());

                    if (katalog != null) {
                        pruefungen.setCatalog(katalog);
                        // A return inside the try still runs the finally block, so the cursor is
                        // closed on this early exit too.
                        return pruefungen;
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Works like the deprecated two-argument variant but adds a pruefer condition when
     * Utility.isNullOrEmpty(pruefer) is false; for pruefer "" or null, every pruefer of the object
     * qualifies. The pruefer text is concatenated into the pattern before String.format runs, so
     * only objectId and company fill the two %s slots.
     */
    public Pruefungen getFirstOffenListByObjectAndPruefer(final String objectId, final String pruefer, final String company) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;

        try {
            final String query = String.
                    format(!Utility.isNullOrEmpty(pruefer) ?
                                    "SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND company='%s' AND pruefer='" + pruefer + "'" :
                                    "SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' AND objektID='%s' AND company='%s'",
                            objectId, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pruefungen = getDataFromCursor(cursor);

                    final Katalog katalog = DataBaseManager.getInstance(null).
                            getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(),
                            pruefungen.getPruefer());

                    if (katalog != null) {
                        pruefungen.setCatalog(katalog);
                        return pruefungen;
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns the finished, unsent records of one object for a pruefer and company, each with its
     * Katalog and ObjektDaten attached. The join requires an objektdaten row with the same id and
     * company whose appUser equals the record's pruefer; records without such a row are left out.
     * Each row costs two extra look-ups through DataBaseManager.
     */
    public List<Pruefungen> getFinishedListByAddress(final String pruefer,
                                                     final String objId,
                                                     final String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND objektdaten.company=pruefungen.company " +
                                    "AND objektdaten.appUser = pruefungen.pruefer " +
                                    "WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND pruefungen.company='%s' " +
                                    "ORDER BY objektdaten.ort, objektdaten.strasse",
                            pruefer, objId, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    // getById receives the record's own objektID, company and pruefer, the same
                    // triple the join already matched. For a row that passed the join, the look-up
                    // targets that same objektdaten row.
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the finished, unsent records of one object and interval for any company and pruefer.
     * The objektdaten join still ties each record to an objektdaten row of its own company and
     * pruefer. Sorting is by place, then street.
     */
    public List<Pruefungen> getFinishedListByAddressAndIntervall(final String objId, String intervallId) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND objektdaten.company=pruefungen.company " +
                                    "AND objektdaten.appUser = pruefungen.pruefer " +
                                    "WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s' " +
                                    "ORDER BY objektdaten.ort, objektdaten.strasse",
                            objId, intervallId);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns all open records of an object, sent or not, with no catalogue or object data
     * attached. Every row shares the same objektID, so the ORDER BY leaves their relative order to
     * SQLite.
     */
    public List<Pruefungen> getnotFinishedListByAddress(final String objId) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen " +
                                    "WHERE pruefungen.status = 'offen' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "ORDER BY pruefungen.objektID",
                            objId);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }


    /**
     * Returns all finished records of an object, including ones already sent. There is no company
     * filter, and no catalogue or object data is attached.
     */
    public List<Pruefungen> getFinishedListByAddress(final String objId) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen " +
                                    "WHERE pruefungen.status !='offen' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "ORDER BY pruefungen.objektID",
                            objId);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the finished, unsent records of one object and company for every pruefer, enriched
     * and sorted like the three-argument overload.
     */
    public List<Pruefungen> getFinishedListByAddress(final String objId, final String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND objektdaten.company=pruefungen.company " +
                                    "AND objektdaten.appUser = pruefungen.pruefer " +
                                    "WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.objektID='%s' AND pruefungen.company='%s' " +
                                    "ORDER BY objektdaten.ort, objektdaten.strasse",
                            objId, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }


    /**
     * Reads unsent rows straight from the nfcpruefungen table, with no company, object or status
     * filter, so every record not yet sent is returned. Errors are printed, and the rows read up
     * to that point are returned.
     */
    public List<Pruefungen> getNFCListNotSent() {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {

            final String query = String.
                    format("SELECT nfcpruefungen.* FROM nfcpruefungen " +
                                    "WHERE is_send = 0");

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);

                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns every row of nfcpruefungen regardless of status or send flag. Exceptions are
     * swallowed without logging, so a failure looks like a short or empty list.
     */
    public List<Pruefungen> getNFCList() {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {

            final String query = String.
                    format("SELECT * FROM nfcpruefungen");

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);

                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the finished, unsent records of a pruefer within a company across all objects,
     * sorted by place and street. Each record is enriched with its Katalog and ObjektDaten.
     */
    public List<Pruefungen> getFinishedList(final String pruefer,
                                            final String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND pruefungen.company=objektdaten.company " +
                                    "AND pruefungen.pruefer=objektdaten.appUser " +
                                    " WHERE is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.company ='%s' " +
                                    "ORDER BY objektdaten.ort, objektdaten.strasse",
                            pruefer, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    final ObjektDaten objektDaten = DataBaseManager.getInstance(null).
                            getObjektDatenSQL().getById(
                            pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());

                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the finished, unsent records of a company for every pruefer. Sorting by intervallID
     * first keeps each interval's records together before place and street order applies.
     */
    public List<Pruefungen> getFinishedList(final String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND pruefungen.company=objektdaten.company " +
                                    "AND pruefungen.pruefer=objektdaten.appUser " +
                                    " WHERE is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.company ='%s' " +
                                    "ORDER BY pruefungen.intervallID, objektdaten.ort, objektdaten.strasse",
                            company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    final ObjektDaten objektDaten = DataBaseManager.getInstance(null).
                            getObjektDatenSQL().getById(
                            pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());

                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the unsent records of a pruefer and company that carry a remark, whatever their
     * status. The SQL test bemerkung != '' already drops empty remarks, and because a comparison
     * with NULL is not true, it drops NULL ones as well. The Java check below is a second guard on
     * the value as read.
     */
    public List<Pruefungen> getFinishedListChecker(final String pruefer,
                                                   final String company) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen INNER JOIN objektdaten  ON objektdaten.id = pruefungen.objektID " +
                                    "AND pruefungen.company=objektdaten.company " +
                                    "AND pruefungen.pruefer=objektdaten.appUser " +
                                    " WHERE is_send=0 AND pruefungen.bemerkung != '' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.company ='%s' " +
                                    "ORDER BY objektdaten.ort, objektdaten.strasse",
                            pruefer, company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    // continue inside a do-while jumps to the while condition. cursor.moveToNext
                    // therefore still runs and the loop advances instead of repeating the row.
                    if (Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                        continue;
                    }
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    final ObjektDaten objektDaten = DataBaseManager.getInstance(null).
                            getObjektDatenSQL().getById(
                            pruefungen.getObjektID(),
                            pruefungen.getCompany(),
                            pruefungen.getPruefer());

                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Writes is_send and status for one record identified by Id, company, pruefer and objektID.
     * The values go in as bound arguments and need no quoting. When no row matches, nothing
     * changes; a SQLiteException is swallowed without logging.
     */
    public void updateSendStatus(final Pruefungen pruefungen) {
        try {
            final ContentValues values = new ContentValues();
            values.put(isSend, pruefungen.getIsSend());
            values.put(status, pruefungen.getStatus());

            final String whereClause = id + "=? AND " + company + "=? AND " + pruefer + "=? AND " + objektid + "=?";
            // The array order must follow the ? order in whereClause: Id, company, pruefer,
            // objektID.
            final String[] whereArgs = new String[]{pruefungen.getId(), pruefungen.getCompany(),
                    pruefungen.getPruefer(), pruefungen.getObjektID()};
            database.update(pruefungen_TABLE, values, whereClause, whereArgs);

        } catch (SQLiteException e) {

        }
    }

    /**
     * Loads one record by Id and company, with its catalogue, or returns null when none matches or
     * anything fails. The inherited prepareForQuery runs first. The id is placed in the SQL
     * without quotes, so "12" is compared as the number 12 rather than as text.
     */
    public Pruefungen getById(String id, String company) {


        Cursor cursor = null;
        Pruefungen pruefungen = null;

        try {

            prepareForQuery();
            String query = String.format("SELECT  * FROM %s WHERE id = %s AND company='%s'", pruefungen_TABLE, String.valueOf(id), company);

            cursor = database.rawQuery(query, null);

            // Only the first matching row is converted; any further rows with the same Id and
            // company are ignored.
            if (cursor != null && cursor.moveToFirst()) {

                pruefungen = getDataFromCursor(cursor);
                Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(),
                        pruefungen.getCompany(),
                        pruefungen.getPruefer());
                pruefungen.setCatalog(catalog);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns the first record with the given objektID from pruefungen_TABLE, across all companies
     * and pruefer, with its catalogue attached. Which row comes first among several is left to
     * SQLite.
     */
    public Pruefungen getByObjectId(String objectID) {


        Cursor cursor = null;
        Pruefungen pruefungen = null;

        try {

            prepareForQuery();
            String query = String.format("SELECT  * FROM %s WHERE objektID = '%s'", pruefungen_TABLE, String.valueOf(objectID));

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                pruefungen = getDataFromCursor(cursor);
                Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(),
                        pruefungen.getCompany(),
                        pruefungen.getPruefer());
                pruefungen.setCatalog(catalog);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Finds a record of the object and interval that has a staged tempStatus and whose catalogue
     * has hauptkatalog equal to gefahr. When groupName is given, the catalogue must also have that
     * ausfuehrender. company and pruefer come from obj, with getAppUser as the pruefer, and a NULL
     * tempStatus never satisfies != ''. Only the first match is returned, without a catalogue, or
     * null when there is none or the query fails.
     */
    public Pruefungen getPruefungbyCatalog(ObjektDaten obj, String gefahr, String groupName, String intervall) {
        Cursor cursor = null;
        Pruefungen pruefungen = null;

        try {
            String query = !Utility.isNullOrEmpty(groupName) ?
                    String.format(
                            "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                                    "AND pruefungen.intervallID='%s' " +
                                    "AND katalog.ausfuehrender='" + groupName + "' ",
                            obj.getCompany(), obj.getAppUser(), obj.getId(), gefahr, intervall
                    )
                    : String.format(
                    "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.tempStatus !='' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID='%s'",
                    obj.getCompany(), obj.getAppUser(), obj.getId(), gefahr, intervall

            );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }


    /**
     * Runs the same search as getPruefungbyCatalog, but fills the pruefer condition with vertreter
     * instead of obj.getAppUser, so records held by a substitute can be found for the object.
     */
    public Pruefungen getPruefungbyVertreterCatalog(ObjektDaten obj, String gefahr, String groupName, String intervall, String vertreter) {
        Cursor cursor = null;
        Pruefungen pruefungen = null;

        try {
            String query = !Utility.isNullOrEmpty(groupName) ?
                    String.format(
                            "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                                    "AND pruefungen.intervallID='%s' " +
                                    "AND katalog.ausfuehrender='" + groupName + "' ",
                            obj.getCompany(), vertreter, obj.getId(), gefahr, intervall
                    )
                    : String.format(
                    "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.tempStatus !='' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID='%s'",
                    obj.getCompany(), vertreter, obj.getId(), gefahr, intervall

            );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Deletes every row of pruefungen_TABLE with this Id, whatever its company, pruefer or object,
     * after calling the inherited prepareForUpdateQuery. Failures are printed only.
     */
    public void delete(final int id) {
        try {
            prepareForUpdateQuery();
            // The parameter id shadows the static column name, so the column is reached through
            // NFCPruefungenSQL.id.
            final String whereClause = NFCPruefungenSQL.id + "=?";
            // The int is widened to long and bound as its decimal text; for example 42 becomes
            // "42".
            final String[] whereArgs = new String[]{Long.toString(id)};

            database.delete(pruefungen_TABLE, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a partial Pruefungen holding just startKW, intervallID and valid_end_date, matching
     * the projection of the interval-list queries. All other fields keep their Pruefungen
     * defaults, so callers must not read ids or status from it.
     */
    public static Pruefungen getStartKWInterVallFromCursor(final Cursor cursor) {
        final Pruefungen infoData = new Pruefungen();
        infoData.setStartKW(cursor.getString(cursor.getColumnIndex(startkw)));
        infoData.setIntervallID(cursor.getString(cursor.getColumnIndex(intervallid)));
        infoData.setValidEndDate(cursor.getString(cursor.getColumnIndex(valid_end_date)));
        return infoData;
    }

    /**
     * Sets status on every row of pruefungen_TABLE with this objektID and katalogkennung, in all
     * companies and for every pruefer. There is no try, so a database error reaches the caller.
     */
    public void updateStapelStatus(final String katalogkennung, final String objektid, final String status) {
        final ContentValues values = new ContentValues();

        values.put(NFCPruefungenSQL.status, status);
        // The parameters shadow the static column names, so the column names are qualified with
        // NFCPruefungenSQL. The values are quoted in the text, which is why whereArgs is null
        // below.
        final String whereClause = String.format("%s ='%s' AND %s = '%s'", NFCPruefungenSQL.objektid, objektid, NFCPruefungenSQL.katalogkennung, katalogkennung);

        database.update(pruefungen_TABLE, values, whereClause, null);

    }

    /**
     * Stores only is_send for the record identified by Id, company, pruefer and objektID; a null
     * argument is ignored. Id is formatted without quotes and so compares as a number.
     */
    public void saveIsSendStatus(final Pruefungen pruefungen) {
        if (pruefungen != null) {
            final ContentValues values = new ContentValues();
            values.put(isSend, pruefungen.getIsSend());

            String where = String.format("%s=%s AND %s='%s' AND %s='%s' AND %s='%s'",
                    id, pruefungen.getId(),
                    company, pruefungen.getCompany(),
                    pruefer, pruefungen.getPruefer(),
                    objektid, pruefungen.getObjektID()
            );

            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Persists an inspection result: status, coordinates, object and item start and end times, and
     * the remark, matched on Id, company, pruefer and objektID. geprDurch receives getPruefer
     * rather than getGeprDurch, so after this call it names the record's pruefer.
     */
    public void saveStatus(final Pruefungen pruefungen) {
        if (pruefungen != null) {
            final ContentValues values = new ContentValues();
            values.put(status, pruefungen.getStatus());
            values.put(geo_b, pruefungen.getGeo_B());
            values.put(geo_l, pruefungen.getGeo_L());
            values.put(objstartzeit, pruefungen.getObjStartZeit());
            values.put(objendzeit, pruefungen.getObjEndZeit());
            values.put(startzeit, pruefungen.getStartZeit());
            values.put(endzeit, pruefungen.getEndZeit());
            values.put(bemerkung, pruefungen.getBemerkung());
            values.put(geprdurch, pruefungen.getPruefer());

            String where = String.format("%s=%s AND %s='%s' AND %s='%s' AND %s='%s'",
                    id, pruefungen.getId(),
                    company, pruefungen.getCompany(),
                    pruefer, pruefungen.getPruefer(),
                    objektid, pruefungen.getObjektID()
            );
            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Counts rows of pruefungen_TABLE that match all four keys as quoted text. Unlike
     * count(Pruefungen), there is no catch, so a SQLiteException reaches the caller; the finally
     * block still closes the cursor first.
     */
    public int count(final String id, final String company, final String pruefer, final String objectId) {
        Cursor cursor = null;
        try {
            final String query = String.
                    format("SELECT COUNT (%s) FROM %s WHERE %s='%s' AND %s='%s' AND %s='%s' AND %s='%s'",
                            NFCPruefungenSQL.id, pruefungen_TABLE,
                            NFCPruefungenSQL.id, id,
                            NFCPruefungenSQL.company, company,
                            NFCPruefungenSQL.pruefer, pruefer,
                            NFCPruefungenSQL.objektid, objectId);

            cursor = database.
                    rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                return cursor.getInt(0);

            }
            // Reached only when the cursor is null or empty; the COUNT result otherwise returns
            // earlier.
            return 0;
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Returns all records of an object from the pruefungen table, with no status, send or company
     * filter and nothing attached. Errors are printed, and the partial list is returned.
     */
    public List<Pruefungen> getPruefungenByObjectID(String objektId) {
        ArrayList<Pruefungen> pruefungenArrayList = new ArrayList<>();
        Cursor cursor = null;

        try {

            final String query = String.
                    format("SELECT * FROM pruefungen where pruefungen.objektID = '%s'", objektId);

            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);

                    pruefungenArrayList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenArrayList;
    }

    /**
     * Returns the object's records for obj's company and appUser that have a matching catalogue,
     * optionally narrowed to an ausfuehrender (groupName) and a katalogGefahr (gefahr). Results
     * are sorted by unterkatalog, each with its catalogue attached.
     */
    public List<Pruefungen> getListByCatalogGroupName(ObjektDaten obj, String gefahr, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            // WHERE 1=1 lets every later condition start with AND. groupName is concatenated
            // rather than given a %s slot, so the base pattern always has exactly three slots:
            // company, pruefer and objektID.
            String query = !Utility.isNullOrEmpty(groupName) ?
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                            " AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s'"
                    : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE 1=1 " +
                    " AND pruefungen.company='%s' " +
                    "AND pruefungen.pruefer='%s' " +
                    "AND pruefungen.objektID='%s'";
            // Adding the gefahr slot here gives the pattern four slots, which is why the format
            // call below passes gefahr only in that case. With gefahr "A", the final clause reads
            // katalog.katalogGefahr='A'.
            if (gefahr != null) {
                query = query + " AND katalog.katalogGefahr='%s'";
            }
            // The ORDER BY has to follow every condition, so it is appended only after all
            // optional filters are in place.
            query += " ORDER BY katalog.unterkatalog";
            if (gefahr != null) {
                query = String.format(query, obj.getCompany(), obj.getAppUser(), obj.getId(), gefahr);
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser(), obj.getId());
            }

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Same as the three-argument getListByCatalogGroupName, with an optional interval condition
     * added.
     */
    public List<Pruefungen> getListByCatalogGroupName(ObjektDaten obj, String gefahr, String groupName, String intervall) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = !Utility.isNullOrEmpty(groupName) ?
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                            " AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s'"
                    : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE 1=1 " +
                    " AND pruefungen.company='%s' " +
                    "AND pruefungen.pruefer='%s' " +
                    "AND pruefungen.objektID='%s'";
            if (gefahr != null) {
                query = query + " AND katalog.katalogGefahr='%s'";
            }
            // intervall is concatenated rather than given a slot, so the slot count, and with it
            // the choice between the two format calls, stays as it would be without it.
            if (intervall != null) {
                query = query + " AND pruefungen.intervallID ='" + intervall + "'";
            }
            query += " ORDER BY katalog.unterkatalog";
            if (gefahr != null) {
                query = String.format(query, obj.getCompany(), obj.getAppUser(), obj.getId(), gefahr);
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser(), obj.getId());
            }

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Puts one record of the object back to 'offen'. The select checks objektID and Id, but each
     * update matches on Id alone, so rows with the same Id under other companies, pruefer or
     * objects are reopened as well. Times, remark and tempStatus are kept.
     */
    public void ResetALGStatus(ObjektDaten obj, String pruefungenId) {

        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            "SELECT pruefungen.* FROM pruefungen where pruefungen.objektID='%s' AND Id = '%s'",
                            obj.getId(),
                            pruefungenId

                    );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "offen");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    // database.update returns the number of changed rows; that count is not used,
                    // so a missing row goes unnoticed.
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Reopens every record of the object in one interval, in every company and for every pruefer.
     * As in ResetALGStatus, each update is keyed by Id only, and all other fields stay as they
     * are.
     */
    public void ResetStatus(ObjektDaten obj, String intervallId) {

        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            "SELECT pruefungen.* FROM pruefungen where pruefungen.objektID='%s' " +
                                    "AND pruefungen.intervallID = '%s'",
                            obj.getId(),
                            intervallId

                    );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "offen");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Fully resets the object's records whose catalogue has ausfuehrender 'ALG'. status goes back
     * to 'offen', and remark, all four times, geprDurch and tempStatus are emptied. There is no
     * company or pruefer filter, and updates are keyed by Id alone.
     */
    public void RenewALGVSStatus(ObjektDaten obj) {

        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE 1=1 " +
                                    " AND pruefungen.objektID='%s' " +
                                    "AND katalog.ausfuehrender = 'ALG'",
                            obj.getId()

                    );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    final ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    // Empty strings are written rather than NULL. A later tempStatus != '' test
                    // then treats these rows as not staged, and bemerkung != '' as having no
                    // remark.
                    values.put(bemerkung, "");
                    values.put(objstartzeit, "");
                    values.put(objendzeit, "");
                    values.put(startzeit, "");
                    values.put(endzeit, "");
                    values.put(geprdurch, "");
                    values.put(TempStatus, "");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId());

                    database.update(pruefungen_TABLE, values, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Performs a full reset like RenewALGVSStatus for every record of the object in the interval
     * that has any matching catalogue. There is no ausfuehrender restriction.
     */
    public void RenewVSStatus(ObjektDaten obj, String intervall) {

        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE 1=1 " +
                                    " AND pruefungen.objektID='%s' " +
                                    "AND pruefungen.intervallID = '%s'",
                            obj.getId(),
                            intervall

                    );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "offen");
                    contentValues.put(bemerkung, "");
                    contentValues.put(objstartzeit, "");
                    contentValues.put(objendzeit, "");
                    contentValues.put(startzeit, "");
                    contentValues.put(endzeit, "");
                    contentValues.put(geprdurch, "");
                    contentValues.put(TempStatus, "");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Reopens the records of the object and interval for obj's company and appUser, optionally
     * only those whose catalogue has ausfuehrender groupName. Only status changes; times, remarks
     * and tempStatus stay.
     */
    public void RemoveVSStatus(ObjektDaten obj, String groupName, String intervall) {

        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            !Utility.isNullOrEmpty(groupName) ?
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s' " +
                                            "AND pruefungen.intervallID = '%s'"
                                    :
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s' " +
                                            "AND pruefungen.intervallID = '%s'",
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getId(),
                            intervall

                    );
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "offen");
                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Reopens every record of the object for obj's company and appUser across all intervals,
     * optionally only those whose catalogue has ausfuehrender groupName. Only status changes.
     */
    public void RemoveALGStatus(ObjektDaten obj, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            !Utility.isNullOrEmpty(groupName) ?
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s'"
                                    :
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s'",
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getId());

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "offen");
                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Marks every record of the object for obj's company and appUser as "OK", optionally only
     * those of ausfuehrender groupName, whatever their current status. Times, remarks and
     * tempStatus are not touched.
     */
    public void SaveListByVSCatalog(ObjektDaten obj, String groupName) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            !Utility.isNullOrEmpty(groupName) ?
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s'"
                                    :
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s'",
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getId());

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "OK");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()

                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Same as the two-argument SaveListByVSCatalog, limited to one interval.
     */
    public void SaveListByVSCatalog(ObjektDaten obj, String groupName, String intervallId) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String query =
                    String.format(
                            !Utility.isNullOrEmpty(groupName) ?
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " + " AND katalog.ausfuehrender='" + groupName + "' " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s' " +
                                            "AND pruefungen.intervallID = '%s'"
                                    :
                                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                            "AND pruefungen.company=katalog.company " +
                                            "AND pruefungen.pruefer=katalog.pruefer " +
                                            "WHERE 1=1 " +
                                            " AND pruefungen.company='%s' " +
                                            "AND pruefungen.pruefer='%s' " +
                                            "AND pruefungen.objektID='%s' " +
                                            "AND pruefungen.intervallID = '%s'",
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getId(),
                            intervallId);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruef = getDataFromCursor(cursor);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(status, "OK");

                    final String where =
                            String.format("Id='%s'",
                                    pruef.getId()
                            );
                    database.update(pruefungen_TABLE, contentValues, where, null);

                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

    }

    /**
     * Returns the distinct katalogGefahr values over all records of obj's company and appUser,
     * across every object, excluding 'master', in katalog.ID order. A failing query returns
     * whatever was collected before the failure.
     */
    public List<String> getCatalogGroupName(ObjektDaten obj) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE " +
                            "pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    obj.getCompany(),
                    obj.getAppUser());
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The projection has a single column, so index 0 is the katalogGefahr value.
                    String groupName = cursor.getString(0);

                    groupList.add(groupName);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Returns the same list, limited to catalogues whose ausfuehrender equals groupName. groupName
     * fills the first slot, so the argument order follows the WHERE clause rather than the
     * method's parameter order.
     */
    public List<String> getCatalogGroupName(ObjektDaten obj, String groupName) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE katalog.ausfuehrender='%s' AND " +
                            "pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    groupName,
                    obj.getCompany(),
                    obj.getAppUser());
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);

                    groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * The only group-name query that is also joined to objektdaten. That join restricts it to obj
     * itself, and it further narrows to one interval and to the ausfuehrender.
     */
    public List<String> getCatalogGroupName(ObjektDaten obj, String groupName, String intervallId) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "JOIN objektdaten ON pruefungen.objektID=objektdaten.Id " +
                            "WHERE objektdaten.Id ='%s' AND katalog.ausfuehrender='%s' AND " +
                            "pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.intervallID = '%s' " +
                            "AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    obj.getId(),
                    groupName,
                    obj.getCompany(),
                    obj.getAppUser(),
                    intervallId);
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Reads from the same source as getCatalogGroupName(obj) but drops garage-type groups in Java.
     * 'signatur' is not dropped here, although getCatalogGroupNameGaragen selects it, so that
     * value appears in both lists.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten obj) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    obj.getCompany(),
                    obj.getAppUser());
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    // equalsIgnoreCase ignores case for the full name only, while startsWith is
                    // case-sensitive, so "VS-A" is dropped but "vs-a" is kept. A null value throws
                    // here, the catch ends the loop, and the list read so far is returned.
                    if (!groupNameVal.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !groupNameVal.startsWith("VS") && !groupNameVal.startsWith("NLP"))
                        groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Same filter as getCatalogGroupNameWeg(obj), limited to catalogues whose ausfuehrender equals
     * groupName.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten obj, String groupName) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE katalog.ausfuehrender='%s' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    groupName,
                    obj.getCompany(),
                    obj.getAppUser());
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    if (!groupNameVal.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !groupNameVal.startsWith("VS") && !groupNameVal.startsWith("NLP"))
                        groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Same filter again, also limited to one interval. Unlike the three-argument
     * getCatalogGroupName, this method does not join objektdaten, so it spans every object of the
     * company and pruefer.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten obj, String groupName, String intervallId) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format("SELECT DISTINCT(katalog.katalogGefahr) " +
                            "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE katalog.ausfuehrender='%s' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.intervallID = '%s' " +
                            "AND katalog.katalogGefahr !='master' " +
                            "ORDER BY katalog.ID",
                    groupName,
                    obj.getCompany(),
                    obj.getAppUser(),
                    intervallId);
            cursor =
                    database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    if (!groupNameVal.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !groupNameVal.startsWith("VS") && !groupNameVal.startsWith("NLP"))
                        groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Selects the groups whose katalogGefahr starts with VS or NLP, equals VERKEHRSSICHERHEIT, or
     * equals signatur. The values are bound through ? placeholders and passed as written. SQLite's
     * LIKE ignores case for ASCII letters by default, so "vs-a" matches 'VS%' here even though the
     * Weg filter keeps it.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten obj) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = "SELECT DISTINCT(katalog.katalogGefahr) " +
                    "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE pruefungen.company=? " +
                    "AND pruefungen.pruefer=? " +
                    "AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%' " +
                    " OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) " +
                    "ORDER BY katalog.ID";

            // Bound values fill the ? placeholders in order: company first, then pruefer.
            cursor = database.rawQuery(query, new String[]{obj.getCompany(), obj.getAppUser()});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);

                    groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Same selection limited to catalogues of ausfuehrender groupName; the bound array must list
     * groupName, company and pruefer in that order.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten obj, String groupName) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = "SELECT DISTINCT(katalog.katalogGefahr) " +
                    "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE katalog.ausfuehrender=? " +
                    "AND pruefungen.company=? " +
                    "AND pruefungen.pruefer=? " +
                    "AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%'" +
                    " OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) " +
                    "ORDER BY katalog.ID";
            cursor = database.rawQuery(query, new String[]{groupName, obj.getCompany(), obj.getAppUser()});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Same selection limited to one interval as well; the array order follows the four ?
     * placeholders.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten obj, String groupName, String intervallId) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String query = "SELECT DISTINCT(katalog.katalogGefahr) " +
                    "FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE katalog.ausfuehrender=? " +
                    "AND pruefungen.company=? " +
                    "AND pruefungen.pruefer=? " +
                    "AND pruefungen.intervallID = ? " +
                    "AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%' " +
                    "OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) " +
                    "ORDER BY katalog.ID";
            cursor = database.rawQuery(query, new String[]{groupName, obj.getCompany(), obj.getAppUser(), intervallId});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String groupNameVal = cursor.getString(0);
                    groupList.add(groupNameVal);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Stores only the remark for the record matched by Id, company and pruefer. objektID is not
     * part of the key, so records of that pruefer with the same Id in other objects change too. Id
     * is unquoted and compares as a number.
     */
    public void updateBemerkung(Pruefungen pruef) {
        if (pruef != null) {
            final ContentValues values = new ContentValues();
            values.put(bemerkung, pruef.getBemerkung());

            String where =
                    String.format("%s=%s AND %s='%s' AND %s='%s'",
                            id, pruef.getId(),
                            company, pruef.getCompany(),
                            pruefer, pruef.getPruefer()
                    );

            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Stores coordinates, object start and end times and the remark, leaving status and tempStatus
     * as they are. The match uses the same three keys as updateBemerkung, without objektID.
     */
    public void saveBemerkung(final Pruefungen pruefungen) {
        if (pruefungen != null) {
            final ContentValues values = new ContentValues();
            values.put(geo_b, pruefungen.getGeo_B());
            values.put(geo_l, pruefungen.getGeo_L());
            values.put(objstartzeit, pruefungen.getObjStartZeit());
            values.put(objendzeit, pruefungen.getObjEndZeit());
            values.put(bemerkung, pruefungen.getBemerkung());

            String where =
                    String.format("%s=%s AND %s='%s' AND %s='%s'",
                            id, pruefungen.getId(),
                            company, pruefungen.getCompany(),
                            pruefer, pruefungen.getPruefer()
                    );

            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Returns the object's record whose catalogue has katalogGefahr 'master' for obj's company and
     * appUser, taking the first by unterkatalog, with catalogue and obj attached. Returns null
     * when there is none or on error.
     */
    public Pruefungen getMaster(ObjektDaten obj) {
        Cursor cursor = null;
        Pruefungen pruefungen = null;
        try {
            String query = String.format("SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND katalog.katalogGefahr = 'master' AND pruefungen.objektID='%s' " +
                            "ORDER BY katalog.unterkatalog",
                    obj.getCompany(),
                    obj.getAppUser(),
                    obj.getId());
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                        .getByKennung(pruefungen.getKatalogkennung(),
                                pruefungen.getCompany(),
                                pruefungen.getPruefer());
                pruefungen.setCatalog(catalog);
                // obj is attached as passed in rather than reloaded, so the returned record shares
                // the caller's ObjektDaten instance.
                pruefungen.setObjektDaten(obj);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns the first open, unsent record of obj for its appUser and company with the given
     * katalogkennung, with its catalogue attached; otherwise null.
     */
    public Pruefungen find(ObjektDaten obj, String katalogkennung) {
        Cursor cursor = null;
        Pruefungen pruefungen = null;

        try {
            String query = String.format("SELECT * FROM pruefungen WHERE is_send=0 AND status='offen' " +
                            "AND objektID='%s' AND pruefer='%s' AND company='%s' AND katalogkennung='%s'",
                    obj.getId(),
                    obj.getAppUser(),
                    obj.getCompany(),
                    katalogkennung);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                        .getByKennung(pruefungen.getKatalogkennung(),
                                pruefungen.getCompany(),
                                pruefungen.getPruefer());
                pruefungen.setCatalog(catalog);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Sets status on every record of the object across all intervals and statuses. The where
     * clause takes company and pruefer from obj (getCompany, getAppUser). A null obj is ignored.
     */
    public void saveStatus(ObjektDaten obj, final String sta, String company) {
        if (obj != null) {
            final ContentValues values = new ContentValues();
            values.put(status, sta);

            database.update(pruefungen_TABLE, values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s'",
                            obj.getId(),
                            obj.getCompany(),
                            obj.getAppUser())
                    , null);
        }
    }

    /**
     * Sets status for rows keyed by Id alone, so rows with the same Id in other companies or
     * objects change as well.
     */
    public void saveStatus(Pruefungen pruefungen, final String sta) {
        if (pruefungen != null) {
            final ContentValues values = new ContentValues();
            values.put(status, sta);

            database.update(pruefungen_TABLE, values,
                    String.format("Id='%s'",
                            pruefungen.getId())
                    , null);
        }
    }

    /**
     * Works like saveStatus(obj, sta, company) and also writes the object start and end times to
     * every matching row.
     */
    public void saveStatus(ObjektDaten obj, final String sta, String objStartZeit, String objEndZeit) {
        if (obj != null) {
            final ContentValues values = new ContentValues();
            values.put(status, sta);
            values.put(objstartzeit, objStartZeit);
            values.put(objendzeit, objEndZeit);

            database.update(pruefungen_TABLE, values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s'",
                            obj.getId(),
                            obj.getCompany(),
                            obj.getAppUser())
                    , null);
        }
    }

    /**
     * Applies status and object times only to the records getListByHauptKatalog returns: open ones
     * whose startKW is below the current calendar week, of hauptkatalog groupName and, when given,
     * of ausfuehrender. The list is read first, and each of its rows is then updated by Id plus
     * the object's keys.
     */
    public void saveStatus(ObjektDaten obj, final String sta, String objStartZeit,
                           String objEndZeit, String groupName, String ausfuehrender) {
        if (obj != null) {
            final List<Pruefungen> pruefungenList = getListByHauptKatalog(obj, groupName, ausfuehrender);
            for (Pruefungen pruefungen : pruefungenList) {
                final ContentValues values = new ContentValues();
                values.put(status, sta);
                values.put(objstartzeit, objStartZeit);
                values.put(objendzeit, objEndZeit);

                database.update(pruefungen_TABLE, values,
                        String.format("Id='%s' AND objektID='%s' AND company='%s' AND pruefer='%s'",
                                pruefungen.getId(),
                                obj.getId(),
                                obj.getCompany(),
                                obj.getAppUser())
                        , null);
            }
        }
    }

    /**
     * Stages a result by writing tempStatus and the object times to the object's records of one
     * interval, for obj's company and appUser. With ausfuehrender given, only records whose
     * katalogkennung belongs to a catalogue of that ausfuehrender, company and pruefer change.
     * status itself stays untouched until saveFromTemplateStatus runs.
     */
    public void saveTempStatus(ObjektDaten obj, final String sta, String objStartZeit,
                               String objEndZeit, String intervallId, String ausfuehrender) {
        if (obj != null) {
            final ContentValues values = new ContentValues();
            values.put(TempStatus, sta);
            values.put(objstartzeit, objStartZeit);
            values.put(objendzeit, objEndZeit);

            if (Utility.isNullOrEmpty(ausfuehrender))
                database.update(pruefungen_TABLE, values,
                        String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND intervallID='%s'",
                                obj.getId(),
                                obj.getCompany(),
                                obj.getAppUser(),
                                intervallId
                        )
                        , null);
            else
                database.update(pruefungen_TABLE, values,
                        String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND intervallID='%s'" +
                                        "   AND katalogkennung IN (SELECT katalog.katalogkennung " +
                                        "FROM katalog WHERE company='%s' " +
                                        "AND pruefer='%s' " +
                                        "AND ausfuehrender='%s')",
                                obj.getId(),
                                obj.getCompany(),
                                obj.getAppUser(),
                                intervallId,
                                obj.getCompany(),
                                obj.getAppUser(),
                                ausfuehrender
                        )
                        , null);
        }
    }

    /**
     * Stages the per-record result: tempStatus, coordinates, all four times and the remark,
     * matched on Id, company, pruefer and objektID. status is left for saveFromTemplateStatus.
     */
    public void saveTempStatus(Pruefungen pruef) {
        if (pruef != null) {
            final ContentValues values = new ContentValues();
            values.put(TempStatus, pruef.getTempStatus());
            values.put(geo_b, pruef.getGeo_B());
            values.put(geo_l, pruef.getGeo_L());
            values.put(objstartzeit, pruef.getObjStartZeit());
            values.put(objendzeit, pruef.getObjEndZeit());
            values.put(startzeit, pruef.getStartZeit());
            values.put(endzeit, pruef.getEndZeit());
            values.put(bemerkung, pruef.getBemerkung());

            String where =
                    String.format("%s=%s AND %s='%s' AND %s='%s' AND %s='%s'",
                            id, pruef.getId(),
                            company, pruef.getCompany(),
                            pruefer, pruef.getPruefer(),
                            objektid, pruef.getObjektID()
                    );
            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Writes status and the object times to the object's records that are still 'offen', so
     * finished ones keep their status and times.
     */
    public void saveFromTemplateStatus(ObjektDaten obj, final String sta, String objStartZeit, String objEndZeit) {
        if (obj != null) {
            final ContentValues values = new ContentValues();
            values.put(status, sta);
            values.put(objstartzeit, objStartZeit);
            values.put(objendzeit, objEndZeit);

            database.update(pruefungen_TABLE, values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND status='offen' ",
                            obj.getId(),
                            obj.getCompany(),
                            obj.getAppUser()
                    )
                    , null);
        }
    }

    /**
     * Commits a staged result. status becomes tempStatus, or 'offen' when tempStatus is null or
     * empty, and geprDurch is copied in either case. pruef must not be null, since getTempStatus
     * is called on it directly.
     */
    public void saveFromTemplateStatus(Pruefungen pruef) {
        final ContentValues values = new ContentValues();
        if (Utility.isNullOrEmpty(pruef.getTempStatus())) {
            values.put(status, "offen");
            values.put(geprdurch, pruef.getGeprDurch());
        } else {
            values.put(status, pruef.getTempStatus());
            values.put(geprdurch, pruef.getGeprDurch());
        }
        // The status='offen' condition means only records still open change. A record already
        // marked "OK" keeps that status even if its tempStatus holds something else.
        database.update(
                pruefungen_TABLE,
                values,
                String.format("Id=%s AND objektID='%s' AND company='%s' AND pruefer='%s' AND status='offen' ",
                        pruef.getId(),
                        pruef.getObjektID(),
                        pruef.getCompany(),
                        pruef.getPruefer()
                ), null);
    }

    /**
     * Removes sent rows from pruefungen_TABLE; failures are printed only.
     */
    public void deleteAllsentData() {
        try {
            database.execSQL("DELETE FROM " + pruefungen_TABLE + " WHERE is_send = 1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties pruefungen_TABLE completely, sent or not; failures are printed only.
     */
    public void deleteAllData() {
        try {
            database.execSQL("DELETE FROM " + pruefungen_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the remark of the object's records, for obj's company and appUser, whose
     * katalogkennung belongs to a catalogue of katalogGefahr groupName. When ausfuehrender is
     * given, that catalogue must have it too. The subquery filters catalogues by the same company
     * and pruefer.
     */
    public void clean(String groupName, ObjektDaten obj, String ausfuehrender) {
        final ContentValues values = new ContentValues();
        values.put(bemerkung, "");
        if (Utility.isNullOrEmpty(ausfuehrender))
            database.update(pruefungen_TABLE,
                    values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s' "
                                    + " AND katalogkennung IN (SELECT katalog.katalogkennung " +
                                    "FROM katalog WHERE company='%s' " +
                                    "AND pruefer='%s' AND katalogGefahr ='%s')",
                            obj.getId(),
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getCompany(),
                            obj.getAppUser(),
                            groupName
                    ), null);
        else
            database.update(pruefungen_TABLE,
                    values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s' " +
                                    " AND katalogkennung IN (SELECT katalog.katalogkennung " +
                                    "FROM katalog WHERE company='%s' " +
                                    "AND pruefer='%s' AND katalogGefahr ='%s' AND ausfuehrender='%s')",
                            obj.getId(),
                            obj.getCompany(),
                            obj.getAppUser(),
                            obj.getCompany(),
                            obj.getAppUser(),
                            groupName,
                            ausfuehrender
                    ), null);
    }

    /**
     * Empties the remarks of the object's records for obj's company and appUser: all of them, or
     * only those whose catalogue has the given ausfuehrender.
     */
    public void clean(ObjektDaten obj, String ausfuehrender) {
        final ContentValues values = new ContentValues();
        values.put(bemerkung, "");
        if (Utility.isNullOrEmpty(ausfuehrender))
            database.update(pruefungen_TABLE,
                    values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s' ",
                            obj.getId(), obj.getCompany(), obj.getAppUser()
                    ), null);
        else
            database.update(pruefungen_TABLE,
                    values,
                    String.format("objektID='%s' AND company='%s' AND pruefer='%s' " +
                                    " AND katalogkennung IN (SELECT katalog.katalogkennung " +
                                    "FROM katalog WHERE company='%s' " +
                                    "AND pruefer='%s' AND ausfuehrender ='%s') ",
                            obj.getId(), obj.getCompany(), obj.getAppUser(),
                            obj.getCompany(), obj.getAppUser(), ausfuehrender
                    ), null);
    }

    /**
     * Returns the distinct hauptkatalog names of the object's open records for obj's company and
     * appUser, optionally only those of catalogues with ausfuehrender, sorted by name. The ORDER
     * BY is appended after String.format, so it follows whichever branch was chosen.
     */
    public List<String> getHauptCatalogNameAndAusfuehrender(ObjektDaten obj, String ausfuehrender) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format(!Utility.isNullOrEmpty(ausfuehrender) ?
                            "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                                    "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' " +
                                    " AND katalog.ausfuehrender='" + ausfuehrender + "' "
                            : "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                            "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' ",
                    obj.getCompany(), obj.getAppUser(), obj.getId()) + " ORDER BY katalog.hauptkatalog";
            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String groupName = cursor.getString(0);
                    groupList.add(groupName);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Same as getHauptCatalogNameAndAusfuehrender(obj, ausfuehrender), with vertreter in the
     * pruefer slot.
     */
    public List<String> getHauptCatalogNameAndVertreter(ObjektDaten obj, String ausfuehrender, String vertreter) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format(!Utility.isNullOrEmpty(ausfuehrender) ?
                            "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                                    "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' " +
                                    " AND katalog.ausfuehrender='" + ausfuehrender + "' "
                            : "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                            "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' ",
                    obj.getCompany(), vertreter, obj.getId()) + " ORDER BY katalog.hauptkatalog";
            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String groupName = cursor.getString(0);
                    groupList.add(groupName);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Adds an interval condition. Here the ORDER BY sits inside the ausfuehrender branch only, so
     * without ausfuehrender the names come back in SQLite's order.
     */
    public List<String> getHauptCatalogNameAndAusfuehrender(ObjektDaten obj, String intervallId, String ausfuehrender) {
        ArrayList<String> groupList = new ArrayList<>();
        Cursor cursor = null;

        try {
            final String query = String.format(!Utility.isNullOrEmpty(ausfuehrender) ?
                            "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                                    "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s' " +
                                    " AND katalog.ausfuehrender='" + ausfuehrender + "' ORDER BY katalog.hauptkatalog"
                            : "SELECT DISTINCT(katalog.hauptkatalog) FROM " +
                            "pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s' ",
                    obj.getCompany(), obj.getAppUser(), obj.getId(), intervallId);
            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String groupName = cursor.getString(0);
                    groupList.add(groupName);
                }
                while (cursor.moveToNext());

            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return groupList;
    }

    /**
     * Returns the open records of obj for its company and appUser whose startKW is below the
     * current week, optionally of one hauptkatalog and ausfuehrender, sorted by unterkatalog with
     * the catalogue attached. The pattern mixes %s slots, filled by String.format, with one ?
     * placeholder bound by rawQuery; format leaves ? untouched.
     */
    public List<Pruefungen> getListByHauptKatalog(ObjektDaten obj, String groupName, String ausfuehrender) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE pruefungen.company='%s' " +
                    "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                    " AND pruefungen.status ='offen' AND pruefungen.startKW < ? ";
            // groupName adds a fourth slot whenever it is non-null. An empty groupName still adds
            // it and then matches hauptkatalog=''.
            if (groupName != null) {
                query = query + " AND katalog.hauptkatalog='%s'";
            }
            if (!Utility.isNullOrEmpty(ausfuehrender)) {
                query = query + " AND katalog.ausfuehrender='" + ausfuehrender + "'";
            }

            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(
                        query, obj.getCompany(), obj.getAppUser(), obj.getId()
                        , groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser(), obj.getId()
                );
            }

            // The current week of the year, e.g. 12, is bound as the string "12". How startKW
            // compares with it depends on the column's affinity in the schema.
            cursor =
                    database.rawQuery(query, new String[]{String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Returns the open records of obj in one interval, optionally of one hauptkatalog, sorted by
     * unterkatalog. The four-argument getListByHauptKatalogIntervall adds an ausfuehrender filter
     * to this.
     */
    @Deprecated
    public List<Pruefungen> getListByHauptKatalogIntervall(ObjektDaten obj, String groupName, String intervallId) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = groupName != null ?
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                            " AND pruefungen.status ='offen' AND pruefungen.intervallID ='%s'"
                            + " AND katalog.hauptkatalog='%s'"
                    : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE pruefungen.company='%s' " +
                    "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                    " AND pruefungen.status ='offen' AND pruefungen.intervallID ='%s'";
            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(query, obj.getCompany()
                        , obj.getAppUser()
                        , obj.getId()
                        , intervallId,
                        groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser()
                        , obj.getId()
                        , intervallId
                );
            }

            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Same as getListByHauptKatalogIntervall with four arguments, with vertreter in the pruefer
     * slot, so records assigned to a substitute can be listed for the object.
     */
    public List<Pruefungen> getListByHauptKatalogIntervallVertretung(ObjektDaten obj, String groupName, String intervallId, String ausfuehrender, String vertreter) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    "AND pruefungen.pruefer=katalog.pruefer " +
                    "WHERE pruefungen.company='%s' " +
                    "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                    " AND pruefungen.status ='offen' AND pruefungen.intervallID ='%s'";

            if (groupName != null) {
                query = query + " AND katalog.hauptkatalog='%s'";
            }
            if (!Utility.isNullOrEmpty(ausfuehrender)) {
                query = query + " AND katalog.ausfuehrender='" + ausfuehrender + "'";
            }

            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(query, obj.getCompany()
                        , vertreter
                        , obj.getId()
                        , intervallId,
                        groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), vertreter
                        , obj.getId()
                        , intervallId
                );
            }

            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the open records of obj that have at least one picture row whose parentID equals the
     * record's id, optionally limited by hauptkatalog and ausfuehrender. Results are sorted by
     * unterkatalog with the catalogue attached.
     */
    public List<Pruefungen> getListByHauptKatalogWithFotos(ObjektDaten obj, String groupName, String ausfuehrender) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query =
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                            " AND pruefungen.status ='offen' AND pruefungen.id in (Select picture.parentID from picture)";

            // The slot is added only for a non-empty groupName, while the format call below
            // branches on null. For groupName "" no slot is added and String.format ignores the
            // surplus argument, so the result equals that for null.
            if (!Utility.isNullOrEmpty(groupName)) {
                query = query + " AND katalog.hauptkatalog='%s'";
            }
            if (!Utility.isNullOrEmpty(ausfuehrender)) {
                query = query + " AND katalog.ausfuehrender='" + ausfuehrender + "'";
            }

            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(query, obj.getCompany()
                        , obj.getAppUser()
                        , obj.getId()
                        , groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser()
                        , obj.getId()
                );
            }

            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Same as getListByHauptKatalogWithFotos, with an interval slot placed before the optional
     * hauptkatalog slot; the argument order in both format calls follows that.
     */
    public List<Pruefungen> getListByHauptKatalogIntervallWithFotos(ObjektDaten obj, String groupName, String intervallId, String aufuehrender) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query =
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                            " AND pruefungen.status ='offen' AND pruefungen.intervallID ='%s' AND pruefungen.id in (Select picture.parentID from picture)";

            if (!Utility.isNullOrEmpty(groupName)) {
                query = query + " AND katalog.hauptkatalog='%s'";
            }
            if (!Utility.isNullOrEmpty(aufuehrender)) {
                query = query + " AND katalog.ausfuehrender='" + aufuehrender + "'";
            }

            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(query, obj.getCompany()
                        , obj.getAppUser()
                        , obj.getId()
                        , intervallId,
                        groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser()
                        , obj.getId()
                        , intervallId
                );
            }

            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Returns the open records of obj in one interval, optionally of one hauptkatalog and one
     * ausfuehrender, sorted by unterkatalog with the catalogue attached.
     */
    public List<Pruefungen> getListByHauptKatalogIntervall(ObjektDaten obj, String groupName, String intervallId, String aufuehrender) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query =
                    "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " +
                            " AND pruefungen.status ='offen' AND pruefungen.intervallID ='%s'";

            // Here a non-null groupName adds the slot, so "" filters for hauptkatalog='' rather
            // than being ignored as in the photo variants.
            if (groupName != null) {
                query = query + " AND katalog.hauptkatalog='%s'";
            }
            if (!Utility.isNullOrEmpty(aufuehrender)) {
                query = query + " AND katalog.ausfuehrender='" + aufuehrender + "'";
            }

            query += " ORDER BY katalog.unterkatalog";
            if (groupName != null) {
                query = String.format(query, obj.getCompany()
                        , obj.getAppUser()
                        , obj.getId()
                        , intervallId,
                        groupName
                );
            } else {
                query = String.format(query, obj.getCompany(), obj.getAppUser()
                        , obj.getId()
                        , intervallId
                );
            }

            cursor =
                    database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog catalog = DataBaseManager.getInstance(null).getCatalogSQL()
                            .getByKennung(pruefungen.getKatalogkennung(),
                                    pruefungen.getCompany(),
                                    pruefungen.getPruefer());
                    pruefungen.setCatalog(catalog);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return pruefungenList;
    }

    /**
     * Returns the first catalogue with a non-empty katalogMangel among those linked to any open
     * record of obj's company and appUser, optionally of one ausfuehrender, in hauptkatalog order.
     * There is no object filter. DISTINCT applies to the whole selected row, not only to
     * katalogMangel, so duplicates drop out only when every catalogue column agrees. Returns null
     * when no catalogue has a value.
     */
    public Katalog getKatalogMangel(ObjektDaten obj, String ausfuehrender) {
        Cursor cursor = null;
        Katalog katalog = null;
        try {
            String query = String.format(
                    !Utility.isNullOrEmpty(ausfuehrender) ?
                            "SELECT  DISTINCT(katalog.katalogMangel) as dKatalogMangel,katalog.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen'  " +
                                    " AND katalog.ausfuehrender='" + ausfuehrender + "'"
                            : "SELECT  DISTINCT(katalog.katalogMangel) as dKatalogMangel,katalog.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' "
                    , obj.getCompany(), obj.getAppUser()) + " ORDER BY katalog.hauptkatalog";
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is the dKatalogMangel alias. Rows with an empty or null value are
                    // skipped, and the loop stops at the first hit.
                    if (!Utility.isNullOrEmpty(cursor.getString(0))) {
                        // CatalogSQL.getDataFromCursor reads the katalog.* columns from this same
                        // joined row.
                        katalog = CatalogSQL.getDataFromCursor(cursor);
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return katalog;
    }

    /**
     * Sets status on the object's rows for the record's company and pruefer whose katalogkennung
     * is '0002'; a null argument is ignored.
     */
    public void updateForFoto(Pruefungen pruef) {
        if (pruef == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(status, pruef.getStatus());

        StringBuilder where = new StringBuilder();
        where.append("objektID=" + "'" + pruef.getObjektID() + "'");
        where.append(" AND " + "company=" + "'" + pruef.getCompany() + "'");
        where.append(" AND " + "pruefer=" + "'" + pruef.getPruefer() + "'");
        where.append(" AND " + "katalogkennung=" + "'0002'");

        database.update(pruefungen_TABLE, values, where.toString(), null);
    }

    /**
     * Sets status on every record of the object for the record's company and pruefer, whatever the
     * catalogue or interval; a null argument is ignored.
     */
    public void updateForTask(Pruefungen pruef) {
        if (pruef == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(status, pruef.getStatus());

        StringBuilder where = new StringBuilder();
        where.append("objektID=" + "'" + pruef.getObjektID() + "'");
        where.append(" AND " + "company=" + "'" + pruef.getCompany() + "'");
        where.append(" AND " + "pruefer=" + "'" + pruef.getPruefer() + "'");

        database.update(pruefungen_TABLE, values, where.toString(), null);
    }

    /**
     * Deletes every record of the pruefungen table whose intervallID is not in idList. idList is
     * pasted into the parentheses as SQL text, so the caller must pass a ready list such as 3,5 or
     * '3','5'. A record with a NULL intervallID is not deleted, because NOT IN yields NULL for it.
     */
    public void deletePruefungenNotinIntervall(String idList) {

        try {
            database.execSQL(String.format("DELETE FROM %s WHERE %s.intervallID NOT IN (%s)",
                    "pruefungen",
                    "pruefungen",
                    idList));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the object's open records for its appUser and company; finished ones stay. Failures
     * are printed only.
     */
    public void deleteOffenToDo(ObjektDaten objektDaten) {
        String deleteSQL = String.format("DELETE FROM %s WHERE %s='%s' AND %s='%s' AND %s='%s' AND %s='offen'",
                "pruefungen",
                objektid,
                objektDaten.getId(),
                pruefer,
                objektDaten.getAppUser(),
                company,
                objektDaten.getCompany(),
                status
        );
        try {
            database.execSQL(deleteSQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes stale recurring tasks: open records of the current year whose catalogue has art
     * 'KWJ' and ausfuehrender 'Reiniger' or 'VS', and whose startKW lies before the current week.
     * The rows are first read into a list, and the cursor is closed before any delete runs, so no
     * cursor stays open over rows being removed.
     */
    public void deleteKWJOffenToDo() {

        final Calendar now = Calendar.getInstance();
        final int kw = now.get(Calendar.WEEK_OF_YEAR);
        final int yr = now.get(Calendar.YEAR);
        ArrayList<Pruefungen> pruefungenList = new ArrayList<>();
        try {
            // All filters sit in the ON clause of an inner join, which keeps the same rows a WHERE
            // clause would. Because startJahr must equal the current year, this method never
            // matches records of earlier years. When startKW compares as a number, in week 10 a
            // record of week 9 qualifies and one of week 10 does not.
            String query = "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog ON " +
                    " pruefungen.katalogkennung=katalog.katalogkennung " +
                    "AND pruefungen.company=katalog.company " +
                    " AND pruefungen.pruefer=katalog.pruefer AND katalog.art='KWJ' AND (katalog.ausfuehrender='Reiniger' OR katalog.ausfuehrender='VS')"
                    + " AND pruefungen.status='offen' AND pruefungen.startJahr=" + yr + " AND startKW < " + kw;
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
            // Closing here, before the deletes, releases the read cursor. If the read throws
            // first, control goes to the catch and nothing is deleted.
            DBUtility.closeCursor(cursor);

            if (!Utility.isNullOrEmpty(pruefungenList)) {
                for (Pruefungen pruefungen : pruefungenList) {

                    // Repeating status='offen' means only records still open at delete time are
                    // removed, and all five keys must match the record read above.
                    final String whereClause = "id=? AND objektID=? AND pruefer=? AND katalogkennung=? AND company=? AND status='offen'";
                    final String[] whereArgs = new String[]{pruefungen.getId(), pruefungen.getObjektID(), pruefungen.getPruefer(), pruefungen.getKatalogkennung(), pruefungen.getCompany()};
                    database.delete("pruefungen", whereClause, whereArgs);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the object's records with a non-empty tempStatus within hauptkatalog groupName, for
     * obj's company and appUser, optionally only those of catalogues with ausfuehrender
     * groupAuführender. Both a failing query and no match give 0.
     */
    public int countTempStatus(ObjektDaten objektDaten, String groupName, String groupAuführender) {
        Cursor cursor = null;

        try {
            String query =
                    !Utility.isNullOrEmpty(groupAuführender) ?
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' " +
                                    " AND katalog.ausfuehrender='" + groupAuführender + "' "
                            :
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' ";

            // Both patterns have four slots, filled in this order: company, pruefer, objektID,
            // hauptkatalog. The ausfuehrender value is already concatenated in.
            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Same count as countTempStatus, with vertreter filling the pruefer slot.
     */
    public int countVertreterTempStatus(ObjektDaten objektDaten, String groupName, String groupAuführender, String vertreter) {
        Cursor cursor = null;

        try {
            String query =
                    !Utility.isNullOrEmpty(groupAuführender) ?
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' " +
                                    " AND katalog.ausfuehrender='" + groupAuführender + "' "
                            :
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' ";

            query = String.format(query, objektDaten.getCompany(),
                    vertreter,
                    objektDaten.getId(),
                    groupName);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Same count as countTempStatus, also limited to one interval. The interval slot comes fifth,
     * after hauptkatalog.
     */
    public int countIntervallTempStatus(ObjektDaten objektDaten, String groupName, String groupAuführender, String intervallId) {
        Cursor cursor = null;

        try {
            String query =
                    !Utility.isNullOrEmpty(groupAuführender) ?
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' " +
                                    "AND pruefungen.intervallID = '%s' " +
                                    "AND katalog.ausfuehrender='" + groupAuführender + "' "
                            :
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.tempStatus !='' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' " +
                                    "AND katalog.hauptkatalog='%s' " +
                                    "AND pruefungen.intervallID = '%s'";

            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName,
                    intervallId);
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Counts the object's open records within hauptkatalog groupName, for obj's company and
     * appUser, optionally only those of ausfuehrender groupAuführender. Errors are printed and
     * give 0.
     */
    public int countOffenStatus(ObjektDaten objektDaten, String groupName, String groupAuführender) {
        Cursor cursor = null;
        try {
            String query = !Utility.isNullOrEmpty(groupAuführender) ?
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND katalog.ausfuehrender='" + groupAuführender + "' "
                    :
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s'";

            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName);
            cursor = database.rawQuery(query, null);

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
     * Counts the records that countOffenStatus leaves out: those whose status is not 'offen'. A
     * record with a NULL status counts in neither method, because both comparisons yield NULL for
     * it.
     */
    public int countDoneStatus(ObjektDaten objektDaten, String groupName, String groupAuführender) {
        Cursor cursor = null;

        try {
            String query =
                    !Utility.isNullOrEmpty(groupAuführender) ?
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                                    "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.status !='offen' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                                    "AND katalog.ausfuehrender='" + groupAuführender + "' "
                            :
                            "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                                    "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                                    "AND pruefungen.company=katalog.company " +
                                    "AND pruefungen.pruefer=katalog.pruefer " +
                                    "WHERE pruefungen.status !='offen' " +
                                    "AND pruefungen.company='%s' " +
                                    "AND pruefungen.pruefer='%s' " +
                                    "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s'";
            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName);
            cursor = database.rawQuery(query, null);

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
     * Same count as countOffenStatus, with vertreter in the pruefer slot.
     */
    public int countOffenVertreterStatus(ObjektDaten objektDaten, String groupName, String groupAuführender, String vertreter) {
        Cursor cursor = null;
        try {
            String query = !Utility.isNullOrEmpty(groupAuführender) ?
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND katalog.ausfuehrender='" + groupAuführender + "' "
                    :
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s'";

            query = String.format(query, objektDaten.getCompany(),
                    vertreter,
                    objektDaten.getId(),
                    groupName);
            cursor = database.rawQuery(query, null);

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
     * Same count as countOffenStatus, limited to one interval. The interval is the fifth format
     * argument.
     */
    public int countIntervallOffenStatus(ObjektDaten objektDaten, String groupName, String groupAuführender, String intervallId) {
        Cursor cursor = null;
        try {
            String query = !Utility.isNullOrEmpty(groupAuführender) ?
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' " +
                            "AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID = '%s' " +
                            "AND katalog.ausfuehrender='" + groupAuführender + "' "
                    :
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID = '%s'";

            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName,
                    intervallId);

            cursor = database.rawQuery(query, null);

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
     * The interval-limited counterpart of countDoneStatus. Added to countIntervallOffenStatus with
     * the same arguments, it covers every record with a non-NULL status in that interval and
     * hauptkatalog.
     */
    public int countIntervallDoneStatus(ObjektDaten objektDaten, String groupName, String groupAuführender, String intervallId) {
        Cursor cursor = null;
        try {
            String query = !Utility.isNullOrEmpty(groupAuführender) ?
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status !='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' " +
                            "AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID = '%s' " +
                            "AND katalog.ausfuehrender='" + groupAuführender + "' "
                    :
                    "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN katalog " +
                            "ON pruefungen.katalogkennung=katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            "WHERE pruefungen.status !='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " +
                            "AND pruefungen.intervallID = '%s'";

            query = String.format(query, objektDaten.getCompany(),
                    objektDaten.getAppUser(),
                    objektDaten.getId(),
                    groupName,
                    intervallId);

            cursor = database.rawQuery(query, null);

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
     * Returns true when any catalogue hauptkatalog linked to a record contains "Winterdienst",
     * across all companies and objects. The join uses katalogkennung only. A null hauptkatalog
     * makes contains throw, the catch swallows it, and the method returns false even if a later
     * row would match.
     */
    public boolean getStappelVerabeitungModus() {
        Cursor cursor = null;

        try {
            final String query = "select katalog.hauptkatalog from katalog " +
                    "join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung " +
                    "group by katalog.hauptkatalog ";
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Under GROUP BY, the result column is named hauptkatalog, so the lookup by that
                // name finds it.
                String check = cursor.getString(cursor.getColumnIndex("hauptkatalog"));
                if (check.contains("Winterdienst")) {
                    return true;
                }
                do {
                    check = cursor.getString(cursor.getColumnIndex("hauptkatalog"));
                    if (check.contains("Winterdienst")) {
                        return true;
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return false;
    }

    /**
     * Returns the distinct ausfuehrender values of the object's open records for vertreter, each
     * paired with a display label. Ignoring case, "vs" gives Verkehrssicherheit, "reiniger" gives
     * Reinigung, "alg" gives Qualitätsmanagement, and anything else maps to itself. The result is
     * null, not an empty list, when nothing matches or the query fails before the first row.
     */
    public List<Pair<String, String>> getVertreterAusfuehrenderList(ObjektDaten obj, String vertreter) {
        List<Pair<String, String>> list = null;
        Cursor cursor = null;

        try {
            String query = String.format("select katalog.ausfuehrender from katalog " +
                            "join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            " WHERE " +
                            "pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' " +
                            " group by katalog.ausfuehrender order by katalog.ausfuehrender ",
                    obj.getCompany(),
                    vertreter,
                    obj.getId());
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                // The list is created only once a first row exists; that is what makes an empty
                // result come back as null.
                list = new ArrayList<>();
                do {
                    String ausfuehrender = cursor.getString(0);
                    // A stored "VS" yields the pair ("VS", "Verkehrssicherheit"). The first value
                    // keeps the stored spelling, so it can be passed on to queries that compare
                    // ausfuehrender.
                    String mapstring = "vs".equalsIgnoreCase(ausfuehrender) ? "Verkehrssicherheit" :
                            "reiniger".equalsIgnoreCase(ausfuehrender) ? "Reinigung" :
                                    "alg".equalsIgnoreCase(ausfuehrender) ? "Qualitätsmanagement" : ausfuehrender;
                    list.add(new Pair<>(ausfuehrender, mapstring));
                }
                while (cursor.moveToNext());

            }

        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }

        return list;

    }

    /**
     * Same as getVertreterAusfuehrenderList with obj.getAppUser as the pruefer, including null for
     * an empty result.
     */
    public List<Pair<String, String>> getAusfuehrenderList(ObjektDaten obj) {
        List<Pair<String, String>> list = null;
        Cursor cursor = null;

        try {
            String query = String.format("select katalog.ausfuehrender from katalog " +
                            "join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung " +
                            "AND pruefungen.company=katalog.company " +
                            "AND pruefungen.pruefer=katalog.pruefer " +
                            " WHERE " +
                            "pruefungen.status ='offen' " +
                            "AND pruefungen.company='%s' " +
                            "AND pruefungen.pruefer='%s' " +
                            "AND pruefungen.objektID='%s' " +
                            " group by katalog.ausfuehrender order by katalog.ausfuehrender ",
                    obj.getCompany(),
                    obj.getAppUser(),
                    obj.getId());
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    String ausfuehrender = cursor.getString(0);
                    String mapstring = "vs".equalsIgnoreCase(ausfuehrender) ? "Verkehrssicherheit" :
                            "reiniger".equalsIgnoreCase(ausfuehrender) ? "Reinigung" :
                                    "alg".equalsIgnoreCase(ausfuehrender) ? "Qualitätsmanagement" : ausfuehrender;
                    list.add(new Pair<>(ausfuehrender, mapstring));
                }
                while (cursor.moveToNext());

            }

        } catch (Exception ignored) {

        } finally {
            DBUtility.closeCursor(cursor);
        }

        return list;

    }

    /**
     * Returns the finished, unsent records of a company whose katalogkennung is '1000-1000', for
     * every pruefer. withCatalog and withObjektDaten decide whether the two per-row look-ups run,
     * so callers that need neither avoid the extra queries. Object data comes from
     * getObjektDatenSofortPruefungSQL and is stored with setObjektDatenSofortpruefung, not
     * setObjektDaten.
     */
    public List<Pruefungen> getSofortFinishedList(final String company,
                                                  boolean withCatalog,
                                                  boolean withObjektDaten) {
        ArrayList<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT pruefungen.* FROM pruefungen " +
                                    " WHERE is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.katalogkennung='1000-1000' " +
                                    " AND pruefungen.company ='%s'",
                            company);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    if (withCatalog) {
                        final Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().
                                getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                        pruefungen.setCatalog(katalog);
                    }
                    if (withObjektDaten) {
                        pruefungen.setObjektDatenSofortpruefung(DataBaseManager.getInstance(null).
                                getObjektDatenSofortPruefungSQL().
                                getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer()));
                    }
                    pruefungenList.add(pruefungen);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Counts the records getSofortFinishedList would return, narrowed to one pruefer. Errors are
     * printed and give 0.
     */
    public int countSofortFinishedList(final String company, final String pruefer) {
        int count = 0;
        Cursor cursor = null;

        try {
            final String query = String.
                    format("SELECT COUNT(pruefungen.Id) FROM pruefungen " +
                                    " WHERE is_send=0 AND pruefungen.status!='offen' " +
                                    "AND pruefungen.katalogkennung='1000-1000' " +
                                    " AND pruefungen.company ='%s' " +
                                    "AND pruefungen.pruefer='%s' ",
                            company, pruefer);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return count;
    }

    /**
     * Counts the rows of nfcpruefungen for the object whose status is not 'offen', whether sent or
     * not and in any company. The parameter is compared with objektID, and any failure gives 0.
     */
    public int getCheckCountForObject(String externeObjektID) {
        Cursor cursor = null;
        int count = 0;
        try {

            final String query = String.
                    format("SELECT count(*) FROM nfcpruefungen " +
                                    " WHERE status !='offen' " +
                                    "AND objektID='%s' ",
                            externeObjektID);

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                count = cursor.getInt(0);
            }

        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return count;
    }
}
