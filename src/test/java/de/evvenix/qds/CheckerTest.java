package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Pruefungen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Prüfer inspection of object 102 and the ALG walk of object 103, as mmuster runs them from
 * the main screen on the data the server stand-in sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

    @Test
    public void masterAnswersChooseTheGroupsAndFinishedOnesLoseTheRedMarker() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        assertEquals(groups("master", "Signatur"), groups(master));
        assertTrue(red(master, "master"));

        Activity group = openGroup(master, "master");
        tap(group, "Wohnhaus mit Keller");
        tap(group, "Nein");
        tap(group, "Zurück");
        back(group, master);

        // typ=2 switches Gebäude and Keller on, neben=2 leaves Nebengebäude off
        assertEquals(groups("master", "Gebäude", "Keller", "Signatur"), groups(master));
        assertFalse(red(master, "master"));
        assertTrue(red(master, "Gebäude"));
        assertEquals("2", answer("60001").getBemerkung());
        assertEquals("2", answer("60002").getBemerkung());
    }

    @Test
    public void groupQuestionsTakeCatalogValuesRulesAndDefaults() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        Activity group = openGroup(master, "master");
        tap(group, "Wohnhaus");
        tap(group, "Nein");
        tap(group, "Zurück");
        back(group, master);
        Activity gebaeude = openGroup(master, "Gebäude");

        // script default and date: stored when the group is built
        assertTrue(((CompoundButton) find(gebaeude, "Ja")).isChecked());
        assertEquals("1", answer("60016").getBemerkung());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), answer("60014").getBemerkung());

        // radio: the catalog value of the label; "schlecht" shows the free text with its phrases
        assertFalse(Start.show(gebaeude).contains("Schäden an der Fassade"));
        tap(gebaeude, "schlecht");
        assertEquals("3", answer("60010").getBemerkung());
        assertTrue(Start.show(gebaeude).contains("Schäden an der Fassade"));
        Spinner phrases = (Spinner) after(gebaeude, "Schäden an der Fassade", Spinner.class);
        phrases.setSelection(2);
        idle();
        assertEquals("Abplatzungen", answer("60011").getBemerkung());
        tap(gebaeude, "mittel", 1);
        assertEquals("mittel", answer("60011").getGruppe());

        // numbers: 0 is forbidden, two decimals are required
        EditText anzahl = (EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class);
        anzahl.setText("0");
        assertNotNull(anzahl.getError());
        anzahl.setText("12");
        assertEquals(null, anzahl.getError());
        assertEquals("12", answer("60012").getBemerkung());
        EditText flaeche = (EditText) after(gebaeude, "Dachfläche in m²", EditText.class);
        flaeche.setText("125,5");
        assertNotNull(flaeche.getError());
        flaeche.setText("125,50");
        assertEquals("125,50", answer("60013").getBemerkung());

        // combi: the choice goes to tempStatus
        tap(gebaeude, "beschädigt");
        assertEquals("Mangel", answer("60015").getTempStatus());
        System.out.println("GEB " + Start.show(gebaeude));
        // the saved priority is shown again when the group is rebuilt
        assertTrue(((CompoundButton) views(gebaeude, "mittel").get(1)).isChecked());
    }

    @Test
    public void scriptsRequireAnswersRejectValuesAndLinkAGroup() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        Activity group = openGroup(master, "master");
        tap(group, "Wohnhaus");
        tap(group, "Ja");
        tap(group, "Zurück");
        back(group, master);
        assertEquals(groups("master", "Gebäude", "Nebengebäude", "Signatur"), groups(master));
        Activity gebaeude = openGroup(master, "Gebäude");

        // Fassade is required ("true;60010")
        tap(gebaeude, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Zustand der Fassade"));
        assertFalse(gebaeude.isFinishing());
        tap(gebaeude, "gut");
        // the error rule {weanzahl>200}{error} shows the catalog's message
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("250");
        tap(gebaeude, "Ja", 1);
        tap(gebaeude, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Mehr als 200 Wohneinheiten"));
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("20");

        // neben=1 gives the question about the outbuilding a link to its group
        tap(gebaeude, "Gruppenverlinkung");
        Activity links = nextResolved(gebaeude);
        assertEquals("LinkGroupListActivity", links.getClass().getSimpleName());
        System.out.println("LINKS " + Start.show(links));
        tap(links, "Nebengebäude");
        Activity neben = next(links);
        assertTrue(Start.show(neben), Start.show(neben).contains("Nutzung des Nebengebäudes"));
    }

    @Test
    public void finishingNeedsValidGroupsASignatureAndAPhoto() throws Exception {
        Activity main = mainScreen();
        Activity master = openObject(main, "Greifswalder");
        Activity group = openGroup(master, "master");
        tap(group, "Wohnhaus");
        tap(group, "Nein");
        tap(group, "Zurück");
        back(group, master);

        tap(master, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Zustand der Fassade"));
        assertFalse(master.isFinishing());

        Activity gebaeude = openGroup(master, "Gebäude");
        tap(gebaeude, "gut");
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("12");
        tap(gebaeude, "Ja", 1);
        tap(gebaeude, "Fertig");
        answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        back(gebaeude, master);
        assertFalse(red(master, "Gebäude"));

        tap(master, "Fertig");
        System.out.println("DLG1 " + dialogText());

        System.out.println("MASTERF " + Start.show(master));
        tap(master, "Signatur");
        Activity list = next(master);
        Activity signature = next(list);
        assertEquals("SignatureActivity", signature.getClass().getSimpleName());
        sign(signature.findViewById(R.id.signatureView));
        click(signature, R.id.btn_apply);
        System.out.println("LISTFIN " + list.isFinishing() + " " + shadowOf(list).getResultCode());
        back(list, master);
        System.out.println("MASTERG " + Start.show(master) + red(master, "Signatur"));

        tap(master, "Fertig");
        System.out.println("DLG2 " + dialogText());

        click(master, R.id.ib_foto_checker);
        Activity foto = next(master);
        takePhoto(foto, R.id.btn_foto_bestandsfotos);
        System.out.println("FOTODIR " + foto.getIntent().getStringExtra("image_dir") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.nio.file.Files.walk(new java.io.File(foto.getIntent().getStringExtra("image_dir")).getParentFile().toPath()).forEach(x -> System.out.println("F " + x));
        tap(master, "Fertig");
        System.out.println("DLG3 " + dialogText());
        assertTrue(master.isFinishing());
        assertEquals("OK", answer("60010").getStatus());
    }

    // ---------------------------------------------------------------------------------------

    static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void sign(View pad) {
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 150, 20, 0));
    }

    /** Takes a photo as the camera app does: a JPEG at EXTRA_OUTPUT, then RESULT_OK. */
    static void takePhoto(Activity foto, int button) throws Exception {
        click(foto, button);
        android.content.Intent camera = shadowOf(foto).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File target = new java.io.File(foto.getExternalFilesDir(null),
                output.getPath().substring("/external_files/".length()));
        try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    static Pruefungen answer(String kennung) {
        return DataBaseManager.getInstance(null).getPruefungenSQL().getPruefungByKatalogKennung("102", kennung);
    }

    static Activity openObject(Activity main, String street) {
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(street)) {
                list.getChildAt(i).performClick();
                Activity master = next(main);
                waitFor(() -> !groups(master).isEmpty());
                return master;
            }
        }
        throw new AssertionError("no row " + street);
    }

    static Activity openGroup(Activity master, String group) {
        tap(master, group);
        return next(master);
    }

    static List<String> groups(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) list.add(name);
        return list;
    }

    /** The group rows of a master list. */
    static List<String> groups(Activity master) {
        List<String> list = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) master.findViewById(R.id.scrollViewLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("group".equals(rows.getChildAt(i).getTag())) {
                list.add(((TextView) rows.getChildAt(i).findViewById(R.id.textView)).getText().toString());
            }
        }
        return list;
    }

    static boolean red(Activity master, String group) {
        ViewGroup rows = (ViewGroup) master.findViewById(R.id.scrollViewLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("group".equals(row.getTag())
                    && group.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                ImageView marker = (ImageView) row.findViewById(R.id.imageView);
                return shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.disclosure_marker_red;
            }
        }
        throw new AssertionError("no group " + group);
    }

    /** The screen has finished: its caller gets the result, as Android delivers it. */
    static void back(Activity from, Activity to) {
        assertTrue(Start.show(from), from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, String label) {
        tap(activity, label, 0);
    }

    /** Clicks the n-th view showing the text, or its nearest ancestor that takes clicks. */
    static void tap(Activity activity, String label, int n) {
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), label, found);
        if (found.size() <= n) throw new AssertionError("not shown: " + label + "\n" + Start.show(activity));
        View v = found.get(n);
        while (!v.hasOnClickListeners() && !(v instanceof CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static String dialogText() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    /** Like next, for an activity started by an action: Android resolves it from the manifest. */
    static Activity nextResolved(Activity from) {
        final android.content.Intent[] started = new android.content.Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(started[0], 0);
        assertNotNull(info);
        started[0].setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(started[0]);
    }

    static List<View> views(Activity activity, String label) {
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), label, found);
        return found;
    }

    static View find(Activity activity, String label) {
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), label, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first view of the type that follows the heading in the question list. */
    static View after(Activity activity, String heading, Class<?> type) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.scrollViewLayout);
        List<View> flat = new ArrayList<View>();
        flatten(rows, flat);
        boolean seen = false;
        for (View v : flat) {
            if (seen && type.isInstance(v)) return v;
            if (v instanceof TextView && heading.equals(((TextView) v).getText().toString())) seen = true;
        }
        throw new AssertionError("nothing after " + heading);
    }

    private static void flatten(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) flatten(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void collect(View v, String label, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), label, out);
        }
    }

    static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
