/*
 * Builds one attendance entry in the nfcpruefungen store from the intent's object id, the
 * logged-in user and the current time, then uploads the whole stored list. Either outcome of the
 * upload shows a short message and closes the screen, which has no layout of its own.
 */
package de.evvenix.qds.activity;

import android.os.Bundle;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.NFCPruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.SendNFCAnwesenheitTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the attendance at the object named by the extra "objektID", as NfcActivity does for a
 * scanned chip: one nfcpruefungen entry, then every stored entry is sent and, once sent, cleared.
 * Closes when the upload has ended.
 */
public class NFCAnwesenheitActivity extends BaseActivity {

	/**
	 * Same status and catalogue key as the entries NfcActivity and CompanyListActivity store.
	 */
	private final String NFCStatus = "nfc", katalogkennung = "6666-6666";

	/**
	 * Kept in a field because the completion listener clears this same store after the upload.
	 */
	private NFCPruefungenSQL nfcPruefungenSQL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nfcPruefungenSQL = getDataBaseManager().getNfcPruefungenSQL();

		// Start and end time are the same second, in local time, with the pattern year-month-day
		// hour:minute:second.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Pruefungen pruefungen = new Pruefungen();
		// The id is the current Unix time in whole seconds; for example, 123456789 ms gives
		// "123456".
		pruefungen.setId(String.valueOf(System.currentTimeMillis() / 1000));
		pruefungen.setStatus(NFCStatus);
		pruefungen.setBemerkung("NFC Anwesenheit");
		pruefungen.setKatalogkennung(katalogkennung);
		pruefungen.setKatalogID(katalogkennung);
		pruefungen.setObjStartZeit(now);
		pruefungen.setObjEndZeit(now);
		pruefungen.setObjektID(getStringFromIntent("objektID"));
		pruefungen.setIsSend(0);
		pruefungen.setPruefer(getServiceContext().getUsername());
		pruefungen.setGeprDurch(getServiceContext().getUsername());
		pruefungen.setCompany(getServiceContext().getCompanyId());
		// Inserted before the upload starts, so the list read in sendStatus already holds this
		// entry along with older unsent ones.
		nfcPruefungenSQL.insert(pruefungen);

		sendStatus();
	}

	/**
	 * Entries that fail to send stay stored and go with the next upload.
	 */
	private void sendStatus() {
		SendNFCAnwesenheitTask task = new SendNFCAnwesenheitTask(getServiceContext());
		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				Toast.makeText(getApplicationContext(), R.string.screens_nfc_anwesenheit_ok, Toast.LENGTH_SHORT).show();
				nfcPruefungenSQL.deleteAllData();
				finish();
			}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object arg) {
				Toast.makeText(getApplicationContext(), R.string.screens_nfc_anwesenheit_fehler, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		// getNFCList is read here, at the moment the task starts.
		task.execute(this, nfcPruefungenSQL.getNFCList());
	}
}
