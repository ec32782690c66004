/*
 * Shows the checklist for one group of an inspected object and lets the user finish it. onCreate
 * loads the object record, fetches that group's checks for the current performer, and either
 * builds the list through initGUI2 or, for a catalog in signature format, hands over to
 * SignatureActivity and closes. finishTodo and refreshDynamischContent work on the inherited group
 * and object fields: a validated group is stored as finished in shared preferences and the screen
 * closes, otherwise its mark is removed and the whole layout is rebuilt with its scroll position
 * kept. The photo button, the options menu and the popup menu all call the same photo routine with
 * directoryPath and the first check.
 */
package de.evvenix.qds.activity.checker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.SignatureActivity;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

/**
 * Class represents the layout of the checker list of one group
 *
 */
public class CheckerListActivity extends BaseCheckerListActivity implements
		PopupMenu.OnMenuItemClickListener {
	/**
	 * Looked up again in initGUI2, because every rebuild inflates a new layout and the old button
	 * is no longer on screen.
	 */
	Button btn_menu;
	/**
	 * First check of the group's list; stays null when the group has no checks.
	 */
	private Pruefungen pruefungen;
	/**
	 * Photo folder for this group, built in onCreate from the first check's images path plus the
	 * group, e.g. images path "P" and group "Roof" give "P/Roof/"; null when the group has no
	 * checks.
	 */
	private String directoryPath;

	@Override
	public void onBackPressed() {
		// Back goes through close() rather than the default finish.
		close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.checker_list);

		// initialisiert Button für Foto
		btn_menu = (Button) findViewById(R.id.btn_checkerfoto);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ActivityUtility.dispCheckerFoto(CheckerListActivity.this,
							directoryPath, true, pruefungen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		CODE = 5200;

		// get Ausführender
		ausfuehrender = getStringFromIntent("ausfuehrender");

		// For the performer "ALG" the photo button is hidden, for any other value it is shown;
		// ausfuehrender must not be null here or contentEquals throws.
		if (ausfuehrender.contentEquals("ALG")) {
			btn_menu.setVisibility(View.GONE);
		} else {
			btn_menu.setVisibility(View.VISIBLE);
		}

		// The object record is fetched only when it is not set yet, by objektDatenID and the
		// company of the service context.
		if (objektDaten == null)
			objektDaten = objektDatenSQL.getById(objektDatenID,
					getServiceContext().getCompanyId());

		if (objektDaten != null) {

			if (Utility.isNullOrEmpty(group))
				group = getStringFromIntent("group");

			toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten,
					group, ausfuehrender);

			// With no checks for the group the list is never built and only the theme colours are
			// applied.
			if (!Utility.isNullOrEmpty(toDoList)) {
				pruefungen = toDoList.get(0);
				directoryPath = getImagesPath(pruefungen) + "/" + group + "/";

				// check ob catalog von typ Signatur ist.
				if (pruefungen.getCatalog() != null
						&& "signatur".equalsIgnoreCase(pruefungen.getCatalog()
								.getFormat())) {

					Intent i = new Intent(this, SignatureActivity.class);
					i.putExtra("id", pruefungen.getId());
					i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(i);
					// For a signature catalog this list is never shown: the signature screen is
					// opened and this activity finishes at once; the caller gets the signature
					// screen's result.
					finish();
				} else {
					initGUI2();
				}
			}
		}

		setColorByTheme();
	}

	// Popupmenü initialisierung
	private void showMenu(View v) {
		PopupMenu popup = new PopupMenu(CheckerListActivity.this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.foto_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(CheckerListActivity.this);
		popup.show();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany,
				R.id.tvPruefer });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this, R.id.scrollView1);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.foto_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Same photo call as the photo button.
		case R.id.menu_camera:
			try {
				ActivityUtility.dispCheckerFoto(CheckerListActivity.this,
						directoryPath, true, pruefungen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void initGUI2() {
		// After the inherited setup, the group header and the master content are added.
		super.initGUI2();
		TextView tvGroup = (TextView) findViewById(R.id.tv_groupName);
		tvGroup.setText(getResources().getString(R.string.group) + " " + group);
		buildMasterContent(true);

		// initialisiert Button für Foto
		btn_menu = (Button) findViewById(R.id.btn_checkerfoto);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ActivityUtility.dispCheckerFoto(CheckerListActivity.this,
							directoryPath, true, pruefungen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same visibility rule as in onCreate, applied again to the newly inflated button.
		if (ausfuehrender.contentEquals("ALG")) {
			btn_menu.setVisibility(View.GONE);
		} else {
			btn_menu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void finishTodo() {
		// The editor is opened up front so both branches below write the same per-object
		// preferences file.
		SharedPreferences.Editor keyValuesEditor = getSharedPreferences(
				getFinishedGroupSharedPreferencesName(objektDatenID),
				Context.MODE_PRIVATE).edit();

		// When the values pass, a confirmation dialog opens; it is not cancelable, so only Yes or
		// No closes it.
		if (checkValues()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					ThemeUtility.getAlertDialogThemeContext(this));
			dialogBuilder.setTitle(getResources().getText(R.string.validate));
			dialogBuilder
					.setMessage(
							getResources().getText(R.string.validate_todo_question))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getText(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes stores the group name as finished; an empty group name
									// stores nothing.
									if (!Utility.isNullOrEmpty(group)) {
										keyValuesEditor
												.putBoolean(group, true);
										keyValuesEditor.commit();
									}

									// Only the "master" group, in any letter case, reports
									// RESULT_OK to the caller.
									if ("master".equalsIgnoreCase(group))
										setResult(Activity.RESULT_OK);

									closeKeyBoard();
									finish();
								}
							}
							)
					.setNegativeButton(
							getResources().getText(R.string.no),
							new DialogInterface.OnClickListener() {
								// No leaves everything unchanged; the dialog just closes.
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = dialogBuilder.create();
			alert.show();
		} else {

			// Failed validation clears any earlier finished mark for the group, then the list is
			// rebuilt to show the current state.
			if (!Utility.isNullOrEmpty(group)) {
				keyValuesEditor.remove(group);
				keyValuesEditor.commit();
			}

			refreshDynamischContent(null);
			setColorByTheme();
		}
	}

	@Override
	protected void refreshDynamischContent(Object processObject) {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// The scroll position is read before setContentView replaces the view tree.
		final int scrollX = scrollView.getScrollX();
		final int scrollY = scrollView.getScrollY();

		setContentView(R.layout.checker_list);

		// The keyboard is hidden unless the refresh was triggered by an EditText, so typing in a
		// field keeps its keyboard open.
		if (currentSelectedText != null && !(processObject instanceof EditText)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentSelectedText.getWindowToken(), 0);
			currentSelectedText.setFocusableInTouchMode(false);
			currentSelectedText = null;
		}

		// Cleared before initGUI2 adds views again, so the list holds only views of the new
		// layout.
		dynamicContentViewList.clear();

		initGUI2();

		setColorByTheme();

		final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Posted so the scroll runs after the new layout has been measured; before that the
		// content has no height to scroll into.
		scrollView1.post(new Runnable() {
			public void run() {
				scrollView1.scrollTo(scrollX, scrollY);
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Popup item handling, same as onOptionsItemSelected.
		switch (item.getItemId()) {
		case R.id.menu_camera:
			try {
				ActivityUtility.dispCheckerFoto(CheckerListActivity.this,
						directoryPath, true, pruefungen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		default:
			return false;
		}
	}
}
