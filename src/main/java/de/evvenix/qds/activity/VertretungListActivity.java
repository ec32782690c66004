/*
 * Lets the logged-in user choose a substitute (Vertretung) from the locally stored users and, when
 * online, downloads that user's vacation object data. onCreate fetches the SQL helpers and builds
 * a spinner whose positions match userList, and selecting an item sets chosenUser. The login
 * button first checks connectivity. login then clears the ObjektDaten_Urlaub table, records the
 * chosen user's uuid as the service context's vertretung name and in the static vertretungID, and
 * starts DataSynchronizeUrlaubObjectOnlyTask. The task's progress callbacks drive the progress
 * dialog, and success and failure both open the double-login Urlaub screen and finish this one.
 */
package de.evvenix.qds.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.ObjektDaten_UrlaubSQL;
import de.evvenix.qds.database.UserSQL;
import de.evvenix.qds.model.User;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.DataSynchronizeUrlaubObjectOnlyTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

public class VertretungListActivity extends BaseActivity {

	Spinner sP_userList;
	Button btn_close, btn_login;
	String[] userNameList;
	String[] userBenutzerList;
	private List<User> userList;
	private UserSQL userSQL;
	/**
	 * Spinner position of the last selected user; it is the same index as in userList.
	 */
	int companyChosen;
	private User chosenUser;
	private ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL;
	private DataSynchronizeUrlaubObjectOnlyTask dataUrlaubSynchronizeTask;
	/**
	 * Static copy of the service context's vertretung name, set on each login and readable without
	 * an instance of this activity.
	 */
	public static String vertretungID;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.user_list);
		getDataBaseManager().getObjektDatenSQL();
		userSQL = getDataBaseManager().getUserSQL();
		objektDaten_UrlaubSQL = getDataBaseManager().getObjektDaten_UrlaubSQL();
		getDataBaseManager().getAnnotationSQL();
		getDataBaseManager().getCatalogSQL();
		// The layout and GUI are built here, before super.onCreate is called on the next line.
		initGUI();
		super.onCreate(savedInstanceState);
	}

	private void initGUI() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_close = (Button) findViewById(R.id.btn_close);
		// Users are loaded for the uuid of the current login.
		userList = userSQL
				.getAllUser(getServiceContext().getLoginInfo().getUuid());
		// With no users, the spinner is empty and chosenUser stays null. In that case login()
		// returns without touching local data.
		if (!Utility.isNullOrEmpty(userList)) {
			// Both arrays run parallel to userList by index, so spinner position i names
			// userList.get(i); userBenutzerList is left unset when there are no users.
			userNameList = new String[userList.size()];
			userBenutzerList = new String[userList.size()];

			for (int i = 0; i < userList.size(); i++) {

				userNameList[i] = userList.get(i).getFullName();
				userBenutzerList[i] = userList.get(i).getUserId();

			}
		} else {
			userNameList = new String[0];
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, userNameList);
		Spinner spinner = (Spinner) findViewById(R.id.sP_userList);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				companyChosen = position;
				// Works because the adapter entries were built in userList order; the spinner
				// reports a selection on its own when it first shows items, so chosenUser is
				// normally set before any tap.
				chosenUser = userList.get(position);

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ActivityUtility.dispToDoGroupList(VertretungListActivity.this);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			public void onClick(View v) {

				try {
					// Without a network connection only a long toast is shown; any exception from
					// the check or login is printed and swallowed.
					if (FunctionUtility.netWorkAvailable(VertretungListActivity.this)) {

						login();
					} else {
						Toast.makeText(
								VertretungListActivity.this,
								getResources().getString(
										R.string.no_connection_login),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		});

		setColorByTheme();

		initProgressDialog();

	}

	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, 3);
		} else {
			progressDialog = new ProgressDialog(this, 3);
		}
		progressDialog.setTitle(R.string.loading_data_from_server);
		// Not cancelable, so the user cannot dismiss it while the sync runs; a max of 100 matches
		// the percent * 100 scaling in the progress callback.
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tv_unternehmen,
				R.id.company });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}

	private void login() {
		// With no user chosen (e.g. an empty list), nothing is shown or changed.
		if (chosenUser == null) {
			return;
		}
		showProgressDialog();

		// Old Urlaub rows are removed before the new substitute is recorded and the download
		// starts.
		objektDaten_UrlaubSQL.deleteAllData();
		getServiceContext().setVertretungName(chosenUser.getUuid());
		// Read back from the service context, so vertretungID holds exactly the value the context
		// now stores.
		vertretungID = getServiceContext().getVertretungName();

		fetchData2();

		Log.d("Ausgewählte Vertretung", getServiceContext().getVertretungName());
	}

	private void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setMessage(getString(R.string.login));
				progressDialog.show();
			}
		});
	}

	// Synchronize

	private void fetchData2() {

		// A new task is created on each login and configured with all listeners before it is
		// started.
		dataUrlaubSynchronizeTask = new DataSynchronizeUrlaubObjectOnlyTask(
				getServiceContext());
		dataUrlaubSynchronizeTask
				.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

					@Override
					public void onCompleted() {
						// Success and failure lead to the same screen, so this activity always
						// closes once the task has ended.
						ActivityUtility
								.dispDoubleLoginObjecUrlaubtActivity(VertretungListActivity.this);
						VertretungListActivity.this.finish();
					}
				});

		dataUrlaubSynchronizeTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				ActivityUtility
						.dispDoubleLoginObjecUrlaubtActivity(VertretungListActivity.this);
				VertretungListActivity.this.finish();
			}
		});

		dataUrlaubSynchronizeTask
				.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

					@Override
					public void onCompleted(Object... values) {

						// values[0] is read as a fraction and values[1] as the message; e.g. 0.42
						// becomes 42 out of the dialog's max 100.
						double percent = (Double) values[0];
						String msg = (String) values[1];

						progressDialog.setProgress((int) (percent * 100));
						progressDialog.setMessage(msg);
					}
				});

		dataUrlaubSynchronizeTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog
						.setMessage(getString(R.string.loading_objekt_daten));
			}
		});

		// Starts the task with this activity and the base path for downloads.
		dataUrlaubSynchronizeTask.execute(this, getDownloadsBasePath());

	}

}
