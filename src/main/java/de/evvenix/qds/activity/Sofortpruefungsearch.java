/*
 * Collects address and accounting search fields and starts ObjektdatenSofortPruefungTask with
 * them, showing a progress dialog while it runs. Before each search the local table for these
 * results is emptied. The task's listeners update the dialog's message and progress. On success
 * they open the object list and close this screen; on failure they show a "no objects found"
 * notice. When the intent extra "qid" equals "qid", the finished-tasks button is hidden and qid
 * and qid_number are passed on to the list.
 */
package de.evvenix.qds.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.ObjektdatenSofortPruefungTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;

public class Sofortpruefungsearch extends BaseActivity{
	Button btn_finishtodos, btn_search;
	TextView tv_pruefer;
	EditText	eT_plz, eT_ort, eT_strasse, eT_hsnr, eT_we, eT_he, eT_kontierung;
	
	String			plz;
	String			ort;
	String 			strasse;
	String			hsnr;
	String 			we;
	String 			he;
	String 			kontierung;
	
	private ObjektdatenSofortPruefungTask objektdatenSofortPruefungTask;
	String intentextra;
	String qid_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		initGUI();
		super.onCreate(savedInstanceState);
	}
	
	private void initGUI(){
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.sofortpruefungsearch);
		try {
			// If there are no extras, getExtras() is null and the exception path sets intentextra
			// to "", so later equals calls never see null.
			intentextra = getIntent().getExtras().getString("qid");
			qid_number = getIntent().getExtras().getString("qid_number");
			if (intentextra == null) {
				intentextra = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			intentextra = "";
		}
		
		initProgressDialog();
		
		try {
			tv_pruefer = (TextView) findViewById(R.id.tv_pruefer);
			if(tv_pruefer == null) {
				tv_pruefer = (TextView) findViewById(R.id.tvPruefer);
			}
			
			tv_pruefer.setText(getServiceContext().getLoginInfo().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		btn_search = (Button) findViewById(R.id.btn_search);
		
		
		btn_finishtodos = (Button) findViewById(R.id.btn_finishtodos);
		// In qid mode the finished-tasks button is removed, and the search button gets another
		// background to fill its place.
		if (intentextra.equals("qid")) {
			btn_finishtodos.setVisibility(View.GONE);
			btn_search.setBackgroundResource(R.drawable.btn_mid_normal);
		}
		btn_finishtodos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sofortpruefungsearch.this.send();
			}
		});
		
		eT_plz = (EditText)findViewById(R.id.eT_plz);
		eT_ort = (EditText)findViewById(R.id.eT_ort);
		eT_strasse = (EditText)findViewById(R.id.eT_strasse);
		eT_hsnr = (EditText)findViewById(R.id.eT_hsnr);
		eT_we = (EditText)findViewById(R.id.eT_we);
		eT_he = (EditText)findViewById(R.id.eT_he);
		eT_kontierung = (EditText)findViewById(R.id.eT_kontierung);
		
		try {
			// The name is set again here only when it is not null; any failure is caught and
			// logged.
			if(getServiceContext().getLoginInfo().getName() != null) {
				tv_pruefer.setText(getServiceContext().getLoginInfo().getName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sofortpruefungsearch.this.showProgressDialog();
				Sofortpruefungsearch.this.doObjektDatenTask();
			}
		});

		setColorByTheme();
		
		
	}
	
	private void setColorByTheme() {

		ThemeUtility.setTextColor(this, new int[] {R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6,
													R.id.textView8, R.id.et_pruefungen_katalog, R.id.tv_tagView, 
													R.id.textView7, R.id.tv_pruefer, R.id.tVCompany});
		
		ThemeUtility.setHeaderBackground(this, R.id.relativeLayout1);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}
	
	private void initProgressDialog() {
		// The dialog theme follows the current app theme.
		if (ThemeUtility.isBlackTheme())
			progressDialog = new ProgressDialog(this, 2);
		else
			progressDialog = new ProgressDialog(this, 3);
		// The progress bar runs from 0 to 100, but the item listener fills at most 33 of it.
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
	}
	
	
	protected void doObjektDatenTask() {
		plz = eT_plz.getText().toString().trim();
		ort = eT_ort.getText().toString().trim();
		strasse = eT_strasse.getText().toString().trim();
		hsnr = eT_hsnr.getText().toString().trim();
		we = eT_we.getText().toString().trim();
		he = eT_he.getText().toString().trim();
		kontierung = eT_kontierung.getText().toString().trim();
		
		// Clearing first means the list shows only this search's results.
		DataBaseManager.getInstance(this).getObjektDatenSofortPruefungSQL().deleteAllData();
		objektdatenSofortPruefungTask = new ObjektdatenSofortPruefungTask(getServiceContext());

		objektdatenSofortPruefungTask.setOnStartListner(new SearchTaskOnStartListner());
		objektdatenSofortPruefungTask.setOnCompletedListner(new SearchTaskOnCompletedListner());
		objektdatenSofortPruefungTask.setOnFailedListner(new SearchTaskOnFailedListner());
		objektdatenSofortPruefungTask.setOnProcessOneItemCompleted(new SearchTaskOnProcessItemCompleted());

		// The arguments are positional: company id, Ort, PLZ, street, house number, WE, HE,
		// Kontierung. Ort comes before PLZ, so any change must keep this order.
		objektdatenSofortPruefungTask.execute(getServiceContext().getCompanyId(), ort, plz, strasse, hsnr, we, he, kontierung);

	}
	
	private void send() {
		Intent i = new Intent(this,
				SofortFinishedToDoGroupListActivity.class);
		// CLEAR_TOP removes any activities above an existing list screen in the task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	private void showProgressDialog()
	{
		Runnable runnable = new Runnable()
		{		
			public void run()
			{
				// A first message is shown until the task's start listener replaces it.
				progressDialog.setMessage(getString(R.string.login));
				progressDialog.show();
			}			
		};
		
		Sofortpruefungsearch.this.runOnUiThread(runnable);
	}
	
	private class SearchTaskOnStartListner implements AbstractTask.OnStartListner
	{
		public void onStart()
		{
			progressDialog.setMessage(getString(R.string.loading_data_from_server));
		}
	}
	
	private class SearchTaskOnProcessItemCompleted implements AbstractTask.OnProcessItemCompleted
	{
		public void onCompleted(Object... result)
		{
			// result[0] is the current count and result[1] the total, both cast to Integer.
			int current = (Integer)result[0];
			int max = (Integer)result[1];
			
			// A total of 0 is replaced by 500 to avoid dividing by zero.
			if (max == 0) {
				max = 500;
			}
			
			// Example: 250 of 500 gives 0.5, then 16 after scaling by 33; ratios above 1 are
			// capped, so the bar stops at 33.
			float result_ = (float) current / max;
			if (result_ > 1) {
				result_ = 1;
			}
			
			progressDialog.setProgress((int)(result_*33));
		}
	}
	
	private class SearchTaskOnFailedListner implements AbstractTask.OnFailedListner
	{
		/**
		 * Every failure shows the same "no objects found" message, whatever its cause.
		 */
		public void onFailed(Object obj)
		{
			progressDialog.dismiss();
			
			showDialog("Achtung", "Es wurden keine Objekte gefunden.", "OK", null);
		}
	}
	
	private class SearchTaskOnCompletedListner implements AbstractTask.OnCompletedListner
	{
		public void onCompleted()
		{
			progressDialog.dismiss();
			
			// In qid mode the list screen gets the qid and qid_number extras.
			if (intentextra.equals("qid")) {
				ActivityUtility.dispObjektdatenSofortPruefungObjectlistActivity(Sofortpruefungsearch.this, intentextra, qid_number);
			}
			else {
				ActivityUtility.dispObjektdatenSofortPruefungObjectlistActivity(Sofortpruefungsearch.this);
			}
			
			// This search screen is closed, so Back from the list does not return to it.
			finish();
		}
	}
}
