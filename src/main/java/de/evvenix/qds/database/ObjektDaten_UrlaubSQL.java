/*
 * Reads and writes the objektdaten_urlaub table through the database handle inherited from
 * CommonSQL, turning rows into ObjektDaten objects and back. insert replaces a row by first
 * deleting any match on id, appUser and company, while the readers build lists ordered by ort,
 * strasse and hsnr. Several list methods pick objects that have unsent rows in the pruefungen
 * table, some reading objektdaten rather than objektdaten_urlaub. For each object they run a
 * second COUNT query to fill its number of pruefungen. Every query binds its parameters as strings
 * made by args, and the static getDataFromCursor helpers map the current cursor row back to an
 * ObjektDaten.
 */
package de.evvenix.qds.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import de.evvenix.qds.model.ObjektDaten;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no state of its own beyond constants. Each method opens, walks and closes its own cursors,
 * and most catch exceptions and return what they have built so far, an empty list, or null.
 */
public class ObjektDaten_UrlaubSQL extends CommonSQL
{
    /**
     * Table name used by insert, deleteAllData, both getById methods, updateGeoCoordinate and
     * delete. The other queries write their table names out literally, and several of those read
     * objektdaten instead.
     */
    private static final String OBJECKTDATEN_TABLE = "objektdaten_urlaub";
    /**
     * Column names serve both as ContentValues keys in insert and as the names looked up with
     * getColumnIndex when a row is read, so renaming one changes both sides. The method parameters
     * id, pruefer and company shadow these constants inside their methods.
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
     * Stores one object as one row, replacing any earlier row with the same id, appUser and
     * company.
     */
    public void insert(ObjektDaten objektDaten)
    {
        try
        {
            String sql = "id=? AND appUser=? AND company=?";

            // Deleting first means repeated calls for the same id, appUser and company leave one
            // row instead of adding duplicates, and rows of other users or companies with that id
            // stay untouched. The selection writes id in lowercase while the constant is Id, which
            // works because SQLite column names ignore case. A null company or appUser is bound as
            // the text "null", so it matches only rows holding that text, never SQL NULL.
            database.delete(OBJECKTDATEN_TABLE, sql, args(
                objektDaten.getId(),
                objektDaten.getAppUser(),
                objektDaten.getCompany()));

            // Every column of the table is written, including QID, geo_L and geo_B, so the row
            // holds everything getDataFromCursor reads back field by field.
            ContentValues values = new ContentValues();
            values.put(id, objektDaten.getId());
            values.put(QId, objektDaten.getQId());
            values.put(he, objektDaten.getHe());
            values.put(we, objektDaten.getWe());
            values.put(me, objektDaten.getMe());
            values.put(kontierung, objektDaten.getKontierung());
            values.put(bundesland, objektDaten.getBundesland());
            values.put(plz, objektDaten.getPlz());
            values.put(ort, objektDaten.getOrt());
            values.put(ortsteil, objektDaten.getOrtsteil());
            values.put(strasse, objektDaten.getStrasse());
            values.put(hsnr, objektDaten.getHsnr());
            values.put(art, objektDaten.getArt());
            values.put(baujahr, objektDaten.getBaujahr());
            values.put(team, objektDaten.getTeam());
            values.put(geo_L, objektDaten.getGeo_L());
            values.put(geo_B, objektDaten.getGeo_B());
            values.put(company, objektDaten.getCompany());
            values.put(pruefer, objektDaten.getPruefer());
            values.put(appUser, objektDaten.getAppUser());

            // The row id that insert returns is not used. Any SQLiteException from the delete or
            // the insert is caught here and goes no further, so the caller is not told whether the
            // row was stored.
            database.insert(OBJECKTDATEN_TABLE, null, values);
        } catch (SQLiteException exception)
        {

        }

    }

    //alle Listen von Objekten deren Prüfungen offen sind
    public List<ObjektDaten> getOffenList(String pruefer, String company) {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // Selects objects of this company and appUser that have at least one unsent (is_send=0)
        // pruefungen row with status 'offen' for this pruefer and company. The four placeholders
        // bind pruefer, company, company, pruefer, so the pruefer argument also filters appUser;
        // for example, getOffenList("p1", "c1") binds ["p1", "c1", "c1", "p1"].
        sql = "SELECT * FROM objektdaten_urlaub WHERE Id in " +
            "(SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status='offen' AND pruefer=?" +
            " AND company=?) AND company=? AND appUser=?" +
            " ORDER BY ort, strasse, hsnr";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(pruefer, company, company, pruefer));

            // On an empty result moveToFirst returns false, the loop never runs and the list comes
            // back empty.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);

                    int count;
                    // One COUNT per object, using the subquery's filters narrowed to this
                    // objektID, so an object with three unsent offen pruefungen gets 3. An
                    // aggregate without GROUP BY always yields one row, so the count is set for
                    // every object read.
                    sql = "SELECT COUNT (Id) from pruefungen " +
                        "WHERE is_send=0 AND status='offen' AND objektID=?" +
                        " AND pruefer=? AND company=?";
                    Cursor tempCursor = null;
                    tempCursor = database.rawQuery(sql, args(objektDaten.getId(), pruefer, company));
                    if (tempCursor.moveToFirst())
                    {
                        count = tempCursor.getInt(0);
                        objektDaten.setNumberOfPruefungen(count);
                    }
                    // Closing here on each pass keeps at most one inner cursor open while the
                    // outer cursor is walked.
                    DBUtility.closeCursor(tempCursor);

                    objektList.add(objektDaten);

                } while (cursor.moveToNext());
            }

        } catch (Exception e)
        {
            // A failure partway through ends the loop, and the objects added before it are still
            // returned.
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }

        return objektList;
    }

    //liste von Objekten deren Prüfungen offen sind
    public List<ObjektDaten> getOffenList(String company) {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // Reads objektdaten joined to its pruefungen rows, so an object with several matching rows
        // occurs several times in the join and DISTINCT keeps one copy. Only the company of the
        // pruefungen rows filters here; there is no pruefer or appUser condition.
        sql = "select distinct * from (select distinct o.* from objektdaten o " +
            "join pruefungen p on p.objektID = o.Id where p.status = 'offen' and p.is_send=0 and p.company=? ORDER BY o.ort, o.strasse, o.hsnr) as x";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(company));

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);

                    int count;
                    // Counts unsent offen pruefungen of the object for this company, summed over
                    // every pruefer.
                    sql = "SELECT COUNT (Id) from pruefungen " +
                        "WHERE is_send=0 AND status='offen' AND objektID=?" +
                        " AND company=?";
                    Cursor tempCursor = null;
                    tempCursor = database.rawQuery(sql, args(objektDaten.getId(), company));
                    if (tempCursor.moveToFirst())
                    {
                        count = tempCursor.getInt(0);
                        objektDaten.setNumberOfPruefungen(count);
                    }
                    DBUtility.closeCursor(tempCursor);

                    objektList.add(objektDaten);

                } while (cursor.moveToNext());
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }

        return objektList;
    }

    //liste von Objekten deren Prüfungen erledigt sind
    public List<ObjektDaten> getDoneList(String pruefer, String company) {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // Same shape as the offen query but with status!='offen', so any other status counts as
        // done, and it reads objektdaten. A row whose status is NULL matches neither list, because
        // a comparison with NULL is never true. As in getOffenList, pruefer is bound twice, the
        // second time to appUser.
        sql = "SELECT * FROM objektdaten WHERE id in " +
            "(SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen' AND pruefer=?" +
            " AND company=?) AND company=? AND appUser=?" +
            " ORDER BY ort, strasse, hsnr";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(pruefer, company, company, pruefer));
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);

                    int count;
                    // Counts the object's unsent pruefungen with any status other than 'offen' for
                    // this pruefer and company.
                    sql = "SELECT COUNT (id) from pruefungen " +
                        "WHERE is_send=0 AND status!='offen' AND objektID=?" +
                        " AND pruefer=? AND company=?";
                    Cursor tempCursor = null;
                    tempCursor = database.rawQuery(sql, args(objektDaten.getId(), pruefer, company));
                    if (tempCursor.moveToFirst())
                    {
                        count = tempCursor.getInt(0);
                        objektDaten.setNumberOfPruefungen(count);
                    }
                    DBUtility.closeCursor(tempCursor);

                    objektList.add(objektDaten);

                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektList;
    }

    //alle Listen von Objekten
    public List<ObjektDaten> getObjektList() {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // With no arguments and no % in the text, String.format returns the query unchanged. Every
        // row of objektdaten_urlaub is read, with no company or user filter.
        sql = String.format("select * from objektdaten_urlaub order by ort, strasse, hsnr");
        Cursor cursor = null;
        try
        {
            // The selection args are null because the query has no placeholders.
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
                    objektList.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }

        return objektList;
    }

    /**
     * Returns objektdaten_urlaub rows in which any of the listed columns matches the search text,
     * across all companies and users, ordered by ort, strasse and hsnr.
     */
    public List<ObjektDaten> getSearchObjektList(String data) {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // The same search text is bound to all nine placeholders, so args must get exactly nine
        // values in this order. Every field but hsnr is matched as a substring; hsnr is matched
        // as a prefix.
        sql = "select * from objektdaten_urlaub where objektdaten_urlaub.we like '%' || ? || '%' or " +
            "objektdaten_urlaub.he like '%' || ? || '%' or objektdaten_urlaub.me like '%' || ? || '%' or objektdaten_urlaub.ort like '%' || ? || '%' or " +
            "objektdaten_urlaub.plz like '%' || ? || '%' or objektdaten_urlaub.strasse like '%' || ? || '%' or objektdaten_urlaub.kontierung like '%' || ? || '%' or " +
            "objektdaten_urlaub.hsnr like ? || '%' or objektdaten_urlaub.art like '%' || ? || '%' order by ort, strasse, hsnr";
        Cursor cursor = null;
        try
        {
            // args turns a null search text into the string "null". SQLite's LIKE ignores ASCII
            // case by default and treats % and _ in the text as wildcards. For example, "12"
            // matches a row with hsnr "12a" or plz "31234", but hsnr "112" alone does not match,
            // since hsnr must start with the text.
            cursor = database.rawQuery(sql, args(data, data, data, data, data, data, data, data, data));
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
                    objektList.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektList;
    }

    /**
     * Returns id, ort, strasse and hsnr of objektdaten rows that have an offen pruefungen row with
     * the given katalogkennung. The result is ordered by hsnr first, then ort and strasse, and no
     * is_send, company or user condition applies.
     */
    public List<ObjektDaten> getOffenListByKatalogkennung(String katalogkennung)
    {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // The WHERE conditions on pruefungen columns drop rows where the left join found no match,
        // so only objects with a matching pruefung remain. The katalog join adds no selected
        // column. With no DISTINCT, an object appears once for each joined row that matches.
        sql = "select objektdaten.id, objektdaten.ort, objektdaten.strasse, objektdaten.hsnr from objektdaten " +
            "left join pruefungen on pruefungen.objektID = objektdaten.id " +
            "left join katalog on katalog.katalogkennung = pruefungen.katalogkennung " +
            "where pruefungen.katalogkennung = ? and pruefungen.status = 'offen' order by  objektdaten.hsnr, objektdaten.ort, objektdaten.strasse";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(katalogkennung));
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // getDataFromCursorStapel is used because the query returns only these four
                    // columns. getDataFromCursor would also look up columns such as QID, for which
                    // getColumnIndex returns -1 here.
                    ObjektDaten objektDaten = getDataFromCursorStapel(cursor);
                    objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
                    objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
                    objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
                    objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
                    objektList.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektList;
    }

    public List<ObjektDaten> getDoneList(String company) {
        String sql;
        List<ObjektDaten> objektList = new ArrayList<>();
        // Company-wide done list read from objektdaten. It keeps objects of this company that have
        // an unsent pruefungen row with any status other than 'offen', for any pruefer. company
        // fills both placeholders.
        sql = "SELECT * FROM objektdaten WHERE id in " +
            "(SELECT DISTINCT objektID FROM pruefungen WHERE is_send=0 AND status!='offen'" +
            " AND company=?) AND company=? ORDER BY ort, strasse, hsnr";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(company, company));
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten objektDaten = getDataFromCursor(cursor);

                    int count;
                    // Counts the object's unsent non-offen pruefungen for this company across all
                    // pruefer.
                    sql = "SELECT COUNT (id) from pruefungen " +
                        "WHERE is_send=0 AND status!='offen' AND objektID=?" +
                        " AND company=?";
                    Cursor tempCursor = null;
                    tempCursor = database.rawQuery(sql, args(objektDaten.getId(), company));
                    if (tempCursor.moveToFirst())
                    {
                        count = tempCursor.getInt(0);
                        objektDaten.setNumberOfPruefungen(count);
                    }
                    DBUtility.closeCursor(tempCursor);

                    objektList.add(objektDaten);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektList;
    }

    /**
     * Empties objektdaten_urlaub for every company and user; objektdaten and pruefungen are left
     * as they are.
     */
    public void deleteAllData()
    {
        try
        {
            String sql = String.format("DELETE FROM %s", OBJECKTDATEN_TABLE);
            database.execSQL(sql);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }

    }

    //Offene Liste von Objekten sortiert nach ort
    public Map<String, List<ObjektDaten>> getOffenListSortedByPlace(String pruefer, String company)
    {
        String sql;
        // The TreeMap orders keys by ort's natural String order, which is case-sensitive, so
        // "Zell" sorts before "aachen". Inside each group the objects keep the query's strasse,
        // hsnr order.
        Map<String, List<ObjektDaten>> objektDaten = new TreeMap<>();
        // Same selection as getOffenList with pruefer, but read from objektdaten and filtered on
        // company only, not appUser. The three placeholders take pruefer, company, company.
        sql = "SELECT * FROM objektdaten WHERE id in " +
            "(select distinct objektID from pruefungen where is_send=0 AND status='offen' AND pruefer=?" +
            " AND company=?) AND company=? ORDER BY ort, strasse, hsnr";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, args(pruefer, company, company));
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    ObjektDaten tempObjektDaten = getDataFromCursor(cursor);

                    int count;
                    // This count filters by objektID and pruefer, with no company condition.
                    sql = "SELECT COUNT (id) from pruefungen " +
                        "WHERE is_send=0 AND status='offen' AND objektID=?" +
                        " AND pruefer=?";
                    Cursor tempCursor = null;
                    tempCursor = database.rawQuery(sql, args(tempObjektDaten.getId(), pruefer));
                    if (tempCursor.moveToFirst())
                    {
                        count = tempCursor.getInt(0);
                        tempObjektDaten.setNumberOfPruefungen(count);
                    }
                    DBUtility.closeCursor(tempCursor);

                    // The first object of a place creates its list and later ones append to it. A
                    // null ort makes TreeMap throw NullPointerException, which the catch below
                    // logs, so only the groups built before it are returned.
                    List<ObjektDaten> temp = objektDaten.get(tempObjektDaten.getOrt());
                    if (temp == null)
                    {
                        temp = new ArrayList<>();
                        temp.add(tempObjektDaten);
                        objektDaten.put(tempObjektDaten.getOrt(), temp);
                    } else
                    {
                        temp.add(tempObjektDaten);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektDaten;
    }

    /**
     * Looks up one objektdaten_urlaub row by id, company and appUser, with the pruefer argument
     * bound to appUser. It returns the first match, or null when nothing matches or the query
     * fails. Inside this method id means the parameter value, not the column constant, since the
     * parameter shadows it.
     */
    public ObjektDaten getById(String id, String company, String pruefer)
    {
        ObjektDaten objektDaten = null;
        String sql;
        Cursor cursor = null;

        try
        {
            prepareForQuery();
            sql = String.format("SELECT  * FROM %s WHERE id = ? AND company=? AND appUser=?", OBJECKTDATEN_TABLE);
            cursor = database.rawQuery(sql, args(id, company, pruefer));
            if (cursor != null && cursor.moveToFirst())
            {
                objektDaten = getDataFromCursor(cursor);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektDaten;
    }

    /**
     * Same lookup without the appUser condition. If several users hold a row with this id and
     * company, whichever the cursor yields first is returned.
     */
    public ObjektDaten getById(String id, String company)
    {
        ObjektDaten objektDaten = null;
        String sql;
        Cursor cursor = null;

        try
        {
            prepareForQuery();
            sql = String.format("SELECT  * FROM %s WHERE id = ? AND company=?", OBJECKTDATEN_TABLE);
            cursor = database.rawQuery(sql, args(id, company));
            if (cursor != null && cursor.moveToFirst())
            {
                objektDaten = getDataFromCursor(cursor);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return objektDaten;
    }

    /**
     * Writes only geo_B and geo_L. The update matches on Id alone, so every row with that id,
     * across companies and users, gets the new coordinates. A null object does nothing, and errors
     * are not caught here.
     */
    public void updateGeoCoordinate(ObjektDaten objektDaten)
    {
        if (objektDaten != null)
        {
            ContentValues values = new ContentValues();
            values.put(geo_B, objektDaten.getGeo_B());
            values.put(geo_L, objektDaten.getGeo_L());
            database.update(OBJECKTDATEN_TABLE, values, "Id=?", args(objektDaten.getId()));
        }
    }

    /**
     * Deletes every objektdaten_urlaub row whose Id equals the number's decimal text (42 binds
     * "42"), for all companies and users.
     */
    public void delete(int pruefungId)
    {
        try
        {
            // Here id is the column constant, because the parameter is named pruefungId.
            final String DELETE = id + "=?";
            prepareForUpdateQuery();
            String[] selectionArgs = new String[]{Long.toString(pruefungId)};
            database.delete(OBJECKTDATEN_TABLE, DELETE, selectionArgs);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }

        finally{
            DBUtility.closeCursor(null);
        }
    }
    // Ermittlung der Daten eines angeforderten Stapels
    public static ObjektDaten getDataFromCursorStapel(final Cursor cursor)
    {
        // Builds a partial object from the row the cursor is already positioned on. Only id, ort,
        // strasse and hsnr are read; every other field stays as new ObjektDaten() leaves it.
        ObjektDaten objektDaten = new ObjektDaten();
        objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
        objektDaten.setOrt(cursor.getString(cursor.getColumnIndex(ort)));
        objektDaten.setStrasse(cursor.getString(cursor.getColumnIndex(strasse)));
        objektDaten.setHsnr(cursor.getString(cursor.getColumnIndex(hsnr)));
        return objektDaten;
    }

    /**
     * Copies every column that insert writes from the current row into a new ObjektDaten, and it
     * uses no instance state. The cursor must be on a row and hold each listed column other than
     * appUser.
     */
    public static ObjektDaten getDataFromCursor(final Cursor cursor)
    {
        ObjektDaten objektDaten = new ObjektDaten();
        objektDaten.setId(cursor.getString(cursor.getColumnIndex(id)));
        objektDaten.setQId(cursor.getString(cursor.getColumnIndex(QId)));
        objektDaten.setHe(cursor.getString((cursor.getColumnIndex(he))));
        objektDaten.setWe(cursor.getString((cursor.getColumnIndex(we))));
        objektDaten.setMe(cursor.getString((cursor.getColumnIndex(me))));
        objektDaten.setKontierung(cursor.getString((cursor.getColumnIndex(kontierung))));
        objektDaten.setBundesland(cursor.getString((cursor.getColumnIndex(bundesland))));
        objektDaten.setPlz(cursor.getString((cursor.getColumnIndex(plz))));
        objektDaten.setOrt(cursor.getString((cursor.getColumnIndex(ort))));
        objektDaten.setOrtsteil(cursor.getString((cursor.getColumnIndex(ortsteil))));
        objektDaten.setStrasse(cursor.getString((cursor.getColumnIndex(strasse))));
        objektDaten.setHsnr(cursor.getString((cursor.getColumnIndex(hsnr))));
        objektDaten.setArt(cursor.getString((cursor.getColumnIndex(art))));
        objektDaten.setBaujahr(cursor.getString((cursor.getColumnIndex(baujahr))));
        objektDaten.setTeam(cursor.getString((cursor.getColumnIndex(team))));
        objektDaten.setGeo_L(cursor.getString(cursor.getColumnIndex(geo_L)));
        objektDaten.setGeo_B(cursor.getString(cursor.getColumnIndex(geo_B)));
        objektDaten.setCompany(cursor.getString(cursor.getColumnIndex(company)));
        objektDaten.setPruefer(cursor.getString(cursor.getColumnIndex(pruefer)));
        try
        {
            // Only appUser is guarded. If the cursor lacks that column, getColumnIndex returns -1
            // and the exception from getString is caught. appUser then stays unset while the rest
            // of the object is returned.
            objektDaten.setAppUser(cursor.getString(cursor.getColumnIndex(appUser)));
        }
        catch (Exception e)
        {

        }
        return objektDaten;
    }

    /**
     * Returns how many objektdaten rows share the object's Id, company and appUser, or 0 if no row
     * comes back. Exceptions are not caught and reach the caller, but the finally still closes the
     * cursor.
     */
    public int count(ObjektDaten objektDaten)
    {
        Cursor cursor = null;

        try
        {
            String sql = "SELECT COUNT (Id) FROM objektdaten WHERE Id=? AND company=? AND appUser=?";
            cursor = database.rawQuery(sql, args(
                objektDaten.getId(), objektDaten.getCompany(), objektDaten.getAppUser()));
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        }
        finally
        {
            DBUtility.closeCursor(cursor);
        }
        return 0;
    }

    // Selection arguments as text; null becomes "null", as it would inside a formatted SQL string
    private static String[] args(Object... values)
    {
        // Each value becomes its String.valueOf text, in the same order as the placeholders. For
        // example, args(5, "c1") gives ["5", "c1"], and a call with no values gives an empty
        // array.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }
}
