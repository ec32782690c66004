/*
 * Lets the user pick a company from the locally stored list and open a session for it, either with
 * a full data download or with an object-only sync, and also handles NFC tag scans and restoring
 * backup zips. Choosing a spinner entry copies the company into the service context and runs
 * LoginCompanyTask. The login buttons then wipe pictures, the upload, download and image folders,
 * the "user*" preferences and the data tables before starting a synchronize task. That task's
 * listeners drive the shared progressDialog and open the next screen. NFC foreground dispatch is
 * switched on in onResume and off in onPause, and tags arrive in onNewIntent. Depending on the
 * "nfcmode" preference, a tag becomes either a local presence record sent by
 * SendNFCAnwesenheitTask or a QID lookup through QidTask, while the options menu offers a dialog
 * that restores a zip from the backup folder.
 */
package de.evvenix.qds.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.CompanySQL;
import de.evvenix.qds.database.DBHelper;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.IntervallUserSQL;
import de.evvenix.qds.database.NFCPruefungenSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.ObjektDatenSofortPruefungSQL;
import de.evvenix.qds.database.ObjektDaten_UrlaubSQL;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Company;
import de.evvenix.qds.model.Intervall;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.CatalogTask;
import de.evvenix.qds.service.LoginCompanyTask;
import de.evvenix.qds.service.ObjektDatenTask;
import de.evvenix.qds.service.PruefungenTask;
import de.evvenix.qds.service.SleepingTask;
import de.evvenix.qds.service.ws.DataSynchronizeObjectOnlyTask;
import de.evvenix.qds.service.ws.DataSynchronizeTask;
import de.evvenix.qds.service.ws.QidTask;
import de.evvenix.qds.service.ws.SendNFCAnwesenheitTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.StringUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class CompanyListActivity extends BaseActivity {

    /**
     * Filled in initGUI from companySQL.getAll(); spinner positions index straight into it, so its
     * order must stay the same as companyNameList's.
     */
    private CompanySQL companySQL;
    private List<Company> companyList;
    /**
     * Data access objects taken from the database manager in onCreate; resetDB clears the tables
     * behind most of them before each login.
     */
    private ObjektDatenSQL objektDatenSQL;
    // SYNCHRONIZE
    private PruefungenSQL pruefungenSQL;
    private AnnotationSQL annotationSQL;
    private CatalogSQL catalogSQL;
    private PictureSQL pictureSQL;
    private IntervallUserSQL intervallUserSQL;
    private ObjektDatenSofortPruefungSQL objektdatenSofofortPruefungSQL;
    private ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL;
    /**
     * Holds the NFC presence records that are waiting to be sent; rows are inserted by
     * createNFCPruefung and cleared once a send succeeds.
     */
    private NFCPruefungenSQL nfcPruefungenSQL;
    /**
     * Loaded after the object-only sync when selectionmode is not 0 and no interval has been
     * confirmed yet, then shown in the interval dialog.
     */
    private List<Intervall> listUserIntervall;
    Button btn_login;
    Button btn_close;
    Button btn_selectedlogin;
    Button btn_lvlogin;
    /**
     * Set only by the spinner listener and null until it fires; newLogin and newLogin2 return
     * early while it is null, and the NFC, barcode and QID routes read its uuid.
     */
    private Company selectedCompany;
    Spinner sP_companyList;
    /**
     * Kept in a field so the Cancel button inside the dialog's own layout can dismiss the dialog
     * built around it.
     */
    private AlertDialog alert;
    /**
     * Comma-terminated list of picked interval ids, for example "3,7,"; it is reset when the
     * interval dialog opens and trimmed by cutString before it is stored in the service context.
     */
    private String intervallListString = "";
    private LoginCompanyTask loginCompanyTask;
    private DataSynchronizeTask dataSynchronizeTask;
    private DataSynchronizeObjectOnlyTask dataSynchronizeObjectOnlyTask;
    private PruefungenTask pruefungenTask;
    private ObjektDatenTask objektDatenTask;
    private CatalogTask catalogTask;
    private SleepingTask sleepingTask;
    private QidTask qidTask;
    /**
     * Read from "loginpref"/"loginmode" in onCreate, defaulting to 0; 0 opens the object screen
     * straight after the object-only sync, and any other value first asks for user intervals.
     */
    private int selectionmode;
    /**
     * Last spinner position, passed on to newLogin and newLogin2.
     */
    int companyChosen;
    String[] companyNameList, companyIdList;
    /**
     * Set when the interval dialog is confirmed, so the second run of the object-only sync opens
     * the object screen instead of showing the dialog again; it is cleared once that screen is
     * opened.
     */
    boolean userintervallMode = false;
    // NFC
    private List<Pruefungen> nfcPruefungenList;
    /**
     * Status text written into every NFC presence record built by createNFCPruefung.
     */
    private final String NFCStatus = "nfc";
    /**
     * Literal stored as both catalog id and catalog code of each NFC presence record.
     */
    private final String katalogkennung = "6666-6666";
    /**
     * Seconds since the epoch; starttime is used as the id of the next NFC record, first set in
     * onCreate and renewed after each insert.
     */
    long starttime, endtime;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private String objektId;
    private List<Pruefungen> finishedTodoList;
    private Pruefungen pruefungen;
    private NfcAdapter mNfcAdapter;
    /**
     * Public static, so the last scanned QID and the company id it was looked up for are readable
     * by other classes and outlive this activity instance.
     */
    public static String qidString, companyID;
    /**
     * Reopens this activity with FLAG_ACTIVITY_SINGLE_TOP, so while it is in front a scanned tag
     * is delivered to onNewIntent instead of starting a new instance.
     */
    private PendingIntent nfcPendingIntent;
    private Tag nfcTag;
    Button btn_barcode, btn_nfc;


    /**
     * Backing list of the restore dialog's adapter; both the row click and the row remove button
     * index into it by position.
     */
    List<String> files;

    /**
     * Any non-zero "autobackupmode" in "autobackuppref" gives true; 0 or a missing key gives
     * false.
     */
    private boolean loadAutobackupSelectionMode() {
        return (getSharedPreferences("autobackuppref", 0).getInt(
                "autobackupmode", 0) == 0) ? false : true;

    }

    /**
     * The menu is cleared and rebuilt before each display, so the single restore entry with id 0
     * is not added twice on top of the one from onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(0, 0, 0, getString(R.string.restore));
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Adds the restore entry with item id 0, the id onOptionsItemSelected reacts to.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, getString(R.string.restore));
        return true;
    }

    /**
     * Only id 0 opens the restore dialog; every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            showFileDialog();
        }
        return true;
    }

    /**
     * Shows a dialog listing the ".zip" files in the backup folder; tapping one restores it,
     * closes the dialog, finishes this activity and opens the to-do group list. When the folder
     * cannot be listed, the dialog opens empty with no click handler.
     */
    private void showFileDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_select);
        ListView lvFile = (ListView) dialog.findViewById(R.id.lv_file);
        // 2. get all backup files
        File dir = new File(getBackupBasePath());
        // File.list returns null when the path is not a readable directory, which the check below
        // handles; the filter keeps only names ending in ".zip".
        String[] filearray = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }
        });
        if (filearray != null) {
            // A mutable copy is needed because the adapter's remove button calls files.remove,
            // which a fixed-size Arrays.asList view would reject.
            files = new ArrayList<String>(Arrays.asList(filearray));
            // 3. put files in list view
            FileAdapter fileAdapter = new FileAdapter(this, R.layout.row_file, files);
            lvFile.setAdapter(fileAdapter);
            // 4. button listener
            lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The position refers to the current files list, which the remove button
                    // shrinks before notifying the adapter, so rows and entries stay aligned.
                    String file = files.get(position);
                    // restore backup file
                    restoreDatabase(file);
                    // close dialog
                    dialog.dismiss();
                    // restoreDatabase shows its own success or error toast; these steps follow it
                    // in either case, and this activity is finished before the to-do group list is
                    // started.
                    finish();
                    ActivityUtility.dispToDoGroupList(CompanyListActivity.this);
                }
            });
        }

        dialog.show();
    }

    /**
     * Copies recursively: directories are created with mkdirs and each child is copied under the
     * same name, so source/images/a.jpg ends up as target/images/a.jpg; files are copied in 1 KB
     * chunks and overwrite an existing target.
     */
    private void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }

            // Each child is handed back to copyDirectory, which decides again whether to recurse
            // or copy bytes.
            String[] children = sourceLocation.list();
            for (String aChildren : children) {
                copyDirectory(new File(sourceLocation, aChildren),
                        new File(targetLocation, aChildren));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            FileOutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; len bytes are written, so a
            // short last chunk is not padded.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Restores a backup zip in this order: unzip it, delete the current images, copy the extracted
     * tree into external storage, overwrite the database file, reopen the database, and delete the
     * extracted folder. Only a failed unzip or database copy stops the process; other failures are
     * logged and skipped.
     */
    private void restoreDatabase(String file) {
        // 1. unzip file
        try {
            // The zip is extracted next to itself; pathFile below expects a folder named like the
            // zip up to its first dot, so "qds_backup.zip" must yield the folder "qds_backup", and
            // "a.b.zip" would be looked for as "a".
            Utility.unzip(getBackupBasePath() + File.separator + file);
            Log.e("", "unzip success: " + file);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_SHORT).show();
            return;
        }
        // 2. copy database file
        String pathFile = getBackupBasePath() + File.separator + file.substring(0, file.indexOf('.'));

        // The current image folder is removed before the copy, so images that are not in the
        // backup do not remain; a failing delete is only logged and the restore goes on.
        try {
            File dest = new File(getImagesBasePath());
            if (dest != null && dest.exists() && dest.isDirectory()) {
                FileUtils.deleteDirectory(new File(getImagesBasePath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The extracted folder's contents are copied into the external storage root, so its
            // subfolders, such as the image folder, land at the same relative paths there.
            File source = new File(pathFile);
            if (source != null && source.exists() && source.isDirectory()) {
                copyDirectory(source, new File(getExternalStoragePath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The backup must hold "qds.s3db" at the top level of its extracted folder; the live
        // database under DBHelper.DB_PATH has the same file name.
        String backupDBPath = pathFile + File.separator + "qds.s3db";
        String currentDBPath = DBHelper.DB_PATH + "qds.s3db";
        // the open connection is closed first, so the reload below opens the restored file
        getDataBaseManager().close();
        // the backup is written to a temporary file first, so an incomplete copy never replaces the current database
        File tmpDB = new File(currentDBPath + ".tmp");
        try {
            File backupDB = new File(backupDBPath);
            FileInputStream inputStream = new FileInputStream(backupDB);
            FileOutputStream outputStream = new FileOutputStream(tmpDB);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // File.renameTo reports failure by returning false, so it is turned into an
            // IOException to reach the same cleanup as a failed copy.
            if (!tmpDB.renameTo(new File(currentDBPath))) {
                throw new IOException("rename failed");
            }
            Log.e("", "Restore db success");
        } catch (Exception e) {
            e.printStackTrace();
            // The partial temporary file is deleted and the manager, closed above, is reopened on
            // the unchanged database so the app keeps working before the error toast is shown.
            tmpDB.delete();
            DataBaseManager.reloadInstance(this);
            Toast.makeText(this, "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_SHORT).show();
            return;
        }
        // 3. reload database connection
        DataBaseManager.reloadInstance(this);
        // 4. remove data from copy files
        try {
            // The extracted folder is removed only after the database is in place; the zip itself
            // remains, so the same backup can be restored again.
            FileUtils.deleteDirectory(new File(pathFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "Daten erfolgreich wiederhergestellt.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the login mode is read first, the data access fields are
        // fetched before initGUI because its handlers query companySQL and pruefungenSQL, and
        // initNFC runs last.
        super.onCreate(savedInstanceState);

        // *******************************************************
        // GET THE INIT VALUE (SELECTION MODE)
        SharedPreferences loginprefs = getSharedPreferences("loginpref",
                Context.MODE_PRIVATE);
        // Missing key gives mode 0, the direct route to the object screen after the object-only
        // sync.
        selectionmode = loginprefs.getInt("loginmode", 0);
        // *******************************************************
        ThemeUtility.loadCurrentTheme(this);
        setContentView(R.layout.company_list);
        // SYNCHRONIZE
        objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        pictureSQL = getDataBaseManager().getPictureSQL();
        pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        companySQL = getDataBaseManager().getCompanySQL();
        annotationSQL = getDataBaseManager().getAnnotationSQL();
        catalogSQL = getDataBaseManager().getCatalogSQL();
        intervallUserSQL = getDataBaseManager().getIntervallUserSQL();
        objektdatenSofofortPruefungSQL = getDataBaseManager()
                .getObjektDatenSofortPruefungSQL();
        objektDaten_UrlaubSQL = getDataBaseManager().getObjektDaten_UrlaubSQL();
        // NFC
        starttime = System.currentTimeMillis() / 1000;
        nfcPruefungenSQL = getDataBaseManager().getNfcPruefungenSQL();

        initGUI();
        initNFC();

    }

    @Override
    protected void onResume() {
        // NfcAdapter foreground dispatch may only be active while the activity is resumed, so it
        // is enabled here and disabled in onPause.
        super.onResume();
        try {
            enableForegroundMode();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only ACTION_TAG_DISCOVERED is handled, matching the single intent filter registered in
        // enableForegroundMode; the tag object is kept in nfcTag.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            nfcTag = intent
                    .getParcelableExtra(NfcAdapter.EXTRA_TAG);
            try {
                if (rawMsgs != null) {
                    // Only the first NDEF message is read; extractMessage in turn reads only its
                    // first record.
                    NdefMessage msg = (NdefMessage) rawMsgs[0];
                    extractMessage(msg);
                } else {
                    // Unknown tag type
                    byte[] empty = new byte[]{};
                    // A tag without NDEF messages gets a synthetic record with empty type and
                    // payload, so it goes through the same path with an empty text. In the default
                    // mode that ends in the invalid-QID toast and the barcode scanner.
                    NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                    NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                    NdefMessage[] msgs = new NdefMessage[]{msg};
                    NdefMessage msg2 = (NdefMessage) msgs[0];
                    extractMessage(msg2);
                }
            } catch (Exception e) {
                // Any parsing error, such as a message with no records or a text record shorter
                // than its declared language code, ends in this toast and no further action.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Beim Scannen des Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean loadNFCSelectionMode() {
        // Any non-zero "nfcmode" in "nfcpref" gives true; that mode turns scans into presence
        // records and makes three buttons non-clickable in initGUI.
        return (getSharedPreferences("nfcpref", 0).getInt(
                "nfcmode", 0) == 0) ? false : true;

    }

    private void extractMessage(final NdefMessage ndefMsg) {
        NdefRecord[] NdefRecords = ndefMsg.getRecords();
        String payloadString = "";
        byte[] payload;
        // Only the first record's payload is used. For a text record whose status byte is 0x02,
        // the lower six bits give a language code length of 2, so skip is 3 and the bytes 02 'e'
        // 'n' 'A' 'B' decode to "AB"; other record types are decoded from byte 0.
        payload = NdefRecords[0].getPayload();
        // a text record starts with a status byte and the language code; the text follows
        int skip = Arrays.equals(NdefRecords[0].getType(), NdefRecord.RTD_TEXT) ? 1 + (payload[0] & 0x3f) : 0;

        try {
            // If this throws, payloadString stays empty and the empty text is handled like any
            // other tag text below.
            payloadString = new String(payload, skip, payload.length - skip, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String tagID = payloadString;

        // Presence mode: the trimmed tag text becomes the QID, and objektId is taken from it by
        // StringUtility.substringBefore with "-" as separator before a presence record is created.
        if (loadNFCSelectionMode()) {
            qidString = tagID.trim();
            objektId = StringUtility.substringBefore(qidString, "-");
            createNFCPruefung();
        } else {
            // Default mode: text without the literal "1000-1000" is rejected with a toast, and the
            // barcode scanner is opened for the selected company instead.
            if (!tagID.contains("1000-1000")) {
                Toast.makeText(getApplicationContext(),
                        "Dieser Tag " + tagID
                                + " ist keine Gültige QID.", Toast.LENGTH_LONG)
                        .show();
                // the object's QR code instead: the scanner looks its QID up for this company
                ActivityUtility.dispBarcodeActivity(getApplicationContext(), selectedCompany.getUuid());
            } else {
                // Text containing "http" is cut to everything after its first 16 characters before
                // the length check.
                if (tagID.contains("http"))
                    tagID = tagID.substring(16);
                // Texts shorter than 19 characters get the "1000-1000-" prefix, so "4711" becomes
                // "1000-1000-4711"; longer texts are used as they are after trimming.
                if (tagID.length() < 19) {
                    qidString = ("1000-1000-" + tagID).trim();
                } else {
                    qidString = tagID.trim();
                }
                fetchData3();
            }
        }
    }

    private void createNFCPruefung() {
        // Builds one presence record whose start and end times are both the scan time and whose id
        // is the current starttime, then stores it with isSend 0.
        pruefungen = new Pruefungen();
        Date arrivalDate = new Date();
        pruefungen.setId(String.valueOf(starttime));
        pruefungen
                .setPruefer(getServiceContext().getUsername());
        pruefungen.setStatus(NFCStatus);
        pruefungen.setBemerkung("NFC Anwesenheit");
        pruefungen.setKatalogkennung(katalogkennung);
        pruefungen.setKatalogID(katalogkennung);
        pruefungen.setObjStartZeit(simpleDateFormat.format(arrivalDate));
        pruefungen.setObjEndZeit(simpleDateFormat.format(arrivalDate));
        pruefungen.setObjektID(objektId);
        pruefungen.setIsSend(0);
        pruefungen
                .setPruefer(getServiceContext()
                        .getUsername());
        pruefungen
                .setGeprDurch(getServiceContext()
                        .getUsername());
        pruefungen.setCompany(getServiceContext().getCompanyId());
        nfcPruefungenSQL.insert(pruefungen);

        // The id is renewed after the insert, so the next scan gets its own entry.
        starttime = System.currentTimeMillis() / 1000;
        // All stored NFC records are reloaded and sent together, so records left over from an
        // earlier failed send go out with this one.
        nfcPruefungenList = nfcPruefungenSQL.getNFCList();
        sendStatus();
    }

    private void sendStatus() {
        // The send task gets every pending NFC record. Success deletes all rows from the NFC
        // table, while failure only shows a toast and keeps the rows for the next scan.
        SendNFCAnwesenheitTask sendAnwesenheitTask = new SendNFCAnwesenheitTask(
                getServiceContext());
        sendAnwesenheitTask
                .setOnStartListner(new AbstractTask.OnStartListner() {
                    @Override
                    public void onStart() {
                    }
                });
        sendAnwesenheitTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        Toast.makeText(getApplicationContext(),
                                "NFC Anwesenheit erfolgreich.", Toast.LENGTH_SHORT)
                                .show();
                        nfcPruefungenSQL.deleteAllData();
                    }
                });
        sendAnwesenheitTask
                .setOnFailedListner(new AbstractTask.OnFailedListner() {
                    @Override
                    public void onFailed(Object result) {
                        Toast.makeText(getApplicationContext(),
                                "NFC Anwesenheit nicht erfolgreich.", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        // Runs with this activity and the list read in createNFCPruefung; the start listener does
        // nothing.
        sendAnwesenheitTask.execute(CompanyListActivity.this, nfcPruefungenList);
    }

    @Override
    protected void onPause() {
        // Dispatch is disabled before super.onPause, while the activity is still in the
        // foreground, as NfcAdapter requires.
        try {
            disableForegroundMode();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Routes ACTION_TAG_DISCOVERED intents to nfcPendingIntent while this activity is in front;
     * the null tech list adds no tech-based filtering. Nothing happens on devices without an
     * adapter.
     */
    public void enableForegroundMode() {
        // Foreground mode gives the current active application priority for
        // reading scanned tags
        IntentFilter nfc = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter[] intentFilters = new IntentFilter[]{nfc};
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, intentFilters, null);
        }
    }

    /**
     * Counterpart of enableForegroundMode, called from onPause; does nothing when there is no
     * adapter.
     */
    public void disableForegroundMode() {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void initNFC() {
        // getDefaultAdapter returns null on devices without NFC; enable and disable then do
        // nothing, and only the toast below tells the user.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        if (mNfcAdapter == null) {
            Toast.makeText(this, "Ihr Gerät unterstützt kein NFC", Toast.LENGTH_SHORT).show();
        } else if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(this, "NFC ist deaktiviert. Bitte aktivieren Sie NFC", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up qidString for the selected company. Success opens the object screen, and failure
     * opens the immediate-check search prefilled with "qid" and the QID; both then finish this
     * activity.
     */
    private void fetchData3() {
        qidTask = new QidTask(
                getServiceContext());
        qidTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
            @Override
            public void onCompleted() {
                ActivityUtility.dispDoubleLoginObjectActivity(CompanyListActivity.this);
                finish();
            }
        });
        qidTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
            @Override
            public void onFailed(Object result) {
                ActivityUtility.dispSofortPruefungenSearch(CompanyListActivity.this, "qid", qidString);
                finish();
            }
        });
        qidTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
            @Override
            public void onCompleted(Object... params) {
                // Progress callbacks pass a Double fraction and a String message, so 0.42 becomes
                // progress 42 with the file name shown as text.
                Double percent = (Double) params[0];
                String filename = (String) params[1];
                progressDialog.setProgress((int) (percent * 100));
                progressDialog.setMessage(filename);
            }
        });
        qidTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog
                        .setMessage(getString(R.string.loading_objekt_daten));
            }
        });
        // The company id is stored in the static field before the task starts, so it matches the
        // QID being looked up.
        companyID = selectedCompany.getUuid();
        qidTask.execute(CompanyListActivity.this, companyID, qidString);
    }

    @SuppressWarnings("unused")
    private String loadPickedCompanyName() {
        SharedPreferences prefs = getSharedPreferences(
                "qds_pref", Context.MODE_PRIVATE);
        return prefs.getString("companyname", "");
    }

    // Initaialisiere GUI
    private void initGUI() {
        // NFC
        btn_nfc = (Button) findViewById(R.id.btn_nfc);
        // Opens the NFC screen for the selected company's uuid, with no pending-check test.
        btn_nfc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtility.dispNfcActivity(CompanyListActivity.this,
                        selectedCompany.getUuid());
            }
        });
        // LV Anmeldung
        btn_lvlogin = (Button) findViewById(R.id.btn_lvanmeldung);
        // Opens the immediate-check search in "lv" mode; the spinner listener shows this button
        // only for companies whose remark contains "LV".
        btn_lvlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtility.dispSofortPruefungenLVSearch(CompanyListActivity.this, "lv");

            }
        });

        btn_selectedlogin = (Button) findViewById(R.id.btn_selectedlogin);
        // Checks that are finished but not yet sent block the login through the send dialog;
        // otherwise the object-only login runs, with no network test here, unlike btn_login.
        btn_selectedlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gotTodoList() == true) {
                    showChooseDialog();
                } else {
                    newLogin2(companyChosen);
                }
            }
        });
        btn_barcode = (Button) findViewById(R.id.btn_backupmail);
        // Bound to the view with id btn_backupmail; pending finished checks show the send dialog
        // first, otherwise the barcode scanner opens for the selected company and this activity
        // finishes.
        btn_barcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gotTodoList() == true) {
                    showChooseDialog();
                } else {
                    ActivityUtility.dispBarcodeActivity(CompanyListActivity.this,
                            selectedCompany.getUuid());
                    finish();
                }
            }
        });
        // END OF NFC
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_close = (Button) findViewById(R.id.btn_close);

        // Builds name and id arrays parallel to companyList. With no companies the spinner is
        // empty, companyIdList stays unset, and no selection event fires, so selectedCompany stays
        // null.
        companyList = companySQL.getAll();
        if (!Utility.isNullOrEmpty(companyList)) {
            companyNameList = new String[companyList.size()];
            companyIdList = new String[companyList.size()];
            for (int i = 0; i < companyList.size(); i++) {
                companyNameList[i] = companyList.get(i).getName();
                companyIdList[i] = companyList.get(i).getUuid();
            }
        } else {
            companyNameList = new String[0];
        }

        ArrayAdapter<String> tempadapter = new ArrayAdapter<String>(
                CompanyListActivity.this,
                R.layout.simple_dropdown_item_1line, companyNameList);
        sP_companyList = (Spinner) findViewById(R.id.sP_userList);
        sP_companyList.setAdapter(tempadapter);
        sP_companyList
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Picking a company copies its name, id and remark into the service context.
                    // It also opens the company session (LoginCompanyTask) that every route from here
                    // sends in. The remark flags "Check1"/"Check2" set the NFC check, and "LV" shows the LV
                    // login button.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        // Android's Spinner reports its initial selection after layout, so this
                        // also runs for position 0 when the screen opens with at least one
                        // company, starting that company's session without a tap.
                        companyChosen = pos;
                        selectedCompany = companyList.get(pos);
                        getServiceContext().setCompanyName(
                                selectedCompany.getName());
                        getServiceContext().setCompanyId(
                                selectedCompany.getUuid());
                        loginCompanyTask = new LoginCompanyTask(getServiceContext());
                        loginCompanyTask.execute(selectedCompany.getUuid());
                        // The NFC check is cleared first so a previous company's flag does not
                        // carry over; when a remark holds both flags, "Check1" wins. Example: the
                        // remark "LV Check2" sets "Check2" and shows the LV button.
                        getServiceContext().setNfcCheck("");
                        if (!Utility.isNullOrEmpty(selectedCompany
                                .getBemerkung())) {
                            // The whole remark text is passed on as the holiday-substitution
                            // value, flags included; an empty or missing remark stores an empty
                            // string.
                            getServiceContext().setUrlaubsvertretung(
                                    selectedCompany.getBemerkung());
                            if (selectedCompany.getBemerkung()
                                    .contains("Check1")) {
                                getServiceContext().setNfcCheck("Check1");
                            } else if (selectedCompany.getBemerkung().contains(
                                    "Check2")) {
                                getServiceContext().setNfcCheck("Check2");
                            }
                        } else {
                            getServiceContext().setUrlaubsvertretung("");
                        }
                        if (!Utility.isNullOrEmpty(selectedCompany.getBemerkung())
                                && selectedCompany.getBemerkung().contains("LV")) {
                            btn_lvlogin.setVisibility(View.VISIBLE);
                        } else {
                            btn_lvlogin.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Opens the to-do group list without finishing this activity, so it stays on the back
        // stack.
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActivityUtility.dispToDoGroupList(CompanyListActivity.this);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full login needs a network connection; without one a toast appears. With a
                // connection, pending finished checks block it through the send dialog, and
                // otherwise newLogin starts the full download. Errors are only logged.
                try {
                    boolean internetAvailable = FunctionUtility
                            .netWorkAvailable(CompanyListActivity.this);
                    if (internetAvailable) {
                        if (gotTodoList() == true) {
                            showChooseDialog();
                        } else {
                            newLogin(companyChosen);
                        }
                    } else {
                        Toast.makeText(CompanyListActivity.this,
                                getResources()
                                        .getString(R.string.no_connection_login),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setColorByTheme();
        initProgressDialog();

        // In NFC presence mode the login, object-login and close buttons stop reacting; the
        // barcode, NFC and LV buttons stay clickable.
        if (loadNFCSelectionMode() == true) {
            btn_login.setClickable(false);
            btn_selectedlogin.setClickable(false);
            btn_close.setClickable(false);
        } else {
            btn_login.setClickable(true);
            btn_selectedlogin.setClickable(true);
            btn_close.setClickable(true);
        }
    }

    private void setColorByTheme() {
        // Each id here gets the theme's text color; tv_tagView is listed twice, which only applies
        // the same color again.
        int[] colorableTextIds = new int[]{
                R.id.company, R.id.tv_tagView,
                R.id.et_pruefungen_katalog,
                R.id.tv_tagView,};
        ThemeUtility.setTextColor(this, colorableTextIds);
        ThemeUtility.setHeaderBackground(this, R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setMainViewBackground(this, R.id.background_id);
    }

    /**
     * Object-only login: wipes pictures, the upload, download and image folders, the "user*"
     * preferences and the data tables, then runs login2. A failing folder delete is logged and the
     * wipe continues.
     */
    private void newLogin2(int value) {
        if (selectedCompany == null) {
            return;
        }
        deleteAllPictures();
        try {
            FileUtils.deleteDirectory(new File(getUploadsBasePath()));
            FileUtils.deleteDirectory(new File(getDownloadsBasePath()));
            FileUtils.deleteDirectory(new File(getImagesBasePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        resetPrefs();
        resetDB();
        login2(value);
    }

    /**
     * Full login with the same wipe as newLogin2, followed by login, which downloads everything
     * and ends in finishTask.
     */
    private void newLogin(int value) {
        if (selectedCompany == null) {
            return;
        }
        deleteAllPictures();
        try {
            FileUtils.deleteDirectory(new File(getUploadsBasePath()));
            FileUtils.deleteDirectory(new File(getDownloadsBasePath()));
            FileUtils.deleteDirectory(new File(getImagesBasePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        resetPrefs();
        resetDB();
        login(value);
    }

    /**
     * True when at least one finished check is stored; an OutOfMemoryError while loading the list
     * counts as none, so the login is not blocked.
     */
    private boolean gotTodoList() {
        try {
            finishedTodoList = pruefungenSQL.getFinishedList();
            return (finishedTodoList.size() > 0) ? true : false;
        } catch (OutOfMemoryError oume) {
            oume.printStackTrace();
            return false;
        }
    }

    private void showChooseDialog() {
        // Posted to the UI thread; the dialog's only button opens the finished to-do list so the
        // pending checks can be sent, and no login starts from here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(
                        ThemeUtility
                                .getAlertDialogThemeContext(CompanyListActivity.this))
                        .create();
                dialog.setTitle(getResources().getString(
                        R.string.choose_company_header));
                dialog.setMessage("Es sind noch Prüfungen zu versenden. Bitte jetzt versenden.");
                dialog.setButton2("Status versenden",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(
                                        CompanyListActivity.this,
                                        de.evvenix.qds.activity.FinishedToDoGroupListActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

    }

    private void initProgressDialog() {
        // The dialog is reused by every task in this activity; its maximum is 100, so progress
        // values are percentages. It cannot be cancelled, which keeps it up until a task listener
        // dismisses it.
        if (ThemeUtility.isBlackTheme()) {
            progressDialog = new ProgressDialog(CompanyListActivity.this,
                    ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(CompanyListActivity.this,
                    ProgressDialog.THEME_HOLO_LIGHT);
        }
        progressDialog.setTitle(R.string.loading_data_from_server);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
    }

    /**
     * Clears seven tables before a new company's data is loaded; the user-interval and NFC tables
     * are not touched, so pending presence records and the interval list survive a login.
     */
    protected void resetDB() {
        objektDatenSQL.deleteAllData();
        objektDaten_UrlaubSQL.deleteAllData();
        objektdatenSofofortPruefungSQL.deleteAllData();
        pruefungenSQL.deleteAllData();
        annotationSQL.delteAllData();
        pictureSQL.deleteAllData();
        catalogSQL.deleteAllData();

    }

    protected void resetPrefs() {
        // shared_prefs sits beside the files directory in the app's data folder. Each file whose
        // name starts with "user" is reopened under its name without extension, so
        // "user_settings.xml" becomes "user_settings", and is cleared with a synchronous commit.
        File sharedPrefsFile = new File(getFilesDir().getParentFile(),
                "shared_prefs");
        // get all the files from a directory
        if (sharedPrefsFile.exists()) {
            File[] fList = sharedPrefsFile.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                    if (file.getName().startsWith("user")) {
                        SharedPreferences prefs = getSharedPreferences(
                                FilenameUtils.removeExtension(file.getName()),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * Shows the progress dialog, stores the selected company's id and name through SavePreferences
     * and the service context, then starts the object-only sync.
     */
    private void login2(int position) {

        try
        {
            showProgressDialog();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        SavePreferences("company", selectedCompany.getUuid());
        SavePreferences("companyname", selectedCompany.getName());
        getServiceContext().setCompanyName(selectedCompany.getName());
        getServiceContext().setCompanyId(selectedCompany.getUuid());
        fetchData2();
    }

    /**
     * Same steps as login2, but the full download follows, and a failure to show the dialog is not
     * caught here.
     */
    private void login(int position) {
        showProgressDialog();

        SavePreferences("company", selectedCompany.getUuid());
        SavePreferences("companyname", selectedCompany.getName());
        getServiceContext().setCompanyName(selectedCompany.getName());
        getServiceContext().setCompanyId(selectedCompany.getUuid());
        fetchData();
    }

    private void showProgressDialog() {
        // Posted to the UI thread, so it works from task callbacks too; the message is reset to
        // the login text each time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(getString(R.string.login));
                progressDialog.show();
            }
        });

    }

    /**
     * Last step of the full download chain. On start it sets progress to 100 and deletes open KWJ
     * to-dos, then after SleepingTask runs with 1000 either outcome dismisses the dialog, finishes
     * and opens the to-do group list.
     */
    private void finishTask() {
        sleepingTask = new SleepingTask(getServiceContext());
        sleepingTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        finish();
                        ActivityUtility.dispToDoGroupList(CompanyListActivity.this);
                    }
                });
        sleepingTask
                .setOnFailedListner(new AbstractTask.OnFailedListner() {
                    @Override
                    public void onFailed(Object result) {
                        progressDialog.dismiss();
                        finish();
                        ActivityUtility.dispToDoGroupList(CompanyListActivity.this);
                    }
                });
        sleepingTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog.setProgress(100);
                progressDialog
                        .setMessage(getString(R.string.preparing_data));
                pruefungenSQL.deleteKWJOffenToDo();
            }
        });
        sleepingTask.execute(1000);
    }

    /**
     * Covers the 66 to 99 band of the progress bar. Success and failure both go on to finishTask,
     * so check download errors do not stop the login.
     */
    private void fetchPruefungen() {
        pruefungenTask = new PruefungenTask(getServiceContext());
        pruefungenTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        progressDialog.setProgress(99);
                        finishTask();
                    }
                });
        pruefungenTask
                .setOnFailedListner(new AbstractTask.OnFailedListner() {
                    @Override
                    public void onFailed(Object result) {
                        progressDialog.setProgress(99);
                        finishTask();
                    }
                });
        pruefungenTask
                .setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
                    @Override
                    public void onCompleted(Object... params) {
                        // A missing or zero total counts as 2000, so 500 loaded items give 0.25
                        // and progress 66 + 8 = 74; the fraction is capped at 1, so the bar never
                        // passes 99 here.
                        int count = (int) params[0];
                        int totalCount = 0;
                        if (params.length > 1)
                            totalCount = (int) params[1];
                        if (totalCount == 0)
                            totalCount = 2000;
                        Float percent = Float.valueOf(count)
                                / Float.valueOf(totalCount);
                        percent = (percent > 1) ? 1f : percent;
                        progressDialog.setProgress(66 + (int) (33 * percent));
                    }
                });
        pruefungenTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog
                        .setMessage(getString(R.string.loading_pruefungen));

            }
        });
        pruefungenTask.execute(CompanyListActivity.this);
    }

    /**
     * Covers the 33 to 66 band; success goes on to fetchPruefungen, while failure only dismisses
     * the dialog and ends the chain with this activity still open.
     */
    private void fetchObjektDaten() {
        objektDatenTask = new ObjektDatenTask(
                getServiceContext());
        objektDatenTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        progressDialog.setProgress(66);
                        fetchPruefungen();
                    }
                });
        objektDatenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
            @Override
            public void onFailed(Object result) {
                progressDialog.dismiss();

            }
        });
        objektDatenTask
                .setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
                    @Override
                    public void onCompleted(Object... params) {
                        // A missing or zero total counts as 500, so 250 items give 0.5 and
                        // progress 33 + 16 = 49.
                        int count = (int) params[0];
                        int totalCount = 0;
                        if (params.length > 1)
                            totalCount = (int) params[1];
                        if (totalCount == 0)
                            totalCount = 500;
                        Float percent = Float.valueOf(count)
                                / Float.valueOf(totalCount);
                        percent = (percent > 1) ? 1f : percent;
                        progressDialog.setProgress(33 + (int) (33 * percent));
                    }
                });
        objektDatenTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog
                        .setMessage(getString(R.string.loading_objekt_daten));

            }
        });

        objektDatenTask.execute(CompanyListActivity.this);
    }

    /**
     * Covers the 0 to 33 band and is the first link of the catalog, object data, checks chain; a
     * failure still goes on to the object data.
     */
    private void fetchCatalog() {
        catalogTask = new CatalogTask(getServiceContext());
        catalogTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        progressDialog.setProgress(33);
                        fetchObjektDaten();
                    }
                });
        catalogTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
            @Override
            public void onFailed(Object result) {
                fetchObjektDaten();

            }
        });
        catalogTask
                .setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
                    @Override
                    public void onCompleted(Object... params) {
                        // Unlike the other bands, this one reads params[1] without a length check;
                        // a zero total counts as 500, and 600 of 500 is capped at 1, giving 33.
                        int count = (int) params[0];
                        int totalCount = (int) params[1];
                        if (totalCount == 0)
                            totalCount = 500;
                        Float percent = Float.valueOf(count)
                                / Float.valueOf(totalCount);
                        percent = (percent > 1) ? 1f : percent;
                        progressDialog.setProgress((int) (33 * percent));
                    }
                });
        catalogTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog
                        .setMessage(getString(R.string.loading_objekt_daten));
            }
        });
        catalogTask.execute(CompanyListActivity.this);
    }

    /**
     * Object-only sync into the downloads folder. Mode 0 opens the object screen at once. In other
     * modes the first run shows the interval dialog, whose OK calls newLogin2 again, and that
     * second run sees userintervallMode and opens the screen.
     */
    private void fetchData2() {
        dataSynchronizeObjectOnlyTask = new DataSynchronizeObjectOnlyTask(
                getServiceContext());
        dataSynchronizeObjectOnlyTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        if (selectionmode == 0) {
                            ActivityUtility.dispDoubleLoginObjectActivity(CompanyListActivity.this);
                            finish();
                        } else if (selectionmode == 1 && userintervallMode == true) {

                            ActivityUtility.dispDoubleLoginObjectActivity(CompanyListActivity.this);
                            userintervallMode = false;
                            finish();
                        } else {
                            progressDialog.dismiss();
                            listUserIntervall = intervallUserSQL.getAllUserIntervall();
                            showUserIntervallselection(listUserIntervall);
                        }
                    }
                });
        dataSynchronizeObjectOnlyTask
                .setOnFailedListner(new AbstractTask.OnFailedListner() {
                    @Override
                    public void onFailed(Object result) {
                        // A failed object-only sync still opens the object screen and finishes
                        // this activity.
                        ActivityUtility.dispDoubleLoginObjectActivity(CompanyListActivity.this);
                        finish();
                    }
                });
        dataSynchronizeObjectOnlyTask
                .setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
                    @Override
                    public void onCompleted(Object... params) {
                        // The task reports a Double fraction and a message, so 0.75 becomes
                        // progress 75.
                        Double count = (Double) params[0];
                        String filename = (String) params[1];
                        progressDialog.setProgress((int) (count * 100));
                        progressDialog.setMessage(filename);
                    }
                });
        dataSynchronizeObjectOnlyTask
                .setOnStartListner(new AbstractTask.OnStartListner() {
                    @Override
                    public void onStart() {
                        progressDialog
                                .setMessage(getString(R.string.loading_objekt_daten));

                    }
                });
        dataSynchronizeObjectOnlyTask.execute(CompanyListActivity.this,
                getDownloadsBasePath());
    }

    /**
     * Full sync into the downloads folder; success and failure both end in finishTask, which opens
     * the to-do group list.
     */
    private void fetchData() {
        dataSynchronizeTask = new DataSynchronizeTask(getServiceContext());
        dataSynchronizeTask
                .setOnCompletedListner(new AbstractTask.OnCompletedListner() {
                    @Override
                    public void onCompleted() {
                        finishTask();
                    }
                });
        dataSynchronizeTask
                .setOnFailedListner(new AbstractTask.OnFailedListner() {
                    @Override
                    public void onFailed(Object result) {
                        finishTask();

                    }
                });
        dataSynchronizeTask
                .setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
                    @Override
                    public void onCompleted(Object... params) {

                        Double count = (Double) params[0];
                        String filename = (String) params[1];
                        progressDialog.setProgress((int) (count * 100));
                        progressDialog.setMessage(filename);
                    }
                });
        dataSynchronizeTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                progressDialog
                        .setMessage(getString(R.string.loading_katalog));

            }
        });
        dataSynchronizeTask.execute(CompanyListActivity.this,
                getDownloadsBasePath());
    }

    /**
     * Drops one trailing comma, so "3,7," becomes "3,7"; a string without a trailing comma is
     * returned unchanged.
     */
    public String cutString(String cut) {
        if (cut.endsWith(",")) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut;
    }

    @SuppressLint("InflateParams")
    private void showUserIntervallselection(final List<Intervall> userintervall) {
        // Emptied before the dialog is built; the adapter's checkbox listeners rebuild it from the
        // boxes the user ticks in this dialog.
        intervallListString = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CompanyListActivity.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.userintervall_listviewlaout, null);
        builder.setView(view);
        builder.setTitle("Benutzerintervall");

        final ListView intervallList = (ListView) view.findViewById(R.id.lv_userintervall);
        Button btnOK = (Button) view.findViewById(R.id.btnlogin);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK needs at least one ticked interval; the trimmed id list goes into the service
                // context and the wipe and object-only sync run again with userintervallMode set.
                if (Utility.isNullOrEmpty(intervallListString)) {
                    Toast.makeText(getApplicationContext(),
                            "Sie müssen mindestens 1 Intervall aussuchen.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    userintervallMode = true;
                    getServiceContext().setIntervallList(
                            cutString(intervallListString));
                    newLogin2(companyChosen);
                }

            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btncancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // alert is assigned below, before the dialog is shown, so it holds this dialog by
                // the time the button can be clicked.
                alert.dismiss();

            }
        });

        intervallList.setAdapter(new ListViewUserIntervallArrayAdapter(this,
                R.layout.userintervall_row, userintervall));

        alert = builder.create();
        alert.show();

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Keeps each row's checked state in an array sized when the adapter is built, indexed by list
     * position; the backing list must not change size afterwards.
     */
    public class ListViewUserIntervallArrayAdapter extends ArrayAdapter<Intervall> {
        Context context;
        private final boolean[] mCheckedState;

        public ListViewUserIntervallArrayAdapter(Context context,
                                                 int textViewResourceId, List<Intervall> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            mCheckedState = new boolean[objects.size()];
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final Intervall intervall = getItem(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            // Rows are inflated once and recycled; the holder saves the checkbox lookup on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userintervall_row, null);
                holder = new ViewHolder();
                holder.cb_intervall = (CheckBox) convertView
                        .findViewById(R.id.cb_intervall);
                convertView.setTag(holder);
            } else {
                // old view to reuse
                holder = (ViewHolder) convertView.getTag();
            }

            holder.cb_intervall.setText(intervall.getIntervall());
            // detach the listener so restoring the stored state does not alter the selection
            holder.cb_intervall.setOnCheckedChangeListener(null);
            // A recycled row takes the state of its new position from mCheckedState instead of
            // keeping the box state of the row it showed before.
            holder.cb_intervall.setChecked(mCheckedState[position]);
            holder.cb_intervall
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                // Checking appends the id with a trailing comma, so ticking ids 3
                                // and then 13 gives "3,13,"; unchecking removes only that id.
                                intervallListString = intervallListString.concat(
                                        intervall.getId() + ",");
                                mCheckedState[position] = true;
                            } else {
                                // The list is matched with a leading comma, so only the whole id
                                // is removed and "3," inside "13," stays.
                                intervallListString = ("," + intervallListString)
                                        .replace("," + intervall.getId() + ",", ",").substring(1);
                                mCheckedState[position] = false;

                                Log.d("intervalllist", intervallListString);
                            }
                        }
                    });

            return convertView;
        }

        /**
         * Caches the row's checkbox so getView does not search the view tree again.
         */
        private class ViewHolder {
            CheckBox cb_intervall;

        }
    }

    private class FileAdapter extends ArrayAdapter<String> {
        private List<String> tmpfiles;
        ToDoGroupListActivity.FileHolder holder;

        public FileAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.tmpfiles = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String fileName = tmpfiles.get(position);
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(CompanyListActivity.this);
                convertView = vi.inflate(R.layout.row_file, parent, false);
                holder = new ToDoGroupListActivity.FileHolder();
                holder.ibRemve = (ImageButton) convertView.findViewById(R.id.ibRemove);
                holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
                convertView.setTag(holder);
            } else {
                holder = (ToDoGroupListActivity.FileHolder) convertView.getTag();
            }
            holder.tvFileName.setText(fileName.substring(0, fileName.indexOf('.')));
            holder.ibRemve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a regular file is deleted; the entry is removed from files whether or
                    // not it existed on disk.
                    File f = new File(getBackupBasePath() + File.separator + fileName);
                    if (f.exists() && !f.isDirectory()) {
                        f.delete();
                    }
                    // position is captured when the row is bound; notifyDataSetChanged rebinds the
                    // rows, so later clicks use the shifted positions.
                    files.remove(position);
                    FileAdapter.this.notifyDataSetChanged();
                    Log.e("", "Delete backup file at " + fileName);
                }
            });
            return convertView;
        }
    }
}
