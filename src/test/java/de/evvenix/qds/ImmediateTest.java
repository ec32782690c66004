/*
 * Drives the immediate-check flow through Robolectric: from the main screen's menu item to the
 * object search, the object list, the create screen and the list of finished checks. Each test
 * starts from a session built by the AppRun helpers (mainScreen, fresh, login) and moves from
 * screen to screen with next. Results are checked on screen, by building list rows through their
 * adapters, and in the app's local database or the test server's tables. The dialog helpers idle
 * the main looper before a dialog is read or pressed, so dialogs posted by the code under test
 * exist by then.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.CompanyListActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.server.QdsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Immediate checks (Sofortprüfung) from the main screen's menu: objects searched on the server,
 * one picked, defects and hazards recorded; and the QID mode after scanning an unknown QID.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmediateTest {

    /**
     * Menu item id clicked on the main screen to open the immediate-check search; each test here
     * that starts from the main screen passes it to clickMenuItem.
     */
    private static final int SOFORTPRUEFUNG = 2;

    /**
     * Searches by the postal-code prefix "144", narrows the list to one object with the in-list
     * filter, then records three checks on it. The first press of create without a description
     * only shows a hint; each later press is confirmed in a dialog. The stored checks are read
     * back with object 105, status, text, Katalogkennung, unsent flag 0 and inspector, and the
     * finished list shows one group whose filter ignores case.
     */
    @Test
    public void searchPickAndRecordDefectsAndAHazard() throws Exception {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(SOFORTPRUEFUNG);
        Activity search = next(main);
        type(search, R.id.eT_plz, "144");
        click(search, R.id.btn_search);
        Activity objects = next(search);
        // The first entry, Potsdam, is a section header; the three addresses follow it.
        assertEquals("[Potsdam, Am Kanal 3, Brandenburger Straße 5, Zeppelinstraße 20]", rows(objects).toString());

        type(objects, R.id.et_Search, "Zeppelin");
        // The filter keeps the header of the section whose address still matches.
        assertEquals("[Potsdam, Zeppelinstraße 20]", rows(objects).toString());
        row(objects, "Zeppelinstraße 20").performClick();
        Activity create = next(objects);

        // An empty description only raises the hint, so the database read below finds exactly the
        // three described checks and none for this press.
        click(create, R.id.btn_erstellen);
        assertEquals("Sie müssen noch eine Beschreibung eingeben.", message(latest()));
        type(create, R.id.eT_kommentar, "Geländer lose");
        click(create, R.id.btn_erstellen);
        // Confirming stores the check; the dialog that follows reports the finished tasks.
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(message(latest()).contains("Fertige Aufgaben"));
        Thread.sleep(1100); // the id is the start time in seconds
        // Switching to rB_gefahr makes the second check a hazard; the third is stored as "Mangel"
        // without another click, so the create screen returns to the defect choice after a check
        // is stored.
        click(create, R.id.rB_gefahr);
        type(create, R.id.eT_kommentar, "Stolperfalle Treppe");
        click(create, R.id.btn_erstellen);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // The same pause again, so the third check starts in a later second than the second one.
        Thread.sleep(1100);
        type(create, R.id.eT_kommentar, "Klingel defekt");
        click(create, R.id.btn_erstellen);
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        List<Pruefungen> stored = DataBaseManager.getInstance(null).getPruefungenSQL()
                .getSofortFinishedList("WBN-01", false, false);
        // Each stored check is flattened into one string so the whole list, in stored order, is
        // compared in a single assertion.
        List<String> seen = new ArrayList<>();
        for (Pruefungen p : stored) {
            seen.add(p.getObjektID() + " " + p.getStatus() + " " + p.getBemerkung() + " " + p.getKatalogkennung()
                    + " " + p.getIsSend() + " " + p.getPruefer());
        }
        assertEquals("[105 Mangel Geländer lose 1000-1000 0 mmuster, 105 Gefahr Stolperfalle Treppe 1000-1000 0 mmuster,"
                + " 105 Mangel Klingel defekt 1000-1000 0 mmuster]", seen.toString());

        // The finished-checks button is on the object list, which stays alive beneath the create
        // screen.
        click(objects, R.id.btn_finishtodos);
        Activity finished = next(objects);
        assertEquals("SofortFinishedToDoGroupListActivity", finished.getClass().getSimpleName());
        // With tv_status, check rows give their status and the group row, lacking that view, falls
        // back to its header text: the address, then the three statuses in the order entered.
        assertEquals("[Potsdam, Zeppelinstraße 20, Mangel, Gefahr, Mangel]", rows(finished, R.id.tv_status).toString());
        // the search matches the start of the address; a text longer than it matches no row
        type(finished, R.id.eT_SearchFinishGroup, "Potsdam, Zeppelinstraße 20, Hof");
        assertEquals("[]", rows(finished, R.id.tv_status).toString());
        // Lower-case "potsdam" still matches "Potsdam, …", so the finished list's filter ignores
        // case.
        type(finished, R.id.eT_SearchFinishGroup, "potsdam");
        assertEquals("[Potsdam, Zeppelinstraße 20, Mangel, Gefahr, Mangel]", rows(finished, R.id.tv_status).toString());
    }

    /**
     * Searching a place with no objects shows the no-hit alert and starts no activity; the
     * finished-checks button on the same search screen still opens the finished list.
     */
    @Test
    public void noHitShowsTheMessageAndTheFinishedChecksStillOpen() throws Exception {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(SOFORTPRUEFUNG);
        Activity search = next(main);
        type(search, R.id.eT_ort, "Hamburg");
        click(search, R.id.btn_search);
        // Polls until the no-hit alert appears; message maps a missing dialog to "", so each poll
        // can call equals without a null check.
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Es wurden keine Objekte gefunden."));
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        click(search, R.id.btn_finishtodos);
        assertEquals("SofortFinishedToDoGroupListActivity", next(search).getClass().getSimpleName());
    }

    /**
     * Searches by an account key, picks its one hit, opens the photo screen for the hazard section
     * and answers the camera intent with a file written by the test. After the hazard is stored as
     * object 103, the photo must lie in the "gefahr" folder under that check's images path.
     */
    @Test
    public void aHazardsPhotoGoesToTheFolderOfItsStoredCheck() throws Exception {
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(SOFORTPRUEFUNG);
        Activity search = next(main);
        type(search, R.id.eT_kontierung, "K-4711-103");
        click(search, R.id.btn_search);
        Activity objects = next(search);
        assertEquals("[Berlin, Karl-Marx-Allee 90]", rows(objects).toString());
        row(objects, "Karl-Marx-Allee 90").performClick();
        Activity create = next(objects);
        click(create, R.id.rB_gefahr);
        click(create, R.id.btn_foto2);
        Activity foto = next(create);
        click(foto, R.id.btn_foto_aufnehmen);
        Intent camera = shadowOf(foto).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent's output URI path starts with "/external_files/"; the rest is the
        // file's path relative to the app's external files directory, so the test writes the file
        // the camera would have written.
        File photo = new File(foto.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            // The test only checks where the file ends up, so a few bytes of content suffice.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Delivers RESULT_OK for the same intent, then idles so the photo screen handles the
        // result before the check is created.
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        type(create, R.id.eT_kommentar, "Kabel offen");
        click(create, R.id.btn_erstellen);
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        Pruefungen stored = DataBaseManager.getInstance(null).getPruefungenSQL()
                .getSofortFinishedList("WBN-01", false, false).get(0);
        assertEquals("103 Gefahr", stored.getObjektID() + " " + stored.getStatus());
        assertTrue(photo.exists());
        // getImagesPath takes the stored check, so the expected folder is known only once the
        // check exists.
        assertEquals(new File(((BaseActivity) create).getImagesPath(stored), "gefahr"), photo.getParentFile());
    }

    /**
     * Scanning an unknown QID on the company list opens the search in QID mode, which hides the
     * finished-checks button and the list filter. Picking an object asks whether to assign the
     * QID; confirming writes it to the server's objekt row 103 with qid_valid 2, and the to-do
     * screen then holds that object's checks alone.
     */
    @Test
    public void anUnknownQidIsAssignedToThePickedObjectWhichIsDownloaded() throws Exception {
        QdsServer server = fresh();
        Activity companies = login(USER, PASSWORD);
        // The QID travels as a text/plain MIME record inside an NDEF message, handed to
        // onNewIntent as a tag-discovered intent.
        NdefRecord qid = NdefRecord.createMime("text/plain", "1000-1000-0000-0999".getBytes(StandardCharsets.UTF_8));
        ((CompanyListActivity) companies).onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(qid)}));
        Activity search = next(companies);
        assertEquals(View.GONE, search.findViewById(R.id.btn_finishtodos).getVisibility());
        type(search, R.id.eT_strasse, "Karl");
        click(search, R.id.btn_search);
        Activity objects = next(search);
        assertEquals(View.GONE, objects.findViewById(R.id.et_Search).getVisibility());
        row(objects, "Karl-Marx-Allee 90").performClick();
        AlertDialog ask = latest();
        assertEquals("Möchten Sie die QID diesem Objekt zuweisen?", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("QID erfolgreich eingefügt"));
        // Reads the test server's own table rather than the app's copy.
        assertEquals("[{QID=1000-1000-0000-0999, qid_valid=2}]",
                server.rows("SELECT QID, qid_valid FROM objekt WHERE Id = 103").toString());
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        Activity todo = next(objects);
        assertTrue(Start.show(todo).contains("Karl-Marx-Allee 90"));
        // group_concat over DISTINCT ids yields one string, so "103" alone means no other object's
        // checks were loaded.
        android.database.Cursor objectIds = DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase()
                .rawQuery("SELECT group_concat(DISTINCT objektID) FROM pruefungen", null);
        objectIds.moveToFirst();
        assertEquals("103", objectIds.getString(0));
        objectIds.close();
    }

    /** The texts of the list's rows (section headers included), as the list's adapter makes them. */
    private static List<String> rows(Activity activity) {
        return rows(activity, R.id.example_text_view);
    }

    /**
     * Builds every row through the adapter rather than reading laid-out children, so rows outside
     * the visible area count too. Each row gives the text of rowText or, lacking that view, of
     * listTextView; a row with neither would throw a NullPointerException.
     */
    private static List<String> rows(Activity activity, int rowText) {
        ListView list = (ListView) activity.findViewById(R.id.section_list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView address = (TextView) row.findViewById(rowText);
            TextView header = (TextView) row.findViewById(R.id.listTextView);
            out.add(address != null ? address.getText().toString() : header.getText().toString());
        }
        return out;
    }

    /**
     * Returns a freshly built adapter view whose example_text_view text equals the address
     * exactly; header rows lack that view and are skipped. No match throws AssertionError, so a
     * wrong address fails the test at once.
     */
    private static View row(Activity activity, String address) {
        ListView list = (ListView) activity.findViewById(R.id.section_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = (TextView) row.findViewById(R.id.example_text_view);
            if (tv != null && tv.getText().toString().equals(address)) {
                return row;
            }
        }
        throw new AssertionError("no row " + address);
    }

    /**
     * Maps a missing dialog to "" so callers can compare with equals, also while polling.
     */
    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Idles after the click so dialogs or activities posted by the button's handler exist before
     * the next step.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog posted but not yet shown becomes the latest one; returns null while
     * no alert has been shown.
     */
    private static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
