/*
 * Builds a zipped SQLite download from the store. Each of full, objectList and listed holds the
 * store's lock while it empties a temp table of chosen object ids (select), fills it with its own
 * query and then calls write, so fill always reads the ids of that request; QdsServer.update takes
 * the same lock. write creates a temp file in the store folder and deletes it again, so that
 * ATTACH starts a fresh database under the alias x. fill then creates the tables and copies rows
 * of the company and the chosen objects. The database is detached in a finally block before its
 * bytes are zipped as qds_daten.s3db, and the file is deleted whether or not this succeeds.
 */
package de.evvenix.qds.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the company's server: the download the app's sync tasks read, a zip holding one
 * SQLite file at its root with the tables katalog, intervall, intervall_user, objektdaten and
 * pruefungen, spelled as the app reads them (pruefungen.startZeil included). Every table is always
 * there; what a download holds depends on the request (see WsCommands.data). Company and pruefer of
 * catalogues, and company and appUser of objects, stay empty: the app stamps them itself.
 */
final class Export {

    private static final String[] TABLES = {
            "CREATE TABLE x.katalog (Id INTEGER, intervallID TEXT, hauptkatalog TEXT, unterkatalog TEXT, aktiv TEXT,"
                    + " katalogkennung TEXT, ausfuehrender TEXT, art TEXT, format TEXT, inhalt TEXT, wert TEXT, tabelle TEXT,"
                    + " Feld TEXT, script TEXT, katalogInfo TEXT, katalogBestand TEXT, katalogMangel TEXT, katalogGefahr TEXT,"
                    + " pruefer TEXT, company TEXT)",
            "CREATE TABLE x.intervall (Id INTEGER, intervall TEXT, zaehler TEXT, typ TEXT)",
            "CREATE TABLE x.intervall_user (Id INTEGER, intervall TEXT, zaehler TEXT, typ TEXT)",
            "CREATE TABLE x.objektdaten (Id INTEGER, QID TEXT, he TEXT, we TEXT, me TEXT, kontierung TEXT, bundesland TEXT,"
                    + " plz TEXT, ort TEXT, ortsteil TEXT, strasse TEXT, hsnr TEXT, art TEXT, baujahr TEXT, team TEXT,"
                    + " geo_L TEXT, geo_B TEXT, company TEXT, pruefer TEXT, appUser TEXT, whg TEXT, geschoss TEXT, lage TEXT,"
                    + " unternehmen TEXT)",
            "CREATE TABLE x.pruefungen (Id INTEGER, QID TEXT, objektID INTEGER, zuordnungID TEXT, intervallID INTEGER,"
                    + " pruefer TEXT, katalogID INTEGER, dateienID TEXT, katalogkennung TEXT, objStartZeit TEXT,"
                    + " objEndZeit TEXT, startZeil TEXT, endZeit TEXT, geprDurch TEXT, status TEXT, bemerkung TEXT,"
                    + " geo_L TEXT, geo_B TEXT, betreuer TEXT, gruppe TEXT, startKW TEXT, startJahr TEXT,"
                    + " is_send INTEGER NOT NULL DEFAULT 0, company TEXT, tempStatus TEXT, valid_start_date TEXT,"
                    + " valid_end_date TEXT)",
    };

    private Export() {
    }

    /** Everything of the company for the user: catalogues, intervals, the user's objects with open checks, those checks. */
    static byte[] full(Store store, String company, String user) throws SQLException, IOException {
        synchronized (store) {
            select(store);
            store.update("INSERT OR IGNORE INTO temp.auswahl SELECT objektID FROM pruefung"
                    + " WHERE company = ? AND pruefer = ? AND geliefert = 0 AND objektID IS NOT NULL", company, user);
            return write(store, company, user, true, true, user);
        }
    }

    /**
     * The user's object list only (objects with open checks of the user, of the given intervals
     * when there are any) and the user's intervals; catalogues and checks stay empty.
     */
    static byte[] objectList(Store store, String company, String user, List<String> intervals)
            throws SQLException, IOException {
        synchronized (store) {
            select(store);
            if (intervals.isEmpty()) {
                store.update("INSERT OR IGNORE INTO temp.auswahl SELECT objektID FROM pruefung"
                        + " WHERE company = ? AND pruefer = ? AND geliefert = 0 AND objektID IS NOT NULL", company, user);
            } else {
                for (String interval : intervals) {
                    store.update("INSERT OR IGNORE INTO temp.auswahl SELECT objektID FROM pruefung"
                            + " WHERE company = ? AND pruefer = ? AND geliefert = 0 AND objektID IS NOT NULL AND intervallID = ?",
                            company, user, interval);
                }
            }
            return write(store, company, user, false, false, null);
        }
    }

    /**
     * The listed objects of the company with their open checks (of checksOf only, or anyone's
     * when it is null), the catalogues and intervals.
     */
    static byte[] listed(Store store, String company, String user, List<String> objectIds, String checksOf)
            throws SQLException, IOException {
        synchronized (store) {
            select(store);
            for (String id : objectIds) {
                store.update("INSERT OR IGNORE INTO temp.auswahl SELECT Id FROM objekt WHERE company = ? AND Id = ?",
                        company, id);
            }
            return write(store, company, user, true, true, checksOf);
        }
    }

    private static void select(Store store) throws SQLException {
        store.update("CREATE TEMP TABLE IF NOT EXISTS auswahl (Id INTEGER PRIMARY KEY)");
        store.update("DELETE FROM temp.auswahl");
    }

    private static byte[] write(Store store, String company, String user, boolean catalogues, boolean checks,
                                String checksOf) throws SQLException, IOException {
        File file = File.createTempFile("export", ".s3db", store.directory());
        try {
            file.delete();
            store.update("ATTACH DATABASE ? AS x", file.getAbsolutePath());
            try {
                fill(store, company, user, catalogues, checks, checksOf);
            } finally {
                store.update("DETACH DATABASE x");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("qds_daten.s3db"));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } finally {
            file.delete();
        }
    }

    private static void fill(Store store, String company, String user, boolean catalogues, boolean checks,
                             String checksOf) throws SQLException {
        for (String sql : TABLES) {
            store.update(sql);
        }
        if (catalogues) {
            store.update("INSERT INTO x.katalog SELECT Id, intervallID, hauptkatalog, unterkatalog, aktiv, katalogkennung,"
                    + " ausfuehrender, art, format, inhalt, wert, tabelle, Feld, script, katalogInfo, katalogBestand,"
                    + " katalogMangel, katalogGefahr, '', '' FROM katalog WHERE company = ? ORDER BY Id", company);
            store.update("INSERT INTO x.intervall SELECT Id, intervall, zaehler, typ FROM intervall"
                    + " WHERE company = ? ORDER BY Id", company);
        }
        store.update("INSERT INTO x.intervall_user SELECT i.Id, i.intervall, i.zaehler, i.typ FROM intervall i"
                + " JOIN intervall_user u ON u.company = i.company AND u.intervallID = i.Id"
                + " WHERE u.company = ? AND u.username = ? ORDER BY i.Id", company, user);
        store.update("INSERT INTO x.objektdaten SELECT Id, QID, he, we, me, kontierung, bundesland, plz, ort, ortsteil,"
                + " strasse, hsnr, art, baujahr, team, geo_L, geo_B, '', pruefer, '', whg, geschoss, lage, unternehmen"
                + " FROM objekt WHERE company = ? AND Id IN (SELECT Id FROM temp.auswahl) ORDER BY ort, strasse, hsnr",
                company);
        if (checks) {
            store.update("INSERT INTO x.pruefungen SELECT p.Id, o.QID, p.objektID, p.zuordnungID, p.intervallID,"
                    + " p.pruefer, p.katalogID, p.dateienID, p.katalogkennung, p.objStartZeit, p.objEndZeit, p.startZeit,"
                    + " p.endZeit, p.geprDurch, p.status, p.bemerkung, p.geo_L, p.geo_B, p.betreuer, p.gruppe, p.startKW,"
                    + " p.startJahr, 0, '', '', p.valid_start_date, p.valid_end_date"
                    + " FROM pruefung p JOIN objekt o ON o.Id = p.objektID"
                    + " WHERE p.company = ? AND p.geliefert = 0 AND p.objektID IN (SELECT Id FROM temp.auswahl)"
                    + " AND (? IS NULL OR p.pruefer = ?) ORDER BY p.Id", company, checksOf, checksOf);
        }
    }
}
