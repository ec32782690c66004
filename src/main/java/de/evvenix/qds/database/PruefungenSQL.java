/*
 * Reads and writes inspection rows of the SQLite table pruefungen through the database field
 * inherited from CommonSQL, keyed mostly by Id, objektID, company and pruefer. Queries often join
 * katalog on katalogkennung, company and pruefer, or objektdaten on id, company and appUser. Each
 * result row becomes a Pruefungen through getDataFromCursor, and many readers then attach a
 * Katalog or ObjektDaten fetched per row through DataBaseManager. Status 'offen' marks an open
 * row, any other value counts as done, and is_send=0 marks a row not yet sent. saveTempStatus
 * stages a value in tempStatus, and saveFromTemplateStatus later copies it into status for rows
 * still open.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;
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
 * Pruefungen adapter class.
 */
public class PruefungenSQL extends CommonSQL {

    /**
     * Table and column names used as ContentValues keys and inside the built SQL. Many query
     * strings also spell names such as is_send, status, objektID, intervallID or katalogkennung
     * literally, so renaming a column means changing both the constant and every literal that
     * repeats it. Each constant is bound to the text on its right whatever its Java name, and
     * insert, getDataFromCursor and the update methods all go through the constants, so they stay
     * consistent with each other.
     */
    private static final String pruefungen_TABLE = "pruefungen";
    private static final String objektid = "objektID";
    private static final String pruefer = "pruefer";
    private static final String qid = "QID";
    private static final String id = "Id";
    private static final String katalogid = "katalogID";
    private static final String intervallid = "intervallID";
    private static final String objektstartzeit = "objStartZeit";
    private static final String objendzeit = "objEndZeit";
    private static final String startzeit = "startZeil";
    private static final String endzeit = "endZeit";
    private static final String geprdurch = "geprDurch";
    private static final String status = "status";
    private static final String betreuer = "betreuer";
    private static final String bemerkung = "bemerkung";
    private static final String zuordnungid = "zuordnungID";
    private static final String geo_l = "geo_L";
    private static final String geo_b = "geo_B";
    private static final String personalid = "personalID";
    private static final String dateienid = "dateienID";
    private static final String startkw = "startKW";
    private static final String startjahr = "startJahr";
    private static final String gruppe = "gruppe";
    private static final String isSend = "is_send";
    private static final String company = "company";
    private static final String TempStatus = "tempStatus";
    private static final String katalogkennung = "katalogkennung";
    private static final String valid_start_date = "valid_start_date";
    private static final String valid_end_date = "valid_end_date";

    public PruefungenSQL() {
    }

    /**
     * Copies one cursor row into a new Pruefungen by column name, so column order in the
     * projection does not matter. Every name read outside the try blocks must be present, though:
     * a missing one makes getColumnIndex return -1 and getString then throws. All callers in this
     * class catch that, which ends their loop with the rows read so far. is_send is read as an int
     * and every other column as a string, so a SQL NULL arrives as a null string.
     */
    public static Pruefungen getDataFromCursor(Cursor cursor) {
        Pruefungen pruefungen = new Pruefungen();
        pruefungen.setId(cursor.getString(cursor.getColumnIndex(id)));
        pruefungen.setQId(cursor.getString(cursor.getColumnIndex(qid)));
        pruefungen.setObjektID(cursor.getString(cursor.getColumnIndex(objektid)));
        pruefungen.setZuordnungID(cursor.getString(cursor.getColumnIndex(zuordnungid)));
        pruefungen.setIntervallID(cursor.getString(cursor.getColumnIndex(intervallid)));
        pruefungen.setPruefer(cursor.getString(cursor.getColumnIndex(pruefer)));
        pruefungen.setKatalogID(cursor.getString(cursor.getColumnIndex(katalogid)));
        pruefungen.setDateienID(cursor.getString(cursor.getColumnIndex(dateienid)));
        pruefungen.setKatalogkennung(cursor.getString(cursor.getColumnIndex(katalogkennung)));
        pruefungen.setObjStartZeit(cursor.getString(cursor.getColumnIndex(objektstartzeit)));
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
        pruefungen.setIsSend(cursor.getInt(cursor.getColumnIndex(isSend)));
        pruefungen.setCompany(cursor.getString(cursor.getColumnIndex(company)));
        // tempStatus is read inside its own try so that a projection without that column still
        // yields an object, with the field left unset.
        try {
            pruefungen.setTempStatus(cursor.getString(cursor.getColumnIndex(TempStatus)));
        } catch (Exception e) {

        }
        // Both validity dates share one try block. If valid_start_date is absent, the exception
        // also skips valid_end_date, even when that column exists.
        try {
            pruefungen.setValidStartDate(cursor.getString(cursor.getColumnIndex(valid_start_date)));
            pruefungen.setValidEndDate(cursor.getString(cursor.getColumnIndex(valid_end_date)));
        } catch (Exception e) {

        }
        return pruefungen;
    }

    /**
     * Writes the unsent finished rows (is_send=0, status other than 'offen') that have a matching
     * objektdaten row to a CSV file in the public Downloads directory, ordered by the object's ort
     * and then strasse. Returns false when external storage is not mounted or anything throws, and
     * true otherwise. FileWriter opens the file without append, so an earlier export of the same
     * name is overwritten.
     */
    public boolean exportDatabase() {
        PrintWriter pwrite = null;

        String state = Environment.getExternalStorageState();

        // Only the MEDIA_MOUNTED state passes; a read-only mount reports a different state and
        // also returns false.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        try {
            File myFile = null;
            File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked. If the directory still does not exist,
            // createNewFile or FileWriter throws and the catch returns false.
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            myFile = new File(exportDir, "MyCSVFile.csv");
            // createNewFile returns false without throwing when the file already exists, so the
            // export continues and FileWriter truncates the old content.
            myFile.createNewFile();
            pwrite = new PrintWriter(new FileWriter(myFile));
            // The join matches objektdaten on id alone, so each pruefungen row appears once for
            // every objektdaten row with that id. Rows without one are left out.
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID WHERE is_send=0 AND pruefungen.status!='offen' ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE);
            Cursor cursor = database.rawQuery(sql, null);
            String PruefungenData = "Pruefungen";
            pwrite.println(PruefungenData);
            // The header text is fixed. Each data line below carries four values in the order Id,
            // QID, objektID and intervallID.
            String PruefungenHeader = "DATE,ITEM,AMOUNT,CURRENCY";
            pwrite.println(PruefungenHeader);

            while (cursor != null && cursor.moveToNext()) {

                // The local names differ from the columns they read: the four values come from the
                // Id, QID, objektID and intervallID columns, in that order.
                String ObjektId = cursor.getString(cursor.getColumnIndex(id));
                String Qid = cursor.getString(cursor.getColumnIndex(qid));
                String Katalogid = cursor.getString(cursor.getColumnIndex(objektid));
                String Gruppeid = cursor.getString(cursor.getColumnIndex(intervallid));

                // Each value is followed by a comma, so every line ends with one. For example, Id
                // 7, QID 12, objektID 3 and intervallID 2 give "7,12,3,2,". Values are written as
                // they are, without quoting, and a null column becomes the text null.
                String line = ObjektId + "," + Qid + "," + Katalogid + "," + Gruppeid + ",";

                pwrite.println(line);

            }

            cursor.close();

        } catch (Exception e) {
            return false;
        } finally {
            // The writer is closed on both the success and the exception path, and closing also
            // flushes the buffered lines into the file.
            if (pwrite != null)
                pwrite.close();
        }

        return true;
    }

    /**
     * Builds one row from the Pruefungen getters and inserts it. A SQLiteException is printed and
     * swallowed, so the caller gets no signal about the outcome. is_send and tempStatus are never
     * put here, so a new row receives whatever the table defines for those columns.
     */
    public void insert(Pruefungen p) {
        try {
            ContentValues newValues = new ContentValues();

            newValues.put(id, p.getId());
            newValues.put(qid, p.getQId());
            newValues.put(objektid, p.getObjektID());
            // intervallID is left out of the ContentValues when it is null, so the column takes
            // its table default. Every other null getter is put explicitly and is stored as SQL
            // NULL.
            if (p.getIntervallID() != null)
                newValues.put(intervallid, p.getIntervallID());
            newValues.put(pruefer, p.getPruefer());
            newValues.put(katalogid, p.getKatalogID());
            newValues.put(katalogkennung, p.getKatalogkennung());
            newValues.put(startkw, p.getStartKW());
            newValues.put(startjahr, p.getStartJahr());
            newValues.put(status, p.getStatus());
            newValues.put(bemerkung, p.getBemerkung());
            newValues.put(betreuer, p.getBetreuer());
            newValues.put(gruppe, p.getGruppe());
            newValues.put(objektstartzeit, p.getObjStartZeit());
            newValues.put(objendzeit, p.getObjEndZeit());
            newValues.put(startzeit, p.getStartZeit());
            newValues.put(endzeit, p.getEndZeit());
            newValues.put(geprdurch, p.getGeprDurch());
            newValues.put(geo_l, p.getGeo_L());
            newValues.put(geo_b, p.getGeo_B());
            newValues.put(zuordnungid, p.getZuordnungID());
            newValues.put(dateienid, p.getDateienID());
            newValues.put(company, p.getCompany());
            newValues.put(valid_start_date, p.getValidStartDate());
            newValues.put(valid_end_date, p.getValidEndDate());
            // Insert the row.
            database.insert(pruefungen_TABLE, null, newValues);

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Counts rows that match the four-part key Id, objektID, pruefer and company of p. It returns
     * 0 both when no row matches and when the query fails, because the exception is only printed.
     * A null getter is formatted as the text 'null' and therefore matches only a stored string of
     * that text.
     */
    public int count(Pruefungen p) {
        int count = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT Count(" + id + ") FROM " + pruefungen_TABLE + " WHERE " + id + "='%s' AND " + objektid + "='%s' AND " + pruefer + "='%s' AND " + company + "='%s'", p.getId(), p.getObjektID(), p.getPruefer(), p.getCompany());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns the unsent open rows of one object, pruefer and company, each with its Katalog
     * attached. When Ausfuehrender is non-null, rows whose catalogue names another ausfuehrender
     * (compared ignoring case) are dropped. Rows whose catalogue lookup gives null are kept
     * without a catalogue. Any exception ends the scan silently and returns the rows collected so
     * far.
     */
    public List<Pruefungen> getOffenListByObjectAndPruefer(String objektID, String pruefer, String company, String Ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            // this.pruefer reaches the static column-name constant, while the parameter pruefer
            // shadows it and supplies the value. The same name therefore means the column on the
            // left of the comparison and the value on the right.
            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + objektid + "='%s' AND " + this.pruefer + "='%s' AND " + PruefungenSQL.company + "='%s'", pruefungen_TABLE, objektID, pruefer, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    // The lookup uses the row's own katalogkennung, company and pruefer, so
                    // getByKennung is called once for every row read.
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());

                    // Inside a do-while, continue jumps to the moveToNext() condition, so a
                    // filtered row is skipped without ending the loop. Example: for Ausfuehrender
                    // 'vs', a catalogue with 'VS' passes and one with 'ALG' is skipped.
                    if (katalog != null && Ausfuehrender != null && !Ausfuehrender.equalsIgnoreCase(katalog.getAusfuehrender())) {
                        continue;
                    }
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Applies the same open-row filter and the same case-insensitive Ausfuehrender rule as the
     * four-argument getOffenListByObjectAndPruefer, but covers every pruefer of the object within
     * the company.
     */
    public List<Pruefungen> getOffenListByObject(String objektID, String company, String Ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + objektid + "='%s' AND " + PruefungenSQL.company + "='%s'", pruefungen_TABLE, objektID, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());

                    if (katalog != null && Ausfuehrender != null && !Ausfuehrender.equalsIgnoreCase(katalog.getAusfuehrender())) {
                        continue;
                    }
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Like getOffenListByObject, with an added intervallID match. Going by the code, it takes no
     * pruefer and does not filter by one. The Ausfuehrender check runs in Java, ignoring case,
     * after the SQL has returned all open rows of that interval.
     */
    public List<Pruefungen> getOffenListByObjectAndPrueferAndIntervallIDAndAusfuehrender(String objektID, String company, String intervallID, String Ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + objektid + "='%s' AND " + PruefungenSQL.company + "='%s' AND " + "intervallID='%s'", pruefungen_TABLE, objektID, company, intervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    if (katalog != null && Ausfuehrender != null && !Ausfuehrender.equalsIgnoreCase(katalog.getAusfuehrender())) {
                        continue;
                    }
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns every unsent open row of a pruefer in a company, across all objects, each with its
     * catalogue attached. There is no Ausfuehrender filter, and rows with a null catalogue are
     * kept.
     */
    public List<Pruefungen> getOffenListByObjectAndPruefer(String pruefer, String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + this.pruefer + "='%s' AND " + PruefungenSQL.company + "='%s'", pruefungen_TABLE, pruefer, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Lists one entry per intervallID among the object's non-open rows, regardless of is_send or
     * company. Each entry carries only intervallID, startKW and valid_end_date, set through
     * getStartKWInterVallFromCursor. startKW and valid_end_date are neither grouped nor
     * aggregated, so SQLite takes them from one row of each group; when an interval's rows differ
     * in those columns, only one value is reported.
     */
    public List<Pruefungen> getFinishIntervallListbyObject(String pruefungenbyObjectID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            // Sorts descending by intervallID as stored, with no cast, unlike the two-argument
            // getIntervallListbyObject further down.
            String sql = String.format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, " + "pruefungen.valid_end_date from pruefungen where pruefungen.objektID = '%s' and pruefungen.status != 'offen' " + "GROUP by pruefungen.intervallID order by pruefungen.intervallID desc", pruefungenbyObjectID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    pruefungenList.add(pruefungen);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Counterpart of getFinishIntervallListbyObject for the object's open rows. It uses the same
     * grouping, the same per-group value choice and the same sort, and also ignores is_send and
     * company.
     */
    public List<Pruefungen> getIntervallListbyObject(String pruefungenbyObjectID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, " + "pruefungen.valid_end_date " + "from pruefungen where pruefungen.objektID = '%s' and pruefungen.status = 'offen' " + "GROUP by pruefungen.intervallID order by pruefungen.intervallID desc", pruefungenbyObjectID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    pruefungenList.add(pruefungen);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Limits the open intervals to rows whose katalogkennung has a katalog entry with the given
     * ausfuehrender, using an exact, case-sensitive SQL match. The cast sorts numerically:
     * intervals '10', '9' and '2' come out as 2, 9, 10. The join uses katalogkennung alone, but
     * GROUP BY still yields one entry per interval.
     */
    public List<Pruefungen> getIntervallListbyObject(String pruefungenbyObjectID, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT pruefungen.intervallID, pruefungen.startKW, " + "pruefungen.valid_end_date " + "from pruefungen INNER JOIN katalog ON pruefungen.katalogkennung=katalog.katalogkennung " + "where pruefungen.status = 'offen' AND pruefungen.objektID = '%s' AND katalog.ausfuehrender='%s' " + "GROUP by pruefungen.intervallID order by cast(pruefungen.intervallID AS INTEGER) asc", pruefungenbyObjectID, ausfuehrender);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getStartKWInterVallFromCursor(cursor);
                    pruefungenList.add(pruefungen);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Scans the unsent open rows of an object within a company, limited to one pruefer when
     * pruefer is non-empty. It returns the first row whose catalogue lookup succeeds, with that
     * catalogue attached. If no row has a catalogue, the variable still holds the last row read,
     * so that row is returned without one. Null is returned only when no row matches or the first
     * row fails to read.
     */
    public Pruefungen getFirstOffenListByObjectAndPruefer(String objektID, String pruefer, String company) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            String sql = String.format(
                    !Utility.isNullOrEmpty(pruefer) ? "SELECT * FROM %s WHERE is_send=0 AND status='offen' " + "AND " + objektid + "='%s' AND " + PruefungenSQL.company + "='%s' AND " + this.pruefer + "='" + pruefer + "'" : "SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + objektid + "='%s' AND " + PruefungenSQL.company + "='%s'", pruefungen_TABLE, objektID, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        pruefungen = getDataFromCursor(cursor);
                        Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                        if (katalog != null) {
                            pruefungen.setCatalog(katalog);

                            // break leaves the loop with the matching row kept in pruefungen. The
                            // finally block still closes the cursor.
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Runs the same search as the three-argument overload with an empty pruefer: any pruefer of
     * the object within the company, returning the first row with a catalogue or else the last row
     * read.
     */
    @Deprecated
    public Pruefungen getFirstOffenListByObjectAndPruefer(String obectID, String company) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' " + "AND " + objektid + "='%s' AND " + PruefungenSQL.company + "='%s'", pruefungen_TABLE, obectID, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        pruefungen = getDataFromCursor(cursor);
                        Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                        if (katalog != null) {
                            pruefungen.setCatalog(katalog);

                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns one object's unsent finished rows for a pruefer and company. They are joined to
     * objektdaten on id, company, and appUser equal to pruefer, so rows without such an
     * objektdaten entry are left out. Each row then gets its catalogue and its ObjektDaten from
     * two further lookups, and either field may remain null. Errors end the scan silently.
     */
    public List<Pruefungen> getFinishedListByAddress(String pruefer, String objectID, String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND objektdaten.company=pruefungen.company AND objektdaten.appUser = pruefungen.pruefer WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND " + "pruefungen.company='%s' " + "ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE, pruefer, objectID, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Same shape as the three-argument getFinishedListByAddress, but keyed by object and
     * intervallID instead of pruefer and company. The join still requires an objektdaten row with
     * the row's own company and appUser.
     */
    public List<Pruefungen> getFinishedListByAddressAndIntervall(String objectID, String intervallID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND objektdaten.company=pruefungen.company AND objektdaten.appUser = pruefungen.pruefer WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s' " + "ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE, objectID, intervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns all open rows of an object regardless of is_send, company or pruefer, with no
     * catalogue or object lookup. Ordering by objektID is constant within one object, so the row
     * order is left to SQLite.
     */
    public List<Pruefungen> getnotFinishedListByAddress(String objectID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM %s WHERE pruefungen.status = 'offen' " + "AND pruefungen.objektID='%s' ORDER BY pruefungen.objektID", pruefungen_TABLE, objectID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Mirror of getnotFinishedListByAddress for non-open rows. It also ignores is_send, company
     * and pruefer and attaches nothing.
     */
    public List<Pruefungen> getFinishedListByAddress(String objectID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s WHERE pruefungen.status !='offen' " + "AND pruefungen.objektID='%s' ORDER BY pruefungen.objektID", pruefungen_TABLE, objectID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the unsent finished rows of an object within a company, for any pruefer, using the
     * same three-column objektdaten join as the pruefer overload. katalogkennung is added as a
     * third sort key, so rows at the same address come back in catalogue order.
     */
    public List<Pruefungen> getFinishedListByAddress(String objectID, String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND objektdaten.company=pruefungen.company AND objektdaten.appUser = pruefungen.pruefer WHERE pruefungen.is_send=0 AND pruefungen.status!='offen' AND pruefungen.objektID='%s' AND " + "pruefungen.company='%s' " + "ORDER BY objektdaten.ort, objektdaten.strasse, pruefungen.katalogkennung", pruefungen_TABLE, objectID, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    // All unsent finished tests, not filtered by object or pruefer
    public List<Pruefungen> getFinishedList() {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            // The objektdaten join matches on id alone, so a finished row appears once for every
            // objektdaten row with that id, even one of another company. The per-row getById
            // lookup then uses the row's own company and pruefer.
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID WHERE is_send=0 AND pruefungen.status!='offen' " + "ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the unsent finished rows of one pruefer in one company across all objects, using the
     * three-column objektdaten join. Each row gets its catalogue and ObjektDaten, and the list is
     * sorted by ort and strasse.
     */
    public List<Pruefungen> getFinishedList(String pruefer, String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND pruefungen.company=objektdaten.company AND pruefungen.pruefer=objektdaten.appUser  WHERE is_send=0 AND pruefungen.status!='offen' AND pruefungen.pruefer='%s' AND pruefungen.company ='%s' " + "ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE, pruefer, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the unsent finished rows of a company for every pruefer. Sorting by intervallID
     * first groups the rows by interval before address. Unlike most readers here, a failure is
     * printed before the partial list is returned.
     */
    public List<Pruefungen> getFinishedList(String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND pruefungen.company=objektdaten.company AND pruefungen.pruefer=objektdaten.appUser  WHERE is_send=0 AND pruefungen.status!='offen' AND pruefungen.company ='%s' " + "ORDER BY pruefungen.intervallID, objektdaten.ort, objektdaten.strasse", pruefungen_TABLE, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setObjektDaten(objektDaten);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Going by the code, status is not checked: the method returns unsent rows of a pruefer and
     * company that have a remark. In SQL, bemerkung != '' is not true for NULL, so both NULL and
     * empty remarks are excluded. The Java isNullOrEmpty test repeats that check, and only passing
     * rows get the two lookups.
     */
    public List<Pruefungen> getFinishedListChecker(String pruefer, String company) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN objektdaten  " + "ON objektdaten.id = pruefungen.objektID AND pruefungen.company=objektdaten.company AND pruefungen.pruefer=objektdaten.appUser  WHERE is_send=0 AND pruefungen.bemerkung != '' AND pruefungen.pruefer='%s' AND pruefungen.company ='%s' " + "ORDER BY objektdaten.ort, objektdaten.strasse", pruefungen_TABLE, pruefer, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    if (!Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                        Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                        pruefungen.setCatalog(katalog);
                        ObjektDaten objektDaten = DataBaseManager.getInstance(null).getObjektDatenSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                        pruefungen.setObjektDaten(objektDaten);
                        pruefungenList.add(pruefungen);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Writes is_send and status to the row identified by Id, company, pruefer and objektID, all
     * passed as bound arguments. A SQLiteException is swallowed without trace, and the
     * affected-row count is not used, so a key that matches nothing goes unnoticed.
     */
    public void updateSendStatus(Pruefungen pruefungen) {
        try {
            ContentValues values = new ContentValues();
            values.put(isSend, pruefungen.getIsSend());
            values.put(status, pruefungen.getStatus());
            String where = id + "=? AND " + company + "=? AND " + pruefer + "=? AND " + objektid + "=?";
            String whereArgs[] = new String[] { pruefungen.getId(), pruefungen.getCompany(), pruefungen.getPruefer(), pruefungen.getObjektID() };
            database.update(pruefungen_TABLE, values, where, whereArgs);
        } catch (SQLiteException ex) {
        }
    }

    /**
     * Returns the first row with this id in the company, with its catalogue, or null.
     * prepareForQuery from CommonSQL runs inside the try before the query. The id is inserted
     * without quotes, so it must be a valid SQL literal such as a number. Other text makes the
     * statement fail, which is printed and yields null.
     */
    public Pruefungen getById(String rowId, String company) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            prepareForQuery();

            // String.valueOf returns a String unchanged, except that null becomes 'null'. That
            // produces id = null, which matches no row.
            String sql = String.format("SELECT  * FROM %s WHERE id = %s AND company='%s'", pruefungen_TABLE, String.valueOf(rowId), company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                pruefungen.setCatalog(katalog);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Same lookup without the company condition. When several companies hold the same id,
     * whichever row SQLite returns first is used.
     */
    public Pruefungen getById(String rowId) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            prepareForQuery();

            String sql = String.format("SELECT  * FROM %s WHERE id = %s", pruefungen_TABLE, String.valueOf(rowId));
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                pruefungen.setCatalog(katalog);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns only the first row of the object, with its catalogue; any other rows of that object
     * are ignored. As in getById, the value is inserted unquoted, so it must form a valid SQL
     * literal. Otherwise the query fails and null is returned.
     */
    public Pruefungen getByObjectId(String rowId) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            prepareForQuery();

            String sql = String.format("SELECT  * FROM %s WHERE pruefungen.objektID = %s", pruefungen_TABLE, String.valueOf(rowId));
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                pruefungen.setCatalog(katalog);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns the first row with a non-empty tempStatus for daten's company, appUser and object,
     * in the given interval and under a katalog with the given hauptkatalog, optionally limited to
     * one ausfuehrender. Returns null if none. SELECT * over the join also returns katalog
     * columns, and getDataFromCursor reads by name, so a name present in both tables is read from
     * whichever column getColumnIndex reports.
     */
    public Pruefungen getPruefungbyCatalog(ObjektDaten daten, String HauptKatalog, String ausfuehrender, String IntervallID) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            // Both branches take the same five %s values in the same order. The ausfuehrender
            // branch only appends one more literal condition, so the argument list can stay
            // shared.
            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.tempStatus !='' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " + "AND pruefungen.intervallID='%s' " + "AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.tempStatus !='' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " + "AND pruefungen.intervallID='%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), HauptKatalog, IntervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);

            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Same as getPruefungbyCatalog, but the pruefer is passed in instead of taken from
     * daten.getAppUser(), so rows of another pruefer for the same object can be read.
     */
    public Pruefungen getPruefungbyVertreterCatalog(ObjektDaten daten, String HauptKatalog, String ausfuehrender, String IntervallID, String pruefer) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.tempStatus !='' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " + "AND pruefungen.intervallID='%s' " + "AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT * FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.tempStatus !='' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND katalog.hauptkatalog='%s' " + "AND pruefungen.intervallID='%s'", daten.getCompany(), pruefer, daten.getId(), HauptKatalog, IntervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);

            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Deletes every row whose Id equals rowId, across all companies and objects, after
     * prepareForUpdateQuery has run. The value is bound as an argument, and errors are printed and
     * swallowed.
     */
    public void delete(int rowId) {
        try {
            prepareForUpdateQuery();

            String whereArgs[] = { Long.toString(rowId) };
            database.delete(pruefungen_TABLE, id + "=?", whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads only startKW, intervallID and valid_end_date. Unlike getDataFromCursor, it has no try
     * around valid_end_date, so the projection must contain all three columns or the caller's
     * catch ends its loop.
     */
    public static Pruefungen getStartKWInterVallFromCursor(Cursor cursor) {
        Pruefungen pruefungen = new Pruefungen();
        pruefungen.setStartKW(cursor.getString(cursor.getColumnIndex(startkw)));
        pruefungen.setIntervallID(cursor.getString(cursor.getColumnIndex(intervallid)));
        pruefungen.setValidEndDate(cursor.getString(cursor.getColumnIndex(valid_end_date)));

        return pruefungen;
    }

    /**
     * Sets status on rows of the object whose katalogkennung equals the Id argument; the Id column
     * itself is not consulted, and neither company nor pruefer is checked. There is no try, so a
     * SQL error reaches the caller.
     */
    public void updateStapelStatus(String Id, String ObjektID, String Status) {
        ContentValues values = new ContentValues();
        values.put(status, Status);
        String where = String.format("%s ='%s' AND katalogkennung = '%s'", objektid, ObjektID, Id);

        database.update(pruefungen_TABLE, values, where, null);
    }

    /**
     * Writes the result fields of one Pruefungen (status, coordinates, the four times, remark and
     * geprDurch) to its row, keyed by Id, company, pruefer and objektID. A null argument is
     * ignored, and a SQL error propagates to the caller.
     */
    public void saveStatus(Pruefungen pruefungen) {
        if (pruefungen == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(status, pruefungen.getStatus());
        values.put(geo_b, pruefungen.getGeo_B());
        values.put(geo_l, pruefungen.getGeo_L());
        values.put(objektstartzeit, pruefungen.getObjStartZeit());
        values.put(objendzeit, pruefungen.getObjEndZeit());
        values.put(startzeit, pruefungen.getStartZeit());
        values.put(endzeit, pruefungen.getEndZeit());
        values.put(bemerkung, pruefungen.getBemerkung());
        values.put(geprdurch, pruefungen.getGeprDurch());
        // gruppe is written only when it is non-empty, so an empty or null value keeps what is
        // already stored.
        if (!Utility.isNullOrEmpty(pruefungen.getGruppe())) {

            values.put(gruppe, pruefungen.getGruppe());
        }

        // Id goes in unquoted while the other three key parts are quoted, so the Id must form a
        // valid SQL literal for the statement to parse.
        String where = String.format("%s=%s AND %s='%s' AND %s='%s' AND %s='%s'", id, pruefungen.getId(), company, pruefungen.getCompany(), pruefer, pruefungen.getPruefer(), objektid, pruefungen.getObjektID());

        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Counts rows by the same four-part key as count(Pruefungen), but takes the parts directly.
     * There is no catch, so a SQL error reaches the caller. The return inside the try still runs
     * finally, so the cursor is closed before the count is handed back.
     */
    public int count(String rowId, String company, String pruefer, String obektid) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT COUNT (%s) FROM %s WHERE Id='%s' AND company='%s' AND pruefer='%s' AND objektID='%s'", id, pruefungen_TABLE, rowId, company, pruefer, obektid);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns every row of an object, of any status, company or pruefer, without catalogue
     * lookups. An exception is printed and ends the scan.
     */
    public List<Pruefungen> getPruefungenByObjectID(String objectID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT * FROM %s where pruefungen.objektID = '%s'", pruefungen_TABLE, objectID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    pruefungenList.add(pruefungen);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the first row of the object with this katalogkennung, or null. With several matches,
     * the one SQLite returns first is used, and errors are swallowed.
     */
    public Pruefungen getPruefungByKatalogKennung(String objectID, String katalogKennung) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM %s " + "WHERE pruefungen.objektID='%s' and pruefungen.katalogkennung ='%s'", pruefungen_TABLE, objectID, katalogKennung);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {

                pruefungen = getDataFromCursor(cursor);
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Builds the query in steps: the katalog join, an optional ausfuehrender condition, the
     * company, appUser and object filter, an optional katalogGefahr condition, then at most one
     * ORDER BY. The number of %s placeholders depends on GroupName, and String.format is called
     * with three or four values to match. A null GroupName means every group.
     */
    public List<Pruefungen> getListByCatalogGroupName(ObjektDaten daten, String GroupName, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = !Utility.isNullOrEmpty(ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ";
            Log.d("Ausfuehrender", String.valueOf(ausfuehrender));

            sql = sql + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s'";
            if (GroupName != null) {
                sql = sql + " AND katalog.katalogGefahr='%s'";
            }
            // At most one ORDER BY is added. 'ALG' in any case sorts by katalog.ID, 'prüfer' in
            // any case sorts by katalog.intervallID, and any other value leaves the order to
            // SQLite. No single value can pass both tests.
            if (!Utility.isNullOrEmpty(ausfuehrender) && ausfuehrender.equalsIgnoreCase("ALG")) {
                sql = sql + " ORDER BY katalog.ID";
            }
            if ("prüfer".equalsIgnoreCase(ausfuehrender)) {
                sql = sql + " ORDER BY katalog.intervallID";
            }
            String sql_final = GroupName != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), GroupName) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                    // The log call sits inside the loop, so the final SQL is logged once for every
                    // returned row.
                    Log.d("GetListByGroupName", sql_final);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Built like the three-argument version, plus an optional intervallID condition, and always
     * ordered by katalog.intervallID. intervallID is concatenated as a literal rather than passed
     * through %s, so it does not change how many format values are needed.
     */
    public List<Pruefungen> getListByCatalogGroupName(ObjektDaten daten, String GroupName, String ausfuehrender, String intervallID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = (!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ") + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s'";
            if (GroupName != null) {
                sql = sql + " AND katalog.katalogGefahr='%s'";
            }
            if (intervallID != null) {
                sql = sql + " AND pruefungen.intervallID " + "='" + intervallID + "'";
            }
            sql = sql + " ORDER BY katalog.intervallID";
            String sql_final = GroupName != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), GroupName) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Sets status back to 'offen' for the row with the given Id in the object; no other field
     * changes. The select narrows by object and Id, but each update filters by Id alone, so rows
     * with that Id in other objects are reopened as well.
     */
    public void ResetALGStatus(ObjektDaten daten, String PruefungID) {
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM pruefungen where pruefungen.objektID='%s' AND Id = '%s'", daten.getId(), PruefungID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Reopens all rows of an object in one interval, issuing one update per selected row keyed
     * only by its Id. Company and pruefer are not checked, and only status changes.
     */
    public void ResetStatus(ObjektDaten daten, String IntervallID) {
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM pruefungen where pruefungen.objektID='%s' AND pruefungen.intervallID = '%s'", daten.getId(), IntervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Reopens and clears the object's rows whose katalog entry has ausfuehrender 'ALG'. Status
     * becomes 'offen', and the remark, the four times, geprDurch and tempStatus become empty
     * strings. Rows without a matching katalog entry are untouched because of the inner join. Each
     * update is keyed by Id alone.
     */
    public void RenewALGVSStatus(ObjektDaten daten) {
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 " + " AND pruefungen.objektID='%s' AND katalog.ausfuehrender = 'ALG'", daten.getId());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    values.put(bemerkung, "");
                    values.put(objektstartzeit, "");
                    values.put(objendzeit, "");
                    values.put(startzeit, "");
                    values.put(endzeit, "");
                    values.put(geprdurch, "");
                    values.put(TempStatus, "");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Clears fields in the same way as RenewALGVSStatus, but for every row of the object in one
     * interval, whatever its ausfuehrender; the katalog join still drops rows with no catalogue
     * entry. Emptying tempStatus means countTempStatus and getPruefungbyCatalog no longer see
     * these rows.
     */
    public void RenewVSStatus(ObjektDaten daten, String IntervallID) {
        Cursor cursor = null;
        try {

            String sql = String.format("SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 " + " AND pruefungen.objektID='%s' AND pruefungen.intervallID = '%s'", daten.getId(), IntervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    values.put(bemerkung, "");
                    values.put(objektstartzeit, "");
                    values.put(objendzeit, "");
                    values.put(startzeit, "");
                    values.put(endzeit, "");
                    values.put(geprdurch, "");
                    values.put(TempStatus, "");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Reopens, without clearing any other field, the rows of the object, appUser, company and
     * interval, limited to one ausfuehrender when one is given.
     */
    public void RemoveVSStatus(ObjektDaten daten, String Ausfuehrender, String IntervallID) {
        Cursor cursor = null;
        try {

            // The conditional expression only chooses the prefix. The four shared placeholders
            // follow the parenthesised choice, so the argument list is the same for either branch.
            String sql = String.format((!Utility.isNullOrEmpty(Ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + Ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ") + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND pruefungen.intervallID = '%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), IntervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Same as RemoveVSStatus, but across every interval of the object.
     */
    public void RemoveALGStatus(ObjektDaten daten, String Ausfuehrender) {
        Cursor cursor = null;
        try {

            String sql = String.format((!Utility.isNullOrEmpty(Ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + Ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ") + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s'", daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "offen");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Marks the selected rows of the object, for its company and appUser and optionally one
     * ausfuehrender, with status 'OK'. Because 'OK' is not 'offen', the finished-list and
     * done-count queries treat these rows as done. Each update is keyed by Id alone.
     */
    public void SaveListByVSCatalog(ObjektDaten daten, String ausfuehrender) {
        Cursor cursor = null;
        try {

            String sql = String.format((!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ") + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s'", daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "OK");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Interval-limited variant of the two-argument SaveListByVSCatalog, with the same 'OK' status
     * and the same Id-only update key.
     */
    public void SaveListByVSCatalog(ObjektDaten daten, String ausfuehrender, String intervallid) {
        Cursor cursor = null;
        try {

            String sql = String.format((!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE 1=1 ") + " AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), intervallid);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefung = getDataFromCursor(cursor);
                    ContentValues values = new ContentValues();
                    values.put(status, "OK");
                    String where = String.format("%s='%s'", id, pruefung.getId());
                    database.update(pruefungen_TABLE, values, where, null);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
    }

    /**
     * Returns the distinct katalogGefahr values of every catalogue that daten's appUser has rows
     * for in the company, across all objects. 'master' is excluded, and the result is ordered by
     * katalog.intervallID. The object id of daten is not used.
     */
    public List<String> getCatalogGroupName(ObjektDaten daten) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.intervallID", daten.getCompany(), daten.getAppUser());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Same as the one-argument version, limited to catalogues with the given ausfuehrender,
     * matched exactly and case-sensitively in SQL.
     */
    public List<String> getCatalogGroupName(ObjektDaten daten, String ausfuehrender) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE katalog.ausfuehrender='%s' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.intervallID", ausfuehrender, daten.getCompany(), daten.getAppUser());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * The only group-name query tied to the object itself: it joins objektdaten and requires
     * objektdaten.Id to equal daten.getId(). It also adds ausfuehrender and intervallID filters
     * and orders by katalog.ID instead of intervallID.
     */
    public List<String> getCatalogGroupName(ObjektDaten daten, String ausfuehrender, String intervallID) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + "JOIN objektdaten ON pruefungen.objektID=objektdaten.Id WHERE objektdaten.Id ='%s' AND katalog.ausfuehrender='%s' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.intervallID = '%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.ID", daten.getId(), ausfuehrender, daten.getCompany(), daten.getAppUser(), intervallID);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Runs the same query as getCatalogGroupName(daten), then drops in Java the groups equal to
     * 'VERKEHRSSICHERHEIT' in any case or starting with 'VS' or 'NLP' (case-sensitive prefixes).
     * Example: 'VS-Anlage' and 'NLP1' are dropped, while 'Treppenhaus' is kept.
     * getCatalogGroupNameGaragen selects groups by these same names.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten daten) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.intervallID", daten.getCompany(), daten.getAppUser());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    // A NULL katalogGefahr makes equalsIgnoreCase throw here; the catch then
                    // returns the groups collected so far.
                    if (!show_catalog_number.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !show_catalog_number.startsWith("VS") && !show_catalog_number.startsWith("NLP")) {
                        CatalogGroupNameList.add(show_catalog_number);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Same filtering as the one-argument getCatalogGroupNameWeg, with the SQL limited to one
     * ausfuehrender.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten daten, String ausfuehrender) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE katalog.ausfuehrender='%s' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.intervallID", ausfuehrender, daten.getCompany(), daten.getAppUser());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    if (!show_catalog_number.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !show_catalog_number.startsWith("VS") && !show_catalog_number.startsWith("NLP")) {
                        CatalogGroupNameList.add(show_catalog_number);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Same filtering as the two-argument getCatalogGroupNameWeg, further limited to one
     * intervallID.
     */
    public List<String> getCatalogGroupNameWeg(ObjektDaten daten, String ausfuehrender, String intervallId) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE katalog.ausfuehrender='%s' " + "AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.intervallID = '%s' AND katalog.katalogGefahr !='master' ORDER BY katalog.intervallID", ausfuehrender, daten.getCompany(), daten.getAppUser(), intervallId);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    if (!show_catalog_number.equalsIgnoreCase("VERKEHRSSICHERHEIT") && !show_catalog_number.startsWith("VS") && !show_catalog_number.startsWith("NLP")) {
                        CatalogGroupNameList.add(show_catalog_number);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Selects only the groups matched through LIKE by VS%, NLP%, VERKEHRSSICHERHEIT or signatur.
     * SQLite's LIKE ignores ASCII case by default, so 'vs-x' matches as well as 'VS-x'. The
     * patterns contain %, so this string must not pass through String.format; the company and
     * appUser values are bound with ? instead.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten daten) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company=? AND pruefungen.pruefer=? AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%' OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) ORDER BY katalog.intervallID";
            String[] params = { daten.getCompany(), daten.getAppUser() };

            cursor = database.rawQuery(sql, params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Same group selection as the one-argument getCatalogGroupNameGaragen, with ausfuehrender
     * bound as the first ? so the parameter order follows the WHERE clause.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten daten, String ausfuehrender) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;

        try {
            String sql = "SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + "WHERE katalog.ausfuehrender=? AND pruefungen.company=? AND pruefungen.pruefer=? AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%' OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) ORDER BY katalog.intervallID";
            String[] params = { ausfuehrender, daten.getCompany(), daten.getAppUser() };

            cursor = database.rawQuery(sql, params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Adds an intervallID condition to the two-argument variant; the four bound values must stay
     * in the order ausfuehrender, company, appUser, intervallID.
     */
    public List<String> getCatalogGroupNameGaragen(ObjektDaten daten, String ausfuehrender, String intervallId) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;

        try {
            String sql = "SELECT DISTINCT(katalog.katalogGefahr) FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + "WHERE katalog.ausfuehrender=? AND pruefungen.company=? AND pruefungen.pruefer=? AND pruefungen.intervallID = ? AND (katalog.katalogGefahr LIKE 'VS%' OR katalog.katalogGefahr LIKE 'NLP%' OR katalog.katalogGefahr LIKE 'VERKEHRSSICHERHEIT' OR katalog.katalogGefahr LIKE 'signatur' ) ORDER BY katalog.intervallID";
            String[] params = { ausfuehrender, daten.getCompany(), daten.getAppUser(), intervallId };

            cursor = database.rawQuery(sql, params);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);

                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {

        } finally {
            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Writes only the remark, keyed by Id, company and pruefer. objektID is not part of the key,
     * so every object's row with that Id, company and pruefer is updated.
     */
    public void updateBemerkung(Pruefungen pruefungen) {
        if (pruefungen == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(bemerkung, pruefungen.getBemerkung());

        String where = String.format("%s=%s AND %s='%s' AND %s='%s'", id, pruefungen.getId(), company, pruefungen.getCompany(), pruefer, pruefungen.getPruefer());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Along with the remark, it also writes the coordinates, the object start and end times and
     * geprDurch. The key is the same as updateBemerkung's, and status and the row's own start and
     * end times are left untouched.
     */
    public void saveBemerkung(Pruefungen pruefungen) {
        if (pruefungen == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(geo_b, pruefungen.getGeo_B());
        values.put(geo_l, pruefungen.getGeo_L());
        values.put(objektstartzeit, pruefungen.getObjStartZeit());
        values.put(objendzeit, pruefungen.getObjEndZeit());
        values.put(bemerkung, pruefungen.getBemerkung());
        values.put(geprdurch, pruefungen.getGeprDurch());

        String where = String.format("%s=%s AND %s='%s' AND %s='%s'", id, pruefungen.getId(), company, pruefungen.getCompany(), pruefer, pruefungen.getPruefer());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Returns daten's appUser row in the 'master' group of the object, taking the first one in
     * unterkatalog order, with its catalogue attached. The passed daten is attached directly
     * instead of being looked up again.
     */
    public Pruefungen getMaster(ObjektDaten daten) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' AND katalog.katalogGefahr = 'master' AND pruefungen.objektID='%s' ORDER BY katalog.unterkatalog", pruefungen_TABLE, daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                pruefungen.setCatalog(katalog);
                pruefungen.setObjektDaten(daten);
            }

        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Returns the first unsent open row of daten's object, appUser and company with this
     * katalogkennung, with its catalogue, or null when there is none or an error occurs.
     */
    public Pruefungen find(ObjektDaten daten, String katalogkennung) {
        Pruefungen pruefungen = null;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE is_send=0 AND status='offen' AND " + objektid + "='%s' AND " + this.pruefer + "='%s' AND " + company + "='%s' AND " + "katalogkennung" + "='%s'", pruefungen_TABLE, daten.getId(), daten.getAppUser(), daten.getCompany(), katalogkennung);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungen = getDataFromCursor(cursor);
                Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                pruefungen.setCatalog(katalog);
            }
        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungen;
    }

    /**
     * Sets status on every row of the object for daten's company and appUser, whatever their
     * current status. A null daten is ignored, and a SQL error propagates to the caller.
     */
    public void saveStatus(ObjektDaten daten, String status1, String hauptkatalog_ausfuehrer) {
        if (daten == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(status, status1);
        String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'", daten.getId(), daten.getCompany(), daten.getAppUser());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Sets status by Id alone, so every row with that Id is changed, across all objects, companies
     * and pruefer.
     */
    public void saveStatus(Pruefungen pruefungen, String status1) {
        if (pruefungen == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(status, status1);
        String where = String.format("Id='%s'", pruefungen.getId());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Sets status, objStartZeit and objEndZeit on every row of the object for daten's company and
     * appUser.
     */
    public void saveStatus(ObjektDaten daten, String status1, String startZeit, String endzeit) {
        if (daten == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(status, status1);
        values.put(objektstartzeit, startZeit);
        values.put(objendzeit, endzeit);
        String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'", daten.getId(), daten.getCompany(), daten.getAppUser());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Updates only the rows returned by getListByHauptKatalog: open rows of the object with
     * startKW below the current week, matching hauptkatalog when it is non-null and ausfuehrender
     * when it is non-empty. Each update is keyed by the row's Id together with object, company and
     * appUser. The list is built before the loop, so the status changes made inside it do not
     * alter which rows are visited.
     */
    public void saveStatus(ObjektDaten daten, String status1, String startZeit, String endzeit, String hauptkatalog, String ausfuehrender) {
        if (daten == null) {
            return;
        }

        for (Pruefungen pruefung : getListByHauptKatalog(daten, hauptkatalog, ausfuehrender)) {
            ContentValues values = new ContentValues();
            values.put(status, status1);
            values.put(objektstartzeit, startZeit);
            values.put(objendzeit, endzeit);
            String where = String.format("Id='%s' AND objektID='%s' AND company='%s' AND pruefer='%s'", pruefung.getId(), daten.getId(), daten.getCompany(), daten.getAppUser());
            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Stages a value in tempStatus, not in status, for the interval's rows of the object, company
     * and appUser, along with the object start and end times. saveFromTemplateStatus later turns a
     * staged tempStatus into status.
     */
    public void saveTempStatus(ObjektDaten daten, String tempStatus_status, String startZeit, String endzeit, String intervallid, String ausfuehrender) {
        if (daten == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Both branches put the same three values; they differ only in the WHERE clause.
        if (Utility.isNullOrEmpty(ausfuehrender)) {
            values.put(TempStatus, tempStatus_status);
            values.put(objektstartzeit, startZeit);
            values.put(objendzeit, endzeit);
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND intervallID='%s'",
                    daten.getId(), daten.getCompany(), daten.getAppUser(), intervallid);
            database.update(pruefungen_TABLE, values, where, null);
        } else {
            values.put(TempStatus, tempStatus_status);
            values.put(objektstartzeit, startZeit);
            values.put(objendzeit, endzeit);
            // The subquery limits the update to katalogkennungen whose katalog entry for this
            // company and appUser has the given ausfuehrender. Company and appUser therefore
            // appear twice in the argument list.
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND intervallID='%s'   AND katalogkennung IN " + "(SELECT katalog.katalogkennung FROM katalog WHERE company='%s' AND pruefer='%s' AND ausfuehrender='%s')",
                    daten.getId(), daten.getCompany(), daten.getAppUser(), intervallid, daten.getCompany(), daten.getAppUser(), ausfuehrender);
            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Stores one row's staged tempStatus together with its result fields (coordinates, four times,
     * remark, geprDurch), keyed by an unquoted Id plus company, pruefer and objektID. status
     * itself keeps its value.
     */
    public void saveTempStatus(Pruefungen pruefungen) {
        if (pruefungen == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(TempStatus, pruefungen.getTempStatus());
        values.put(geo_b, pruefungen.getGeo_B());
        values.put(geo_l, pruefungen.getGeo_L());
        values.put(objektstartzeit, pruefungen.getObjStartZeit());
        values.put(objendzeit, pruefungen.getObjEndZeit());
        values.put(startzeit, pruefungen.getStartZeit());
        values.put(endzeit, pruefungen.getEndZeit());
        values.put(bemerkung, pruefungen.getBemerkung());
        values.put(geprdurch, pruefungen.getGeprDurch());

        String where = String.format("Id=%s AND company='%s' AND pruefer='%s' AND objektID='%s'", pruefungen.getId(), pruefungen.getCompany(), pruefungen.getPruefer(), pruefungen.getObjektID());
        database.update(pruefungen_TABLE, values, where, null);
    }

    /**
     * Sets status and the object times only on rows of the object, company and appUser that are
     * still 'offen'; rows already finished keep their status.
     */
    public void saveFromTemplateStatus(ObjektDaten daten, String status1, String startZeit, String endzeit) {
        if (daten == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(status, status1);
        values.put(objektstartzeit, startZeit);
        values.put(objendzeit, endzeit);
        String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND status='offen' ", daten.getId(), daten.getCompany(), daten.getAppUser());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Commits one row's staged value. A null or empty tempStatus writes 'offen'; otherwise
     * tempStatus becomes the status. geprDurch is copied in both cases. The values come from the
     * object in memory, not from the stored column. A null argument is not guarded and throws.
     */
    public void saveFromTemplateStatus(Pruefungen pruefungen) {

        ContentValues values = new ContentValues();

        if (Utility.isNullOrEmpty(pruefungen.getTempStatus())) {
            values.put(status, "offen");
            values.put(geprdurch, pruefungen.getGeprDurch());
        } else {
            values.put(status, pruefungen.getTempStatus());
            values.put(geprdurch, pruefungen.getGeprDurch());
        }

        // status='offen' in the key means only a row that is still open is changed; a row already
        // finished is left as it is.
        String where = String.format("Id=%s AND objektID='%s' AND company='%s' AND pruefer='%s' AND status='offen' ", pruefungen.getId(), pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Removes every row of the table. Errors are printed and swallowed.
     */
    public void deleteAllData() {
        try {
            database.execSQL("DELETE FROM " + pruefungen_TABLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the remark on the object's rows for daten's company and appUser whose katalogkennung
     * belongs to a katalog entry in group gefahr. When ausfuehrender is non-empty, that entry must
     * also have that ausfuehrender. Other fields and status stay as they are.
     */
    public void clean(String gefahr, ObjektDaten daten, String ausfuehrender) {
        ContentValues values = new ContentValues();
        values.put(bemerkung, "");

        if (Utility.isNullOrEmpty(ausfuehrender)) {
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'  AND katalogkennung IN " + "(SELECT katalog.katalogkennung FROM katalog WHERE company='%s' AND pruefer='%s' AND katalogGefahr ='%s')", daten.getId(), daten.getCompany(), daten.getAppUser(), daten.getCompany(), daten.getAppUser(), gefahr);
            database.update(pruefungen_TABLE, values, where, null);
        } else {
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'  AND katalogkennung IN " + "(SELECT katalog.katalogkennung FROM katalog WHERE company='%s' AND pruefer='%s' AND katalogGefahr ='%s' AND ausfuehrender='%s')", daten.getId(), daten.getCompany(), daten.getAppUser(), daten.getCompany(), daten.getAppUser(), gefahr, ausfuehrender);
            database.update(pruefungen_TABLE, values, where, null);
        }
    }

    /**
     * Clears the remark in the same way across all groups. Without an ausfuehrender, every row of
     * the object, company and appUser is affected.
     */
    public void clean(ObjektDaten daten, String ausfuehrender) {
        ContentValues values = new ContentValues();
        values.put(bemerkung, "");
        if (Utility.isNullOrEmpty(ausfuehrender)) {
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s' ", daten.getId(), daten.getCompany(), daten.getAppUser());
            database.update(pruefungen_TABLE, values, where, null);
        } else {
            String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'  AND katalogkennung IN " + "(SELECT katalog.katalogkennung FROM katalog WHERE company='%s' AND pruefer='%s' AND ausfuehrender ='%s') ", daten.getId(), daten.getCompany(), daten.getAppUser(), daten.getCompany(), daten.getAppUser(), ausfuehrender);
            database.update(pruefungen_TABLE, values, where, null);

        }
    }

    /**
     * Returns the distinct hauptkatalog names that still have open rows for the object, company
     * and appUser, optionally limited to one ausfuehrender, sorted by name.
     */
    public List<String> getHauptCatalogNameAndAusfuehrender(ObjektDaten daten, String ausfuehrender) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format((!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' " + " AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' ") + " ORDER BY katalog.hauptkatalog", daten.getCompany(), daten.getAppUser(), daten.getId());

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Same as getHauptCatalogNameAndAusfuehrender(daten, ausfuehrender), except that the pruefer
     * is passed in instead of taken from daten.getAppUser().
     */
    public List<String> getHauptCatalogNameAndVertreter(ObjektDaten daten, String ausfuehrender, String pruefer) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format((!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' " + " AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' ") + " ORDER BY katalog.hauptkatalog", daten.getCompany(), pruefer, daten.getId());

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * The second String is the intervallID and the third the ausfuehrender; the two-argument
     * overload takes the ausfuehrender second. Only the ausfuehrender branch has an ORDER BY, so
     * without one the names come back in SQLite's order.
     */
    public List<String> getHauptCatalogNameAndAusfuehrender(ObjektDaten daten, String intervallID, String Ausfuehrender) {
        List<String> CatalogGroupNameList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format(!Utility.isNullOrEmpty(Ausfuehrender) ? "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' AND pruefungen.intervallID='%s' " + " AND katalog.ausfuehrender='" + Ausfuehrender + "' ORDER BY katalog.hauptkatalog" : "SELECT DISTINCT(katalog.hauptkatalog) FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + "WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' AND pruefungen.objektID='%s' " + "AND pruefungen.intervallID='%s' ", daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String show_catalog_number = cursor.getString(0);
                    CatalogGroupNameList.add(show_catalog_number);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return CatalogGroupNameList;
    }

    /**
     * Returns the open rows of the object, company and appUser whose startKW is below the current
     * week. It can be limited by hauptkatalog (null means all) and by ausfuehrender (empty means
     * all). Rows are sorted by unterkatalog, and each gets its catalogue.
     */
    public List<Pruefungen> getListByHauptKatalog(ObjektDaten daten, String hauptKatalog, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            // The %s placeholders are filled by String.format, and the single ? is left for
            // rawQuery to bind the week. String.format leaves ? unchanged, so the two mechanisms
            // do not interfere.
            String sql = "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' AND pruefungen.startKW < ? ";
            sql = hauptKatalog != null ? sql + " AND katalog.hauptkatalog='%s'" : sql;
            sql = !Utility.isNullOrEmpty(ausfuehrender) ? sql + " AND katalog.ausfuehrender='" + ausfuehrender + "'" : sql;
            sql = sql + " ORDER BY katalog.unterkatalog";

            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), hauptKatalog) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId());
            // The bound value is the current week number from the default Calendar. For example,
            // week 23 binds '23', keeping rows whose startKW compares below it. The week count
            // follows the default locale's first-day and minimal-days rules.
            cursor = database.rawQuery(sql_final, new String[]{String.valueOf(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the open rows of one interval for the object, company and appUser, optionally under
     * one hauptkatalog. Unlike the four-argument overload, it has no ausfuehrender filter, and
     * neither has a startKW limit.
     */
    @Deprecated
    public List<Pruefungen> getListByHauptKatalogIntervall(ObjektDaten daten, String hauptKatalog, String intervallID) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = hauptKatalog != null ? "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'" + " AND katalog.hauptkatalog='%s'" : "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'";

            sql = sql + " ORDER BY katalog.unterkatalog";
            // The format values must follow placeholder order: intervallID fills the fourth %s and
            // hauptKatalog, when present, the fifth.
            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID, hauptKatalog) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID);
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Same as the four-argument getListByHauptKatalogIntervall, but the pruefer comes from the
     * argument, so rows of another pruefer for this object can be listed.
     */
    public List<Pruefungen> getListByHauptKatalogIntervallVertretung(ObjektDaten daten, String hauptKatalog, String intervallID, String ausfuehrender, String pruefer) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = hauptKatalog != null ? "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'" + " AND katalog.hauptkatalog='%s'" : "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'";
            sql = !Utility.isNullOrEmpty(ausfuehrender) ? sql + " AND katalog.ausfuehrender='" + ausfuehrender + "'" : sql;
            sql = sql + " ORDER BY katalog.unterkatalog";
            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), pruefer, daten.getId(), intervallID, hauptKatalog) : String.format(sql, daten.getCompany(), pruefer, daten.getId(), intervallID);
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the open rows of the object, company and appUser that have at least one picture row
     * whose parentID equals their id. Hauptkatalog and ausfuehrender filters are optional, rows
     * are sorted by unterkatalog, and each gets its catalogue.
     */
    public List<Pruefungen> getListByHauptKatalogWithFotos(ObjektDaten daten, String hauptKatalog, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.id in (Select picture.parentID from picture)";
            sql = !Utility.isNullOrEmpty(hauptKatalog) ? sql + " AND katalog.hauptkatalog='%s'" : sql;
            sql = !Utility.isNullOrEmpty(ausfuehrender) ? sql + " AND katalog.ausfuehrender='" + ausfuehrender + "'" : sql;
            sql = sql + " ORDER BY katalog.unterkatalog";

            // The hauptkatalog clause is added only for a non-empty value, but the four-value
            // format is chosen for any non-null value. For an empty hauptKatalog, String.format
            // ignores the surplus argument and fills the three placeholders present.
            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), hauptKatalog) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId());
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Interval-limited variant of getListByHauptKatalogWithFotos, with intervallID as the fourth
     * format value and the same rule for an empty hauptKatalog.
     */
    public List<Pruefungen> getListByHauptKatalogIntervallWithFotos(ObjektDaten daten, String hauptKatalog, String intervallID, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s' AND pruefungen.id in (Select picture.parentID from picture)";
            sql = !Utility.isNullOrEmpty(hauptKatalog) ? sql + " AND katalog.hauptkatalog='%s'" : sql;
            sql = !Utility.isNullOrEmpty(ausfuehrender) ? sql + " AND katalog.ausfuehrender='" + ausfuehrender + "'" : sql;
            sql = sql + " ORDER BY katalog.unterkatalog";

            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID, hauptKatalog) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID);
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the open rows of one interval with optional hauptkatalog and ausfuehrender filters
     * and no startKW limit, sorted by unterkatalog, each with its catalogue.
     */
    public List<Pruefungen> getListByHauptKatalogIntervall(ObjektDaten daten, String hauptKatalog, String intervallID, String ausfuehrender) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = hauptKatalog != null ? "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'" + " AND katalog.hauptkatalog='%s'" : "SELECT pruefungen.* FROM pruefungen " + "INNER JOIN katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' AND pruefungen.pruefer='%s' " + "AND pruefungen.objektID='%s'  AND pruefungen.status ='offen' " + "AND pruefungen.intervallID ='%s'";
            sql = !Utility.isNullOrEmpty(ausfuehrender) ? sql + " AND katalog.ausfuehrender='" + ausfuehrender + "'" : sql;
            sql = sql + " ORDER BY katalog.unterkatalog";

            String sql_final = hauptKatalog != null ? String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID, hauptKatalog) : String.format(sql, daten.getCompany(), daten.getAppUser(), daten.getId(), intervallID);
            cursor = database.rawQuery(sql_final, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                    pruefungen.setCatalog(katalog);
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Returns the katalog entry of the first row with a non-empty katalogMangel among daten's
     * appUser's open rows in the company, across all objects and in hauptkatalog order, optionally
     * limited to one ausfuehrender. Returns null when there is none. DISTINCT applies to the whole
     * selected row, so it removes only fully identical rows, not repeated katalogMangel values.
     */
    public Katalog getKatalogMangel(ObjektDaten daten, String ausfuehrender) {
        Cursor cursor = null;
        Katalog katalog = null;
        try {
            String sql = String.format((!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT  DISTINCT(katalog.katalogMangel) as dKatalogMangel,katalog.* FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen'  AND katalog.ausfuehrender='" + ausfuehrender + "'" : "SELECT  DISTINCT(katalog.katalogMangel) as dKatalogMangel,katalog.* FROM pruefungen INNER JOIN katalog  " + "ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + "AND pruefungen.pruefer=katalog.pruefer WHERE pruefungen.company='%s' " + "AND pruefungen.pruefer='%s' AND pruefungen.status ='offen' ") + " ORDER BY katalog.hauptkatalog", daten.getCompany(), daten.getAppUser());
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is the dKatalogMangel alias; CatalogSQL.getDataFromCursor then
                    // reads the katalog.* columns of the same row. continue jumps to moveToNext(),
                    // so empty values are skipped.
                    String mangel = cursor.getString(0);
                    if (Utility.isNullOrEmpty(mangel)) {
                        continue;
                    }
                    katalog = CatalogSQL.getDataFromCursor(cursor);

                    break;
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {

            DBUtility.closeCursor(cursor);
        }
        return katalog;
    }

    /**
     * Copies the status of the passed Pruefungen onto the object's rows whose katalogkennung
     * equals the fixed literal in the filter, for the same company and pruefer. The passed row's
     * own Id is not used.
     */
    public void updateForFoto(Pruefungen pruefung) {
        if (pruefung == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // status
        values.put(status, pruefung.getStatus());

        String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s' AND katalogkennung='0002'", pruefung.getObjektID(), pruefung.getCompany(), pruefung.getPruefer());

        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * Applies the passed status to every row of the object for its company and pruefer, whatever
     * their katalogkennung or interval.
     */
    public void updateForTask(Pruefungen pruefung) {
        if (pruefung == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // status
        values.put(status, pruefung.getStatus());

        String where = String.format("objektID='%s' AND company='%s' AND pruefer='%s'", pruefung.getObjektID(), pruefung.getCompany(), pruefung.getPruefer());

        database.update(pruefungen_TABLE, values, where, null);

    }

    /**
     * The argument is placed unquoted inside NOT IN (...), so it must already be a SQL list. For
     * example, '3,5' gives NOT IN (3,5) and deletes every row, in all companies and objects, whose
     * intervallID is neither 3 nor 5.
     */
    public void deletePruefungenNotinIntervall(String error_int) {
        try {
            String sql_start = String.format("DELETE FROM pruefungen WHERE pruefungen.intervallID NOT IN (%s)", error_int);
            database.execSQL(sql_start);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the object's open rows for daten's company and appUser. Rows with any other status
     * remain.
     */
    public void deleteOffenToDo(ObjektDaten daten) {

        String sql_start = String.format("DELETE FROM pruefungen WHERE objektID='%s' AND pruefer='%s'" + " AND company='%s' AND status='offen'", daten.getId(), daten.getAppUser(), daten.getCompany());
        try {
            database.execSQL(sql_start);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes open rows from past weeks of the current year whose catalogue has art 'KWJ' and
     * ausfuehrender 'Reiniger' or 'VS'. For example, in week 10, rows whose startJahr equals the
     * current year and whose startKW compares below 10 are deleted. Rows of earlier years are kept
     * because startJahr must equal the current year.
     */
    public void deleteKWJOffenToDo() {
        Calendar c = Calendar.getInstance();
        int year_current = c.get(Calendar.YEAR);
        int week_current = c.get(Calendar.WEEK_OF_YEAR);
        List<Pruefungen> PruefungenList = new ArrayList<>();
        try {
            // All filters sit in the ON clause. For an inner join, this selects the same rows as a
            // WHERE clause would.
            String sql = "SELECT pruefungen.* FROM pruefungen INNER JOIN katalog" + " ON  pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company " + " AND pruefungen.pruefer=katalog.pruefer AND katalog.art='KWJ'" + " AND (katalog.ausfuehrender='Reiniger' OR katalog.ausfuehrender='VS')" + " AND pruefungen.status='offen' AND pruefungen.startJahr=" + year_current + " AND startKW < " + week_current;

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    PruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }
            // Rows are collected first and deleted afterwards, so the cursor is read completely
            // before the table changes. Each delete is keyed by Id, objektID, pruefer,
            // katalogkennung and company as bound arguments, and repeats status='offen'.
            if (!Utility.isNullOrEmpty(PruefungenList)) {
                for (Pruefungen pruefung : PruefungenList) {
                    String[] whereArgs = new String[] { pruefung.getId(), pruefung.getObjektID(), pruefung.getPruefer(), pruefung.getKatalogkennung(), pruefung.getCompany() };
                    String where = "id=? AND objektID=? AND pruefer=? AND katalogkennung=? AND company=? AND" + " status='offen'";
                    database.delete(pruefungen_TABLE, where, whereArgs);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the object's rows for daten's company and appUser that carry a non-empty tempStatus
     * under one hauptkatalog, optionally one ausfuehrender. A NULL tempStatus is not counted,
     * because NULL != '' is not true. Errors return 0 silently.
     */
    public int countTempStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s'  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' ", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);

            }
        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Same count as countTempStatus, but for the pruefer passed in rather than daten.getAppUser().
     */
    public int countVertreterTempStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender, String pruefer) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s'  AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' ", daten.getCompany(), pruefer, daten.getId(), Hauptkatalog);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Same count as countTempStatus, further limited to one intervallID, which fills the fifth
     * placeholder in both branches.
     */
    public int countIntervallTempStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender, String intervallID) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog  ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.tempStatus !='' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog, intervallID);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);

            }
        } catch (Exception ex) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Counts rows that are still 'offen' under one hauptkatalog. Together with countDoneStatus, it
     * splits the joined rows into open and done. A row with NULL status is counted by neither,
     * since NULL is neither equal nor unequal to 'offen'.
     */
    public int countOffenStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Counts the non-open rows for the same filters as countOffenStatus. Errors are printed and
     * give 0.
     */
    public int countDoneStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status !='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status !='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Open-row count like countOffenStatus, but for the pruefer passed in.
     */
    public int countOffenVertreterStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender, String pruefer) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s'", daten.getCompany(), pruefer, daten.getId(), Hauptkatalog);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Open-row count like countOffenStatus, limited to one intervallID.
     */
    public int countIntervallOffenStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender, String intervallID) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog, intervallID);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Done-row count like countDoneStatus, limited to one intervallID.
     */
    public int countIntervallDoneStatus(ObjektDaten daten, String Hauptkatalog, String ausfuehrender, String intervallID) {
        int count = 0;
        Cursor cursor = null;
        try {

            String sql = String.format(!Utility.isNullOrEmpty(ausfuehrender) ? "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status !='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s' AND katalog.ausfuehrender='" + ausfuehrender + "' " : "SELECT COUNT(pruefungen.id) FROM pruefungen INNER JOIN " + "katalog ON pruefungen.katalogkennung=katalog.katalogkennung AND pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer WHERE " + "pruefungen.status !='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND pruefungen.objektID='%s' " + "AND katalog.hauptkatalog='%s' AND pruefungen.intervallID = '%s'", daten.getCompany(), daten.getAppUser(), daten.getId(), Hauptkatalog, intervallID);

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return count;
    }

    /**
     * Returns true as soon as any hauptkatalog joined to a pruefungen row by katalogkennung
     * contains 'Winterdienst' (case-sensitive), across all objects, companies and pruefer. Returns
     * false otherwise or on error. The first row is tested before the loop and again in the loop's
     * first pass, with the same result. A return inside try still runs finally, so the cursor is
     * closed.
     */
    public boolean getStappelVerabeitungModus() {
        boolean stappelVerabeitungModus = false;
        Cursor cursor = null;
        try {

            String sql = "select katalog.hauptkatalog from katalog join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung group by katalog.hauptkatalog ";

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getString(cursor.getColumnIndex("hauptkatalog")).contains("Winterdienst")) {
                    return true;
                } else {
                    do {
                        if (cursor.getString(cursor.getColumnIndex("hauptkatalog")).contains("Winterdienst")) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            DBUtility.closeCursor(cursor);
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return stappelVerabeitungModus;
    }

    /**
     * Builds (code, display name) pairs for each distinct ausfuehrender that still has open rows
     * of the object for the given pruefer, sorted by code. Returns null, not an empty list, when
     * nothing matches or an error occurs before the first row.
     */
    public List<Pair<String, String>> getVertreterAusfuehrenderList(ObjektDaten daten, String pruefer) {
        List<Pair<String, String>> ausfuehreneList = null;
        Cursor cursor = null;
        try {

            String sql = String.format("select katalog.ausfuehrender from katalog join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + " WHERE pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND " + "pruefungen.objektID='%s'  group by katalog.ausfuehrender order by katalog.ausfuehrender ", daten.getCompany(), pruefer, daten.getId());

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                ausfuehreneList = new ArrayList<>();
                do {
                    String ausfuehrende_Value = cursor.getString(0);
                    String Ausfuehrende_Name;
                    // The codes 'vs', 'reiniger' and 'alg', in any case, get fixed German labels;
                    // any other code serves as its own label.
                    if ("vs".equalsIgnoreCase(ausfuehrende_Value)) {
                        Ausfuehrende_Name = "Verkehrssicherheit";
                    } else if ("reiniger".equalsIgnoreCase(ausfuehrende_Value)) {
                        Ausfuehrende_Name = "Reinigung";
                    } else if ("alg".equalsIgnoreCase(ausfuehrende_Value)) {
                        Ausfuehrende_Name = "Qualitätsmanagement";
                    } else {
                        Ausfuehrende_Name = ausfuehrende_Value;
                    }
                    ausfuehreneList.add(new Pair<>(ausfuehrende_Value, Ausfuehrende_Name));
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return ausfuehreneList;
    }

    /**
     * Builds the same pairs for daten's own appUser. Errors are printed, and null is again
     * returned when there is no row.
     */
    public List<Pair<String, String>> getAusfuehrenderList(ObjektDaten daten) {
        List<Pair<String, String>> ausfuehreneList = null;
        Cursor cursor = null;
        try {

            String sql = String.format("select katalog.ausfuehrender from katalog join pruefungen on pruefungen.katalogkennung = katalog.katalogkennung AND " + "pruefungen.company=katalog.company AND pruefungen.pruefer=katalog.pruefer " + " WHERE pruefungen.status ='offen' AND pruefungen.company='%s' AND pruefungen.pruefer='%s' AND " + "pruefungen.objektID='%s' group by katalog.ausfuehrender order by katalog.ausfuehrender ", daten.getCompany(), daten.getAppUser(), daten.getId());

            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                ausfuehreneList = new ArrayList<>();
                do {
                    String Ausfuehrende = cursor.getString(0);
                    // Unlike the Vertreter variant, every code other than the three known ones is
                    // labelled 'Prüfer' instead of showing the code itself.
                    String ausfuehrenderName = "vs".equalsIgnoreCase(Ausfuehrende) ? "Verkehrssicherheit" : "reiniger".equalsIgnoreCase(Ausfuehrende) ? "Reinigung" : "alg".equalsIgnoreCase(Ausfuehrende) ? "Qualitätsmanagement" : "Prüfer";
                    ausfuehreneList.add(new Pair<>(Ausfuehrende, ausfuehrenderName));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }

        return ausfuehreneList;
    }

    /**
     * Returns the unsent finished rows of a company whose katalogkennung equals the fixed literal,
     * for any pruefer and object. setCatalog and setObjektdaten decide whether each row also gets
     * its catalogue and its ObjektDatenSofortpruefung. The latter comes from
     * getObjektDatenSofortPruefungSQL() rather than the objektdaten lookup used elsewhere. Errors
     * are ignored.
     */
    public List<Pruefungen> getSofortFinishedList(String company, boolean setCatalog, boolean setObjektdaten) {
        List<Pruefungen> pruefungenList = new ArrayList<Pruefungen>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pruefungen.* FROM %s  " + "WHERE is_send=0 AND pruefungen.status!='offen' AND pruefungen.katalogkennung='1000-1000' " + " AND pruefungen.company ='%s'", pruefungen_TABLE, company);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Pruefungen pruefungen = getDataFromCursor(cursor);
                    if (setCatalog) {
                        Katalog katalog = DataBaseManager.getInstance(null).getCatalogSQL().getByKennung(pruefungen.getKatalogkennung(), pruefungen.getCompany(), pruefungen.getPruefer());
                        pruefungen.setCatalog(katalog);
                    }
                    if (setObjektdaten) {
                        ObjektDatenSofortpruefung objektDaten = DataBaseManager.getInstance(null).getObjektDatenSofortPruefungSQL().getById(pruefungen.getObjektID(), pruefungen.getCompany(), pruefungen.getPruefer());
                        pruefungen.setObjektDatenSofortpruefung(objektDaten);
                    }
                    pruefungenList.add(pruefungen);
                } while (cursor.moveToNext());
            }

        } catch (Exception ignored) {
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenList;
    }

    /**
     * Counts the same rows as getSofortFinishedList but also requires the pruefer, so for one
     * company the count can be smaller than that list's size.
     */
    public int countSofortFinishedList(String company, String pruefer) {
        int pruefungenCount = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT COUNT(" + "pruefungen.Id) FROM %s  WHERE is_send=0 AND pruefungen.status!='offen' AND pruefungen.katalogkennung='1000-1000' " + " AND pruefungen.company ='%s' AND pruefungen.pruefer='%s' ", pruefungen_TABLE, company, pruefer);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                pruefungenCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtility.closeCursor(cursor);
        }
        return pruefungenCount;
    }

}
