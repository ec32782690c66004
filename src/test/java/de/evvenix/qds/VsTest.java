/*
 * Drives the VS checks the way a user does: login and company choice, an object on the main
 * screen, the executor chooser, the group list, the check list and the detail screen. Helpers find
 * rows by their visible text and idle the main looper before reading views, because the screens
 * post their updates. Assertions read the rows back through the app's Pruefungen table, so they
 * verify what the screens stored. The tall screen configuration keeps every list row laid out as a
 * child view, which the helpers index by child position.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.evvenix.qds.activity.vs.VSToDoDetailActivity;
import de.evvenix.qds.server.QdsServer;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Pruefungen;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The VS checks, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VsTest {

    @Test
    public void groupsShowTheirProgressAndOpenTheirChecks() throws Exception {
        Activity groups = vsGroups(mainScreen());
        assertTrue(shown(groups), shown(groups).contains("Spielplatz\nIntervall 8: 0 von 4 beantwortet\n"
                + "Außenbeleuchtung\nIntervall 10: 0 von 2 beantwortet\n"));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        // Position 1 is the second group; the started intent carries that group's name, interval
        // and executor.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(groups).peekNextStartedActivity();
        assertEquals("103", started.getStringExtra("id"));
        assertEquals("Außenbeleuchtung", started.getStringExtra("group"));
        assertEquals("10", started.getStringExtra("intervall"));
        assertEquals("VS", started.getStringExtra("ausfuehrender"));
        Activity checks = next(groups);
        quickAnswer(checks, "Wegbeleuchtung", 0);
        // The check list's result code is handed back to the group list by hand, and the count is
        // then expected to rise from 0 to 1 of 2.
        shadowOf(groups).receiveResult(started, shadowOf(checks).getResultCode(), null);
        assertTrue(shown(groups), shown(groups).contains("Außenbeleuchtung\nIntervall 10: 1 von 2 beantwortet\n"));
    }

    /** eberg's object has VS alone: the main screen opens it without asking and without executor. */
    @Test
    public void listAnswersQuicklyCopiesSearchesAndOpensTheGallery() throws Exception {
        // Starts from a fresh app state, because this test logs in as a different user than the
        // others.
        fresh();
        Activity main = pickCompany(login("eberg", "sommer2024"), "Wohnbau Nord GmbH");
        objectRow(main, "Zeppelinstraße 20").performClick();
        Activity groups = next(main);
        // With only one executor on the object there is no chooser, so no executor extra is
        // passed.
        assertNull(groups.getIntent().getStringExtra("ausfuehrender"));
        ListView list = (ListView) groups.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity checks = next(groups);

        // Item 2 is nb. The quick answer sets only the temporary status, which becomes the real
        // status only when the group is finished.
        Pruefungen sandkasten = quickAnswer(checks, "Sandkasten", 2);
        assertEquals("nb", sql().getById(sandkasten.getId(), "WBN-01").getTempStatus());
        // Item 3 copies the check, so the list grows from four to five rows with the copy next to
        // the original.
        quickAnswer(checks, "Spielgeräte Sichtprüfung", 3);
        assertEquals("[Foto Gesamtansicht, Letzter Sandaustausch, Sandkasten, Spielgeräte Sichtprüfung,"
                + " Spielgeräte Sichtprüfung]", rows(checks).toString());

        click(checks, R.id.iV_Search);
        assertEquals(View.VISIBLE, checks.findViewById(R.id.eT_Search).getVisibility());
        // The expected rows require the filter to ignore case: "sp" matches only the two rows
        // starting with "Spielgeräte".
        type(checks, R.id.eT_Search, "sp");
        assertEquals("[Spielgeräte Sichtprüfung, Spielgeräte Sichtprüfung]", rows(checks).toString());
        // An empty search text shows all five rows again, copy included.
        type(checks, R.id.eT_Search, "");
        assertEquals(5, rows(checks).size());

        click(checks, R.id.btn_gallery);
        Activity gallery = next(checks);
        assertEquals("PruefungenFotoGalleryActivity", gallery.getClass().getSimpleName());
        assertEquals("VS", gallery.getIntent().getStringExtra("ausfuehrender"));
        assertEquals("Spielplatz", gallery.getIntent().getStringExtra("group"));
    }

    @Test
    public void detailTakesADefectWithStockRemarkPhotoPositionAndPriority() throws Exception {
        Activity checks = spielplatz(mainScreen());
        checkRow(checks, "Spielgeräte Sichtprüfung").performClick();
        Activity detail = next(checks);
        // The detail screen keeps the opened check in this static field, which the test uses to
        // look up the row it saves.
        Pruefungen check = VSToDoDetailActivity.pruefungen;
        radio(detail, "Mangel").performClick();
        assertEquals("Mangel", sql().getById(check.getId(), "WBN-01").getTempStatus());

        // Leaving is refused once per missing requirement: the remark first, then the photo, then
        // the priority.
        click(detail, R.id.btn_back);
        assertEquals(detail.getString(R.string.bemerkung_required), message());
        shadowOf(Looper.getMainLooper()).idle();
        // the spinner tells its listener as Android does: after the layout, with the chosen row
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) first(detail, Spinner.class)).setSelection(2);
        // setSelection(2) picks the third stock remark; once the looper runs, the listener copies
        // it into the remark field and saves it.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared at once so the real spinner behaviour stays limited to this step.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        assertEquals("Holz gesplittert", ((EditText) first(detail, EditText.class)).getText().toString());
        assertEquals("Holz gesplittert", sql().getById(check.getId(), "WBN-01").getBemerkung());

        click(detail, R.id.btn_back);
        assertEquals(detail.getString(R.string.photo_required), message());
        click(detail, R.id.btn_menu);
        File photo = PhotoTest.takePhoto(next(detail), R.id.btn_foto_aufnehmen, false);
        // The photo is stored in a folder named after the chosen answer.
        assertEquals("Mangel", photo.getParentFile().getName());

        // the position: no fix at first, the countdown runs; then the device finds one
        LocationManager locations = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(detail, R.id.btn_position);
        // Ten seconds in, the countdown reads 20; 21 seconds more carry it past its end, when the
        // dialog asks the user to move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Dialog satellite = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) satellite.findViewById(R.id.tv_countdown)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Bitte Position ändern.", ((TextView) satellite.findViewById(R.id.tv_message)).getText().toString());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5175);
        fix.setLongitude(13.4357);
        // The simulated fix closes the dialog, relabels the button and saves the latitude as the
        // string "52.5175".
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(satellite.isShowing());
        assertEquals("Position gefunden", ((Button) detail.findViewById(R.id.btn_position)).getText().toString());
        assertEquals("52.5175", sql().getById(check.getId(), "WBN-01").getGeo_B());

        click(detail, R.id.btn_back);
        assertEquals(detail.getString(R.string.prior_required), message());
        // The positive button of the priority alert opens the priority dialog instead of leaving
        // the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prior = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, prior.findViewById(R.id.rb3).getVisibility());
        // For this check the third priority is offered and the fourth is hidden.
        assertEquals(View.GONE, prior.findViewById(R.id.rb4).getVisibility());
        ((RadioButton) prior.findViewById(R.id.rb2)).setChecked(true);
        // Checking a priority saves it at once as the check's Gruppe.
        assertEquals("2", sql().getById(check.getId(), "WBN-01").getGruppe());
        click(detail, R.id.btn_back);
        // With remark, photo, position and priority all set, back closes the screen, and the photo
        // stays on disk.
        assertTrue(detail.isFinishing());
        assertTrue(photo.exists());
    }

    /** The date is stored as picked and shown again as stored; combi stays open; no demand carries over. */
    @Test
    public void detailKeepsTheDateAndAsksNothingLeftFromTheCheckBefore() throws Exception {
        Activity checks = spielplatz(mainScreen());
        checkRow(checks, "Letzter Sandaustausch").performClick();
        Activity detail = next(checks);
        Pruefungen date = VSToDoDetailActivity.pruefungen;
        ((DatePicker) first(detail, DatePicker.class)).updateDate(2026, Calendar.MARCH, 15);
        // The picked date is saved as text in the remark, day and month with two digits, in the
        // form day.month.year.
        assertEquals("15.03.2026", sql().getById(date.getId(), "WBN-01").getBemerkung());
        // Setting a date also counts as an OK answer.
        assertEquals("OK", sql().getById(date.getId(), "WBN-01").getTempStatus());
        click(detail, R.id.btn_back);
        checkRow(checks, "Letzter Sandaustausch").performClick();
        // Opening the check again parses the stored text back into the picker.
        DatePicker shown = (DatePicker) first(next(checks), DatePicker.class);
        assertEquals(Calendar.MARCH, shown.getMonth());
        assertEquals(15, shown.getDayOfMonth());

        checkRow(checks, "Sandkasten").performClick();
        detail = next(checks);
        radio(detail, "sauber").performClick();
        assertFalse(detail.isFinishing());
        // The sauber answer is an OK answer and leaves the screen open.
        assertEquals("OK", VSToDoDetailActivity.pruefungen.getTempStatus());

        // a defect that asks for a priority, changed to "in Ordnung": the screen closes at once
        checkRow(checks, "Spielgeräte Sichtprüfung").performClick();
        detail = next(checks);
        radio(detail, "Mangel").performClick();
        radio(detail, "in Ordnung").performClick();
        // Once the answer is changed to in Ordnung, neither a remark, a photo nor a priority is
        // required any longer.
        assertTrue(detail.isFinishing());
        checkRow(checks, "Foto Gesamtansicht").performClick();
        detail = next(checks);
        click(detail, R.id.btn_menu);
        PhotoTest.takePhoto(next(detail), R.id.btn_foto_aufnehmen, false);
        click(detail, R.id.btn_back);
        assertTrue(shown(detail), detail.isFinishing());
        // A check whose answer is a photo gets the temporary status "Foto" once the photo exists.
        assertEquals("Foto", sql().getById(VSToDoDetailActivity.pruefungen.getId(), "WBN-01").getTempStatus());
    }

    /** Abschließen makes the answers the checks' status; they are sent with the other finished checks. */
    @Test
    public void finishTurnsTheAnswersIntoFinishedChecksThatAreSent() throws Exception {
        QdsServer server = fresh();
        Activity main = pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        Activity groups = vsGroups(main);
        ListView list = (ListView) groups.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity checks = next(groups);
        // Items 0 and 1 give OK and nv; Foto Gesamtansicht is left unanswered.
        Pruefungen ok = quickAnswer(checks, "Sandkasten", 0);
        Pruefungen nv = quickAnswer(checks, "Spielgeräte Sichtprüfung", 1);
        Pruefungen open = check(checks, "Foto Gesamtansicht");

        // Confirming Abschließen ends the group list with RESULT_OK. The temporary answers become
        // the real status, and an unanswered check stays offen.
        click(groups, R.id.btn_vs_abschliessen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        assertEquals("OK", sql().getById(ok.getId(), "WBN-01").getStatus());
        assertEquals("nv", sql().getById(nv.getId(), "WBN-01").getStatus());
        assertEquals("offen", sql().getById(open.getId(), "WBN-01").getStatus());

        click(main, R.id.btn_finishtodos);
        Activity finished = next(main);
        click(finished, R.id.btn_send_status);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            // Sending runs in the background, so the test polls until the server has the OK and
            // the nv checks as delivered.
            waitFor(() -> delivered(server) == 2);
            // The nv check must arrive with the logged-in user as geprDurch.
            assertEquals(1, server.rows("SELECT Id FROM pruefung WHERE Id = ? AND status = 'nv' AND geprDurch = ?",
                    nv.getId(), USER).size());
        } finally {
            // the seed's open checks, for the other tests of this server
            server.update("UPDATE pruefung SET status = 'offen', geliefert = 0, geliefert_von = '' WHERE objektID = 103");
        }
    }

    // ---------------------------------------------------------------------------------------

    /** The checks of the group Spielplatz of the object with ALG and VS. */
    static Activity spielplatz(Activity main) {
        Activity groups = vsGroups(main);
        ListView list = (ListView) groups.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(groups);
    }

    /**
     * Idles first because the alert is shown through the looper, then checks it is open, reads its
     * message and dismisses it before returning.
     */
    static String message() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** The answer whose label starts with the text. */
    static RadioButton radio(Activity detail, String label) {
        // Each answer row has a radioButton. A prefix match lets a short label find a longer
        // answer text, and the first match wins.
        ViewGroup answers = (ViewGroup) detail.findViewById(R.id.scrollViewLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            RadioButton radio = (RadioButton) answers.getChildAt(i).findViewById(R.id.radioButton);
            if (radio != null && radio.getText().toString().startsWith(label)) {
                return radio;
            }
        }
        // The rendered screen goes into the error, so a missing answer shows what was offered
        // instead.
        throw new AssertionError("no answer " + label + " in " + Start.show(detail));
    }

    static View first(Activity detail, Class<? extends View> type) {
        // Only direct children of the answer layout are checked, not nested views.
        ViewGroup answers = (ViewGroup) detail.findViewById(R.id.scrollViewLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (type.isInstance(answers.getChildAt(i))) {
                return answers.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + Start.show(detail));
    }

    /** On the main screen: the object with ALG and VS, VS chosen. */
    static Activity vsGroups(Activity main) {
        // The click opens a dialog that asks for the executor.
        objectRow(main, "Karl-Marx-Allee 90").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each row is built from the adapter rather than taken from the list's children, so a
            // row that has not been laid out can still be read and clicked.
            View row = choices.getAdapter().getView(i, null, choices);
            if ("Verkehrssicherheit".equals(((TextView) row.findViewById(R.id.tv_intervall)).getText().toString())) {
                choices.performItemClick(row, i, i);
            }
        }
        // If no row reads Verkehrssicherheit, nothing is clicked and next(main) gets whatever the
        // main screen started.
        return next(main);
    }

    static View objectRow(Activity main, String address) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView objects = (ListView) main.findViewById(R.id.section_list_view);
        // Only rows that are laid out as children are searched, which is why the class uses a tall
        // screen.
        for (int i = 0; i < objects.getChildCount(); i++) {
            TextView text = (TextView) objects.getChildAt(i).findViewById(R.id.example_text_view);
            if (text != null && address.equals(text.getText().toString())) {
                return objects.getChildAt(i);
            }
        }
        throw new AssertionError("no object " + address);
    }

    static String shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return Start.show(activity);
    }

    /** The checks the list shows, in order. */
    static List<String> rows(Activity checks) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) checks.findViewById(R.id.listView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_list_item)).getText().toString());
        }
        return rows;
    }

    static Pruefungen check(Activity checks, String name) {
        ListView list = (ListView) checks.findViewById(R.id.listView);
        // The row's child index is used as the adapter position to get the Pruefungen behind it.
        return (Pruefungen) list.getItemAtPosition(list.indexOfChild(checkRow(checks, name)));
    }

    static View checkRow(Activity checks, String name) {
        ListView list = (ListView) checks.findViewById(R.id.listView);
        // rows() is called a second time only to build the failure message with the current list.
        int i = rows(checks).indexOf(name);
        assertTrue(name + " in " + rows(checks), i >= 0);
        return list.getChildAt(i);
    }

    /** Long-presses the check and picks the dialog's item (OK, nv, nb, copy); returns the check. */
    static Pruefungen quickAnswer(Activity checks, String name, int item) {
        // The check is read before the long press, because a copy or a status change can reorder
        // the rows.
        Pruefungen check = check(checks, name);
        checkRow(checks, name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return check;
    }

    static int delivered(QdsServer server) {
        try {
            return server.rows("SELECT Id FROM pruefung WHERE objektID = 103 AND geliefert = 1").size();
        } catch (java.sql.SQLException e) {
            // The checked SQLException is wrapped so that delivered() can be used inside the
            // waitFor lambda.
            throw new AssertionError(e);
        }
    }

    static de.evvenix.qds.database.PruefungenSQL sql() {
        // The app's own table helper, so assertions read back exactly what the screens stored.
        return DataBaseManager.getInstance(null).getPruefungenSQL();
    }
}
