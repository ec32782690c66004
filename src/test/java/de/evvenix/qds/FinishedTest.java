/*
 * Exercises sending finished checks from three routes: the all-companies finished list reached
 * through the send gate, one object's finished list in offline mode, and the immediate-check
 * finished list. Each test finishes checks in the device store, puts photos where the camera
 * screens would, puts one check back to open, then confirms the send. It then checks both sides:
 * the server's pruefung and upload tables, and the local files and lists. The helpers build list
 * rows straight from each adapter, and they run the main looper after each click so that dialogs
 * and handlers have settled before the assertions run.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.server.QdsServer;
import de.evvenix.qds.service.ServiceManager;
import de.evvenix.qds.view.PruefungenItem;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FinishedTest {

    /**
     * The dialog text that both the main screen menu and the company list show while finished
     * checks are still unsent; the last step checks that it is gone.
     */
    private static final String GATE = "Es sind noch Prüfungen zu versenden. Bitte jetzt versenden.";

    /**
     * The list of every unsent finished check, from the gates of the main screen and the company
     * list and from the main screen's button: open a defect, put one back to open, send the rest
     * with their photos; the gate then opens.
     */
    @Test
    public void groupListSendsStatusAndPhotosAndOpensTheGate() throws Exception {
        // Every server count below queries this same server instance, so the asserted numbers
        // start from its known data.
        QdsServer server = fresh();
        Activity companies = login(USER, PASSWORD);
        Activity main = pickCompany(companies, "Wohnbau Nord GmbH");
        BaseActivity base = (BaseActivity) main;
        PruefungenSQL sql = DataBaseManager.getInstance(null).getPruefungenSQL();
        // Checks are taken from the device store only after a company is picked; the lists are
        // keyed by object, user, company key and role, so 104 must hold at least three open
        // checks.
        List<Pruefungen> open101 = sql.getOffenListByObjectAndPruefer("101", USER, "WBN-01", "Reiniger");
        List<Pruefungen> open104 = sql.getOffenListByObjectAndPruefer("104", USER, "WBN-01", "Reiniger");
        // Three checks are finished: back will be reopened, while ok and defect must reach the
        // server.
        Pruefungen back = finish(open101.get(0), "Mangel", "Tür klemmt");
        Pruefungen ok = finish(open101.get(1), "OK", "");
        Pruefungen defect = finish(open104.get(2), "Mangel", "Fenster gesprungen");
        // Photos are placed in each check's image folder, so putting back must delete backPhoto
        // and sending must delete defectPhoto.
        File backPhoto = jpeg(new File(base.getImagesPath(back), "a.jpg"));
        File defectPhoto = jpeg(new File(base.getImagesPath(defect), "b.jpg"));
        // A check that is never finished, with its own photo; the send must leave that photo in
        // place.
        Pruefungen unfinished = sql.getOffenListByObjectAndPruefer("102", USER, "WBN-01", "Prüfer").get(0);
        File unsentPhoto = jpeg(new File(base.getImagesPath(unfinished), "c.jpg"));

        // Menu item 0 while unsent checks exist raises the gate, and its negative button leads to
        // the finished list.
        shadowOf(main).clickMenuItem(0);
        AlertDialog gate = latest();
        assertEquals(GATE, shadowOf(gate).getMessage());
        press(gate, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("FinishedToDoGroupListActivity", next(main).getClass().getSimpleName());
        click(companies, R.id.btn_login);
        gate = latest();
        assertEquals(GATE, shadowOf(gate).getMessage());
        press(gate, AlertDialog.BUTTON_NEGATIVE);
        Activity finished = next(companies);
        // The count of 5 is two object headers plus three check rows, because headers are adapter
        // items too.
        ListView list = (ListView) finished.findViewById(R.id.section_list_view);
        rowWith(list, "Berlin, Chausseestraße 12");
        rowWith(list, "Potsdam, Brandenburger Straße 5");
        assertEquals(5, list.getAdapter().getCount()); // two objects, three checks

        // The details button opens the detail screen and passes the check's id in the "id" extra.
        row(list, defect).findViewById(R.id.btn_details).performClick();
        Activity detail = next(finished);
        assertEquals("ToDoDetailActivity", detail.getClass().getSimpleName());
        assertEquals(defect.getId(), detail.getIntent().getStringExtra("id"));

        // Remove plus confirmation sets the status back to "offen", deletes the photo, and drops
        // one row: 5 becomes 4, and 101's header stays because ok is still listed.
        row(list, back).findViewById(R.id.btn_remove).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("offen", sql.getById(back.getId(), "WBN-01").getStatus());
        assertTrue(!backPhoto.exists());
        assertEquals(4, list.getAdapter().getCount());

        // back is no longer counted in the confirmation, which names only the two checks still
        // finished.
        click(finished, R.id.btn_send_status);
        AlertDialog confirm = latest();
        assertEquals("Es werden 2 Prüfungen und 2 Fotos versendet.", shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The send runs off the test thread, so the test polls until the sent photo is deleted
        // locally and the list has emptied.
        waitFor(() -> !defectPhoto.exists() && list.getAdapter().getCount() == 0);

        // geliefert = 1 marks a delivered row; status and bemerkung must arrive as they were
        // saved.
        assertEquals(1, count(server, "SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND status = 'OK'",
                ok.getId()));
        assertEquals(1, count(server, "SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND status = 'Mangel'"
                + " AND bemerkung = 'Fenster gesprungen'", defect.getId()));
        // The check that was put back must have no delivered row.
        assertEquals(0, count(server, "SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1", back.getId()));
        String place = lastPhotos(server);
        assertTrue(new File(place, "dateien/objektdaten_104/" + defect.getId() + "/b.jpg").exists());
        // Sending leaves the photo of an unfinished check where it was.
        assertTrue(unsentPhoto.exists());
        assertEquals(0, sql.getFinishedList().size());

        // Once everything is sent, the same menu item no longer raises the gate; String.valueOf
        // keeps a null message comparable.
        shadowOf(main).clickMenuItem(0);
        assertTrue(!GATE.equals(String.valueOf(shadowOf(latest()).getMessage())));
        // The main screen's own button still opens the finished list, which is now empty.
        click(main, R.id.btn_finishtodos);
        ListView again = (ListView) next(main).findViewById(R.id.section_list_view);
        assertEquals(0, again.getAdapter().getCount());
    }

    /**
     * Offline mode (login screen, "cancel"): one object's finished checks from its to-do list;
     * search, open a defect, put one back, and send through the XML commands (toni.deliver and
     * toni.photo).
     */
    @Test
    public void objectListSendsOfflineThroughTheXmlCommands() throws Exception {
        // Setup runs online so the device store holds the company's checks before the app is
        // relaunched offline.
        QdsServer server = fresh();
        BaseActivity online = (BaseActivity) pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        PruefungenSQL sql = DataBaseManager.getInstance(null).getPruefungenSQL();
        List<Pruefungen> open101 = sql.getOffenListByObjectAndPruefer("101", USER, "WBN-01", "Reiniger");
        Pruefungen back = finish(open101.get(0), "Mangel", "Tür klemmt");
        Pruefungen ok = finish(open101.get(1), "OK", "");
        Pruefungen defect = finish(open101.get(2), "Mangel", "Geländer lose");
        File photo = jpeg(new File(online.getImagesPath(defect), "d.jpg"));
        // A photo under another company's folder, which must be neither counted nor sent.
        File otherCompany = jpeg(new File(online.getImagesBasePath() + "/user/mmuster/HVS-02/objektdaten_201/1/e.jpg"));

        // After this relaunch the finished checks come only from the device store that the online
        // session filled.
        ServiceManager.dispose();
        Activity login = Start.launch();
        click(login, R.id.btn_cancel);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        Activity main = next(login);
        ListView objects = (ListView) main.findViewById(R.id.section_list_view);
        rowWith(objects, "Chausseestraße 12").performClick();
        Activity todo = next(main);
        click(todo, R.id.btn_finishtodos);
        Activity finished = next(todo);
        // This list has no section headers, so its count equals the number of finished checks.
        ListView list = (ListView) finished.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());

        // Typing filters the rows as the text changes, so one row matches "Tr" and clearing the
        // text brings back all three.
        type(finished, R.id.eT_SearchFinish, "Tr");
        assertEquals(1, list.getAdapter().getCount());
        type(finished, R.id.eT_SearchFinish, "");
        assertEquals(3, list.getAdapter().getCount());

        row(list, defect).findViewById(R.id.btn_details).performClick();
        assertEquals(defect.getId(), next(finished).getIntent().getStringExtra("id"));

        // Removing back leaves two rows: 3 becomes 2.
        row(list, back).findViewById(R.id.btn_remove).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("offen", sql.getById(back.getId(), "WBN-01").getStatus());
        assertEquals(2, list.getAdapter().getCount());

        click(finished, R.id.btn_send_status);
        AlertDialog confirm = latest();
        // Only d.jpg is counted, so the photo under the other company's folder stays out of the
        // send.
        assertEquals("Es werden 2 Prüfungen und 1 Foto versendet.", shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0 && !photo.exists());

        // geliefert_ueber records which command delivered each row.
        assertEquals(2, count(server, "SELECT Id FROM pruefung WHERE Id IN (?, ?) AND geliefert = 1"
                + " AND geliefert_ueber = 'toni.deliver'", ok.getId(), defect.getId()));
        assertEquals("Geländer lose", server.rows("SELECT bemerkung FROM pruefung WHERE Id = ?", defect.getId())
                .get(0).get("bemerkung"));
        String place = lastPhotos(server);
        assertTrue(new File(place, "dateien/objektdaten_101/" + defect.getId() + "/d.jpg").exists());
        // The other company's photo must survive the send.
        assertTrue(otherCompany.exists());
    }

    /**
     * Immediate checks: a coordinate captured on the main screen, two checks recorded through
     * the immediate-check search; one goes back to open, the other is sent with the object data
     * and its photo, each once.
     */
    @Test
    public void immediateChecksSendStatusObjectDataAndPhotosOnce() throws Exception {
        QdsServer server = fresh();
        Application app = RuntimeEnvironment.getApplication();
        // The coordinate preference is written and GPS is enabled before the main screen opens, so
        // the long click below can capture a position.
        app.getSharedPreferences("coodrinatepref", 0).edit().putInt("coordinatemode", 1).commit();
        LocationManager locations =
                (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity main = pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        BaseActivity base = (BaseActivity) main;

        // A long click on object 104 and its confirmation start the capture, and the simulated fix
        // is then delivered to it.
        rowWith((ListView) main.findViewById(R.id.section_list_view), "Brandenburger Straße 5").performLongClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3906);
        fix.setLongitude(13.0645);
        shadowOf(locations).simulateLocation(fix);
        // The test polls until the server stores a non-empty geo_L for object 104.
        waitFor(() -> count(server, "SELECT Id FROM objekt WHERE Id = 104 AND geo_L <> ''") == 1);

        // Menu item 2 opens the immediate-check search.
        shadowOf(main).clickMenuItem(2);
        Activity search = next(main);
        type(search, R.id.eT_ort, "Berlin");
        click(search, R.id.btn_search);
        Activity objects = next(search);
        rowWith((ListView) objects.findViewById(R.id.section_list_view), "Chausseestraße 12").performClick();
        Activity create = next(objects);
        Thread.sleep(1100); // a check's id is the second it was recorded in
        type(create, R.id.eT_kommentar, "Zaun beschädigt");
        click(create, R.id.btn_erstellen);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Another pause longer than one second, so the second check cannot share the first one's
        // id.
        Thread.sleep(1100);
        type(create, R.id.eT_kommentar, "Loch im Gehweg");
        click(create, R.id.btn_erstellen);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        PruefungenSQL sql = DataBaseManager.getInstance(null).getPruefungenSQL();
        List<Pruefungen> sofort = sql.getSofortFinishedList("WBN-01", false, true);
        assertEquals(2, sofort.size());
        // The list order is not relied on, so each check is picked out by its remark.
        Pruefungen back = sofort.get(0).getBemerkung().equals("Zaun beschädigt") ? sofort.get(0) : sofort.get(1);
        Pruefungen sent = back == sofort.get(0) ? sofort.get(1) : sofort.get(0);
        // Immediate-check photos go into a mangel subfolder of the check's image folder.
        File backPhoto = jpeg(new File(base.getImagesPath(back), "mangel/a.jpg"));
        File sentPhoto = jpeg(new File(base.getImagesPath(sent), "mangel/b.jpg"));
        Pruefungen unfinished = sql.getOffenListByObjectAndPruefer("102", USER, "WBN-01", "Prüfer").get(0);
        File unsentPhoto = jpeg(new File(base.getImagesPath(unfinished), "c.jpg"));
        // An ordinary finished check on object 104, with a photo, is sent along with the immediate
        // check.
        Pruefungen done = finish(sql.getOffenListByObjectAndPruefer("104", USER, "WBN-01", "Reiniger").get(0), "OK", "");
        File donePhoto = jpeg(new File(base.getImagesPath(done), "d.jpg"));

        click(objects, R.id.btn_finishtodos);
        Activity finished = next(objects);
        ListView list = (ListView) finished.findViewById(R.id.section_list_view);
        row(list, back).findViewById(R.id.btn_remove).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("offen", sql.getById(back.getId(), "WBN-01").getStatus());
        assertTrue(!backPhoto.exists());
        // Putting one back leaves a single finished immediate check.
        assertEquals(1, sql.getSofortFinishedList("WBN-01", false, false).size());

        // The upload count is taken before sending, so the new uploads can be counted as a
        // difference.
        int uploads = count(server, "SELECT Id FROM upload");
        click(finished, R.id.btn_send_status);
        AlertDialog confirm = latest();
        assertEquals("Es werden 1 Prüfung und 3 Fotos für 1 Objekt versendet. Möchten Sie versenden?",
                shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The test polls until the success dialog is the latest dialog.
        waitFor(() -> "Alle Daten wurden erfogreich versendet."
                .equals(String.valueOf(shadowOf(latest()).getMessage())));
        // A short pause and a looper drain let the remaining main-thread work finish before the
        // server and the files are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // On the server an immediate check is found by geraeteID, which holds the device-side id.
        assertEquals(1, count(server, "SELECT Id FROM pruefung WHERE geraeteID = ? AND geliefert = 1"
                + " AND bemerkung = 'Loch im Gehweg'", sent.getId()));
        assertEquals(0, count(server, "SELECT Id FROM pruefung WHERE geraeteID = ?", back.getId()));
        // Exactly three upload rows are added; the next two lines check that one of them is
        // 'pruefungen' and one is 'objektdaten', each with anzahl 1.
        assertEquals(uploads + 3, count(server, "SELECT Id FROM upload"));
        assertEquals(1, count(server, "SELECT Id FROM upload WHERE art = 'pruefungen' AND anzahl = 1 AND Id > ?", uploads));
        assertEquals(1, count(server, "SELECT Id FROM upload WHERE art = 'objektdaten' AND anzahl = 1 AND Id > ?", uploads));
        String place = lastPhotos(server);
        assertTrue(new File(place, "dateien/objektdaten_101/" + sent.getId() + "/mangel/b.jpg").exists());
        // Both sent photos are deleted locally, and the photo of the unfinished check stays.
        assertTrue(!sentPhoto.exists() && !donePhoto.exists() && unsentPhoto.exists());
        assertEquals(0, sql.getSofortFinishedList("WBN-01", false, false).size());
    }

    /** The list row whose texts contain the given text, made by the list's adapter. */
    private static View rowWith(ListView list, String text) {
        // Each row is built through the adapter with no recycled view, so rows are found whether
        // or not the list has laid them out; the first row whose joined texts contain the text
        // wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The folder where the server kept the last photo upload. */
    private static String lastPhotos(QdsServer server) throws SQLException {
        // The newest upload of kind 'fotos' is found by the highest Id; get(0) throws when there
        // has been no photo upload.
        return server.rows("SELECT ablage FROM upload WHERE art = 'fotos' ORDER BY Id DESC LIMIT 1").get(0).get("ablage");
    }

    /** The number of rows the server's store gives for the query. */
    private static int count(QdsServer server, String sql, Object... args) {
        // The SQLException becomes a test failure, which keeps count free of a checked exception
        // for its callers.
        try {
            return server.rows(sql, args).size();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Changes the given object in place, stores its status and remark through saveStatus, and
     * returns that same object so the test can keep it as a handle.
     */
    private static Pruefungen finish(Pruefungen p, String status, String remark) {
        p.setStatus(status);
        p.setBemerkung(remark);
        DataBaseManager.getInstance(null).getPruefungenSQL().saveStatus(p);
        return p;
    }

    /**
     * The main looper is drained after the click, so the button's handlers, and any dialog or
     * activity they start, have run before the next step.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is drained first so that dialogs that were posted are shown; with no new dialog
     * this returns the last one shown before.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The list row of the check, made by the list's adapter. */
    private static View row(ListView list, Pruefungen p) {
        // Items can be check wrappers, bare checks or headers; a row matches only when both the id
        // and the object id are equal.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PruefungenItem) {
                item = ((PruefungenItem) item).getObject();
            }
            if (item instanceof Pruefungen && p.getId().equals(((Pruefungen) item).getId())
                    && p.getObjektID().equals(((Pruefungen) item).getObjektID())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + p.getId());
    }

    /**
     * Joins the text of every TextView depth-first, with "|" after each, so rowWith can match on a
     * substring.
     */
    private static String texts(View view) {
        String out = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return out;
    }

    /** A photo where the camera screens leave it. */
    static File jpeg(File file) throws Exception {
        // Parent folders are created first; the file is overwritten with a short fixed byte
        // content.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0,
                    (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }
}
