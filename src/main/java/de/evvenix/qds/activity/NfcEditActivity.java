/*
 * Lets the user type a code into four fields and writes it as an NFC text record to every tag
 * discovered while this screen is in the foreground. initGUI moves focus to the next field after
 * four characters, and the fourth field wraps back to the first. onNewIntent joins the fields into
 * the code, writeTag writes it or formats the tag with it, and a successful write clears the
 * fields. This screen has no separate read mode, so each tag that is touched gets written.
 */
package de.evvenix.qds.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NfcEditActivity extends BaseActivity {

	private NfcAdapter mNfcAdapter;
	private PendingIntent nfcPendingIntent;
	private EditText et_1, et_2, et_3, et_4;
	private Button btn_revert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.nfc_edit_layout);
		initGUI();
		initNFC();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			enableForegroundMode();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// disableForegroundMode catches its own exceptions, which covers a null adapter on devices
		// without NFC.
		disableForegroundMode();
		super.onPause();
	}

	public void enableForegroundMode() {

		IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		mNfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, new IntentFilter[] { tagDetected }, null);

	}

	public void disableForegroundMode() {
		try {
			mNfcAdapter.disableForegroundDispatch(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNFC() {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes discovered tags arrive through onNewIntent of this
		// instance.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if (mNfcAdapter == null) {
			Toast.makeText(this, "Ihr Gerät unterstützt kein NFC", Toast.LENGTH_SHORT).show();
			finish();
		}
		else if (!mNfcAdapter.isEnabled()) {
			Toast.makeText(this, "NFC ist deaktiviert. Bitte aktivieren Sie NFC", Toast.LENGTH_SHORT).show();
		}
	}

	private void resetText() {
		et_1.setText("");
		et_2.setText("");
		et_3.setText("");
		et_4.setText("");
	}

	private void initGUI() {
		et_1 = (EditText) findViewById(R.id.eT_1);
		et_2 = (EditText) findViewById(R.id.eT_2);
		et_3 = (EditText) findViewById(R.id.eT_3);
		et_4 = (EditText) findViewById(R.id.eT_4);
		btn_revert = (Button) findViewById(R.id.btn_revert);
		btn_revert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetText();

			}
		});

		// Returning false leaves the key to the field's normal handling; the listener only moves
		// focus.
		et_1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (et_1.getText().toString().length() == 4) {
					et_2.requestFocus();
				}
				return false;
			}

		});

		et_2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (et_2.getText().toString().length() == 4) {
					et_3.requestFocus();
				}

				return false;
			}

		});
		et_3.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (et_3.getText().toString().length() == 4) {
					et_4.requestFocus();
				}

				return false;
			}

		});
		et_4.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (et_4.getText().toString().length() == 4) {
					et_1.requestFocus();
				}

				return false;
			}

		});
		setColorByTheme();
	}

	private void setColorByTheme() {
		int[] textId = { R.id.et_pruefungen_katalog };
		ThemeUtility.setTextColor(this, textId);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String one = et_1.getText().toString();
		String two = et_2.getText().toString();
		String three = et_3.getText().toString();
		String four = et_4.getText().toString();
		String fullTextNFC = one + "-" + two + "-" + three + "-" + four;

		// The full code is used only when all four fields are filled, so "AB12", "CD34", "EF56",
		// "GH78" becomes "AB12-CD34-EF56-GH78".
		fullTextNFC = Utility.isNullOrEmpty(one) || Utility.isNullOrEmpty(two) || Utility.isNullOrEmpty(three) || Utility.isNullOrEmpty(four) ? "" : fullTextNFC;
		// When only the first two fields are filled, the result is "one-two", so "1000" and "2000"
		// give "1000-2000". Any other partial input leaves "", which is still written as an empty
		// text record.
		fullTextNFC = !Utility.isNullOrEmpty(one) && !Utility.isNullOrEmpty(two) && Utility.isNullOrEmpty(three) && Utility.isNullOrEmpty(four) ? one + "-" + two : fullTextNFC;
		writeMessageTotag(intent, fullTextNFC);
	}

	private void writeMessageTotag(Intent intent, String tagId) {

		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			NdefMessage message = null;
			try {
				message = new NdefMessage(new NdefRecord[] { createRecord(tagId) });
			}
			catch (UnsupportedEncodingException e) {
				Toast.makeText(this, "Beim beschreiben des Nfc-Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			// After a success the fields are cleared, so a following tag receives an empty text
			// unless new input is typed.
			if (writeTag(message, tag)) {
				Toast.makeText(this, "Nfc Chip erfolgreich beschrieben.", Toast.LENGTH_LONG).show();
				resetText();
			}
			else {
				Toast.makeText(this, "Beim beschreiben des Nfc-Chips ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * An NDEF tag is written only if it is writable and large enough for the message bytes. A tag
	 * that can be formatted is formatted with the message instead. All other tags, and any
	 * exception, give false.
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
	 * The payload is a status byte of 0, for an empty language code, followed by the text bytes.
	 * For example, "1000-2000" gives 10 bytes.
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

}
