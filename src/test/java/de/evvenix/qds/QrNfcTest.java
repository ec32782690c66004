/*
 * Drives the QR-code, QID and NFC flows from login onward against the local QdsServer that fresh()
 * returns. A QR code is fed in by answering the scanner's camera request with a rendered QR image.
 * An NFC chip is fed in by filling the activity's foreground-dispatch intent with a Tag whose
 * service is a Chip, so the app's Ndef reads and writes land on the Chip. Assertions look at the
 * activities started, at toasts and dialogs, at the local NFC table and at the server's tables
 * through rows(). tap needs the activity to have registered foreground dispatch first. scanForNfc
 * needs the NFC screen's controller, because it pauses and resumes that screen around the scan.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.evvenix.qds.activity.NfcActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.quick_response_code.CaptureActivity;
import de.evvenix.qds.server.QdsServer;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.service.ServiceManager;
import de.evvenix.qds.utility.ActivityUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * QR codes (a picture from the camera app), QIDs and NFC chips (tag-discovered intents carrying a
 * chip that answers as an NFC chip does), run from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrNfcTest {

    /**
     * The company entry every test selects in the login's company spinner.
     */
    private static final String WBN = "Wohnbau Nord GmbH";

    @Test
    public void qrCodeOfAKnownQidFromTheCompanyListLogsIntoItsObject() throws Exception {
        fresh();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        // On the company list, this button opens the QR scanner.
        click(companies, R.id.btn_backupmail);
        Activity capture = next(companies);
        assertEquals("CaptureActivity", capture.getClass().getSimpleName());
        photograph(capture, "1000-1000-0000-0102");

        // A known, confirmed QID goes through the object list straight on to the to-do list.
        Activity objects = next(capture);
        assertEquals("DoubleLoginObjectListActivity", objects.getClass().getSimpleName());
        // 102's QID is confirmed: the object is downloaded with its checks, the to-do list opens
        Activity todo = next(objects);
        assertEquals("ToDoGroupListActivity", todo.getClass().getSimpleName());
        // The screen's text serves as the failure message, so a miss shows what was listed.
        assertTrue(Start.show(todo), Start.show(todo).contains("Greifswalder"));
        assertEquals(1, DataBaseManager.getInstance(null).getObjektDatenSQL().getObjektList().size());
    }

    @Test
    public void presenceChipOnTheCompanyListIsStoredOnTheServer() throws Exception {
        QdsServer server = fresh();
        nfcDevice();
        presenceSettingOn();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        // The chip's text "101-0001" becomes a server presence row whose objektID is "101", as
        // asserted below.
        tap(companies, new Chip("101-0001"));
        waitFor(() -> presences(server).size() == 1);
        Map<String, String> record = presences(server).get(0);
        assertEquals("101", record.get("objektID"));
        assertEquals("mmuster", record.get("username"));
        assertEquals("WBN-01", record.get("company"));
        // Once the presence is sent, the locally queued NFC entry is removed.
        waitFor(() -> DataBaseManager.getInstance(null).getNfcPruefungenSQL().getNFCList().isEmpty());

        // the same on the NFC screen
        click(companies, R.id.btn_nfc);
        Activity nfc = next(companies);
        tap(nfc, new Chip("104-0001"));
        waitFor(() -> presences(server).size() == 2);
        assertEquals("104", presences(server).get(1).get("objektID"));
        waitFor(() -> DataBaseManager.getInstance(null).getNfcPruefungenSQL().getNFCList().isEmpty());
    }

    @Test
    public void qrCodeOfAnUnknownQidFromTheMainScreenOpensTheQidSearch() throws Exception {
        fresh();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        click(companies, R.id.btn_close);
        Activity main = next(companies);
        // Menu item 5 on the main screen opens the scanner.
        shadowOf(main).clickMenuItem(5);
        Activity capture = next(main);
        photograph(capture, "1000-1000-0000-0999");

        Activity search = next(capture);
        assertEquals("Sofortpruefungsearch", search.getClass().getSimpleName());
        // An unknown QID opens the search in QID mode with the scanned number attached.
        assertEquals("qid", search.getIntent().getStringExtra("qid"));
        assertEquals("1000-1000-0000-0999", search.getIntent().getStringExtra("qid_number"));
        assertEquals(View.GONE, search.findViewById(R.id.btn_finishtodos).getVisibility());
        // The scanner closes itself after handing over.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void presenceNotSentForWantOfNetworkGoesAtTheNextLogin() throws Exception {
        QdsServer server = fresh();
        nfcDevice();
        presenceSettingOn();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        ServiceContext device = ServiceManager.getInstance().getServiceContext();
        String port = device.getPort();
        // Points the app at a port where nothing listens, so the presence upload fails.
        device.setPort(String.valueOf(closedPort()));
        tap(companies, new Chip("102-0001"));
        waitFor(() -> "NFC Anwesenheit nicht erfolgreich.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed presence stays queued locally and nothing reaches the server.
        assertEquals(1, DataBaseManager.getInstance(null).getNfcPruefungenSQL().getNFCList().size());
        assertTrue(presences(server).isEmpty());

        device.setPort(port);
        // With the port restored, the next login sends the queued presence and empties the queue.
        login(USER, PASSWORD);
        waitFor(() -> presences(server).size() == 1);
        assertEquals("102", presences(server).get(0).get("objektID"));
        waitFor(() -> DataBaseManager.getInstance(null).getNfcPruefungenSQL().getNFCList().isEmpty());
    }

    @Test
    public void chipOnTheNfcScreenLogsIntoItsObjectOnceTheUnconfirmedQidIsConfirmed() throws Exception {
        QdsServer server = fresh();
        nfcDevice();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        click(companies, R.id.btn_nfc);
        Activity nfc = next(companies);
        tap(nfc, new Chip("1000-1000-0000-0104"));

        Activity objects = next(nfc);
        assertEquals("DoubleLoginObjectListActivity", objects.getClass().getSimpleName());
        // 104's QID is not confirmed yet: the inspector confirms it
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Because 104's QID is unconfirmed, the object list first asks whether the QID belongs to
        // the right object.
        assertTrue(message().startsWith("Wurde diese QID: 1000-1000-0000-0104 dem korrektem Objekt"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "QID erfolgreich eingefügt".equals(message()));
        // Confirming sets qid_valid to "2" in the server's objekt row.
        assertEquals("2", server.rows("SELECT qid_valid FROM objekt WHERE Id = 104").get(0).get("qid_valid"));
        // The second press closes the success message; only then does the to-do list open.
        press(DialogInterface.BUTTON_POSITIVE);
        Activity todo = next(objects);
        assertEquals("ToDoGroupListActivity", todo.getClass().getSimpleName());
        assertTrue(Start.show(todo), Start.show(todo).contains("Brandenburger"));
    }

    @Test
    public void chipWithoutQidOnTheCompanyListHasTheObjectsQrCodeScannedAndLookedUp() throws Exception {
        fresh();
        // Clears the scanner's static code, which would otherwise carry over from earlier tests in
        // this JVM.
        CaptureActivity.code = null; // a new app process
        nfcDevice();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        // A chip whose text is not a QID sends the app to the scanner, tagged with the selected
        // company's id.
        tap(companies, new Chip("Keller 3"));
        Activity capture = next(companies);
        assertEquals("WBN-01", capture.getIntent().getStringExtra("companyid"));
        photograph(capture, "1000-1000-0000-0101");
        assertEquals("DoubleLoginObjectListActivity", next(capture).getClass().getSimpleName());
        // no code is left behind that would put a later NFC screen into write mode
        assertTrue(CaptureActivity.code == null);
    }

    @Test
    public void nfcScreenWritesAScannedQrCodeOntoABlankChipAndOntoTheNextChip() throws Exception {
        fresh();
        nfcDevice();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        click(companies, R.id.btn_nfc);
        // Built from the started intent through a controller so scanForNfc can pause and resume
        // it.
        ActivityController<NfcActivity> nfc = Robolectric.buildActivity(NfcActivity.class,
                shadowOf(companies).getNextStartedActivity()).setup();

        // a blank chip is no QID: the scanner opens to read the object's QR code
        Chip blank = Chip.blank();
        // An unformatted chip carries no text, so the NFC screen starts the scanner instead of
        // logging in.
        tap(nfc.get(), blank);
        scanForNfc(nfc, "1000-1000-0000-0105");
        assertEquals("1000-1000-0000-0105", text(nfc.get(), R.id.eT_nfcTag));
        click(nfc.get(), R.id.btn_write);
        // Writing formats the blank chip (formatNdef) and then stores the message (ndefWrite), so
        // text() reads back the code.
        assertEquals("1000-1000-0000-0105", blank.text());

        // scanned again, the next chip held to the device is written
        click(nfc.get(), R.id.btn_backupmail);
        scanForNfc(nfc, "1000-1000-0000-0107");
        Chip chip = new Chip("alt");
        tap(nfc.get(), chip);
        assertEquals("1000-1000-0000-0107", chip.text());
        // After a write on tap, the code field is cleared.
        assertEquals("", text(nfc.get(), R.id.eT_nfcTag));
    }

    @Test
    public void nfcEditorWritesTheTypedCodeOntoAChip() throws Exception {
        fresh();
        nfcDevice();
        Activity login = Start.launch();
        // Logging in with this user name opens the NFC editor instead of the company list.
        type(login, R.id.eT_username, "6666");
        click(login, R.id.btn_login);
        Activity editor = next(login);
        assertEquals("NfcEditActivity", editor.getClass().getSimpleName());
        type(editor, R.id.eT_1, "1000");
        type(editor, R.id.eT_2, "1000");
        type(editor, R.id.eT_3, "0000");
        // The four fields are joined with dashes into the code written to the chip.
        type(editor, R.id.eT_4, "0106");
        Chip chip = new Chip("alt");
        tap(editor, chip);
        assertEquals("1000-1000-0000-0106", chip.text());
        // Writing clears the editor's fields.
        assertEquals("", text(editor, R.id.eT_1));
    }

    @Test
    public void presenceScreenStoresAndSendsThePresenceAtItsObject() throws Exception {
        QdsServer server = fresh();
        Activity companies = login(USER, PASSWORD);
        choose(companies, WBN);
        // Opens the presence screen directly for object "103".
        ActivityUtility.dispNFCAnwesenheitActivity(companies, "103", "Check1");
        Activity presence = next(companies);
        waitFor(() -> presences(server).size() == 1);
        assertEquals("103", presences(server).get(0).get("objektID"));
        assertEquals("mmuster", presences(server).get(0).get("username"));
        // The presence screen finishes itself once the presence is sent; the local queue is then
        // empty.
        waitFor(presence::isFinishing);
        assertTrue(DataBaseManager.getInstance(null).getNfcPruefungenSQL().getNFCList().isEmpty());
    }

    // ---------------------------------------------------------------------------------------

    /** The scanner in NFC mode over the paused NFC screen: the QR code is read, the screen resumes. */
    static void scanForNfc(ActivityController<NfcActivity> nfc, String code) throws Exception {
        Intent started = shadowOf(nfc.get()).getNextStartedActivity();
        // The scanner is told through "companyid" = "nfc" that it reads for the NFC screen.
        assertEquals("nfc", started.getStringExtra("companyid"));
        // The NFC screen is paused while the scanner is in front. The field check after resume
        // expects the scanned code to be there.
        nfc.pause();
        Activity capture = open(started);
        photograph(capture, code);
        assertTrue(capture.isFinishing());
        nfc.resume();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; otherwise the message's text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles so the button's handler and whatever it posts have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed on return, so nothing
        // listens there unless the port is reused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void choose(Activity companies, String name) {
        Spinner spinner = (Spinner) companies.findViewById(R.id.sP_userList);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared as strings; with no match, the selection stays as it was.
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Idles so the spinner's selection listener has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the scanner's camera request as the camera app does: a photo of the QR code. */
    static void photograph(Activity capture, String text) throws Exception {
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is taken to begin with "/cache/"; the rest is resolved under the
        // app's cache folder.
        File target = new File(capture.getCacheDir(), output.getPath().substring("/cache/".length()));
        // A 300×300 module matrix of the text, painted below as black on white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Written as a JPEG photo, as a camera app would deliver it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // RESULT_OK with no data, as for a photo written to EXTRA_OUTPUT; the idle lets the
        // scanner decode it and move on.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device has NFC, switched on. */
    static void nfcDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Three switches together make NFC usable: the hardware exists, the feature is declared
        // and the adapter is enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** On the login screen's settings: NFC presence "yes". */
    static void presenceSettingOn() throws Exception {
        Activity login = Start.launch();
        click(login, R.id.btnSetting);
        Activity settings = next(login);
        click(settings, R.id.rd_nfcanwesenheit_yes);
        // The radio button click makes the choice; the settings screen is then closed.
        settings.finish();
    }

    /**
     * Holds the chip to the device while the activity is in front: the NFC service fills the
     * foreground-dispatch intent with the tag and its NDEF message and delivers it.
     */
    static void tap(Activity activity, Chip chip) {
        // The intent the activity registered for foreground dispatch; null means it registered
        // none.
        PendingIntent pending = shadowOf(NfcAdapter.getDefaultAdapter(activity)).getIntent();
        assertNotNull("no foreground dispatch", pending);
        Intent intent = new Intent(shadowOf(pending).getSavedIntent());
        // The dispatch intent must target this activity, or the chip would go to the wrong screen.
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        Tag tag = chip.tag();
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        // EXTRA_ID carries the tag's id bytes, as the NFC service supplies them.
        intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        // A blank chip has no message, so no NDEF extra is added.
        if (chip.message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { chip.message });
        }
        // Delivered through onNewIntent as foreground dispatch does; the idle runs what the app
        // posts in response.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Map<String, String>> presences(QdsServer server) {
        // Checked exceptions are rethrown as AssertionError, so this can be used inside waitFor
        // lambdas and fails the test.
        try {
            return server.rows("SELECT * FROM anwesenheit ORDER BY Id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An NFC chip with one NDEF text record (language "en"), or an unformatted one; writable. */
    static final class Chip extends INfcTag.Default {
        /**
         * The chip's current NDEF content, null when blank; ndefWrite replaces it.
         */
        NdefMessage message;
        /**
         * Whether the chip reports NDEF (formatted) or only NDEF-formatable; formatNdef sets it.
         */
        boolean formatted;

        Chip(String text) {
            formatted = true;
            // A null text gives a chip with no message; blank() also clears formatted.
            message = text == null ? null : new NdefMessage(NdefRecord.createTextRecord("en", text));
        }

        /** A chip not yet formatted for NDEF. */
        static Chip blank() {
            Chip chip = new Chip(null);
            chip.formatted = false;
            return chip;
        }

        /** The text of the chip's first record (status byte and language dropped). */
        String text() {
            byte[] payload = message.getRecords()[0].getPayload();
            // The status byte's low six bits hold the language code's length. For "en" that is 2,
            // so skip = 1 + 2 = 3 and the text starts at index 3.
            int skip = 1 + (payload[0] & 0x3f);
            return new String(payload, skip, payload.length - skip, StandardCharsets.UTF_8);
        }

        Tag tag() {
            Bundle extras = new Bundle();
            // Ndef reads the message, capacity, card state and type from these extras; a blank
            // chip gets none.
            if (formatted) {
                extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
                extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 492);
                extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
                extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            }
            // A formatted chip offers NDEF; a blank one only NDEF_FORMATABLE, which the app must
            // format before writing.
            int tech = formatted ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
            // This Chip is passed as the tag service, so Ndef calls on the tag reach the overrides
            // below.
            Tag tag = new Tag(new byte[] { 4, 1, 2, 3 }, new int[] { tech }, new Bundle[] { extras }, 1, 1L, this);
            // Robolectric's BasicTagTechnology.connect() does not reach the tag; mark it connected
            tag.setConnectedTechnology(tech);
            return tag;
        }

        /**
         * Every operation reports success, and the chip always counts as present and up to date,
         * so Ndef reads and writes go through.
         */
        @Override public int connect(int handle, int technology) { return 0; }
        @Override public int reconnect(int handle) { return 0; }
        @Override public boolean isPresent(int handle) { return true; }
        @Override public boolean isTagUpToDate(long cookie) { return true; }
        @Override public boolean isNdef(int handle) { return formatted; }
        @Override public boolean ndefIsWritable(int handle) { return true; }
        @Override public NdefMessage ndefRead(int handle) { return message; }
        /**
         * Keeps the written message, so text() afterwards shows what the app wrote.
         */
        @Override public int ndefWrite(int handle, NdefMessage msg) { message = msg; return 0; }
        /**
         * Formatting ignores the key and only marks the chip as NDEF.
         */
        @Override public int formatNdef(int handle, byte[] key) { formatted = true; return 0; }
        @Override public int getMaxTransceiveLength(int technology) { return 253; }
    }
}
