/*
 * Tests login paths besides the plain full login: choosing objects on the main screen, confirming
 * or moving a scanned QID, choosing intervals before login, the LV search and standing in for a
 * colleague. Each test builds a session with the AppRun helpers, steps through activities with
 * next and checks the rows the ListView has laid out, the text Start.show gives for the resulting
 * screen, and queries on the app's tables or on the test server. The tall screen qualifier lets
 * the short lists lay out all their rows as children, which the rows, row and texts helpers read.
 * Dialog lookups poll with waitFor, since their alerts appear after the triggering click.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.evvenix.qds.activity.CompanyListActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.server.QdsServer;
import de.evvenix.qds.service.ServiceManager;
import de.evvenix.qds.service.ws.QIDObjektdatenSuggestionTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Other ways to log in: choosing objects, choosing intervals, the LV search, a vacation substitute. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OtherLoginTest {

    /**
     * Company picked in the company spinner; the LV search test picks another company first and
     * then this one.
     */
    private static final String COMPANY = "Wohnbau Nord GmbH";

    /**
     * The object choice opens with three Berlin objects; login with nothing ticked shows only a
     * toast, and the search field filters the list and restores it when cleared. With two ticked,
     * the login loads exactly objects 101 and 103 into pruefungen.
     */
    @Test
    public void choosesObjectsFromTheMainScreen() throws Exception {
        Activity choice = berlinObjects();
        assertEquals("[Chausseestraße 12, Greifswalder Straße 80, Karl-Marx-Allee 90]", rows(choice).toString());

        // "Anmelden" with nothing ticked keeps the list that was loaded
        click(choice, R.id.btn_finishtodos);
        assertEquals("Bitte wählen Sie ein Objekt aus.", ShadowToast.getTextOfLatestToast());
        // rows counts only visible children, so waitFor polls until the filter has hidden the
        // other rows.
        type(choice, R.id.et_SearchGroup, "Karl");
        waitFor(() -> rows(choice).size() == 1);
        assertEquals("[Karl-Marx-Allee 90]", rows(choice).toString());
        type(choice, R.id.et_SearchGroup, "");
        waitFor(() -> rows(choice).size() == 3);

        tick(choice, "Chausseestraße 12");
        tick(choice, "Karl-Marx-Allee 90");
        click(choice, R.id.btn_finishtodos);
        Activity done = next(choice);
        String shown = Start.show(done);
        assertTrue(shown, shown.contains("Chausseestraße 12") && shown.contains("Karl-Marx-Allee 90"));
        assertFalse(shown, shown.contains("Greifswalder") || shown.contains("Brandenburger"));
        // column returns the list's toString, so the ids come back as "[101, 103]"; DISTINCT folds
        // repeated ids.
        assertEquals("[101, 103]", column("SELECT DISTINCT objektID FROM pruefungen ORDER BY objektID"));
    }

    /**
     * The filter text "90" leaves only Karl-Marx-Allee 90; logging in with it ticked loads checks
     * of object 103 alone.
     */
    @Test
    public void aSearchByHouseNumberLogsInWithItsOneObject() throws Exception {
        Activity choice = berlinObjects();
        type(choice, R.id.et_SearchGroup, "90");
        waitFor(() -> rows(choice).size() == 1);
        tick(choice, "Karl-Marx-Allee 90");
        click(choice, R.id.btn_finishtodos);
        next(choice);
        assertEquals("[103]", column("SELECT DISTINCT objektID FROM pruefungen"));
    }

    /** The object choice of the main screen's menu, for the Berlin part of the company. */
    private static Activity berlinObjects() throws Exception {
        // Starts from a fresh server, logs in, selects COMPANY, closes the company list to reach
        // the main screen and opens menu item 4, the object choice. The Berlin part is chosen in
        // the picker, and the method returns once three rows are laid out.
        fresh();
        Activity companies = company(login(USER, PASSWORD), COMPANY);
        click(companies, R.id.btn_close);
        Activity main = next(companies);
        shadowOf(main).clickMenuItem(4);
        Activity choice = next(main);
        pickUnternehmen("Wohnbau Nord Berlin");
        waitFor(() -> rows(choice).size() == 3);
        return choice;
    }

    /**
     * Selected login for the Potsdam part asks whether QID 0104 sits on the right object;
     * confirming marks object 104 with qid_valid "2" on the server before the success dialog is
     * closed, and the main screen then holds only object 104.
     */
    @Test
    public void aSingleObjectsQidIsConfirmedOnTheServer() throws Exception {
        QdsServer server = fresh();
        Activity companies = company(login(USER, PASSWORD), COMPANY);
        click(companies, R.id.btn_selectedlogin);
        Activity choice = next(companies);
        pickUnternehmen("Wohnbau Nord Potsdam");
        dialog("Wurde diese QID: 1000-1000-0000-0104 dem korrektem Objekt").getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        AlertDialog inserted = dialog("QID erfolgreich eingefügt");
        assertEquals("2", server.rows("SELECT qid_valid FROM objekt WHERE Id = 104").get(0).get("qid_valid"));
        inserted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity main = next(choice);
        String shown = Start.show(main);
        assertTrue(shown, shown.contains("Brandenburger Straße 5"));
        assertEquals("[104]", column("SELECT DISTINCT objektID FROM pruefungen"));
    }

    /**
     * The scanned tag holds object 104's QID, so the choice first lists only that object.
     * Answering no lists the part's rows; picking Zeppelinstraße 20 and confirming moves the QID:
     * 104 is left with an empty QID and qid_valid 0, 105 receives it with qid_valid 2, and only
     * object 105's checks are loaded.
     */
    @Test
    public void aWronglyPlacedQidMovesToTheObjectPickedFromTheSuggestions() throws Exception {
        QdsServer server = fresh();
        Activity companies = company(login(USER, PASSWORD), COMPANY);
        // the tag of object 104 is scanned on the company list
        NdefRecord qid = NdefRecord.createMime("text/plain", "1000-1000-0000-0104".getBytes(StandardCharsets.UTF_8));
        ((CompanyListActivity) companies).onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(qid)}));
        Activity choice = next(companies);
        AlertDialog confirm = dialog("Wurde diese QID: 1000-1000-0000-0104");
        assertEquals("[Brandenburger Straße 5]", rows(choice).toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer reloads the list; waitFor holds until five address rows are visible.
        waitFor(() -> rows(choice).size() == 5);
        // This row overload matches the text anywhere in the row's text views.
        row((ListView) choice.findViewById(R.id.section_list_view), "Zeppelinstraße 20").performClick();
        dialog("Möchten Sie die Qid: 1000-1000-0000-0104 diesem Objekt zuweisen?")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog("QID erfolgreich eingefügt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[{Id=104, QID=, qid_valid=0}, {Id=105, QID=1000-1000-0000-0104, qid_valid=2}]",
                server.rows("SELECT Id, QID, qid_valid FROM objekt WHERE Id IN (104, 105) ORDER BY Id").toString());
        Activity main = next(choice);
        assertTrue(Start.show(main).contains("Zeppelinstraße 20"));
        assertEquals("[105]", column("SELECT DISTINCT objektID FROM pruefungen"));
    }

    /**
     * A suggestion reply that is not a JSON array makes parse throw a RuntimeException, and the
     * ids in objektdaten read before and after are unchanged.
     */
    @Test
    public void aSuggestionReplyThatIsNoJsonArrayKeepsTheStoredObjects() throws Exception {
        mainScreen();
        String stored = column("SELECT Id FROM objektdaten ORDER BY Id");
        try {
            new QIDObjektdatenSuggestionTask(ServiceManager.getInstance().getServiceContext()).parse("<html>Fehler</html>");
            // fail() throws AssertionError, which is no RuntimeException, so the catch below does
            // not swallow it.
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(stored, column("SELECT Id FROM objektdaten ORDER BY Id"));
    }

    /**
     * With rd_selection_intervall set, selected login opens an interval dialog. A tick in a
     * cancelled dialog is dropped; ticking "monatlich" and logging in lists only Karl-Marx-Allee
     * 90 and loads checks of interval 8 alone.
     */
    @Test
    public void loadsOnlyTheChosenIntervals() throws Exception {
        fresh();
        Activity login = Start.launch();
        click(login, R.id.btnSetting);
        Activity settings = next(login);
        click(settings, R.id.rd_selection_intervall);
        Activity companies = company(login(USER, PASSWORD), COMPANY);
        click(companies, R.id.btn_selectedlogin);
        Dialog intervals = shown(R.id.lv_userintervall);
        ListView list = (ListView) intervals.findViewById(R.id.lv_userintervall);
        assertEquals("[monatlich, wöchentlich, jährlich]", texts(list).toString());
        // a tick in a cancelled dialog is not sent later
        ((CheckBox) row(list, "jährlich").findViewById(R.id.cb_intervall)).setChecked(true);
        intervals.findViewById(R.id.btncancel).performClick();
        // The dialog is shown anew, so its list and checkboxes must be looked up again.
        click(companies, R.id.btn_selectedlogin);
        intervals = shown(R.id.lv_userintervall);
        list = (ListView) intervals.findViewById(R.id.lv_userintervall);
        ((CheckBox) row(list, "monatlich").findViewById(R.id.cb_intervall)).setChecked(true);
        intervals.findViewById(R.id.btnlogin).performClick();
        Activity choice = next(companies);
        waitFor(() -> rows(choice).size() == 1);
        assertEquals("[Karl-Marx-Allee 90]", rows(choice).toString());
        click(choice, R.id.btn_finishtodos);
        Activity main = next(choice);
        assertTrue(Start.show(main).contains("Karl-Marx-Allee 90"));
        assertEquals("[8]", column("SELECT DISTINCT intervallID FROM pruefungen"));
    }

    /**
     * The full login stores the user's intervals in intervall_user and all intervals in intervall;
     * 11 appears only in the latter. CAST sorts numerically, since as text "10" would come before
     * "8".
     */
    @Test
    public void theFullLoginStoresTheUsersIntervalsApart() throws Exception {
        mainScreen();
        assertEquals("[8, 10, 12]", column("SELECT Id FROM intervall_user ORDER BY CAST(Id AS INTEGER)"));
        assertEquals("[8, 10, 11, 12]", column("SELECT Id FROM intervall ORDER BY CAST(Id AS INTEGER)"));
    }

    /**
     * The LV search button is hidden for "Hausverwaltung Süd" and shown once COMPANY is selected.
     * Berlin lists four objects; after cancel, a Potsdam search lists only its three, the search
     * icon narrows them to Zeppelinstraße 20, and logging in with it loads object 105 only.
     */
    @Test
    public void logsInWithObjectsFoundByTheLvSearch() throws Exception {
        fresh();
        Activity companies = company(login(USER, PASSWORD), "Hausverwaltung Süd");
        assertEquals(View.GONE, companies.findViewById(R.id.btn_lvanmeldung).getVisibility());
        company(companies, COMPANY);
        assertEquals(View.VISIBLE, companies.findViewById(R.id.btn_lvanmeldung).getVisibility());
        Activity list = lvSearch(companies, "Berlin");
        assertEquals("[Chausseestraße 12, Greifswalder Straße 80, Karl-Marx-Allee 90, Müllerstraße 44]",
                rows(list).toString());
        click(list, R.id.btn_cancel);

        // a second search lists its own hits only
        list = lvSearch(companies, "Potsdam");
        assertEquals("[Am Kanal 3, Brandenburger Straße 5, Zeppelinstraße 20]", rows(list).toString());
        type(list, R.id.et_SearchGroup, "Zeppelin");
        click(list, R.id.iV_Search);
        assertEquals("[Zeppelinstraße 20]", rows(list).toString());
        tick(list, "Zeppelinstraße 20");
        click(list, R.id.btn_finishtodos);
        Activity main = next(list);
        assertTrue(Start.show(main).contains("Zeppelinstraße 20"));
        assertEquals("[105]", column("SELECT DISTINCT objektID FROM pruefungen"));
    }

    /**
     * The user first takes an unsent photo on their own object Greifswalder Straße 80. Menu item 1
     * lists the single colleague; logging in for them offers two objects, whose checks for 105 and
     * 107 carry the colleague's login as pruefer. The user's own object and photo remain
     * afterwards.
     */
    @Test
    public void standsInForAColleague() throws Exception {
        Activity main = mainScreen();
        // a photo of the user's own check, not sent yet
        Activity master = PhotoTest.openObject(main, "Greifswalder");
        click(master, R.id.ib_foto_checker);
        File photo = PhotoTest.takePhoto(next(master), R.id.btn_foto_bestandsfotos, false);
        assertTrue(photo.exists());

        shadowOf(main).clickMenuItem(1);
        Activity users = next(main);
        Spinner colleagues = (Spinner) users.findViewById(R.id.sP_userList);
        assertEquals(1, colleagues.getCount());
        assertEquals("Erika Berg", colleagues.getItemAtPosition(0));
        click(users, R.id.btn_login);
        Activity choice = next(users);
        waitFor(() -> rows(choice).size() == 2);
        assertEquals("[Müllerstraße 44, Zeppelinstraße 20]", rows(choice).toString());
        tick(choice, "Müllerstraße 44");
        tick(choice, "Zeppelinstraße 20");
        click(choice, R.id.btn_finishtodos);
        Activity done = next(choice);
        String shown = Start.show(done);
        assertTrue(shown, shown.contains("Müllerstraße 44") && shown.contains("Zeppelinstraße 20"));
        assertEquals("[eberg]", column("SELECT DISTINCT pruefer FROM pruefungen WHERE objektID IN ('105', '107')"));
        // the user's own work stays
        assertTrue(shown, shown.contains("Greifswalder Straße 80"));
        assertTrue(photo.exists());
    }

    /** On the company list: picks the company in the spinner. */
    private static Activity company(Activity companies, String name) {
        // Selects the entry equal to name; with several matches the last wins, and an absent name
        // leaves the selection as it was. Idling lets work posted by the selection run before the
        // caller reads the screen.
        Spinner spinner = (Spinner) companies.findViewById(R.id.sP_userList);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return companies;
    }

    /** From the company list: the LV search for a place, then the list of its hits. */
    static Activity lvSearch(Activity companies, String place) {
        // Returns only once the hit list shows at least one address row; package-private so other
        // tests can reuse it.
        click(companies, R.id.btn_lvanmeldung);
        Activity search = next(companies);
        type(search, R.id.eT_ort, place);
        click(search, R.id.btn_search);
        Activity list = next(search);
        waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    /** The object choice asks for the company part when the objects belong to several. */
    private static void pickUnternehmen(String name) {
        // The picker reuses the view id lv_fotogallery. The row is clicked with its child index as
        // position, which equals the adapter position only while the list is not scrolled.
        ListView list = (ListView) shown(R.id.lv_fotogallery).findViewById(R.id.lv_fotogallery);
        View row = row(list, name);
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shown(int id) {
        // A one-element array carries the match out of the lambda, which may capture only
        // effectively final locals; among several matching dialogs the last shown wins.
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the alert whose message starts with the text. */
    private static AlertDialog dialog(String text) {
        // Keeps polling while no alert exists or the latest one shows another text, so callers
        // pass just the start of a long question.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sets the row's cb_done directly with setChecked rather than clicking it, so only listeners
     * on the checked state see the change.
     */
    static void tick(Activity activity, String address) {
        ((CheckBox) row((ListView) activity.findViewById(R.id.section_list_view), address)
                .findViewById(R.id.cb_done)).setChecked(true);
    }

    /** The addresses of the object rows on screen. */
    private static List<String> rows(Activity activity) {
        // Idles first so a pending filter or reload applies. Only laid-out children are read, so
        // rows outside the screen are missed; hidden children and those without tvAdress are
        // skipped.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.section_list_view);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView address = (TextView) list.getChildAt(i).findViewById(R.id.tvAdress);
            if (address != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                result.add(address.getText().toString());
            }
        }
        return result;
    }

    /**
     * Each child's joined text, trimmed of its trailing newline.
     */
    private static List<String> texts(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(text(list.getChildAt(i)).trim());
        }
        return result;
    }

    /**
     * Returns the first laid-out child whose joined text contains the text; the error lists the
     * texts on screen.
     */
    private static View row(ListView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Depth first: a TextView adds its text and a newline, and only ViewGroups recurse into their
     * children.
     */
    private static String text(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += text(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }

    /** The first column of a query on the app's database. */
    private static String column(String sql) {
        // Collects each row's first column as a string and returns the list's toString, such as
        // "[101, 103]", or "[]" for no rows; try-with-resources closes the cursor.
        List<String> result = new ArrayList<>();
        try (Cursor c = DataBaseManager.getInstance(null).getPruefungenSQL().getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        }
        return result.toString();
    }
}
