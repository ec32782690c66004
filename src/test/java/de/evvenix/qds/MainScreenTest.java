/*
 * Exercises the main object list and what it leads to: listing, search, opening an object's
 * screen, coordinates and navigation by long press, logout, change of project, backup and restore,
 * the keep-alive service, settings and the imprint. Most tests reach the list through fresh(),
 * optional settings(...) on the login's settings screen, login and pickCompany, or through
 * mainScreen(). The private helpers at the end read and write the app's database through
 * DataBaseManager and query the server's tables through QdsServer.rows, so each assertion can pair
 * what the list shows with stored values. Dialogs and started activities are read from Robolectric
 * shadows after idling the main looper, so that queued work has run first.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.ToDoGroupListActivity;
import de.evvenix.qds.database.DBHelper;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.server.QdsServer;
import de.evvenix.qds.service.ServiceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen's jobs, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MainScreenTest {

    /**
     * The spinner entry picked after login whenever a test needs the main list.
     */
    private static final String COMPANY = "Wohnbau Nord GmbH";

    @Test
    public void listsOpenObjectsByTownWithInfoMarkersAndTheServersCounts() throws Exception {
        QdsServer server = fresh();
        // These settings are chosen before logging in, so the list is built with the coordinate
        // marker, the navigation icon and the check count turned on.
        settings(R.id.rd_coordinate_yes, R.id.rd_navigation_yes, R.id.rd_anzahlpruefungen_yes);
        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);
        // The expected count is read from the server's table rather than written into the test, so
        // the string below follows whatever the data holds.
        String count101 = serverValue(server, "SELECT COUNT(*) FROM pruefung WHERE objektID = 101"
                + " AND pruefer = 'mmuster' AND geliefert = 0");
        String shown = Start.show(main);
        // The town header comes first, then each address; object 101's info line ends with "
        // Anzahl: " and its count of open checks.
        assertTrue(shown, shown.contains("Berlin\nChausseestraße 12\nMehrfamilienhaus, EG, links Anzahl: " + count101
                + "\nGreifswalder Straße 80\n"));
        // The (?s) flag lets .* run across line breaks; the pattern fixes the order of the first
        // town's addresses and puts the second town's header after them.
        assertTrue(shown, shown.matches("(?s).*Greifswalder Straße 80\n.*Karl-Marx-Allee 90\n.*Potsdam\n"
                + "Brandenburger Straße 5\n.*"));
        // These two objects must not be listed on this screen at all.
        assertFalse(shown, shown.contains("Am Kanal") || shown.contains("Müllerstraße"));
        // the marker for a missing coordinate only on the object without one; navigation on every row
        assertEquals(View.GONE, row(main, "Chausseestraße 12").findViewById(R.id.iV_gotcoordinate).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Brandenburger Straße 5").findViewById(R.id.iV_gotcoordinate).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Chausseestraße 12").findViewById(R.id.iv_navigation).getVisibility());

        // The summary alert arrives after the list; waiting for it avoids reading no alert at all.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String open = serverValue(server, "SELECT COUNT(*) FROM pruefung WHERE company = 'WBN-01'"
                + " AND pruefer = 'mmuster' AND geliefert = 0");
        String sent = serverValue(server, "SELECT COUNT(*) FROM pruefung WHERE company = 'WBN-01'"
                + " AND geliefert_von = 'mmuster' AND geliefert = 1");
        // The message joins the user's open checks for the company with the checks they have
        // already delivered.
        assertEquals("Sie haben noch " + open + " offene und " + sent + " Prüfungen haben Sie bereits abgesendet.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a row drawn again for another object shows that object's marker and info line
        localExec("UPDATE pruefungen SET status = 'OK' WHERE objektID = '104'"); // no open check: no info line
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        View reused = row(main, "Chausseestraße 12");
        // The position is saved before the view is rebound, because getPositionForView answers for
        // the object the view shows at that moment.
        int position101 = list.getPositionForView(reused);
        // Rebinding 101's row view to object 104 imitates ListView recycling: the
        // missing-coordinate marker must appear, and the info line must hide because 104 now has
        // no open check.
        list.getAdapter().getView(list.getPositionForView(row(main, "Brandenburger Straße 5")), reused, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.iV_gotcoordinate).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.tvNumber).getVisibility());
        // Binding the same view back to 101 must show the info line again, so no state from the
        // previous object may survive the reuse.
        list.getAdapter().getView(position101, reused, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tvNumber).getVisibility());
    }

    @Test
    public void searchFiltersTheObjects() throws Exception {
        Activity main = mainScreen();
        // The search field stays hidden until the search icon is tapped.
        click(main, R.id.iv_Search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_Search).getVisibility());
        // A lower-case query matches an address written with a capital letter.
        type(main, R.id.et_Search, "greifswalder");
        // The looper is idled so the filtered list is laid out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = Start.show(main);
        assertTrue(shown, shown.contains("Greifswalder Straße 80"));
        assertFalse(shown, shown.contains("Chausseestraße 12"));
        // Clearing the query must bring back the full list.
        type(main, R.id.et_Search, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.show(main).contains("Chausseestraße 12"));
    }

    @Test
    public void anObjectOpensTheScreenOfItsExecutor() throws Exception {
        Activity main = mainScreen();
        row(main, "Chausseestraße 12").performClick();
        // Object 101 has a single executor, so a tap opens that screen at once; the object id and
        // the executor travel as the extras "id" and "ausfuehrender".
        assertStarted(main, "ToDoListActivity", "101", null);
        row(main, "Greifswalder Straße 80").performClick();
        assertStarted(main, "CheckerMasterListActivity", "102", "Prüfer");

        // several executors: the user chooses
        row(main, "Karl-Marx-Allee 90").performClick();
        // Object 103 has several executors, so an alert lists them and choose() taps one by name;
        // each choice starts a different screen with its own executor code.
        choose("Verkehrssicherheit");
        Intent vs = assertStarted(main, "VSToDoGroupListActivity", "103", "VS");
        assertEquals("1", vs.getStringExtra("1"));
        row(main, "Karl-Marx-Allee 90").performClick();
        choose("Qualitätsmanagement");
        assertStarted(main, "CheckerAllgMasterListActivity", "103", "ALG");
    }

    @Test
    public void longPressCapturesAMissingCoordinateAndUploadsIt() throws Exception {
        QdsServer server = fresh();
        settings(R.id.rd_coordinate_yes);
        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled in the shadow, so the app's request for a position can be answered by the
        // fix simulated below.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Object 104 is the one without a coordinate; the positive answer makes the app take a
        // position fix for it.
        row(main, "Brandenburger Straße 5").performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.4);
        fix.setLongitude(13.06);
        shadowOf(locations).simulateLocation(fix);

        try {
            // latitude is geo_B, longitude geo_L, in the app's database and on the server
            waitFor(() -> "52.4".equals(local("SELECT geo_B FROM objektdaten WHERE id = '104'")));
            assertEquals("13.06", local("SELECT geo_L FROM objektdaten WHERE id = '104'"));
            waitFor(() -> "52.4".equals(serverValue(server, "SELECT geo_B FROM objekt WHERE Id = 104")));
            assertEquals("13.06", serverValue(server, "SELECT geo_L FROM objekt WHERE Id = 104"));
            waitFor(() -> row(main, "Brandenburger Straße 5").findViewById(R.id.iV_gotcoordinate)
                    .getVisibility() == View.GONE);
        } finally {
            // the seed's object without a coordinate, for the other tests of this server
            server.update("UPDATE objekt SET geo_B = '', geo_L = '' WHERE Id = 104");
        }
    }

    @Test
    public void longPressShowsTheMapOrNavigatesWhenBothSettingsAreOn() throws Exception {
        fresh();
        settings(R.id.rd_coordinate_yes, R.id.rd_navigation_yes);
        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);

        row(main, "Chausseestraße 12").performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE); // "Koordinate zuweisen": it has one, so the map
        assertStarted(main, "MapAdressActivity", null, null);
        assertEquals(52.529, ToDoGroupListActivity.obj_lat, 1e-9);
        assertEquals(13.384, ToDoGroupListActivity.obj_long, 1e-9);

        row(main, "Chausseestraße 12").performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // "Navigieren zu"
        // The second positive answer confirms the navigation prompt that follows "Navigieren zu".
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent navigation = shadowOf(main).getNextStartedActivity();
        // The coordinates are written with four decimals, so 52.529 and 13.384 appear as 52.5290
        // and 13.3840, followed by mode=d.
        assertEquals("google.navigation:q=52.5290,13.3840&mode=d", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void logoutEndsTheSessionClearsAllDataAndOpensTheLogin() throws Exception {
        QdsServer server = fresh();
        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);
        // The session id is read before logout, so that the server's session table can be checked
        // for it afterwards.
        String sid = ServiceManager.getInstance().getServiceContext().getLoginInfo().getSid();
        // A photo file is written first, so the test can show that logout deletes it.
        File photo = photo(main);
        click(main, R.id.btn_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity login = next(main);
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertTrue(main.isFinishing());
        // Logout must fill abgemeldet in the server's row for this session.
        assertNotNull(serverValue(server, "SELECT abgemeldet FROM sitzung WHERE sid = '" + sid + "'"));
        // One query adds the row counts of the four tables, so a single "0" proves they are all
        // empty.
        assertEquals("0", local("SELECT (SELECT COUNT(*) FROM objektdaten) + (SELECT COUNT(*) FROM pruefungen)"
                + " + (SELECT COUNT(*) FROM katalog) + (SELECT COUNT(*) FROM company)"));
        assertTrue(main.getSharedPreferences("qds_pref", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(photo.exists());
    }

    @Test
    public void changeProjectSendsFinishedChecksFirstElseLogsOut() throws Exception {
        Activity main = mainScreen();
        // A finished check that has not been sent makes the change-project item offer to send it
        // first.
        finishOneCheck();
        shadowOf(main).clickMenuItem(0);
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is labelled "Status versenden" and opens the list of finished checks
        // instead of logging out.
        assertEquals("Status versenden", send.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        send.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertStarted(main, "FinishedToDoGroupListActivity", null, null);

        // With every check open again there is nothing to send, so the same item asks only for
        // confirmation and returns to the login.
        localExec("UPDATE pruefungen SET status = 'offen'");
        shadowOf(main).clickMenuItem(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginActivity", next(main).getClass().getSimpleName());
    }

    @Test
    public void backupRestoresTheSavedDataAndABackupCanBeDeleted() throws Exception {
        Activity main = mainScreen();
        File photo = photo(main);
        // Menu item 6 writes QDS_backup.zip into the backup folder under the external files dir.
        popup(main, 6); // backup
        File zip = new File(main.getExternalFilesDir(null), "backup/QDS_backup.zip");
        assertTrue(zip.isFile());

        // The data and the photo are removed, so the restore can be seen bringing them back.
        localExec("DELETE FROM pruefungen");
        localExec("DELETE FROM objektdaten");
        assertTrue(photo.delete());
        // The current database handle is kept, to show that the restore replaces it.
        SQLiteDatabase before = DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase();
        popup(main, 7); // restore
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_file);
        View file = files.getAdapter().getView(0, null, files);
        assertEquals("QDS_backup", ((TextView) file.findViewById(R.id.tvFileName)).getText().toString());
        // Tapping the file row starts the restore, and the list fills again once it has finished.
        files.performItemClick(file, 0, 0);
        waitFor(() -> Start.show(main).contains("Chausseestraße 12"));
        assertTrue(photo.isFile());
        // the restored file is the database the app reads and writes from now on
        DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase()
                .execSQL("UPDATE objektdaten SET geo_B = '1.5' WHERE id = '101'");
        // The old handle must be closed, and a write through the new one must land in the file at
        // DB_PATH + DB_NAME, as a separate read-only connection confirms.
        assertFalse(before.isOpen());
        SQLiteDatabase file2 = SQLiteDatabase.openDatabase(DBHelper.DB_PATH + DBHelper.DB_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = file2.rawQuery("SELECT geo_B FROM objektdaten WHERE id = '101'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1.5", c.getString(0));
        }
        file2.close();

        popup(main, 7);
        files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_file);
        // The remove button on the file row deletes the zip itself.
        files.getAdapter().getView(0, null, files).findViewById(R.id.ibRemove).performClick();
        assertFalse(zip.exists());
    }

    @Test
    public void autoBackupRunsWhenTheMainScreenResumes() throws Exception {
        fresh();
        settings(R.id.rd_autobackup_yes);
        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);
        // The zip exists right after the main screen is reached, without any menu action, because
        // automatic backup was switched on.
        assertTrue(new File(main.getExternalFilesDir(null), "backup/QDS_backup.zip").isFile());
    }

    @Test
    public void theCompanyListRestoresABackup() throws Exception {
        Activity main = mainScreen();
        // A backup is made before logout, because logout empties the tables, as the count of "0"
        // below shows.
        popup(main, 6);
        click(main, R.id.btn_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        next(main);
        assertEquals("0", local("SELECT COUNT(*) FROM objektdaten"));

        Activity companies = login(USER, PASSWORD);
        SQLiteDatabase before = DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase();
        // Menu item 0 on the company list opens the same file dialog as the main screen's restore.
        shadowOf(companies).clickMenuItem(0);
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_file);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Activity restored = next(companies);
        // The restore from the company list moves on to the next screen, finishes the list and
        // closes the old database handle.
        assertTrue(companies.isFinishing());
        assertFalse(before.isOpen());
        waitFor(() -> Start.show(restored).contains("Chausseestraße 12"));
    }

    @Test
    public void qrScannerOpensWithoutABackup() throws Exception {
        Activity main = mainScreen();
        // Every check is marked done and sent, and menu item 5 must then open the scanner without
        // writing a backup zip.
        localExec("UPDATE pruefungen SET status = 'OK', is_send = 1");
        popup(main, 5);
        assertStarted(main, "CaptureActivity", null, null);
        assertFalse(new File(main.getExternalFilesDir(null), "backup/QDS_backup.zip").exists());
    }

    @Test
    public void theCompanyListStaysWhileItAsksToSendFinishedChecks() throws Exception {
        mainScreen();
        finishOneCheck();
        Activity companies = login(USER, PASSWORD);
        // The backup mail button, with a finished unsent check present, asks to send it first; the
        // company list must neither finish nor start another screen.
        click(companies, R.id.btn_backupmail);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Status versenden", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(companies.isFinishing());
        assertNull(shadowOf(companies).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        Activity main = mainScreen();
        main.onBackPressed();
        // The negative answer keeps the screen open, and only the positive answer finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void keepAliveServiceIsStartedAndStoppedByTheLoginAndStoppedByTheMainScreen() throws Exception {
        fresh();
        Activity first = Start.launch();
        // Backing out of the first login screen starts the keep-alive service and stops it;
        // Robolectric records both in order for getNextStartedService and getNextStoppedService.
        first.onBackPressed();
        assertEquals("KeepAppaliveService", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        Activity main = pickCompany(login(USER, PASSWORD), COMPANY);
        // Leaving the main screen after confirming must stop the same service again.
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("KeepAppaliveService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
                .getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void settingsAreStoredAndTheThemeRecoloursTheScreens() throws Exception {
        fresh();
        Activity login = Start.launch();
        click(login, R.id.btnSetting);
        Activity setting = next(login);
        // choices[i] belongs to groups[i], so the two arrays must stay in the same order.
        int[] choices = {R.id.rd_nfcanwesenheit_yes, R.id.rd_anzahlpruefungen_yes, R.id.rd_selection_intervall,
                R.id.rd_coordinate_yes, R.id.rd_autobackup_yes, R.id.rd_navigation_yes};
        for (int id : choices) {
            click(setting, id);
        }
        // A new settings screen is opened, to show that the choices were stored and not only kept
        // in the first screen's views.
        Activity again = open(new Intent(login, setting.getClass()));
        int[] groups = {R.id.rgNFCpresence, R.id.rgAnzahl, R.id.rgSelectedLogin, R.id.rgCoordinates,
                R.id.rgAutoBackup, R.id.rgNavigation};
        for (int i = 0; i < groups.length; i++) {
            assertEquals(choices[i], ((RadioGroup) again.findViewById(groups[i])).getCheckedRadioButtonId());
        }
        // the NFC presence mode is read by the company list: its login buttons stop responding
        Activity companies = login(USER, PASSWORD);
        // The login button is not clickable on the company list once NFC presence is chosen.
        assertFalse(companies.findViewById(R.id.btn_login).isClickable());

        int white = login.getResources().getColor(R.color.header_background_white_theme);
        // Choosing the white theme starts a screen whose root background has the white header
        // colour, and a later login launch must use it too.
        click(again, R.id.rbWhite);
        Activity recoloured = next(again);
        assertEquals(white, ((ColorDrawable) recoloured.findViewById(R.id.rlMain).getBackground()).getColor());
        Activity newLogin = Start.launch();
        assertEquals(white, ((ColorDrawable) newLogin.findViewById(R.id.rlMain).getBackground()).getColor());
    }

    @Test
    public void imprintShowsAndItsContactOpensTheMailApp() throws Exception {
        fresh();
        Activity login = Start.launch();
        click(login, R.id.btn_impressum);
        Activity imprint = next(login);
        WebView page = (WebView) imprint.findViewById(R.id.webView1);
        // The imprint page is loaded from the app's assets.
        assertEquals("file:///android_asset/Impressum.html", shadowOf(page).getLastLoadedUrl());
        click(imprint, R.id.btn_email);
        Intent chooser = shadowOf(imprint).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read from its EXTRA_INTENT; the recipient is
        // the first EXTRA_EMAIL entry.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mailhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // ------------------------------------------------------------------------------------------

    /** From the login screen's settings button: picks the given radio buttons. */
    private static void settings(int... radioButtons) {
        // Checked exceptions from launching are turned into AssertionError, so callers need not
        // declare them.
        try {
            Activity login = Start.launch();
            click(login, R.id.btnSetting);
            Activity setting = next(login);
            for (int id : radioButtons) {
                click(setting, id);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The list row (as drawn) of the object at this address. */
    private static View row(Activity main, String address) {
        // The looper is idled first, so the list shows its latest data.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.example_text_view);
            // Rows with a hidden address view are skipped, and only laid-out children are
            // searched, so the row must be on screen; the tall screen set in @Config keeps every
            // row laid out.
            if (text != null && text.getVisibility() == View.VISIBLE && address.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure message includes the whole screen text, to show what was listed instead.
        throw new AssertionError("no row " + address + " in " + Start.show(main));
    }

    private static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test asserts that the alert is showing, so that a dismissed earlier alert is never
        // clicked.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the executor dialog: taps the row with this name. */
    private static void choose(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // The executor alert's custom view is a ListView; its rows are built from the adapter, not
        // taken from laid-out children.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            View row = choices.getAdapter().getView(i, null, choices);
            if (name.equals(((TextView) row.findViewById(R.id.tv_intervall)).getText().toString())) {
                choices.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    private static void popup(Activity main, int item) {
        click(main, R.id.btn_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The test asserts that the item exists, so a missing menu entry fails here rather than
        // silently doing nothing.
        assertNotNull(menu.getMenu().findItem(item));
        menu.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent assertStarted(Activity from, String screen, String id, String executor) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        // Only the simple class name is compared; a null id or executor means that extra must be
        // absent.
        assertEquals(screen, started.getComponent().getClassName().replaceAll(".*\\.", ""));
        assertEquals(id, started.getStringExtra("id"));
        assertEquals(executor, started.getStringExtra("ausfuehrender"));
        return started;
    }

    /** A photo taken for a check of object 101, where the app keeps it. */
    private static File photo(Activity main) throws Exception {
        // The photo is placed where getImagesPath puts images for object 101 and "1", and the
        // parent folders are created first.
        File photo = new File(((BaseActivity) main).getImagesPath("101", "1"), "1700000000.jpg");
        photo.getParentFile().mkdirs();
        // A few bytes are written; the tests check only whether the file exists.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return photo;
    }

    /** One open check of object 101 is done and not yet sent. */
    private static void finishOneCheck() {
        // MIN(id) picks exactly one check of object 101, even when it has several.
        localExec("UPDATE pruefungen SET status = 'OK' WHERE id = (SELECT MIN(id) FROM pruefungen"
                + " WHERE objektID = '101')");
    }

    private static void localExec(String sql) {
        DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase().execSQL(sql);
    }

    private static String local(String sql) {
        try (Cursor c = DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase().rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when the query yields no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String serverValue(QdsServer server, String sql) {
        try {
            // Takes the first value of the first returned row; an empty result throws, and the
            // exception is turned into AssertionError.
            return server.rows(sql).get(0).values().iterator().next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
