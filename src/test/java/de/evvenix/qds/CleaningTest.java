/*
 * Drives the cleaner's work on a downloaded object through Robolectric: the object's to-do list,
 * then the detail, photo, defect and signature screens, checking what each screen shows and what
 * ends up stored. Each step clicks a view and takes the activity that click started. Robolectric
 * does not hand results back by itself, so returnTo delivers a finished child's result to its
 * caller and idles the main looper. Stored rows are read back through the DataBaseManager
 * singleton under COMPANY, and the sending tests query the server's tables. The helpers at the
 * bottom find rows by their visible text, answer the newest dialog and stand in for camera and
 * finger input.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Annotation;
import de.evvenix.qds.model.Pruefungen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cleaner's jobs on object 101 (Reiniger, mmuster, WBN-01; 104 for the one-signature check),
 * from the main screen on data downloaded from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CleaningTest {

    /**
     * Company key for every stored lookup; a row read under any other company would not be found
     * by getById.
     */
    private static final String COMPANY = "WBN-01";

    /**
     * The object starts with six open checks and nothing finished, so the to-do list shows all six
     * and the finished list is empty.
     */
    @Test
    public void listsFiltersAndOpensTheObjectsChecks() throws Exception {
        Activity todo = openObject101();
        String shown = Start.show(todo);
        assertTrue(shown, shown.contains("Chausseestraße 12"));
        for (String check : new String[] {"Treppenhaus reinigen", "Zählerstand Wasseruhr", "Mülltonnenplatz säubern",
                "Glasreinigung Hauseingang", "Abnahme der Reinigung", "Gehwege räumen und streuen"}) {
            assertTrue(shown, shown.contains(check));
        }

        click(todo, R.id.iV_SearchTodo);
        type(todo, R.id.eT_SearchTodo, "müll");
        // The lowercase query still keeps "Mülltonnenplatz säubern", so the filter ignores case,
        // and a count of 1 shows the other five rows are hidden.
        assertEquals(1, list(todo).getAdapter().getCount());
        row(list(todo), "Mülltonnenplatz säubern").performClick();
        Activity detail = next(todo);
        shown = Start.show(detail);
        assertEquals("ToDoDetailActivity", detail.getClass().getSimpleName());
        assertTrue(shown, shown.contains("Mülltonnenplatz säubern") && shown.contains("Start"));
        // Back leaves the detail screen without starting the check; the only effect asserted is
        // that the screen finishes.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        Activity finished = finishedList(todo);
        assertTrue(Start.show(finished).contains("Chausseestraße 12"));
        // The finished list still shows the object's address in its header while its list has no
        // rows.
        assertEquals(0, list(finished).getAdapter().getCount());
    }

    @Test
    public void startPauseRemarkPhotoAndFinish() throws Exception {
        // The item is read from the adapter before any change, so its id can later be used to load
        // the stored row.
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Zählerstand Wasseruhr");
        Activity detail = open(todo, "Zählerstand Wasseruhr");

        click(detail, R.id.btn_start);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.editText).getVisibility());
        click(detail, R.id.btn_pause);
        click(detail, R.id.btn_pause);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pause).getVisibility());

        click(detail, R.id.btn_menu);
        Activity foto = next(detail);
        // The photo is first written under a "temp_" name; it is renamed only when the check is
        // finished.
        File photo = takePhoto(foto);
        assertTrue(photo.getName().startsWith("temp_"));
        click(foto, R.id.btn_back);

        click(detail, R.id.btn_start);
        // Finishing with an empty meter reading is refused with this message; yes() only closes
        // the dialog and the check stays open.
        assertTrue(message(dialog()).contains("Zählerstand darf nicht leer sein."));
        yes();
        type(detail, R.id.editText, "04711");
        click(detail, R.id.btn_start);
        // With a reading entered, the second finish asks for one confirmation, and yes() stores
        // the check.
        yes();

        // stored loads the row again by id, so these values come from the database rather than
        // from the list item.
        Pruefungen saved = stored(check);
        assertEquals("OK", saved.getStatus());
        assertEquals("04711", saved.getBemerkung());
        assertEquals(USER, saved.getGeprDurch());
        assertFalse(saved.getObjStartZeit().isEmpty() || saved.getObjEndZeit().isEmpty());
        assertFalse(saved.getStartZeit().isEmpty() || saved.getEndZeit().isEmpty());
        assertFalse(photo.exists());
        // Finishing drops the five-character "temp_" prefix, for example "temp_a.jpg" becomes
        // "a.jpg", and removes the temp file.
        assertTrue(new File(photo.getParentFile(), photo.getName().substring(5)).exists());

        returnTo(todo, detail);
        assertFalse(Start.show(todo).contains("Zählerstand Wasseruhr"));
        // Six checks minus the finished one leaves 5 rows in the to-do list.
        assertEquals(5, list(todo).getAdapter().getCount());
        assertTrue(Start.show(finishedList(todo)).contains("Zählerstand Wasseruhr"));
    }

    /** After an online login, the object's finished list sends in the company's session, as the user. */
    @Test
    public void finishedListSendsCheckAndPhotoAsTheUser() throws Exception {
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Zählerstand Wasseruhr");
        Activity detail = open(todo, "Zählerstand Wasseruhr");
        click(detail, R.id.btn_start);
        click(detail, R.id.btn_menu);
        Activity foto = next(detail);
        File photo = takePhoto(foto);
        click(foto, R.id.btn_back);
        type(detail, R.id.editText, "04711");
        click(detail, R.id.btn_start);
        yes();
        returnTo(todo, detail);

        Activity finished = finishedList(todo);
        // Sending asks for confirmation first; without yes() nothing is sent.
        click(finished, R.id.btn_send_status);
        yes();
        File kept = new File(photo.getParentFile(), photo.getName().substring(5));
        // The list empties and the local copy of the photo is deleted only when the send is done,
        // so the test polls both instead of asserting at once.
        waitFor(() -> list(finished).getAdapter().getCount() == 0 && !kept.exists());

        // Exactly one server row must match the check's id and be marked delivered with the same
        // reading, delivered by USER and through the fixed channel named in the query.
        assertEquals(1, server().rows("SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND bemerkung = '04711'"
                + " AND geliefert_von = ? AND geliefert_ueber = 'toni.deliver'", check.getId(), USER).size());
        // The upload row for USER's photos gives the folder where the server places files.
        String place = server().rows("SELECT ablage FROM upload WHERE art = 'fotos' AND username = ?", USER)
                .get(0).get("ablage");
        // The photo lands under the object's folder, then the check's id, then "Bestand"; for id 7
        // that is dateien/objektdaten_101/7/Bestand/ plus the file name.
        assertTrue(new File(place, "dateien/objektdaten_101/" + check.getId() + "/Bestand/" + kept.getName()).exists());
    }

    /** The LV login from the company list sends in the same company session. */
    @Test
    public void finishedListSendsAfterTheLvLogin() throws Exception {
        fresh();
        // This reaches the object through the company list searched for "Berlin" instead of
        // through the main screen.
        Activity list = OtherLoginTest.lvSearch(login(USER, PASSWORD), "Berlin");
        OtherLoginTest.tick(list, "Chausseestraße 12");
        click(list, R.id.btn_finishtodos);
        Activity todo = PhotoTest.openObject(next(list), "Chausseestraße 12");
        Pruefungen check = item(todo, "Zählerstand Wasseruhr");
        Activity detail = open(todo, "Zählerstand Wasseruhr");
        click(detail, R.id.btn_start);
        type(detail, R.id.editText, "0815");
        click(detail, R.id.btn_start);
        yes();
        returnTo(todo, detail);

        Activity finished = finishedList(todo);
        click(finished, R.id.btn_send_status);
        yes();
        // No photo was taken here, so an empty finished list is enough to show the send is done.
        waitFor(() -> list(finished).getAdapter().getCount() == 0);
        assertEquals(1, server().rows("SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND bemerkung = '0815'"
                + " AND geliefert_von = ? AND geliefert_ueber = 'toni.deliver'", check.getId(), USER).size());
    }

    @Test
    public void defectWithOptionsNoticeAndPhoto() throws Exception {
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Treppenhaus reinigen");
        Activity detail = open(todo, "Treppenhaus reinigen");

        // Before the check is started, choosing "mangel" only shows the need_work toast and opens
        // no screen.
        radio(detail, "mangel").performClick();
        assertEquals(detail.getString(R.string.need_work), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        click(detail, R.id.btn_start);
        LocationManager gps = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled before the defect is chosen, since the location is
        // picked up on the problem screen that this opens.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        radio(detail, "mangel").performClick();
        Activity problem = next(detail);
        assertEquals("ProblemDetailsActivity", problem.getClass().getSimpleName());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.529);
        here.setLongitude(13.384);
        // The location is simulated only after the problem screen exists, so that screen is what
        // receives it.
        shadowOf(gps).simulateLocation(here);
        checkBox(problem, "Beschädigung").performClick();
        type(problem, R.id.et_description, "Stufe 3 gebrochen");
        click(problem, R.id.btn_menu);
        Activity foto = next(problem);
        takePhoto(foto);
        // Two photos are taken; the preview must show the second one, so a newer photo replaces
        // the earlier one.
        File newest = takePhoto(foto);
        click(foto, R.id.btn_back);
        returnTo(problem, foto);
        Bitmap preview = ((BitmapDrawable) ((ImageView) problem.findViewById(R.id.iv_foto)).getDrawable()).getBitmap();
        assertEquals(newest.getAbsolutePath(), shadowOf(preview).getCreatedFromPath());

        click(problem, R.id.btn_save);
        yes();
        Pruefungen saved = stored(check);
        assertEquals("mangel", saved.getStatus());
        // The remark is the typed description followed by each ticked option, joined with a comma.
        assertEquals("Stufe 3 gebrochen,Beschädigung", saved.getBemerkung());
        // Latitude and longitude are stored as the simulated values, so 52.529 and 13.384 read
        // back unchanged.
        assertEquals("52.529 13.384", saved.getGeo_B() + " " + saved.getGeo_L());
        // Each ticked option is stored as its own annotation for the check and status, with the
        // value "1".
        Annotation ticked = DataBaseManager.getInstance(null).getAnnotationSQL().getAnnotation(saved, "Beschädigung", "mangel");
        assertEquals("1", ticked.getValue());
        assertTrue(new File(newest.getParentFile(), newest.getName().substring(5)).exists());

        returnTo(detail, problem);
        // Once the saved problem screen's result reaches it, the detail screen finishes as well,
        // so the check leaves the to-do list.
        assertTrue(detail.isFinishing());
        returnTo(todo, detail);
        assertFalse(Start.show(todo).contains("Treppenhaus reinigen"));
        assertTrue(Start.show(finishedList(todo)).contains("Treppenhaus reinigen"));

        // the next check is not started yet: no defect before its start
        Activity nextDetail = open(todo, "Mülltonnenplatz säubern");
        // The start state belongs to each check: starting "Treppenhaus reinigen" does not let
        // "Mülltonnenplatz säubern" record a defect.
        radio(nextDetail, "mangel").performClick();
        assertNull(shadowOf(nextDetail).getNextStartedActivity());
    }

    @Test
    public void cancelledDefectKeepsTheStartAndPauseTimes() throws Exception {
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Treppenhaus reinigen");
        Activity detail = open(todo, "Treppenhaus reinigen");
        click(detail, R.id.btn_start);
        click(detail, R.id.btn_pause);
        radio(detail, "gefahr").performClick();
        Activity problem = next(detail);
        // Closing the problem screen without saving drops the defect; the detail screen stays open
        // and keeps its start and pause state.
        click(problem, R.id.btn_close);
        returnTo(detail, problem);
        assertFalse(detail.isFinishing());

        // The second pause click comes before finishing, so the stored times cover a pause that
        // was taken and ended.
        click(detail, R.id.btn_pause);
        click(detail, R.id.btn_start);
        yes();
        Pruefungen saved = stored(check);
        // The closed defect left no trace: the check is stored as "OK" with its start and end
        // times.
        assertEquals("OK", saved.getStatus());
        assertFalse(saved.getObjStartZeit().isEmpty());
        assertFalse(saved.getStartZeit().isEmpty() || saved.getEndZeit().isEmpty());
    }

    @Test
    public void signatureSignsTheCheck() throws Exception {
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Abnahme der Reinigung");
        // This check opens the signature screen directly instead of a detail screen.
        Activity signature = open(todo, "Abnahme der Reinigung");
        assertEquals("SignatureActivity", signature.getClass().getSimpleName());
        sign(signature.findViewById(R.id.signatureView));
        click(signature, R.id.btn_apply);

        assertTrue(new File(signaturePath(signature, check), "signatur.jpeg").isFile());
        // Applying the signature writes signatur.jpeg into the check's signature folder and
        // returns RESULT_OK, which marks the check "OK" once the to-do list receives it.
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        returnTo(todo, signature);
        assertFalse(Start.show(todo).contains("Abnahme der Reinigung"));
        assertEquals("OK", stored(check).getStatus());
    }

    @Test
    public void twoSignaturesBeforeTheCheckFinishes() throws Exception {
        Activity todo = openObject101();
        Pruefungen check = item(todo, "Glasreinigung Hauseingang");
        Activity detail = open(todo, "Glasreinigung Hauseingang");
        click(detail, R.id.btn_start);
        type(detail, R.id.editText, "Tür innen und außen");
        click(detail, R.id.btn_start);
        Activity signatures = next(detail);
        // Finishing this check opens a signature screen asking for two signatures, passed as the
        // "sigcount" extra.
        assertEquals(2, signatures.getIntent().getIntExtra("sigcount", 0));
        assertEquals(View.VISIBLE, signatures.findViewById(R.id.signatureView2).getVisibility());

        sign(signatures.findViewById(R.id.signatureView));
        click(signatures, R.id.btn_apply);
        // The first apply keeps the screen open for the second pad; only the second apply finishes
        // it.
        assertFalse(signatures.isFinishing());
        sign(signatures.findViewById(R.id.signatureView2));
        click(signatures, R.id.btn_apply);
        assertTrue(signatures.isFinishing());
        File folder = new File(signaturePath(signatures, check));
        assertTrue(new File(folder, "sig1.jpeg").isFile() && new File(folder, "sig2.jpeg").isFile());

        // A confirmation is still shown after both signatures, and the check is stored only after
        // yes().
        yes();
        assertEquals("OK", stored(check).getStatus());
        assertEquals("Tür innen und außen", stored(check).getBemerkung());
    }

    /** Object 104's handover asks for one signature ("Sig{Mieter}"): one pad, one file. */
    @Test
    public void oneSignatureShowsOnePad() throws Exception {
        Activity todo = openObject("Brandenburger Straße 5");
        Pruefungen check = item(todo, "Übergabe an den Mieter");
        Activity detail = open(todo, "Übergabe an den Mieter");
        click(detail, R.id.btn_start);
        type(detail, R.id.editText, "übergeben");
        click(detail, R.id.btn_start);
        Activity signatures = next(detail);
        // The requested count comes from the check itself, so here it is 1 and the second pad and
        // its label stay hidden.
        assertEquals(1, signatures.getIntent().getIntExtra("sigcount", 0));
        assertEquals(View.GONE, signatures.findViewById(R.id.signatureView2).getVisibility());
        assertEquals(View.GONE, signatures.findViewById(R.id.tv_sig2).getVisibility());

        sign(signatures.findViewById(R.id.signatureView));
        click(signatures, R.id.btn_apply);
        assertTrue(signatures.isFinishing());
        File folder = new File(signaturePath(signatures, check));
        assertTrue(new File(folder, "sig1.jpeg").isFile());
        // Only sig1.jpeg is written; no sig2.jpeg exists when one signature is asked for.
        assertFalse(new File(folder, "sig2.jpeg").exists());
    }

    // ---------------------------------------------------------------------------------------------

    private static Activity openObject101() throws Exception {
        return openObject("Chausseestraße 12");
    }

    /** Main screen, then the object's row. */
    private static Activity openObject(String street) throws Exception {
        // Each test starts from the main screen, so every test reaches the to-do list the same
        // way.
        Activity main = mainScreen();
        row((ListView) main.findViewById(R.id.section_list_view), street).performClick();
        Activity todo = next(main);
        assertEquals("ToDoListActivity", todo.getClass().getSimpleName());
        return todo;
    }

    private static Activity open(Activity todo, String check) {
        // Opens whichever screen the check's row starts, which may be a detail or a signature
        // screen.
        row(list(todo), check).performClick();
        return next(todo);
    }

    private static Activity finishedList(Activity todo) {
        click(todo, R.id.btn_finishtodos);
        return next(todo);
    }

    /**
     * Both the to-do list and the finished list use the same list id.
     */
    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** The row on screen that shows the text. */
    private static View row(ListView list, String text) {
        // Idling the main looper lets the list build its row views first; only rows on screen are
        // searched, and the tall screen set in the configuration keeps all six rows visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View view) {
        // Collects the text of every TextView in the row, each followed by a newline, so a check
        // name matches wherever it appears in the row.
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += text(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }

    private static Pruefungen item(Activity todo, String check) {
        ListView list = list(todo);
        // Searches the adapter's items, not the views, and matches the sub-catalog name exactly,
        // so rows off screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Pruefungen p = (Pruefungen) list.getAdapter().getItem(i);
            if (check.equals(p.getCatalog().getUnterkatalog())) {
                return p;
            }
        }
        throw new AssertionError("no check " + check);
    }

    private static Pruefungen stored(Pruefungen check) {
        return DataBaseManager.getInstance(null).getPruefungenSQL().getById(check.getId(), COMPANY);
    }

    private static String signaturePath(Activity screen, Pruefungen check) {
        return ((BaseActivity) screen).getSignaturePath(check);
    }

    private static View radio(Activity detail, String value) {
        // Status options are found by their tag, which is the status value itself, such as
        // "mangel" or "gefahr".
        View radio = detail.findViewById(R.id.scrollViewLayout).findViewWithTag(value);
        assertNotNull(value, radio);
        return radio;
    }

    private static CheckBox checkBox(Activity problem, String option) {
        ViewGroup options = (ViewGroup) problem.findViewById(R.id.dynamicContentLayout);
        // Only direct children of the options layout are searched, and the label must match
        // exactly.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof CheckBox
                    && option.equals(((CheckBox) options.getChildAt(i)).getText().toString())) {
                return (CheckBox) options.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** A finger stroke across the pad. */
    private static void sign(View pad) {
        // All three events share the same down time t, with event times 0, 50 and 100 ms later,
        // giving one stroke from (10,10) through (80,40) to (150,20).
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 20, 0));
    }

    /** Takes a photo as the device's camera app does: a JPEG at EXTRA_OUTPUT, then RESULT_OK. */
    private static File takePhoto(Activity foto) throws Exception {
        // The short pause spaces two captures apart in time before the next click.
        Thread.sleep(20);
        click(foto, R.id.btn_foto_aufnehmen);
        Intent camera = shadowOf(foto).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider shares the external files folder as "external_files"
        File target = new File(foto.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(target)) {
            // A real 40 by 30 JPEG is written so the screen can load and show it afterwards.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data: the camera's only output is the file at EXTRA_OUTPUT.
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        return target;
    }

    /** The child screen has finished: its caller gets its result, as Android gives it. */
    private static void returnTo(Activity caller, Activity child) {
        // The child must already have finished, or handing its result back would not match what
        // Android does.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Idling runs whatever the caller posted while handling the result, so the following
        // asserts see its updated state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the dialog on screen with yes (or OK). */
    private static void yes() {
        // Clicks the positive button of the newest dialog; this fails if no dialog has been shown.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The newest dialog is taken even if it has since been closed; the assert only fails when
        // none was shown at all.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null", so the contains checks fail instead
        // of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
