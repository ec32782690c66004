/*
 * Search form for object data: the entered fields (plz, ort, strasse, hsnr, we, he, kontierung)
 * and the company id are handed to LVObjektdatenTask. Before each search the stored object data is
 * cleared, so only the new results remain. The task's listeners drive a progress dialog. On
 * completion they close this screen, first opening the LV login screen when the screen was started
 * with "lv"; on failure a dialog reports that no objects were found.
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
import de.evvenix.qds.service.ws.LVObjektdatenTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;

public class LVPruefungSearch extends BaseActivity {
	EditText eT_plz;
	EditText eT_ort;
	EditText eT_strasse;
	EditText eT_hsnr;
	EditText eT_we;
	EditText eT_he;
	EditText eT_kontierung;

	TextView tv_pruefer;

	Button btn_search;
	Button btn_finishtodos;

	private LVObjektdatenTask lvObjektdatenTask;

	String qid_number;
	String plz;
	String ort;
	String strasse;
	String hsnr;
	String we;
	String he;
	String kontierung;

	String intentextra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtility.loadCurrentTheme(this);
		initGUI();
		super.onCreate(savedInstanceState);
	}

	private void initGUI() {

		setContentView(R.layout.sofortpruefungsearch);

		// A missing extras bundle and a missing key both end as "", so the equals checks below
		// never see null.
		try {
			intentextra = getIntent().getExtras().getString("lv");
			if (intentextra == null) {
				intentextra = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			intentextra = "";
		}

		initProgressDialog();

		try {
			// Falls back to a second view id when the first is absent. Any failure here is only
			// printed.
			tv_pruefer = (TextView) findViewById(R.id.tv_pruefer);
			if (tv_pruefer == null)
				tv_pruefer = (TextView) findViewById(R.id.tvPruefer);
			tv_pruefer.setText(getServiceContext().getLoginInfo().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_search = (Button) findViewById(R.id.btn_search);

		btn_finishtodos = (Button) findViewById(R.id.btn_finishtodos);
		if (intentextra.equals("lv")) {
			btn_finishtodos.setVisibility(View.GONE);
			btn_search.setBackgroundResource(R.drawable.btn_mid_normal);
		}

		btn_finishtodos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				send();

			}
		});

		eT_plz = (EditText) findViewById(R.id.eT_plz);
		eT_ort = (EditText) findViewById(R.id.eT_ort);
		eT_strasse = (EditText) findViewById(R.id.eT_strasse);
		eT_hsnr = (EditText) findViewById(R.id.eT_hsnr);
		eT_we = (EditText) findViewById(R.id.eT_we);
		eT_he = (EditText) findViewById(R.id.eT_he);
		eT_kontierung = (EditText) findViewById(R.id.eT_kontierung);

		if (getServiceContext().getLoginInfo().getName() != null)
			tv_pruefer.setText(getServiceContext().getLoginInfo().getName());

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showProgressDialog();
				doObjektDatenTask();
			}
		});

		setColorByTheme();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[]{R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6,
				R.id.textView8, R.id.et_pruefungen_katalog,
				R.id.tv_tagView, R.id.textView7, R.id.tv_pruefer, R.id.tVCompany});

		ThemeUtility.setHeaderBackground(this, R.id.relativeLayout1);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}

	/**
	 * The dark or light dialog theme follows ThemeUtility. The max of 100 is the scale that
	 * setProgress below works against.
	 */
	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme())
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_DARK);
		else
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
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

		// Clears all stored object data before the request, so a failed search leaves none behind.
		DataBaseManager.getInstance(this).getObjektDatenSQL().deleteAllData();

		lvObjektdatenTask = new LVObjektdatenTask(
				getServiceContext());

		lvObjektdatenTask
				.setOnStartListner(new SearchTaskOnStartListner());
		lvObjektdatenTask
				.setOnCompletedListner(new SearchTaskOnCompletedListner());
		lvObjektdatenTask
				.setOnFailedListner(new SearchTaskOnFailedListner());
		lvObjektdatenTask
				.setOnProcessOneItemCompleted(new SearchTaskOnProcessItemCompleted());

		// Argument order is company id, ort, plz, strasse, hsnr, we, he, kontierung; ort comes
		// before plz.
		lvObjektdatenTask.execute(getServiceContext()
				.getCompanyId(), ort, plz, strasse, hsnr, we, he, kontierung);
	}

	private void send() {
		Intent intent = new Intent(this,
				SofortFinishedToDoGroupListActivity.class);
		// With CLEAR_TOP, if the target activity is already in the stack, the activities above it
		// are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showProgressDialog() {
		// Posted to the UI thread, so the dialog is shown there whatever thread calls this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.setMessage(getString(R.string.login));
				progressDialog.show();
			}
		});
	}

	private class SearchTaskOnStartListner implements AbstractTask.OnStartListner {

		@Override
		public void onStart() {
			progressDialog.setMessage(getString(R.string.loading_data_from_server));
		}
	}

	private class SearchTaskOnProcessItemCompleted implements
			AbstractTask.OnProcessItemCompleted {

		@Override
		public void onCompleted(Object... param) {
			// Expects two Integer values, completed and then total. A total of 0 is treated as
			// 500, so 50 done gives 0.1 and progress 3. Otherwise 10 of 20 gives 0.5 and progress
			// 16. Ratios above 1 are capped, so progress never passes 33 of the max 100.
			int completedItem = (Integer) param[0];
			int totalItem = (Integer) param[1];

			if (totalItem == 0)
				totalItem = 500;

			float perc = (Float.valueOf(completedItem) / Float
					.valueOf(totalItem));
			if (perc > 1)
				perc = 1;

			progressDialog.setProgress((int) (perc * 33));
		}

	}

	private class SearchTaskOnCompletedListner implements AbstractTask.OnCompletedListner {

		@Override
		public void onCompleted() {

			progressDialog.dismiss();

			// The LV login screen opens only when started with "lv"; the search screen closes in
			// both cases.
			if (intentextra.equals("lv")) {
				ActivityUtility.dispLVLogintActivity(LVPruefungSearch.this);
			}

			LVPruefungSearch.this.finish();
		}
	}

	private class SearchTaskOnFailedListner implements AbstractTask.OnFailedListner {

		@Override
		public void onFailed(Object param) {
			// Every failure is reported as no objects found, whatever param holds.
			progressDialog.dismiss();

			showDialog("Achtung", "Es wurden keine Objekte gefunden.", "OK",
					null);
		}

	}
}
