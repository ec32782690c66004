/*
 * End-to-end tests of the checklist screens. Each test reaches an object's master list from the
 * main screen, opens groups by tapping their row text, answers through the visible views, and then
 * checks the view tree and the stored Pruefungen rows. Without a real task stack, the helpers turn
 * each started intent into a new activity (next, nextResolved), deliver results by hand (back) and
 * run the main looper after every tap (idle). Views are found by their shown text and their order
 * in the question layout; answers are read by object id and catalog key through answer and
 * answer103.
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
import android.content.Intent;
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

    /**
     * The master answers decide which groups are listed, and the choice is rebuilt from storage on
     * a later visit, also after an answer is withdrawn.
     */
    @Test
    public void masterAnswersChooseTheGroupsAndFinishedOnesLoseTheRedMarker() throws Exception {
        Activity main = mainScreen();
        Activity master = openObject(main, "Greifswalder");
        // Before any answer only the master group and the signature group are listed.
        assertEquals(groups("master", "signatur"), groups(master));
        // Red means the group still has unanswered questions; the master group loses it once both
        // of its questions are answered.
        assertTrue(red(master, "master"));

        // Building type with cellar and no outbuilding; the helper returns to the master list.
        answerMaster(master, "Wohnhaus mit Keller", "Nein");

        // typ=2 switches Gebäude and Keller on, neben=2 leaves Nebengebäude off
        assertEquals(groups("master", "Gebäude", "Keller", "signatur"), groups(master));
        assertFalse(red(master, "master"));
        assertTrue(red(master, "Gebäude"));
        // What is stored is the catalog value behind the chosen label, not the label text.
        assertEquals("2", answer("60001").getBemerkung());
        assertEquals("2", answer("60002").getBemerkung());

        // the building type taken back ("leer") later: its groups go, also on the next visit
        leave(master);
        // leave ran onDestroy, so this open builds a new master list from the database.
        master = openObject(main, "Greifswalder");
        assertEquals(groups("master", "Gebäude", "Keller", "signatur"), groups(master));
        Activity group = openGroup(master, "master");
        // "leer" withdraws the building type; the groups it had switched on must disappear now and
        // after the next open.
        tap(group, "leer");
        tap(group, "Zurück");
        back(group, master);
        assertEquals(groups("master", "signatur"), groups(master));
        leave(master);
        master = openObject(main, "Greifswalder");
        assertEquals(groups("master", "signatur"), groups(master));
    }

    @Test
    public void groupQuestionsTakeCatalogValuesRulesAndDefaults() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        answerMaster(master, "Wohnhaus", "Nein");
        Activity gebaeude = openGroup(master, "Gebäude");

        // script default and date: stored when the group is built
        assertTrue(((CompoundButton) views(gebaeude, "Ja").get(0)).isChecked());
        // The default and today's date are in the database right after openGroup, before the group
        // has been touched.
        assertEquals("1", answer("60016").getBemerkung());
        // The date is formatted here as dd.MM.yyyy as well, so the assertion holds on any day.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), answer("60014").getBemerkung());

        // radio: the catalog value of the label; "schlecht" shows the free text with its phrases
        assertFalse(Start.show(gebaeude).contains("Schäden an der Fassade"));
        // The free-text heading is absent until the poor rating is chosen.
        tap(gebaeude, "schlecht");
        assertEquals("3", answer("60010").getBemerkung());
        assertTrue(Start.show(gebaeude).contains("Schäden an der Fassade"));
        Spinner phrases = (Spinner) after(gebaeude, "Schäden an der Fassade", Spinner.class);
        // Position 2 of the phrase spinner; the stored remark takes that phrase's text.
        phrases.setSelection(2);
        // idle lets the spinner's selection listener run before the database is read.
        idle();
        assertEquals("Abplatzungen", answer("60011").getBemerkung());
        // Index 1 is the second view labelled "mittel"; it sets the priority, which 60011 stores
        // in its Gruppe column.
        tap(gebaeude, "mittel", 1);
        assertEquals("mittel", answer("60011").getGruppe());

        // numbers: 0 is forbidden, two decimals are required
        EditText anzahl = (EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class);
        // 0 must put an error on the field, and a valid value must clear it and be stored.
        anzahl.setText("0");
        assertNotNull(anzahl.getError());
        anzahl.setText("12");
        assertEquals(null, anzahl.getError());
        assertEquals("12", answer("60012").getBemerkung());
        EditText flaeche = (EditText) after(gebaeude, "Dachfläche in m²", EditText.class);
        // One decimal place is rejected; "125,50", with a comma and two places, is accepted and
        // stored as typed.
        flaeche.setText("125,5");
        assertNotNull(flaeche.getError());
        flaeche.setText("125,50");
        assertEquals("125,50", answer("60013").getBemerkung());

        // combi: the choice goes to tempStatus
        tap(gebaeude, "beschädigt");
        // The combi choice lands in tempStatus, not in the remark.
        assertEquals("Mangel", answer("60015").getTempStatus());
        // the saved priority is shown again when the group is rebuilt
        assertTrue(((CompoundButton) views(gebaeude, "mittel").get(1)).isChecked());
    }

    @Test
    public void scriptsRequireAnswersRejectValuesAndLinkAGroup() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        // "Ja" for the outbuilding adds Nebengebäude to the groups.
        answerMaster(master, "Wohnhaus", "Ja");
        assertEquals(groups("master", "Gebäude", "Nebengebäude", "signatur"), groups(master));
        Activity gebaeude = openGroup(master, "Gebäude");

        // Fassade is required ("true;60010")
        tap(gebaeude, "Fertig");
        // The dialog names the missing question, and the group stays open.
        assertTrue(dialogText(), dialogText().contains("Zustand der Fassade"));
        assertFalse(gebaeude.isFinishing());
        // With the required answer given, validation reaches the next rule.
        tap(gebaeude, "gut");
        // the error rule {weanzahl>200}{error} shows the catalog's message
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("250");
        // Index 1: the first "Ja" belongs to the question checked by default, as the previous test
        // shows.
        tap(gebaeude, "Ja", 1);
        tap(gebaeude, "Fertig");
        // Over 200 units, the error rule blocks Fertig with the catalog's own message.
        assertTrue(dialogText(), dialogText().contains("Mehr als 200 Wohneinheiten"));
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("20");

        // neben=1 gives the question about the outbuilding a link to its group
        tap(gebaeude, "Gruppenverlinkung");
        // The link screen is started by an intent action, so nextResolved is needed rather than
        // next.
        Activity links = nextResolved(gebaeude);
        assertEquals("LinkGroupListActivity", links.getClass().getSimpleName());
        // The linked group is still unanswered, hence red.
        assertTrue(red(links, "Nebengebäude"));
        tap(links, "Nebengebäude");
        // Tapping the linked group opens its question screen directly.
        Activity neben = next(links);
        // the text pattern [Aa-zA-Z0-9äöüÄÖÜß -;40]
        EditText nutzung = (EditText) after(neben, "Nutzung des Nebengebäudes", EditText.class);
        // "!" is outside the allowed characters, so the field shows an error until the text fits
        // the pattern.
        nutzung.setText("Fahrräder!");
        assertNotNull(nutzung.getError());
        nutzung.setText("Fahrräder und Mülltonnen");
        assertEquals(null, nutzung.getError());
        assertEquals("Fahrräder und Mülltonnen", answer("60031").getBemerkung());
    }

    @Test
    public void ifThenElseScriptsLinkTheOutbuildingFromEitherBranch() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        answerMaster(master, "Wohnhaus mit Keller", "Nein");
        Activity keller = openGroup(master, "Keller");
        // The access question is hidden until the moisture answer is given.
        assertFalse(Start.show(keller).contains("Kellerzugang zum Nebengebäude"));
        tap(keller, "stark");
        // feuchte=3: the access question shows with its link (then branch), the light well keeps
        // its link (else branch of feuchte="1")
        assertTrue(Start.show(keller).contains("Kellerzugang zum Nebengebäude"));
        // Two link buttons now, one for the access question and one for the light well; index 1
        // leads to the light well's link list.
        assertEquals(2, views(keller, "Gruppenverlinkung").size());
        tap(keller, "Gruppenverlinkung", 1);
        Activity links = nextResolved(keller);
        assertTrue(Start.show(links), Start.show(links).contains("Lichtschacht am Nebengebäude"));
        assertTrue(red(links, "Nebengebäude"));
    }

    /**
     * The master list refuses to finish until the groups are valid, the signature exists and there
     * is a photo; each missing part shows its own dialog.
     */
    @Test
    public void finishingNeedsValidGroupsASignatureAndAPhoto() throws Exception {
        Activity main = mainScreen();
        Activity master = openObject(main, "Greifswalder");
        answerMaster(master, "Wohnhaus", "Nein");

        tap(master, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Zustand der Fassade"));
        assertFalse(master.isFinishing());

        Activity gebaeude = openGroup(master, "Gebäude");
        tap(gebaeude, "gut");
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("12");
        tap(gebaeude, "Ja", 1);
        tap(gebaeude, "Fertig");
        // Fertig in a group asks for confirmation, and the positive button closes it.
        answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        back(gebaeude, master);
        assertFalse(red(master, "Gebäude"));

        // the signature group needs a signature
        tap(master, "Fertig");
        assertTrue(dialogText(), dialogText().contains("unterschreiben"));
        tap(master, "signatur");
        // The signature row opens a list screen that starts the signature screen at once.
        Activity list = next(master);
        Activity signature = next(list);
        assertEquals("SignatureActivity", signature.getClass().getSimpleName());
        // The list either forwards the signature screen's result to the master list or finishes on
        // its own; both paths are handled so the test holds either way.
        boolean forwarded = (signature.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
        if (!forwarded) {
            // Without forwarding, the list has finished and its result goes back to the master
            // list before signing.
            back(list, master);
        }
        // sign draws a stroke, so the pad has something to save.
        sign(signature.findViewById(R.id.signatureView));
        click(signature, R.id.btn_apply);
        // With forwarding, the result is delivered under the list's intent, because the master
        // list started the list, not the signature screen.
        if (forwarded) {
            // Android hands the signature screen's result to the list's caller
            shadowOf(master).receiveResult(list.getIntent(), shadowOf(signature).getResultCode(), null);
            idle();
        }
        assertFalse(red(master, "signatur"));

        // and at least one photo
        tap(master, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Foto"));
        assertFalse(master.isFinishing());
        click(master, R.id.ib_foto_checker);
        // One photo of the Bestandsfotos kind fulfils the last condition.
        takePhoto(next(master), R.id.btn_foto_bestandsfotos);

        tap(master, "Fertig");
        assertTrue(master.isFinishing());
        // Finishing returns RESULT_OK and sets status OK on 60010 and 60040.
        assertEquals(Activity.RESULT_OK, shadowOf(master).getResultCode());
        assertEquals("OK", answer("60010").getStatus());
        assertEquals("OK", answer("60040").getStatus());
        // The object is then listed on the main screen's finished list.
        click(main, R.id.btn_finishtodos);
        Activity finished = next(main);
        assertTrue(Start.show(finished), Start.show(finished).contains("Greifswalder Straße 80"));
    }

    @Test
    public void groupPhotoGalleryAndCancelWithValidation() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        answerMaster(master, "Wohnhaus", "Nein");
        Activity gebaeude = openGroup(master, "Gebäude");

        // going back with a required answer missing keeps the group open and unfinished
        tap(gebaeude, "Zurück");
        // Zurück runs the same validation as Fertig, so a missing required answer keeps the group
        // open.
        assertTrue(dialogText(), dialogText().contains("Zustand der Fassade"));
        assertFalse(gebaeude.isFinishing());

        // a photo for the group lands in the group's folder
        tap(gebaeude, "Foto");
        Activity foto = next(gebaeude);
        // The photo screen gets the group's folder in its intent, ending with the group name.
        String folder = foto.getIntent().getStringExtra("image_dir");
        assertTrue(folder, folder.endsWith("/Gebäude/"));
        takePhoto(foto, R.id.btn_foto_schadenfotos);
        // After one photo, the Schadenfotos subfolder of that folder holds exactly one file.
        assertEquals(1, new java.io.File(folder, "Schadenfotos").list().length);

        tap(gebaeude, "gut");
        ((EditText) after(gebaeude, "Anzahl Wohneinheiten", EditText.class)).setText("12");
        tap(gebaeude, "Ja", 1);
        tap(gebaeude, "Zurück");
        back(gebaeude, master);
        // With all required answers given, Zurück finishes the group and the red marker goes.
        assertFalse(red(master, "Gebäude"));

        tap(master, "Galerie");
        Activity gallery = next(master);
        assertEquals("PruefungenFotoGalleryActivity", gallery.getClass().getSimpleName());
        // The gallery lists the group that now has a photo.
        assertTrue(Start.show(gallery), Start.show(gallery).contains("Gebäude"));
    }

    /**
     * The ALG walk: the positions recorded for defects, the map screen they start, and the
     * duplicate of a question.
     */
    @Test
    public void algWalkPerIntervalWithPositionMapAndDuplicate() throws Exception {
        Activity alg = openAlg(mainScreen());
        // the monthly questions only; the yearly group Technik is not among them
        assertEquals(groups("Allgemeinzustand", "Außenanlage", "signatur"), groups(alg));

        android.location.LocationManager locations =
                (android.location.LocationManager) alg.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is switched on and a fix is simulated before the group opens, so the positions
        // asserted below are those of this fix.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5176);
        here.setLongitude(13.4358);
        shadowOf(locations).simulateLocation(here);

        Activity group = openGroup(alg, "Allgemeinzustand");
        // "OK;Mangel" with the values "1;5": OK asks for no position, Mangel does
        tap(group, "OK");
        // OK starts no activity, so the queue of started intents stays empty.
        assertNull(shadowOf(group).getNextStartedActivity());
        tap(group, "Mangel");
        // Mangel on the first question starts a screen with that answer's id.
        assertEquals(answer103("70001").getId(), shadowOf(group).getNextStartedActivity().getStringExtra("pruefungen_id"));
        // Mangel on the stairwell records the position and shows it on the map
        tap(group, "Mangel", 1);
        Pruefungen treppenhaus = answer103("70002");
        assertEquals("1", treppenhaus.getBemerkung());
        // The recorded latitude equals the simulated fix to within 1e-6.
        assertEquals(52.5176, Double.parseDouble(treppenhaus.getGeo_B()), 1e-6);
        Intent map = shadowOf(group).getNextStartedActivity();
        assertEquals(treppenhaus.getId(), map.getStringExtra("pruefungen_id"));
        // The map intent's class is compared by its name without the package part.
        assertEquals("MapAddLatLongActivity", map.getComponent().getShortClassName().replaceAll(".*\\.", ""));

        // the stairwell once more, as Gefahr: a new check with its own position; the list reloads
        buttons(group, R.drawable.ic_copy_green).get(0).performClick();
        idle();
        android.app.AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 of the duplicate dialog's list is chosen before confirming; the copy then
        // stores "2" while the original keeps "1".
        duplicate.getListView().performItemClick(null, 1, 1);
        duplicate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Pruefungen copy = null;
        for (Pruefungen p : DataBaseManager.getInstance(null).getPruefungenSQL()
                .getListByCatalogGroupName(DataBaseManager.getInstance(null).getObjektDatenSQL().getById("103", "WBN-01"), "Allgemeinzustand", "ALG")) {
            // The copy is the 70002 check of the group whose id differs from the original's.
            if ("70002".equals(p.getKatalogkennung()) && !p.getId().equals(treppenhaus.getId())) copy = p;
        }
        assertNotNull(copy);
        assertEquals("2", copy.getBemerkung());
        // The copy also records the simulated longitude.
        assertEquals(13.4358, Double.parseDouble(copy.getGeo_L()), 1e-6);
        assertEquals("1", answer103("70002").getBemerkung());
        // Duplicating closes the group screen; the screens it started meanwhile are read from the
        // queue below.
        assertTrue(group.isFinishing());
        List<String> started = new ArrayList<String>();
        // Drains every started intent in order and keeps the short class names.
        for (Intent i; (i = shadowOf(group).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertTrue(started.toString(), started.contains("CheckerListActivity") && started.contains("MapAddLatLongActivity"));
    }

    /**
     * The walk finishes only with every group answered and a signature; the stored statuses follow
     * the chosen answers.
     */
    @Test
    public void algFinishNeedsEveryGroupAndASignatureThenSetsTheStatuses() throws Exception {
        Activity alg = openAlg(mainScreen());

        tap(alg, "Fertig");
        // The first Fertig names the group that still lacks answers.
        assertTrue(dialogText(), dialogText().contains("Allgemeiner Eindruck"));
        Activity group = openGroup(alg, "Allgemeinzustand");
        tap(group, "OK");
        tap(group, "OK", 1);
        // "fehlt{edit,true}{foto,true}": a remark and a photo of this question are required
        tap(group, "fehlt");
        tap(group, "Fertig");
        // With fehlt, the empty remark blocks finishing first and the missing photo second.
        assertTrue(dialogText(), dialogText().contains("Bemerkung darf nicht leer"));
        ((EditText) after(group, "fehlt", EditText.class)).setText("Leuchte im 2. OG fehlt");
        tap(group, "Fertig");
        assertTrue(dialogText(), dialogText().contains("Foto aufnehmen"));
        // Index 2 is the camera button of the third question, which is 70003, as the parentID
        // below shows.
        buttons(group, R.drawable.icon_camera).get(2).performClick();
        Activity foto = next(group);
        assertEquals(answer103("70003").getId(), foto.getIntent().getStringExtra("parentID"));
        assertTrue(foto.getIntent().getBooleanExtra("alg", false));
        takePhoto(foto, R.id.btn_foto_aufnehmen);
        tap(group, "Fertig");
        answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        back(group, alg);
        assertFalse(red(alg, "Allgemeinzustand"));

        group = openGroup(alg, "Außenanlage");
        // Außenanlage is answered with NV and closed through Zurück without any dialog.
        tap(group, "NV");
        tap(group, "Zurück");
        back(group, alg);

        tap(alg, "Fertig");
        assertTrue(dialogText(), dialogText().contains("unterschreiben"));
        tap(alg, "signatur");
        Activity list = next(alg);
        Activity signature = next(list);
        sign(signature.findViewById(R.id.signatureView));
        click(signature, R.id.btn_apply);

        tap(alg, "Fertig");
        assertTrue(alg.isFinishing());
        assertEquals("OK", answer103("70001").getStatus());
        // fehlt is stored as Gefahr together with the typed remark.
        assertEquals("Gefahr", answer103("70003").getStatus());
        assertEquals("Leuchte im 2. OG fehlt", answer103("70003").getBemerkung());
        assertEquals("OK", answer103("70006").getStatus());
    }

    /**
     * With no interval chosen nothing is listed, Fertig does nothing, and Zurück still closes the
     * screen.
     */
    @Test
    public void algWithoutAChosenIntervalFinishesNothingAndGoesBack() throws Exception {
        Activity main = mainScreen();
        Activity alg = openAlgExecutor(main);
        // "Ok" closes the interval dialog without a choice
        answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(groups(alg).isEmpty());
        tap(alg, "Fertig");
        assertFalse(alg.isFinishing());
        tap(alg, "Zurück");
        assertTrue(alg.isFinishing());
    }

    /** From the main screen: object 103, its ALG walk, the monthly interval. */
    static Activity openAlg(Activity main) {
        Activity alg = openAlgExecutor(main);
        ListView intervals = listIn(ShadowAlertDialog.getLatestAlertDialog());
        // Object 103 offers exactly two intervals in the seed data.
        assertEquals(2, intervals.getAdapter().getCount());
        for (int i = 0; i < intervals.getAdapter().getCount(); i++) {
            // The interval is picked by the id "8" of the Pruefungen the adapter holds, not by its
            // shown text.
            if ("8".equals(((Pruefungen) intervals.getItemAtPosition(i)).getIntervallID())) {
                intervals.performItemClick(null, i, i);
            }
        }
        // The group rows are built in the background, so the helper waits until one is shown.
        waitFor(() -> !groups(alg).isEmpty());
        return alg;
    }

    /** From the main screen: object 103 and, of its two executors, the ALG walk. */
    static Activity openAlgExecutor(Activity main) {
        clickRow(main, "Karl-Marx");
        // 103 has two executors: the user picks the ALG walk
        ListView executors = listIn(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < executors.getAdapter().getCount(); i++) {
            // Executor entries are Pair values; the first holds the executor code that is compared
            // here.
            if ("ALG".equals(((de.evvenix.qds.utility.Pair<?, ?>) executors.getItemAtPosition(i)).getFirst())) {
                executors.performItemClick(null, i, i);
            }
        }
        Activity alg = next(main);
        // idle lets the new screen show its interval dialog before callers look for it.
        idle();
        return alg;
    }

    // ---------------------------------------------------------------------------------------

    /** The list a dialog shows. */
    static ListView listIn(android.app.Dialog dialog) {
        // Searches the whole dialog window depth first and returns the first ListView.
        List<View> all = new ArrayList<View>();
        flatten(dialog.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof ListView) return (ListView) v;
        }
        throw new AssertionError("no list in the dialog");
    }

    /**
     * The stored answer of object 103 by catalog key; answer does the same for object 102.
     */
    static Pruefungen answer103(String kennung) {
        return DataBaseManager.getInstance(null).getPruefungenSQL().getPruefungByKatalogKennung("103", kennung);
    }

    /** The buttons of the question list that show the drawable. */
    static List<View> buttons(Activity activity, int drawable) {
        List<View> all = new ArrayList<View>();
        flatten(activity.findViewById(R.id.scrollViewLayout), all);
        List<View> found = new ArrayList<View>();
        for (View v : all) {
            // A button matches when its background was created from the given drawable resource.
            if (v instanceof android.widget.Button && v.getBackground() != null
                    && shadowOf(v.getBackground()).getCreatedFromResId() == drawable) found.add(v);
        }
        return found;
    }

    /**
     * Clicks a button of the last dialog shown and runs the work it queues.
     */
    static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Three events with rising times: down at (10,10), a move to (80,40), up at (150,20), which
     * gives a two-segment stroke on the pad.
     */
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
        // The photo screen passes a content URI; its path after the "/external_files/" root is the
        // relative path under the external files folder.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File target = new java.io.File(foto.getExternalFilesDir(null),
                output.getPath().substring("/external_files/".length()));
        try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            // A blank 40 by 30 image saved as JPEG at quality 90 is the file the photo screen
            // expects to find.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent, as a camera returns it after writing to EXTRA_OUTPUT.
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    static Pruefungen answer(String kennung) {
        return DataBaseManager.getInstance(null).getPruefungenSQL().getPruefungByKatalogKennung("102", kennung);
    }

    static Activity openObject(Activity main, String street) {
        clickRow(main, street);
        Activity master = next(main);
        // The groups are loaded after the screen starts, so the helper waits until some are shown.
        waitFor(() -> !groups(master).isEmpty());
        return master;
    }

    /** Clicks the main screen's row of the object, scrolled into view as the user would. */
    static void clickRow(Activity main, String street) {
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row for every position, so objects
            // outside the visible part are found too.
            View row = list.getAdapter().getView(i, null, list);
            // Matches any text inside the row, so part of the street name is enough.
            if (text(row).contains(street)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + street);
    }

    /** Answers the two master questions and goes back to the master list. */
    static void answerMaster(Activity master, String type, String outbuilding) {
        Activity group = openGroup(master, "master");
        tap(group, type);
        tap(group, outbuilding);
        tap(group, "Zurück");
        back(group, master);
    }

    static Activity openGroup(Activity master, String group) {
        tap(master, group);
        return next(master);
    }

    /**
     * Expected group names in display order, compared with groups(Activity) as a list.
     */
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
            // Only rows tagged "group" count; question rows and other children are skipped.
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
                // Red means the marker image was created from disclosure_marker_red; any other
                // marker counts as not red.
                return shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.disclosure_marker_red;
            }
        }
        // An unknown group name fails the test instead of returning false.
        throw new AssertionError("no group " + group);
    }

    /** The screen has finished: its caller gets the result, as Android delivers it. */
    static void back(Activity from, Activity to) {
        assertTrue(Start.show(from), from.isFinishing());
        // Delivers the finished screen's result code and intent to the caller's onActivityResult
        // under the intent that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Back on the master list: it closes and Android destroys it. */
    static void leave(Activity master) {
        tap(master, "Zurück");
        assertTrue(master.isFinishing());
        try {
            // getDeclaredMethod finds onDestroy only when the activity's own class declares it;
            // otherwise the test fails with an AssertionError.
            java.lang.reflect.Method onDestroy = master.getClass().getDeclaredMethod("onDestroy");
            onDestroy.setAccessible(true);
            onDestroy.invoke(master);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, String label) {
        tap(activity, label, 0);
    }

    /** Clicks the n-th view showing the text, or its nearest ancestor that takes clicks. */
    static void tap(Activity activity, String label, int n) {
        List<View> found = views(activity, label);
        // The failure message includes the screen's text dump.
        if (found.size() <= n) throw new AssertionError("not shown: " + label + "\n" + Start.show(activity));
        View v = found.get(n);
        // Climbs from the text view to the first ancestor with a click listener; a CompoundButton
        // is clicked itself so that it toggles, and the climb stops at the root.
        while (!v.hasOnClickListeners() && !(v instanceof CompoundButton) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static String dialogText() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no dialog has been shown; title and message are joined by a newline, and a
        // missing message reads as "null".
        return dialog == null ? "" : shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    /** Like next, for an activity started by an action: Android resolves it from the manifest. */
    static Activity nextResolved(Activity from) {
        final android.content.Intent[] started = new android.content.Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // An action intent has no component; the package manager finds the activity declared for
        // it, and setClassName makes the intent explicit so open can load the class.
        android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(started[0], 0);
        assertNotNull(info);
        started[0].setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(started[0]);
    }

    static List<View> views(Activity activity, String label) {
        List<View> found = new ArrayList<View>();
        // Starts at the activity's decor view, so dialogs in other windows are not searched.
        collect(activity.getWindow().getDecorView(), label, found);
        return found;
    }

    /** The first view of the type that follows the heading in the question list. */
    static View after(Activity activity, String heading, Class<?> type) {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.scrollViewLayout);
        List<View> flat = new ArrayList<View>();
        flatten(rows, flat);
        // flatten keeps hidden views too, unlike collect; the first view of the type after the
        // first matching heading is returned, in depth-first order.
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
        // A view that is not VISIBLE hides its whole subtree, so hidden questions are never
        // matched.
        if (v.getVisibility() != View.VISIBLE) return;
        // Exact, case-sensitive match of the whole text.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), label, out);
        }
    }

    static String text(View v) {
        StringBuilder b = new StringBuilder();
        // Each text is followed by '|', so neighbouring texts stay apart.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
