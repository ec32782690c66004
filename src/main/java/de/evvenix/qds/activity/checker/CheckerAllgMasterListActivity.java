/*
 * Shows the general ("ALG") inspection of one object as a list of catalog group rows, lets the
 * user open each group in CheckerListActivity, and on finish validates and saves the results.
 * onCreate loads the object's intervals: with exactly one, it loads the groups at once; otherwise
 * a dialog lets the user pick an interval, and that choice loads the groups. Both paths filter the
 * groups through groupsblind and then call initGUI2. initGUI2 builds the master content on a
 * worker thread and then the group rows on the UI thread. Returning from a group rebuilds the rows
 * through onActivityResult, which also purges the stored data of groups that are no longer
 * visible. The static intervall field holds the chosen interval ID, and finishTodo uses it to
 * choose between the query variants with and without an interval.
 */
package de.evvenix.qds.activity.checker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.PruefungenFotoGalleryActivity;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.IntervallSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.model.Intervall;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.parse.ScriptValidator;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CheckerAllgMasterListActivity extends BaseCheckerListActivity {
	/**
	 * groups holds the group names shown as rows, filtered and ordered. fullgoups is assigned the
	 * same list object before groupsblind removes names from it in place, so afterwards both
	 * fields refer to one list.
	 */
	private List<String> groups, fullgoups;
	/**
	 * Master Pruefungen of the object, or null; when present, its image folder is used instead of
	 * the object's folder.
	 */
	private Pruefungen pruefungen;
	/**
	 * Image folder handed to the photo viewer by the image button and by the camera menu item.
	 */
	private String directoryPath;

	private Intervall intervallObject;
	private IntervallSQL intervallSQL;
	CatalogSQL catalogSQL;
	private ListView intervallListview;
	private ObjektDatenSQL objektDatenSQL;
	private ListViewIntervallArrayAdapter listViewIntervallArrayAdapter;
	long starttime;
	private List<Pruefungen> intervallList;
	/**
	 * Interval ID chosen for this inspection; "" means none is chosen. Being static, it keeps its
	 * value across instances of this activity until it is reassigned.
	 */
	public static String intervall = "";
	private AlertDialog alertDialog;
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"),
			oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date createDate;
	List<Katalog> katalogList;
	List<Pruefungen> list;
	/**
	 * Semicolon-separated group order taken from the blind catalog's KatalogBestand; it stays null
	 * until groupsblind has run.
	 */
	private String groupOrder;

	@Override
	public void onBackPressed() {
		close();

	}

	@Override
	protected void onDestroy() {
		// Persists the visibility context before the base class tears the activity down.
		saveDynamischContentContext();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checker_master_list);
		final ImageButton img = (ImageButton) findViewById(R.id.ib_foto_checker);
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityUtility.dispCheckerFoto(CheckerAllgMasterListActivity.this, directoryPath, true, pruefungen);

			}
		});
		img.setVisibility(View.GONE);
		Button btn_gallerie = (Button) findViewById(R.id.btn_gallerie);
		btn_gallerie.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(CheckerAllgMasterListActivity.this, PruefungenFotoGalleryActivity.class);
				intent.putExtra("object_id", objektDatenID);
				intent.putExtra("intervall", intervall);
				intent.putExtra("group", "");
				intent.putExtra("ausfuehrender", ausfuehrender);
				startActivity(intent);

			}
		});
		// Request code for CheckerListActivity; onActivityResult rebuilds the rows without
		// checking it.
		CODE = 5100;
		ausfuehrender = getStringFromIntent("ausfuehrender");
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		intervallSQL = getDataBaseManager().getIntervallSQL();

		catalogSQL = getDataBaseManager().getCatalogSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		katalogList = catalogSQL.getKatalogListByAusfuehrender("ALG");
		// Only intervals that have ALG inspections for this object are offered.
		intervallList = pruefungenSQL.getIntervallListbyObject(objektDatenID, "ALG");

		// Exactly one interval is selected automatically; zero or several intervals open the
		// selection dialog instead.
		if (intervallList.size() == 1) {
			intervall = intervallList.get(0).getIntervallID();
			// objektDaten may already be set by the base class; otherwise it is loaded by ID
			// within the current company.
			if (objektDaten == null) {
				objektDaten = objektDatenSQL.getById(objektDatenID, getServiceContext().getCompanyId());
			}
			if (objektDaten != null) {
				toDoList = new ArrayList<Pruefungen>();
				// The group query depends on the object type and on whether an executor was
				// passed; without an executor, the interval is not part of the query. Houses and
				// all other types use the same calls.
				if (objektDaten.isWeg()) {
					if (Utility.isNullOrEmpty(ausfuehrender)) {
						groups = pruefungenSQL.getCatalogGroupNameWeg(objektDaten);
					} else {
						groups = pruefungenSQL.getCatalogGroupNameWeg(objektDaten, ausfuehrender, intervall);
					}
				} else if (objektDaten.isGaragen()) {
					if (Utility.isNullOrEmpty(ausfuehrender)) {
						groups = pruefungenSQL.getCatalogGroupNameGaragen(objektDaten);
					} else {
						groups = pruefungenSQL.getCatalogGroupNameGaragen(objektDaten, ausfuehrender, intervall);
					}
				} else if (objektDaten.isHaus()) {
					if (Utility.isNullOrEmpty(ausfuehrender)) {
						groups = pruefungenSQL.getCatalogGroupName(objektDaten);
					} else {
						groups = pruefungenSQL.getCatalogGroupName(objektDaten, ausfuehrender, intervall);
					}
				} else {
					if (Utility.isNullOrEmpty(ausfuehrender)) {
						groups = pruefungenSQL.getCatalogGroupName(objektDaten);
					} else {
						groups = pruefungenSQL.getCatalogGroupName(objektDaten, ausfuehrender, intervall);
					}
				}

				// The master item, if one exists, decides which image folder the photo buttons
				// use.
				pruefungen = pruefungenSQL.getMaster(objektDaten);

				if (pruefungen != null) {
					directoryPath = getImagesPath(pruefungen);

				} else {
					directoryPath = getImagesPath(objektDaten);
				}

				fullgoups = groups;
				// If blind filtering throws, the unfiltered list is used, so rows still appear.
				try {
					groups = groupsblind(fullgoups);
				} catch (Exception e) {
					e.printStackTrace();
					groups = fullgoups;
				}
				// The context must be loaded before initGUI2, because isGroupVisible and the row
				// builders read dynamischContentContext.
				loadDynamischContentContext();
				initGUI2();
			}
		} else {

			// no interval chosen yet: no questions, so going back passes checkValues
			toDoList = new ArrayList<Pruefungen>();
			initGUI();
			// Opens the interval dialog; the groups and the GUI are built only once the user taps
			// an interval there.
			showJobList(objektDatenID);

			// The image folder is set even before an interval is chosen, so the gallery and photo
			// buttons work right away.
			pruefungen = pruefungenSQL.getMaster(objektDaten);

			if (pruefungen != null) {
				directoryPath = getImagesPath(pruefungen);

			} else {
				directoryPath = getImagesPath(objektDaten);
			}

			fullgoups = groups;
			try {
				groups = groupsblind(fullgoups);
			} catch (Exception e) {
				e.printStackTrace();
				groups = fullgoups;
			}

		}

		setColorByTheme();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany, R.id.tvPruefer });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this, R.id.scrollView1);
		ThemeUtility.setMainViewBackground(this, R.id.ll_checkeralg);
		ThemeUtility.setMainViewBackground(this, R.id.ll_checkeralglistlayout);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	/**
	 * Repeats the group loading of onCreate's single-interval path for the interval just picked in
	 * the dialog, including the choice of image folder and the blind filtering.
	 */
	private void displayGroupByInterVall() {
		if (objektDaten != null) {
			toDoList = new ArrayList<Pruefungen>();
			if (objektDaten.isWeg()) {
				if (Utility.isNullOrEmpty(ausfuehrender)) {
					groups = pruefungenSQL.getCatalogGroupNameWeg(objektDaten);
				} else {
					groups = pruefungenSQL.getCatalogGroupNameWeg(objektDaten, ausfuehrender, intervall);
				}
			} else if (objektDaten.isGaragen()) {
				if (Utility.isNullOrEmpty(ausfuehrender)) {
					groups = pruefungenSQL.getCatalogGroupNameGaragen(objektDaten);
				} else {
					groups = pruefungenSQL.getCatalogGroupNameGaragen(objektDaten, ausfuehrender, intervall);
				}
			} else if (objektDaten.isHaus()) {
				if (Utility.isNullOrEmpty(ausfuehrender)) {
					groups = pruefungenSQL.getCatalogGroupName(objektDaten);
				} else {
					groups = pruefungenSQL.getCatalogGroupName(objektDaten, ausfuehrender, intervall);
				}
			} else {
				if (Utility.isNullOrEmpty(ausfuehrender)) {
					groups = pruefungenSQL.getCatalogGroupName(objektDaten);
				} else {
					groups = pruefungenSQL.getCatalogGroupName(objektDaten, ausfuehrender, intervall);
				}
			}

			pruefungen = pruefungenSQL.getMaster(objektDaten);

			if (pruefungen != null) {
				directoryPath = getImagesPath(pruefungen);

			} else {
				directoryPath = getImagesPath(objektDaten);
			}

			fullgoups = groups;
			try {
				groups = groupsblind(fullgoups);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Liefert die Gruppen in der Reihenfolge des ";"-getrennten orderString, beschränkt auf die Gruppen aus toOrder.
	 */
	private List<String> groupOrder(String orderString, List<String> toOrder) {
		// Example: orderString "A;B;C" and toOrder [C, A, X] yield [A, C]. The result follows the
		// order string; names absent from toOrder are dropped, and X is lost because the order
		// string does not name it.
		List<String> bestellList = Arrays.asList(orderString.split(";"));
		List<String> newolist = new ArrayList<String>(bestellList);

		newolist.retainAll(toOrder);
		return newolist;

	}

	/**
	 * filtert die gruppen die ein scirpt im blind katalog haben, basieren auf dem script
	 */
	private List<String> groupsblind(List<String> group) {
		// Loaded lazily, because groupsblind can run before the field has been assigned.
		if (catalogSQL == null) {
			catalogSQL = getDataBaseManager().getCatalogSQL();
		}

		// Besides filtering, this stores the blind catalog's KatalogBestand in groupOrder, which
		// the row builders later use for ordering.
		Katalog blind = catalogSQL.getBlindKatalog("blind");
		groupOrder = blind.getKatalogBestand();
		String scripttext = blind.getScript();
		String blindScript[] = scripttext.split(";");
		List<String> blindScriptlist = Arrays.asList(blindScript);

		// Removes in place and returns the same list object. Example: script "X;Y" turns [A, X, B]
		// into [A, B].
		group.removeAll(blindScriptlist);
		return group;

	}

	@Override
	protected void initGUI2() {

		// The base class sets up the master content area before the group rows are added to it.
		super.initGUI2();
		ProgressDialog progressDialog;
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		final ProgressDialog dialog = progressDialog;
		// buildMasterContent runs off the UI thread; the group rows are then added on the UI
		// thread, after the master content, and the progress dialog closes only once they exist.
		new Thread() {

			@Override
			public void run() {
				buildMasterContent(false);
				runOnUiThread(new Runnable() {
					public void run() {
						buildGroupsContent();
						dialog.dismiss();
					}
				});
			}
		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.foto_menu, menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The camera item opens the same photo viewer, with the same folder, as the image button.
		int id = item.getItemId();
		if (id == R.id.menu_camera) {
			ActivityUtility.dispCheckerFoto(this, directoryPath, true, pruefungen);
			return true;
		} else
			return false;
	}

	/**
	 * Every group other than "master" is visible. "master" is visible only when the context maps
	 * it to true, or when a wildcard key's prefix matches it, whatever value that key stores.
	 */
	private boolean isGroupVisible(String group) {
		boolean ret = false;

		if (!group.equalsIgnoreCase("master")) { //$NON-NLS-1$
			ret = true;
		} else if (group.equalsIgnoreCase("signatur")) { //$NON-NLS-1$
			ret = true;
		} else if (dynamischContentContext != null) {
			if (dynamischContentContext.containsKey(group) && dynamischContentContext.get(group)) {
				ret = true;
			} else {
				/*
				 * verwendet wildcard * für gruppen. Bsp: ABC* => passt auf die gruppen ABC, ABC123, ABCDEF
				 */
				Set<String> contextSet = dynamischContentContext.keySet();
				for (String context : contextSet) {
					if (context.contains("*")) { //$NON-NLS-1$
						// Example: the key "mas*" gives the prefix "mas", which "master" starts
						// with. The comparison is case-sensitive, so "MAS*" would not match.
						if (group.startsWith(context.substring(0, context.indexOf("*")))) { //$NON-NLS-1$
							ret = true;
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Counts signature files in the object's image folder; a single file is enough.
	 */
	private boolean hasSignature() {
		boolean ret = false;
		String dirImagePath = getImagesPath(objektDaten);
		File directory = new File(dirImagePath);

		int signCount = FunctionUtility.getSignatureCount(directory);
		ret = (signCount != 0);
		return ret;
	}

	/**
	 * Baut die Gruppenelemente neu auf und bereinigt nicht sichtbare Gruppen
	 */
	private void buildGroupsContentForFinish() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// DG objects always show "DG-Dämmung" and garages always show "VERKEHRSSICHERHEIT",
		// whatever was stored in the context.
		if (objektDaten.isDG()) {
			dynamischContentContext.put("DG-Dämmung", true);
		}
		if (objektDaten.isGaragen()) {
			dynamischContentContext.put("VERKEHRSSICHERHEIT", true);
		}

		if (groups != null) {
			SharedPreferences prefGroup = getSharedPreferences(getFinishedGroupSharedPreferencesName(objektDatenID),
					Context.MODE_PRIVATE);
			Editor editor = prefGroup.edit();

			Map<String, Boolean> map = dynamischContentContext;
			if (!map.isEmpty()) {
				Iterator<Entry<String, Boolean>> iterator = map.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, Boolean> pairs = iterator.next();
					Log.d("pairs value", pairs.getValue().toString());
					Log.d("pairs key", pairs.getKey());

					// Only for executor "ALG" do context entries change the group list: false
					// removes the group, and true appends it if it is missing.
					if ("ALG".equalsIgnoreCase(ausfuehrender)) {
						if (!pairs.getValue()) {
							groups.remove(pairs.getKey());
						} else if (pairs.getValue()) {
							if (!groups.contains(pairs.getKey())) {
								groups.add(pairs.getKey());
							}
						}
					}
				}

				// Reorders once, after all entries are applied. If none of the groups appear in
				// the order string, the result is empty and the current order stays.
				List<String> secGroup = groups;
				try {
					if (!Utility.isNullOrEmpty(groupOrder(groupOrder, secGroup))) {
						groups = groupOrder(groupOrder, secGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Each visible group gets a separator and a row. For an invisible group, its stored
			// answers are cleaned and its finished flag is removed, so hidden groups leave no data
			// behind.
			for (final String group : groups) {

				if (isGroupVisible(group)) {
					View separatorLine = getSeparatorLine(0, 10, 0, 10);
					separatorLine.setTag("group_separator");
					addDynamicContent(separatorLine);

					View view = inflater.inflate(R.layout.text_element, null);
					view.setTag("group");
					TextView textView = (TextView) view.findViewById(R.id.textView);
					textView.setText(group);
					ThemeUtility.setListViewItemBackground(view, R.id.mainView);
					ThemeUtility.setTextColor(this, new TextView[] { textView });

					/*
					 * VERKEHRSSICHERHEIT in rot anzeigen
					 */
					if ("VERKEHRSSICHERHEIT".equalsIgnoreCase(group)) {
						textView.setTextColor(getResources().getColor(R.color.red1));
					}

					view.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// "master" always opens; other groups open only when checkValues
							// passes for the current master input.
							if ("master".equalsIgnoreCase(group) || checkValues()) {
								Intent intent = new Intent(CheckerAllgMasterListActivity.this,
										CheckerListActivity.class);
								intent.putExtra("id", objektDatenID);
								intent.putExtra("group", group);

								intent.putExtra("ausfuehrender", ausfuehrender);

								startActivityForResult(intent, CODE);
							}
						}
					});

					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

					// Red is set before the try block, so any exception while checking leaves the
					// row marked as unfinished.
					imageView.setImageResource(R.drawable.disclosure_marker_red);

					try {
						if (group.contains("signatur") || group.contains("Signatur") || group.contains("SIGNATUR")) {
							if (hasSignature()) {
								imageView.setImageResource(R.drawable.disclosure_marker);
							} else {
								imageView.setImageResource(R.drawable.disclosure_marker_red);
							}
						} else {
							// A group counts as finished when its name is a key in the object's
							// finished-group preferences.
							if (prefGroup.contains(group)) {
								imageView.setImageResource(R.drawable.disclosure_marker);
							} else {
								imageView.setImageResource(R.drawable.disclosure_marker_red);
							}
						}

					} catch (Exception e) {
					}

					addDynamicContent(view);
				} else {
					// The editor is committed for each removed group.
					pruefungenSQL.clean(group, objektDaten, ausfuehrender);
					editor.remove(group);
					editor.commit();
				}

			}
		}
	}

	/**
	 * Builds the same rows as buildGroupsContentForFinish but leaves the stored data of invisible
	 * groups untouched. It is used for the initial build, where nothing should be deleted.
	 */
	private void buildGroupsContent() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (objektDaten.isDG()) {
			dynamischContentContext.put("DG-Dämmung", true);
		}
		if (objektDaten.isGaragen()) {
			dynamischContentContext.put("VERKEHRSSICHERHEIT", true);
		}

		if (groups != null) {
			SharedPreferences prefGroup = getSharedPreferences(getFinishedGroupSharedPreferencesName(objektDatenID),
					Context.MODE_PRIVATE);

			Map<String, Boolean> map = dynamischContentContext;
			if (!map.isEmpty()) {
				Iterator<Entry<String, Boolean>> iterator = map.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<String, Boolean> pairs = iterator.next();
					Log.d("pairs value", pairs.getValue().toString());
					Log.d("pairs key", pairs.getKey());

					if ("ALG".equalsIgnoreCase(ausfuehrender)) {
						if (!pairs.getValue()) {
							groups.remove(pairs.getKey());
						} else if (pairs.getValue()) {
							if (!groups.contains(pairs.getKey())) {
								groups.add(pairs.getKey());
							}
						}
					}

					// Reordering by groupOrder is applied inside the loop, after each context
					// entry has been applied.
					List<String> secGroup = groups;
					try {
						if (!Utility.isNullOrEmpty(groupOrder(groupOrder, secGroup))) {
							groups = groupOrder(groupOrder, secGroup);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			for (final String group : groups) {

				if (isGroupVisible(group)) {
					View separatorLine = getSeparatorLine(0, 10, 0, 10);
					separatorLine.setTag("group_separator");
					addDynamicContent(separatorLine);

					View view = inflater.inflate(R.layout.text_element, null);
					view.setTag("group");
					TextView textView = (TextView) view.findViewById(R.id.textView);
					textView.setText(group);
					ThemeUtility.setListViewItemBackground(view, R.id.mainView);
					ThemeUtility.setTextColor(this, new TextView[] { textView });

					/*
					 * VERKEHRSSICHERHEIT in rot anzeigen
					 */
					if ("VERKEHRSSICHERHEIT".equalsIgnoreCase(group)) {
						textView.setTextColor(getResources().getColor(R.color.red1));
					}

					view.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if ("master".equalsIgnoreCase(group) || checkValues()) {
								Intent intent = new Intent(CheckerAllgMasterListActivity.this,
										CheckerListActivity.class);
								intent.putExtra("id", objektDatenID);
								intent.putExtra("group", group);

								intent.putExtra("ausfuehrender", ausfuehrender);

								startActivityForResult(intent, CODE);
							}
						}
					});

					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

					imageView.setImageResource(R.drawable.disclosure_marker_red);

					try {
						if (group.contains("signatur") || group.contains("Signatur") || group.contains("SIGNATUR")) {
							if (hasSignature()) {
								imageView.setImageResource(R.drawable.disclosure_marker);
							} else {
								imageView.setImageResource(R.drawable.disclosure_marker_red);
							}
						} else {
							if (prefGroup.contains(group)) {
								imageView.setImageResource(R.drawable.disclosure_marker);
							} else {
								imageView.setImageResource(R.drawable.disclosure_marker_red);
							}
						}

					} catch (Exception e) {
					}

					addDynamicContent(view);
				}

			}
		}
	}

	/**
	 * Counts photos in the item's own image folder; one photo satisfies the requirement.
	 */
	private boolean hasFoto(Pruefungen item) {
		boolean ret = false;
		String dirImagePath = getImagesPath(item);
		File directory = new File(dirImagePath);

		int signCount = FunctionUtility.getPhotoCount(directory);
		ret = (signCount != 0);
		return ret;
	}

	@Override
	protected void finishTodo() {
		int count = 0;
		// Accepts RESULT_OK (-1) and the value 1; any other result ignores the finish request.
		if (result == RESULT_OK || result == 1) {
			buildContext();
			// without a chosen interval there are no groups to finish
			if (groups != null && validateMasterList()) {
				// Checks stop at the first failure and return without saving anything, so a
				// partial save cannot happen here.
				for (final String group : groups) {
					if (isGroupVisible(group)) {

						if (group.contains("signatur") || group.contains("Signatur") || group.contains("SIGNATUR")) {

							if (!hasSignature()) {
								showErrorAlert("Bitte unterschreiben Sie.\n");
								return;
							}
						} else {
							// With no interval chosen, items are read without an interval filter;
							// otherwise they are read only for the chosen interval.
							if (intervall.equals("")) {
								list = pruefungenSQL.getListByCatalogGroupName(objektDaten, group, ausfuehrender);
							} else {
								list = pruefungenSQL.getListByCatalogGroupName(objektDaten, group, ausfuehrender,
										intervall);
							}
							count = list.size();
							for (int j = 0; j < count; j++) {
								Pruefungen item = list.get(j);
								ScriptValidator script = new ScriptValidator(item);
								if (!validate(script, item, validationContext)) {
									return;
								}
								// Foto-Pflicht prüfen
								Katalog temp = catalogSQL.getByKennung(item.getKatalogkennung());
								// A photo is required only for items with catalog code "0001"
								// whose catalog table equals "foto;true", ignoring case.
								if (item.getKatalogkennung().equals("0001")) {
									if (temp.getTabelle().equalsIgnoreCase("foto;true")) {
										if (!hasFoto(item)) {
											showErrorAlert("Sie müssen ein Foto für " + temp.getUnterkatalog()
													+ " machen.");
											return;
										}
									}
								}

							}
						}
					}
				}
				// Saves first, then sets statuses, then copies remarks. setstatusMangelOK
				// therefore reads each remark before setBemerkungMangelTxT overwrites it.
				if (intervall.equals("")) {

					pruefungenSQL.SaveListByVSCatalog(objektDaten, ausfuehrender);
					setstatusMangelOK(pruefungenSQL.getFinishedList());
					setBemerkungMangelTxT(pruefungenSQL.getFinishedList());

				} else {

					pruefungenSQL.SaveListByVSCatalog(objektDaten, ausfuehrender, intervall);
					setstatusMangelOK(pruefungenSQL.getFinishedList());
					setBemerkungMangelTxT(pruefungenSQL.getFinishedList());

				}
				// setting resultcode
				setResult(RESULT_OK);
				closeKeyBoard();
				finish();
			}// Ende If
		}// Ende If
	}

	// * Übernimmt bei radio-Prüfungen (OK;Mangel) die Bemerkung aus der
	// * im Katalogbestand referenzierten Prüfung
	private void setBemerkungMangelTxT(List<Pruefungen> list) {
		// For radio items whose catalog lists another Pruefungen ID in KatalogBestand, copies that
		// item's remark, looked up within the current company, and saves the status.
		int anzahl = list.size();
		for (int i = 0; i < anzahl; i++) {
			Pruefungen item = list.get(i);
			Katalog temp = catalogSQL.getById(item.getKatalogID());

			if ("radio".equals(temp.getFormat())) {
				// This is a substring test, so "OK", "Mangel" and "OK;Mangel" all match.
				if ("OK;Mangel".contains(temp.getInhalt())) {
					if (!Utility.isNullOrEmpty(temp.getKatalogBestand())) {
						Pruefungen method = pruefungenSQL.getById(temp.getKatalogBestand(),
								getServiceContext().getCompanyId());
						item.setBemerkung(method.getBemerkung());
						pruefungenSQL.saveStatus(item);

					}

				}
			}
		}
	}

	// * Setzt und speichert den Status bei radio-, combi- und datum-Prüfungen
	private void setstatusMangelOK(List<Pruefungen> list) {
		// Derives each radio item's status from its remark code, and each combi or datum item's
		// status from its temporary status, and saves the result.
		int anzahl = list.size();
		for (int i = 0; i < anzahl; i++) {
			Pruefungen item = list.get(i);
			Katalog temp = catalogSQL.getById(item.getKatalogID());
			if ("radio".equals(temp.getFormat())) {
				if ("OK;Mangel".contains(temp.getInhalt())) {
					if (item.getBemerkung() != null) {
						if (temp.getKatalogMangel().equals("Mangel")) {
							// Example: remark "1" gives status OK and "5" gives Mangel; any other
							// remark keeps the existing status, which is saved anyway.
							if ("1".equals(item.getBemerkung())) {
								item.setStatus("OK");
							} else if ("5".equals(item.getBemerkung())) {
								item.setStatus("Mangel");
							}
						}
					}
					pruefungenSQL.saveStatus(item);

				}
			}
			// A null temporary status keeps the current status, which is still saved.
			if ("combi".equals(temp.getFormat()) || "datum".equals(temp.getFormat())) {
				if (item.getTempStatus() != null) {
					item.setStatus(item.getTempStatus());
				}
				pruefungenSQL.saveStatus(item);
			}

		}
	}

	/**
	 * Returns true for every object type, so finishTodo is never blocked at this step.
	 */
	private boolean validateMasterList() {
		if (objektDaten.isGaragen()) {

		} else if (objektDaten.isHaus()) {

		} else {

		}
		return true;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// A successful child result discards pending questions, so a later checkValues does not
		// block on them.
		if (arg1 == RESULT_OK) {
			toDoList = new ArrayList<Pruefungen>();
		}

		final List<View> removeViews = new ArrayList<View>();
		int counter;
		View view;

		// Old group rows and separators are detached through posted runnables, which run on a
		// later pass of the UI queue.
		for (counter = 0; counter < dynamicContentViewList.size(); counter++) {
			view = dynamicContentViewList.get(counter);
			if ("group".equals(view.getTag()) || "group_separator".equals(view.getTag())) { //$NON-NLS-1$ //$NON-NLS-2$
				final View removeView = view;
				scrollViewLayout.post(new Runnable() {
					public void run() {
						scrollViewLayout.removeView(removeView);
						removeViews.add(removeView);
					}
				});
			}
		}

		for (counter = 0; counter < removeViews.size(); counter++) {
			dynamicContentViewList.remove(removeViews.get(counter));
		}

		// Rebuilds the rows with the purging variant, so groups hidden by the child's answers lose
		// their data.
		buildGroupsContentForFinish();
	}

	@Override
	protected void refreshDynamischContent(Object sender) {

		// Input into an EditText must not rebuild the screen; otherwise the focused field and
		// keyboard would be lost while typing.
		boolean keyboardShow = false;
		if (sender instanceof EditText) {
			keyboardShow = true;
		}
		if (keyboardShow) {
			return;
		}
		if (currentSelectedText != null && !keyboardShow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentSelectedText.getWindowToken(), 0);
			currentSelectedText.setFocusableInTouchMode(false);
			currentSelectedText = null;
		}

		// The scroll position is kept, because replacing the content view resets it.
		ScrollView oldScrollView = (ScrollView) findViewById(R.id.scrollView1);
		final int x = oldScrollView.getScrollX();
		final int y = oldScrollView.getScrollY();

		// Re-inflates the layout and empties the tracked view list, so initGUI2 starts from a
		// blank screen.
		setContentView(R.layout.checker_master_list);

		dynamicContentViewList.clear();

		if (toDoList == null) {
			toDoList = new ArrayList<Pruefungen>();
		}

		initGUI2();
		final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// Posted so that the scroll is restored only after the new content has been laid out.
		scrollView1.post(new Runnable() {

			public void run() {
				scrollView1.scrollTo(x, y);
			}
		});
	}

	/**
	 * The valid end date as stored; the adapter parses it with the yyyy-MM-dd HH:mm:ss pattern.
	 */
	private String getDurationPruefungen(Pruefungen pruefungen) {
		return pruefungen.getValidEndDate();
	}

	/**
	 * Dialog u get the list for each job
	 */
	public void dispJobDialog() {
		LayoutParams wmlp = new LayoutParams();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		intervallListview = new ListView(this);
		builder.setTitle("Prüfungen nach Intervall");

		// Not cancelable: the dialog closes only through its buttons or through an interval tap.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});

		// Cancelling closes the whole activity, because no group can be shown without an interval.
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();

			}
		});
		builder.setView(intervallListview);
		intervallListview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Sets the interval first, because displayGroupByInterVall, the context load and
				// initGUI2 all read it.
				intervall = ((Pruefungen) intervallListview.getItemAtPosition(position)).getIntervallID();

				tvPlace.setText(objektDaten.getAddress() + " - " + displayInterVallByID(intervall));
				displayGroupByInterVall();
				loadDynamischContentContext();
				initGUI2();
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
		wmlp.copyFrom(alertDialog.getWindow().getAttributes());
	}

	private void showJobList(String objectID) {
		// The adapter must exist before the dialog, and the list view exists only once
		// dispJobDialog has created it, so the adapter is attached last.
		prepareList(objectID);
		dispJobDialog();
		intervallListview.setAdapter(listViewIntervallArrayAdapter);

	}

	private void prepareList(String objectID) {

		listViewIntervallArrayAdapter = new ListViewIntervallArrayAdapter(CheckerAllgMasterListActivity.this,
				R.layout.intervall_row, intervallList);

	}

	/**
	 * Looks up the interval record by ID and returns its display name.
	 */
	public String displayInterVallByID(String id) {

		intervallObject = intervallSQL.getById(id);

		return intervallObject.getIntervall();

	}

	/**
	 * Returns the Monday (DAY_OF_WEEK 2) of the given week number in the current year, keeping the
	 * current time of day. Example: week 10 gives the Monday of week 10.
	 */
	private Calendar getCreateDate(int calandarwoche) {
		SimpleDateFormat format = new SimpleDateFormat("MM dd yyyy");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.WEEK_OF_YEAR, calandarwoche);
		cal.set(Calendar.DAY_OF_WEEK, 2);
		System.out.println(format.format(cal.getTime()));

		return cal;

	}

	/**
	 * Start Monday of StartKW plus the interval's day count. Example: StartKW "10" with interval
	 * ID "12" gives that Monday plus 365 days.
	 */
	private Calendar getDuration(Pruefungen pruefungen) {
		SimpleDateFormat format = new SimpleDateFormat("MM dd yyyy");
		Calendar cal = Calendar.getInstance();

		cal.setTime(getCreateDate(Integer.parseInt(pruefungen.getStartKW())).getTime());
		int days = getDaysProInterVallByID(pruefungen.getIntervallID());

		cal.add(Calendar.DATE, days);

		System.out.println(format.format(cal.getTime()));

		return cal;
	}

	/**
	 * Fixed day counts for interval IDs "1" to "16"; any other ID yields 0, so getDuration adds no
	 * days.
	 */
	public int getDaysProInterVallByID(String id) {
		int result = 0;

		if (id.equals("1")) {
			result = 3000;
		} else if (id.equals("2")) {
			result = 500;
		} else if (id.equals("3")) {
			result = 750;
		} else if (id.equals("4")) {
			result = 1000;
		} else if (id.equals("5")) {
			result = 250;
		} else if (id.equals("6")) {
			result = 1025;
		} else if (id.equals("7")) {
			result = 125;
		} else if (id.equals("8")) {
			result = 30;
		} else if (id.equals("9")) {
			result = 60;
		} else if (id.equals("10")) {
			result = 7;
		} else if (id.equals("11")) {
			result = 14;
		} else if (id.equals("12")) {
			result = 365;
		} else if (id.equals("13")) {
			result = 5000;
		} else if (id.equals("14")) {
			result = 60;
		} else if (id.equals("15")) {
			result = 210;
		} else if (id.equals("16")) {
			result = 1;
		}
		return result;
	}

	/**
	 * ListView Adapter
	 * 
	 */
	public class ListViewIntervallArrayAdapter extends ArrayAdapter<Pruefungen> {
		/**
		 * Caches a row's two text views in its tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView tv_intervall;
			TextView tv_gueltigkeit;

		}

		Context context;
		Calendar createdate;
		Calendar enddate;

		public ListViewIntervallArrayAdapter(Context context, int resource, List<Pruefungen> resItem) {
			super(context, resource, resItem);
			this.context = context;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Fills one interval row with the interval's name and a "Gültig bis" date taken from
			// the item's valid end date.
			final Pruefungen resItem = getItem(position);
			ViewHolder viewHolder;
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"), oldFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			Date date = null;
			// Overwrites the shared static intervall with each displayed row's ID; the item click
			// sets it again to the tapped row.
			intervall = resItem.getIntervallID();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// StartKW must be a number, otherwise parseInt throws.
			createdate = getCreateDate(Integer.parseInt(resItem.getStartKW()));
			enddate = getDuration(resItem);

			// A recycled row reuses its holder; a new row is inflated and tagged with a new
			// holder.
			if (row == null) {
				row = inflater.inflate(R.layout.intervall_row, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_intervall = (TextView) row.findViewById(R.id.tv_intervall);
				viewHolder.tv_gueltigkeit = (TextView) row.findViewById(R.id.tv_gueltigkeit);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}

			ThemeUtility.setListViewItemBackground(row, R.id.llMain);
			ThemeUtility.setTextColor(context, new TextView[] { viewHolder.tv_intervall, viewHolder.tv_gueltigkeit });
			ThemeUtility.setListViewFakeDividerColor(row, R.id.llDivider);

			try {
				// If parsing fails, date stays null.
				date = oldFormat.parse(getDurationPruefungen(resItem));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.tv_intervall.setText(displayInterVallByID(intervall));
			try {
				// With a null date, format throws; the exception is caught and the row's validity
				// text is left unchanged.
				viewHolder.tv_gueltigkeit.setText("Gültig bis: " + sdf.format(date));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return row;
		}

	}

}
