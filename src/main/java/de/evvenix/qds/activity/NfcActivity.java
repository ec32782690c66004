/*
 * Reads and writes NFC tags while this screen is in the foreground, using an NFC text record that
 * holds a QID code. onNewIntent receives each discovered tag and has two modes. In read mode it
 * decodes the first record and either saves and uploads an attendance entry or looks up the QID on
 * the server, depending on a stored preference. In write mode it writes the code in the input
 * field to the tag. Write mode is turned on when CaptureActivity.code, a static field shared with
 * the barcode screen, holds a scanned code on resume, and it is turned off after a successful
 * write.
 */
package de.evvenix.qds.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.CompanySQL;
import de.evvenix.qds.database.NFCPruefungenSQL;
import de.evvenix.qds.model.Company;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.quick_response_code.CaptureActivity;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.QidTask;
import de.evvenix.qds.service.ws.SendNFCAnwesenheitTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.StringUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NfcActivity extends BaseActivity {

	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String TAG = "Nfc";
	/**
	 * NFCStatus is both the status stored on attendance entries and the marker passed to the
	 * barcode screen. katalogkennung is used as both catalog key and catalog id of those entries.
	 */
	private final String NFCStatus = "nfc", katalogkennung = "6666-6666";
	EditText et_nfctag;
	TextView tv_tagView, tv_unternehmen;
	Button btn_write, btn_barcode;
	private NfcAdapter mNfcAdapter;
	private Tag nfcTag;
	private PendingIntent nfcPendingIntent;
	Company company;
	String companyID;
	CompanySQL companySQL;

	/**
	 * Selects the branch in onNewIntent: false decodes discovered tags, true writes et_nfctag's
	 * text to them.
	 */
	private boolean enableWritemode = false;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * starttime is in whole seconds and becomes the id of the next attendance entry.
	 */
	long starttime, endtime;
	private NFCPruefungenSQL nfcPruefungenSQL;
	private Pruefungen pruefungen;
	private List<Pruefungen> nfcPruefungenList;

	String qidString;
	private QidTask qidTask;
	private String objektId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.nfc_layout);
		initGUI();
		this.starttime = System.currentTimeMillis() / 1000;

		nfcPruefungenSQL = getDataBaseManager().getNfcPruefungenSQL();
		btn_barcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtility.dispBarcodeActivityFromNFC(getApplicationContext(), NFCStatus);
			}
		});

		btn_write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// nfcTag is only set by a tag read in read mode, so the button needs a tag
					// scanned earlier while this screen was open.
					if (nfcTag == null) {
						Toast.makeText(getApplicationContext(), "Nfc Chip konnte nicht ausgelesen werden.", Toast.LENGTH_LONG).show();
					}
					else {
						// A failed write ends up in the IOException branch, so the code is kept.
						write(et_nfctag.getText().toString(), nfcTag);
						// Clearing the shared code stops onResume from switching back into write
						// mode with the same scanned value.
						CaptureActivity.code = "";
						enableWritemode = false;
					}
				}
				catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Beim beschreiben des Chips ist ein Fehler aufgetreten.", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				catch (FormatException e) {
					Toast.makeText(getApplicationContext(), "Beim beschreiben des Chips ist ein Fehler aufgetreten.", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP delivers dispatched tags to this running instance through
		// onNewIntent instead of starting a new activity.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if (mNfcAdapter == null) {
			Toast.makeText(this, "Ihr Gerät unterstützt kein NFC", Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (!mNfcAdapter.isEnabled()) {
			Toast.makeText(this, "NFC ist deaktiviert. Bitte aktivieren Sie NFC", Toast.LENGTH_SHORT).show();
		}

	}

	private void initGUI() {
		companySQL = getDataBaseManager().getCompanySQL();
		et_nfctag = (EditText) findViewById(R.id.eT_nfcTag);
		tv_tagView = (TextView) findViewById(R.id.tv_tagView);
		btn_write = (Button) findViewById(R.id.btn_write);
		btn_barcode = (Button) findViewById(R.id.btn_backupmail);
		// The launching intent must carry a "companyid" extra; fetchData later passes it to
		// QidTask.
		companyID = getIntent().getExtras().getString("companyid");
		company = companySQL.getByUUId(companyID);
		setColorByTheme();
		initProgressDialog();
	}

	private void setColorByTheme() {
		int[] textId = { R.id.et_pruefungen_katalog, R.id.tv_tagView, R.id.tv_unternehmen, R.id.textView2 };
		ThemeUtility.setTextColor(this, textId);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
	}

	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, 3);
		}
		else {
			progressDialog = new ProgressDialog(this, 3);
		}
		progressDialog.setTitle(R.string.loading_data_from_server);
		progressDialog.setCancelable(false);
		// The maximum of 100 matches the percentage that fetchData derives from the task's
		// progress fraction.
		progressDialog.setMax(100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mNfcAdapter is null on devices without NFC; the catch absorbs the resulting
		// NullPointerException while the activity finishes.
		try {
			enableForegroundMode();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		// A non-empty code means the user came back from the barcode screen, so the next tag that
		// is touched is written instead of read.
		if (!Utility.isNullOrEmpty(CaptureActivity.code)) {
			et_nfctag.setText(CaptureActivity.code);
			enableWritemode = true;

		}

	}

	@Override
	protected void onPause() {
		try {
			disableForegroundMode();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onPause();

	}

	public void enableForegroundMode() {
		Log.d(TAG, "enableForegroundMode");

		IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

		// Only ACTION_TAG_DISCOVERED is requested, and onNewIntent checks for that same action
		// before handling the tag.
		mNfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[] { tagDetected }, null);

	}

	public void disableForegroundMode() {
		Log.d(TAG, "disableForegroundMode");
		mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!enableWritemode) {
			if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

				// EXTRA_NDEF_MESSAGES is absent for a tag without NDEF data; only the first
				// message is used.
				Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				try {
					if (rawMsgs != null) {
						NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
						for (int i = 0; i < rawMsgs.length; i++) {
							msgs[i] = (NdefMessage) rawMsgs[i];
						}

						Log.d(TAG, "Found " + rawMsgs.length + " NDEF messages");

						extractMessage(msgs[0]);

					}
					else {// NFC Chip ist leer. Deshalb muss eine leere Nachricht erstellt werden.
						// An empty record with TNF_UNKNOWN is not a text record, so extractMessage
						// skips no bytes and decodes an empty string.
						byte[] empty = new byte[0];
						NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
						NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
						NdefMessage[] messages = new NdefMessage[] { msg };

						extractMessage(messages[0]);
					}

				}
				catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Beim Scannen des Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
				}

			}
		}
		else {
			writeMessageTotag(intent, et_nfctag.getText().toString());
			et_nfctag.setText("");
		}

	}

	/**
	 * Builds an NDEF Text record whose status byte holds the language length, which is 0 here
	 * because no language code is stored, followed by the text bytes. For example, "1000-1000-42"
	 * (12 bytes) gives a 13-byte payload with payload[0] = 0, and extractMessage reads it back by
	 * skipping 1 + (0 & 0x3f) = 1 byte.
	 */
	private NdefRecord createRecord(String text) throws UnsupportedEncodingException {
		String lang = "";
		byte[] textBytes = text.getBytes();
		byte[] langBytes = lang.getBytes("UTF-8");
		int langLength = langBytes.length;
		int textLength = textBytes.length;
		byte[] payload = new byte[1 + langLength + textLength];

		// set status byte (see NDEF spec for actual bits)
		payload[0] = (byte) langLength;

		// copy langbytes and textbytes into payload
		System.arraycopy(langBytes, 0, payload, 1, langLength);
		System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);

		NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);

		return recordNFC;
	}

	/**
	 * Write to the tag.
	 * 
	 * @param intent
	 */
	private void writeMessageTotag(Intent intent, String tagId) {
		// Repeats the caller's write-mode check, so a call made in read mode writes nothing.
		if (enableWritemode == false) {
			return;
		}
		else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			NdefMessage message = null;
			try {
				message = new NdefMessage(new NdefRecord[] { createRecord(tagId) });
			}
			catch (UnsupportedEncodingException e) {
				Toast.makeText(this, "Beim beschreiben des Nfc-Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			if (writeTag(message, tag)) {
				Toast.makeText(this, "Nfc Chip erfolgreich beschrieben.", Toast.LENGTH_LONG).show();
				enableWritemode = false;
				CaptureActivity.code = "";
				et_nfctag.setText("");
			}
			else {
				Toast.makeText(this, "Beim beschreiben des Nfc-Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Handles two kinds of tags. An NDEF tag is connected and checked for being writable and for a
	 * capacity of at least the message's byte size, then written. A tag that is not yet NDEF but
	 * can be formatted is formatted with the message in one step. A tag that supports neither, and
	 * any exception, gives false.
	 */
	public boolean writeTag(NdefMessage message, Tag tag) {
		int size = message.toByteArray().length;

		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();

				if (!ndef.isWritable()) {
					Toast.makeText(getApplicationContext(), "Error: tag not writable", Toast.LENGTH_SHORT).show();
					return false;
				}

				// check if tag size is enough
				if (ndef.getMaxSize() < size) {
					Toast.makeText(getApplicationContext(), "Error: tag too small", Toast.LENGTH_SHORT).show();
					return false;
				}

				ndef.writeNdefMessage(message);
				return true;
			}
			else {
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						return true;
					}
					catch (IOException e) {
						return false;
					}
				}
				else { // if tag doesn't support NDEF
					return false;
				}
			}
		}
		catch (Exception e) {

		}

		return false;
	}

	/**
	 * Turns a false result from writeTag into an IOException, so the write button's handler can
	 * show its error toast.
	 */
	private void write(String text, Tag tag) throws IOException, FormatException {
		NdefRecord[] records = { createRecord(text) };
		NdefMessage message = new NdefMessage(records);
		// writeTag also formats a tag that is not yet NDEF formatted
		if (!writeTag(message, tag)) {
			throw new IOException("Nfc Chip konnte nicht beschrieben werden.");
		}
	}

	/**
	 * Reads "nfcmode" from the private "nfcpref" preferences, which defaults to 0 when unset. Any
	 * non-zero value selects attendance mode, and 0 selects QID lookup.
	 */
	private boolean loadNFCSelectionMode() {
		boolean nfcMode = false;
		SharedPreferences appSettings = getSharedPreferences("nfcpref", MODE_PRIVATE);
		int selectMode = appSettings.getInt("nfcmode", 0);
		if (selectMode != 0) {
			nfcMode = true;
		}
		return nfcMode;

	}

	private void extractMessage(NdefMessage ndefmsg) {
		// Uses the first record only; a text record's payload starts with a status byte and the
		// language code, which are skipped.
		NdefRecord record = ndefmsg.getRecords()[0];
		byte[] payload = record.getPayload();
		// For a text record, the low six bits of the status byte give the length of the language
		// code. A payload of 0x02 'e' 'n' 'A' therefore skips 3 bytes and gives "A". Other record
		// types are decoded whole.
		int skip = Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) ? 1 + (payload[0] & 0x3f) : 0;
		String text = "";
		try {
			text = new String(payload, skip, payload.length - skip, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		tv_tagView.setText(text);
		if (loadNFCSelectionMode()) {
			// In attendance mode, the trimmed text is the QID and the part before "-" becomes the
			// object id of the entry.
			qidString = text.trim();
			objektId = StringUtility.substringBefore(qidString, "-");
			createNFCPruefung();
		}
		else {
			// In lookup mode, any text that contains "1000-1000" somewhere is accepted; anything
			// else sends the user to the barcode screen.
			if (!text.contains("1000-1000")) {
				Toast.makeText(getApplicationContext(), "Dieser Tag " + text + " ist keine Gültige QID.", Toast.LENGTH_LONG).show();
				ActivityUtility.dispBarcodeActivityFromNFC(getApplicationContext(), NFCStatus);
			}
			else {
				if (text.contains("http")) {
					text = text.substring(16);
				}
				// The length test runs before trimming, so surrounding whitespace counts toward
				// the 19 characters.
				qidString = text.length() < 19 ? "1000-1000-" + text : text;

				qidString = qidString.trim();
				fetchData();
			}
		}
	}

	/**
	 * Creates an attendance entry whose start and end times are both the scan time and whose
	 * isSend is 0, and stores it in the local table. It then reloads the list of NFC entries and
	 * hands it to sendStatus.
	 */
	private void createNFCPruefung() {
		this.pruefungen = new Pruefungen();
		Date arrivalDate = new Date();
		pruefungen.setId(String.valueOf(this.starttime));
		pruefungen.setPruefer(getServiceContext().getUsername());
		pruefungen.setStatus(NFCStatus);
		pruefungen.setBemerkung("NFC Anwesenheit");
		pruefungen.setKatalogkennung(katalogkennung);
		pruefungen.setKatalogID(katalogkennung);
		pruefungen.setObjStartZeit(simpleDateFormat.format(arrivalDate));
		pruefungen.setObjEndZeit(simpleDateFormat.format(arrivalDate));
		pruefungen.setObjektID(objektId);
		pruefungen.setIsSend(0);
		pruefungen.setPruefer(getServiceContext().getUsername());
		pruefungen.setGeprDurch(getServiceContext().getUsername());
		pruefungen.setCompany(getServiceContext().getCompanyId());
		nfcPruefungenSQL.insert(pruefungen);
		// Renewing the id gives the next scan in this screen its own entry instead of reusing
		// this one.
		this.starttime = System.currentTimeMillis() / 1000;
		nfcPruefungenList = nfcPruefungenSQL.getNFCList();
		sendStatus();
	}
	
	/**
	 * Uploads nfcPruefungenList, so it must be called after createNFCPruefung has loaded that
	 * list.
	 */
	private void sendStatus() {
		SendNFCAnwesenheitTask task = new SendNFCAnwesenheitTask(getServiceContext());

		task.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {

			}
		});
		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				Toast.makeText(getApplicationContext(), "NFC Anwesenheit erfolgreich.", Toast.LENGTH_SHORT).show();
				// The local table is cleared only after a successful upload, so entries from a
				// failed upload stay stored.
				nfcPruefungenSQL.deleteAllData();
				
			}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object arg) {
				Toast.makeText(getApplicationContext(), "NFC Anwesenheit nicht erfolgreich.", Toast.LENGTH_SHORT).show();
				
			}
		});
		task.execute(this,nfcPruefungenList);
	}

	/**
	 * Runs QidTask with the company id and the QID. On success it opens the object screen, and on
	 * failure it opens the search screen with the QID; both paths finish this activity.
	 */
	private void fetchData() {
		this.qidTask = new QidTask(getServiceContext());
		this.qidTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				ActivityUtility.dispDoubleLoginObjectActivity(NfcActivity.this);
				finish();
			}
		});
		this.qidTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object arg) {
				ActivityUtility.dispSofortPruefungenSearch(NfcActivity.this, "qid", qidString);
				finish();
			}
		});
		this.qidTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

			@Override
			public void onCompleted(Object... o) {

				Double percent = (Double) o[0];
				String message = (String) o[1];
				// o[0] is a fraction that is scaled to the dialog's range of 0 to 100 and
				// truncated, so 0.257 shows as 25.
				progressDialog.setProgress((int) (percent * 100));
				progressDialog.setMessage(message);

			}
		});
		this.qidTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});

		this.qidTask.execute(this, this.companyID, this.qidString);
	}
}
