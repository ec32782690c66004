/*
 * Lets the user choose objects from the local database and then runs a fresh login for them: local
 * data is wiped, the chosen ids are synchronized from the server, and the to-do group list is
 * opened. The list comes from the regular object table or, when the intent extra "urlaub" equals
 * "urlaub", from the urlaub table. Two AsyncTasks narrow it by company or search text and rebuild
 * a sectioned adapter. Checkbox and row handlers write the chosen ids into objectListString, which
 * newLogin, the sync tasks and the QID tasks all read. When a load yields exactly one object, it
 * is auto-selected and its QID is checked with the server, which leads to a confirmation, to a
 * suggestion mode where tapping a row assigns the QID, or straight to login.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.ObjektDaten_UrlaubSQL;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.SleepingTask;
import de.evvenix.qds.service.ws.DataSynchronizeObjectAndPruefungenTask;
import de.evvenix.qds.service.ws.DataSynchronizeUrlaubObjectAndPruefungenTask;
import de.evvenix.qds.service.ws.QIDCheckTask;
import de.evvenix.qds.service.ws.QIDObjektdatenSuggestionTask;
import de.evvenix.qds.service.ws.ResetQIDTask;
import de.evvenix.qds.service.ws.SendQIDTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

/**
 * Two progress dialogs are in play: mProgressDialog, created through showDialog(0), covers list
 * loading, while progressDialog, set up in initProgressDialog, covers the login, QID and sync
 * tasks.
 */
public class DoubleLoginObjectListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Last loaded list, written by both load tasks and the synchronous search; fetchData2 reads it
	 * to tell whether the auto-selected single object is being sent.
	 */
	private List<ObjektDaten> objektenList;

	private CatalogSQL catalogSQL;
	private ObjektDatenSQL objektDatenSQL;
	private PictureSQL pictureSQL;
	private AnnotationSQL annotationSQL;
	private PruefungenSQL pruefungenSQL;
	private ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL;
	
	/**
	 * Set once the QID suggestion list has loaded. While true, ticking a box or tapping a row
	 * offers to assign the current QID to that one object instead of adding it to the selection; a
	 * confirmed assignment clears it.
	 */
	private boolean suggestionMode;

	/**
	 * Only the exact value "urlaub" switches queries, resets and sync to the urlaub table; any
	 * other value, including the empty default, uses the regular tables.
	 */
	private String urlaubMode = "";
	/**
	 * Selected ids sent to the sync and QID tasks. The checkboxes build it as comma-terminated
	 * ids, suggestion mode and QID status "2" replace it with one bare id, and the regular sync
	 * clears it when it finishes or fails.
	 */
	String objectListString = "";
	/**
	 * Id of the object auto-selected when a load returns exactly one entry; fetchData2 then sends
	 * this id alone instead of objectListString.
	 */
	String singleObjectString = "";
	
	private QIDObjektdatenSuggestionTask qidObjektdatenSuggestionTask;
	private DataSynchronizeObjectAndPruefungenTask dataSynchronizeObjectAndPruefungenTask;
	private DataSynchronizeUrlaubObjectAndPruefungenTask dataSynchronizeUrlaubObjectAndPruefungenTask;
	
	private SleepingTask sleepingTask;
	
	private QIDCheckTask qidCheckTask;

	private TextView tvCompanyName;
	private TextView tvPlace;
	private TextView tvPruefer;

	private ImageView iV_Search;
	private EditText et_Search;
	int textLength;

	private Dialog listDialog;

	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;

	private TextView tv_header;
	private TextView tv_introduction;
	private Button btn_login;

	/**
	 * Company picked in the company dialog, or the sole company when there is exactly one; while
	 * null or empty, the regular list is not filtered.
	 */
	private String selectedUnternehmen;
	int seachCount = 0;
	/**
	 * QID sent by sendQIDStatus: the object's stored QID after auto-selection, or the service
	 * context's QID in suggestion mode.
	 */
	private String qidValue = "";

	private ProgressDialog mProgressDialog;

	/**
	 * Text the asynchronous search task queries with; the search field watcher updates it, the
	 * search icon does not.
	 */
	private String searchTerm = "";

	/**
	 * The setup order matters: initDB must run before unternehmenDialog, which queries
	 * objektDatenSQL, and initProgressDialog before any login path uses progressDialog.
	 * bindListView then loads the unfiltered list, or the sole company's list, while a
	 * multi-company dialog may still be open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.stapel_object_listview);

		try {
			singleObjectString = "";
			objectListString = "";
			// Without extras, getExtras() returns null. The resulting exception is caught below
			// and urlaubMode keeps its empty default.
			if (!Utility.isNullOrEmpty(getIntent().getExtras().getString("urlaub"))) {
				urlaubMode = getIntent().getExtras().getString("urlaub");
			}

		} catch (Exception e) {
			if (Utility.isNullOrEmpty(urlaubMode)) {
				urlaubMode = "";
			}

			e.printStackTrace();
		}

		initGUI();
		initDB();
		unternehmenDialog();
		initProgressDialog();
		bindListView();

	}

	/**
	 * With zero companies nothing is chosen and the list stays unfiltered; with one, that company
	 * is selected silently. With two or more, a cancelable dialog lists them: tapping a name
	 * stores it and reloads the list, while OK or cancel just closes the dialog and keeps the list
	 * loaded by onCreate.
	 */
	private void unternehmenDialog() {
		List<String> unternehmen = objektDatenSQL.getUnternehmen();

		if (unternehmen.size() == 0 || unternehmen.size() == 1) {
			if (unternehmen.size() == 1) {
				selectedUnternehmen = unternehmen.get(0);
			}
		} else {
			listDialog = new Dialog(this);
			listDialog.setTitle("Unternehmenauswahl");
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.unternehmendialoglayout, null, false);

			listDialog.setContentView(v);
			listDialog.setCancelable(true);
			ListView listView = (ListView) listDialog.findViewById(R.id.lv_fotogallery);
			Button btnOk = (Button) listDialog.findViewById(R.id.btn_ok);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unternehmen));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					// Each row is the plain TextView of simple_list_item_1, so its text is the
					// company name itself.
					selectedUnternehmen = ((TextView) view).getText().toString();
					bindListView();
					listDialog.dismiss();
				}

			});

			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listDialog.dismiss();

				}
			});

			listDialog.show();
		}
	}

	/**
	 * Only id 0 is handled. The Activity's managed-dialog mechanism calls this the first time
	 * showDialog(0) runs, which is how mProgressDialog exists before the load tasks' onPreExecute
	 * shows it. Its theme follows the dark or light app theme.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			if (ThemeUtility.isBlackTheme()) {
				mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			} else {
				mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			}
			mProgressDialog.setMessage("Daten werden aufbereitet...");
			mProgressDialog.setCancelable(false);
			return mProgressDialog;
		default:
			return null;

		}

	}

	// DB initialisieren
	private void initDB() {
		catalogSQL = getDataBaseManager().getCatalogSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		pictureSQL = getDataBaseManager().getPictureSQL();
		objektDaten_UrlaubSQL = getDataBaseManager().getObjektDaten_UrlaubSQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
	}

	// hide the soft keyboard
	public void hideKeybord(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void initGUI() {

		// Keeps the keyboard from opening on entry even though the search field is on screen.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		et_Search = (EditText) findViewById(R.id.et_SearchGroup);

		et_Search.addTextChangedListener(new TextWatcher() {
			private int textLength = 0;

			// An empty field restores the full list. Any other text becomes searchTerm and starts
			// the asynchronous search, so each keystroke launches a new LoadObjectSearchListTask.
			public void afterTextChanged(Editable s) {
				textLength = et_Search.getText().length();
				if (textLength == 0) {
					bindListView();
				} else {
					searchTerm = et_Search.getText().toString();
					bindSearchListView();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int on, int before) {
			}
		});

		iV_Search = (ImageView) findViewById(R.id.iV_Search);
		iV_Search.setOnClickListener(new View.OnClickListener() {

			// Unlike the watcher, the icon runs the synchronous search with the field text on the
			// UI thread and shows no progress dialog.
			public void onClick(View v) {
				hideKeybord(v);

				if (!Utility.isNullOrEmpty(et_Search.getText().toString())) {
					bindSearchListView(et_Search.getText().toString());
				} else {
					bindListView();
				}
			}
		});

		// The shared button layout is relabelled as the login button. Its click handler is
		// attached below through infView, which is the same view.
		btn_login = (Button) findViewById(R.id.btn_finishtodos);
		btn_login.setText("Anmelden");

		tv_header = (TextView) findViewById(R.id.tv_intervall);
		tv_introduction = (TextView) findViewById(R.id.tv_tagView);
		tv_header.setText("Objektauswahl");
		tv_introduction.setText("Bitte wählen Sie Ihre Objekte aus.");

		tvCompanyName = (TextView) findViewById(R.id.tVCompany);
		// If the service context cannot supply a company name, a fixed fallback label is shown
		// instead.
		try {
			tvCompanyName.setText(getServiceContext().getCompanyName());
		} catch (Exception e) {
			tvCompanyName.setText("QVS");
		}

		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvPruefer = (TextView) findViewById(R.id.tvPruefer);
		tvPruefer.setText(getServiceContext().getLoginInfo().getName());

		View infView = findViewById(R.id.btn_finishtodos);
		if (infView != null) {
			infView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newLogin();
				}
			});
		}

		// Cancel leaves the screen without any login or data reset.
		View exitView = findViewById(R.id.btn_cancel);
		if (exitView != null) {
			exitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		setColorByTheme();
	}

	/**
	 * Applies the current theme's text, header, divider and background colors to the fixed views
	 * of this layout; initGUI calls it last, once all views are found.
	 */
	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany, R.id.tvPruefer, R.id.tv_intervall, R.id.tv_tagView });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	/**
	 * Search for the icon: it queries the table chosen by urlaubMode directly and rebinds the list
	 * before returning. A null or empty result installs an empty adapter, so earlier rows are not
	 * left on screen.
	 */
	private void bindSearchListView(String search) {

		if (urlaubMode.equals("urlaub")) {
			objektenList = objektDaten_UrlaubSQL.getSearchObjektList(search);
		} else {
			objektenList = objektDatenSQL.getSearchObjektList(search);
		}

		listView = (SectionListView) findViewById(R.id.section_list_view);
		if ((objektenList != null) && (objektenList.size() > 0)) {
			ObjektDatenItem[] items = new ObjektDatenItem[objektenList.size()];
			for (int i = 0; i < objektenList.size(); i++) {
				ObjektDaten objektDatenSQL = objektenList.get(i);
				String ort = objektDatenSQL.getOrt();
				// The place is passed as the item's section text for the sectioned list.
				items[i] = new ObjektDatenItem(objektDatenSQL, ort);
			}

			arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
			sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
			listView.setAdapter(sectionAdapter);
		} else {
			ObjektDatenItem[] items = new ObjektDatenItem[0];
			arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
			sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
			listView.setAdapter(sectionAdapter);
		}

		listView.invalidateViews();
	}

	/**
	 * Asynchronous search using searchTerm. showDialog(0) creates mProgressDialog on first use,
	 * before the task's onPreExecute shows it.
	 */
	private void bindSearchListView() {
		LoadObjectSearchListTask task = new LoadObjectSearchListTask();
		showDialog(0);
		task.execute();
	}

	/**
	 * Reloads the object list in the background, filtered by urlaubMode and selectedUnternehmen;
	 * LoadObjectListTask does the work.
	 */
	private void bindListView() {
		LoadObjectListTask task = new LoadObjectListTask();
		showDialog(0);
		task.execute();
	}

	/**
	 * Wraps one ObjektDaten for the sectioned list, with the place as its section text; item holds
	 * the wrapped object and is cast back in each method.
	 */
	class ObjektDatenItem extends SectionListItem {

		public ObjektDatenItem(Object object, String text) {
			super(object, text);

		}

		/**
		 * Address line of the row, e.g. street "Hauptweg" with house number "3" gives "Hauptweg
		 * 3".
		 */
		@Override
		public String toString() {
			ObjektDaten objektDaten = ((ObjektDaten) item);
			return objektDaten.getStrasse() + " " + objektDaten.getHsnr();
		}

		public String anbauArtToString() {
			ObjektDaten objektDaten = ((ObjektDaten) item);
			return objektDaten.getArt();
		}

		public Object getObject() {
			return item;
		}

	}

	/**
	 * Row adapter over a fixed item array. Checkbox states live in mCheckedState, indexed by
	 * position, so each new adapter starts with all boxes unchecked while ids already gathered in
	 * objectListString stay.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<ObjektDatenItem> {

		private final boolean[] mCheckedState;
		private final ObjektDatenItem[] items;
		Context context;

		public StandardArrayAdapter(Context context, int textViewResourceId, ObjektDatenItem[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
			mCheckedState = new boolean[objects.length];
		}

		private class ViewHolder {
			public TextView tv_address;
			public TextView tv_anbauart;
			public CheckBox cb_done;
		}

		/**
		 * Reuses rows through a ViewHolder and re-applies theme colors on every bind. It writes
		 * the address and detail lines, restores the checkbox, and attaches handlers that update
		 * objectListString or open the QID assignment dialog.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ObjektDatenItem item = items[position];
			final ObjektDaten objektDaten = (ObjektDaten) item.getObject();

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.stapel_layout, null);
				holder = new ViewHolder();

				holder.tv_address = (TextView) convertView.findViewById(R.id.tvAdress);
				holder.tv_anbauart = (TextView) convertView.findViewById(R.id.tvAnbauart);
				holder.cb_done = (CheckBox) convertView.findViewById(R.id.cb_done);

				// If the layout has no cb_done, a detached CheckBox stands in, so the state and
				// listener code below runs without null checks.
				if (holder.cb_done == null) {
					holder.cb_done = new CheckBox(context);
				}

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			ThemeUtility.setTextColor(context, new TextView[] { holder.tv_address, holder.tv_anbauart });
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);

			holder.tv_address.setText(item.toString());

			// The branches below cover every combination of empty and filled Geschoss and Lage, so
			// exactly one sets the text and a recycled row never keeps stale details. Example: Art
			// "A", Geschoss "B" and an empty Lage give "A, B"; with Lage "C" as well it becomes
			// "A, B, C".
			if (Utility.isNullOrEmpty(objektDaten.getGeschoss()) && !Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_anbauart.setText(objektDaten.getArt() + ", " + objektDaten.getLage());
			}
			if (Utility.isNullOrEmpty(objektDaten.getLage()) && !Utility.isNullOrEmpty(objektDaten.getGeschoss())) {
				holder.tv_anbauart.setText(objektDaten.getArt() + ", " + objektDaten.getGeschoss());
			}
			if (!Utility.isNullOrEmpty(objektDaten.getGeschoss()) && !Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_anbauart.setText(objektDaten.getArt() + ", " + objektDaten.getGeschoss() + ", " + objektDaten.getLage());
			} else if (Utility.isNullOrEmpty(objektDaten.getGeschoss()) && Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_anbauart.setText(objektDaten.getArt());
			}

			// The listener is removed before the stored state is restored; otherwise setChecked on
			// a recycled row would fire the previous row's listener and add or remove an id in
			// objectListString.
			holder.cb_done.setOnCheckedChangeListener(null);
			holder.cb_done.setChecked(mCheckedState[position]);

			holder.cb_done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// objectListString holds the selected ids, each followed by a comma, for
					// example "12,17,". Unchecking removes that id's entry.
					if (isChecked) {
						objectListString += objektDaten.getId() + ",";
						mCheckedState[position] = true;
						// In suggestion mode, the selection is replaced by this single id without
						// a trailing comma, and the user is asked to assign the current QID to it.
						if (suggestionMode) {
							objectListString = objektDaten.getId();
							qidValue = getServiceContext().getQid();
							showQIDUpdateDialog("QID", "Möchten Sie die Qid: " + getServiceContext().getQid() + " diesem Objekt zuweisen?\n" + "Ort: "
									+ objektDaten.getOrt() + "\nStraße: " + objektDaten.getStrasse() + " " + objektDaten.getHsnr(), "Ja", null);
						}
					} else {
						// The leading comma lets the first id match too. For "12,17,", unchecking
						// 12 gives ",12,17,", then ",17,", and after substring(1) "17,";
						// unchecking 17 instead yields "12,". Every entry with that id is removed.
						objectListString = ("," + objectListString).replace("," + objektDaten.getId() + ",", ",").substring(1);
						mCheckedState[position] = false;
					}
				} // end oncheckedchanged

			}); // end check listener

			// Row taps act only in suggestion mode. They have the same effect as ticking the box
			// there, except that mCheckedState and the box stay unchanged.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (suggestionMode) {
						objectListString = objektDaten.getId();
						qidValue = getServiceContext().getQid();
						showQIDUpdateDialog("QID", "Möchten Sie die Qid: " + getServiceContext().getQid() + " diesem Objekt zuweisen?\n" + "Ort: "
								+ objektDaten.getOrt() + "\nStraße: " + objektDaten.getStrasse() + " " + objektDaten.getHsnr(), "Ja", null);

					}
				}
			});

			return convertView;
		} // end getView

	} // end arrayAdapter

	// loads the object list; a single object is selected and its QID checked
	protected class LoadObjectListTask extends AsyncTask<Void, Integer, List<ObjektDaten>> {
		/**
		 * Urlaub mode ignores the company filter. The loop does no per-item work and only
		 * publishes (i + 1) / size as a percentage, e.g. 4 objects give 25, 50, 75 and 100. The
		 * result is also stored in objektenList, which onPostExecute reads.
		 */
		protected List<ObjektDaten> doInBackground(Void... args) {

			if (urlaubMode.equals("urlaub")) {
				objektenList = objektDaten_UrlaubSQL.getObjektList();
			} else if (Utility.isNullOrEmpty(selectedUnternehmen)) {
				objektenList = objektDatenSQL.getObjektList();
			} else {
				objektenList = objektDatenSQL.getObjektListByUnternehmen(selectedUnternehmen);
			}

			for (int i = 0; i < objektenList.size(); i++) {
				try {
					int p = (int) ((((float) (i + 1)) / objektenList.size()) * 100f);
					publishProgress(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return objektenList;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {

			// mProgressDialog was already created and shown by showDialog(0) in bindListView; this
			// call relies on it existing.
			mProgressDialog.show();

			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(List<ObjektDaten> result) {
			String ort = "";
			listView = (SectionListView) findViewById(R.id.section_list_view);

			if ((objektenList != null) && (objektenList.size() > 0)) {
				ObjektDatenItem[] items = new ObjektDatenItem[objektenList.size()];
				for (int i = 0; i < objektenList.size(); i++) {

					ObjektDaten objektDatenSQL = objektenList.get(i);
					ort = objektDatenSQL.getOrt();
					items[i] = new ObjektDatenItem(objektDatenSQL, ort);

					if (objektenList.size() == 1) {
						singleObjectString = objektDatenSQL.getId();
						objectListString = objektDatenSQL.getId() + ",";
						Log.d("ObjectListString", objectListString);
						qidValue = objektDatenSQL.getQId();
						checkQIDValid(objektDatenSQL, qidValue);
					}
				}
				arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			} else {
				ObjektDatenItem[] items = new ObjektDatenItem[0];
				arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			}

			mProgressDialog.dismiss();

			super.onPostExecute(result);
		}

	} // end AsyncTask

	// loads the objects matching the search term
	protected class LoadObjectSearchListTask extends AsyncTask<Void, Integer, List<ObjektDaten>> {

		/**
		 * Uses the same table choice as the synchronous search, with searchTerm as the field
		 * watcher last set it; progress is published as in LoadObjectListTask.
		 */
		protected List<ObjektDaten> doInBackground(Void... args) {

			if (urlaubMode.equals("urlaub")) {
				objektenList = objektDaten_UrlaubSQL.getSearchObjektList(searchTerm);
			} else {
				objektenList = objektDatenSQL.getSearchObjektList(searchTerm);
			}

			for (int i = 0; i < objektenList.size(); i++) {
				try {
					int p = (int) ((((float) (i + 1)) / objektenList.size()) * 100f);
					publishProgress(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return objektenList;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(List<ObjektDaten> result) {
			String ort = "";
			listView = (SectionListView) findViewById(R.id.section_list_view);

			if ((objektenList != null) && (objektenList.size() > 0)) {
				ObjektDatenItem[] items = new ObjektDatenItem[objektenList.size()];
				for (int i = 0; i < objektenList.size(); i++) {

					ObjektDaten objektDatenSQL = objektenList.get(i);
					ort = objektDatenSQL.getOrt();
					items[i] = new ObjektDatenItem(objektDatenSQL, ort);

				}

				arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			} else {
				ObjektDatenItem[] items = new ObjektDatenItem[0];
				arrayAdapter = new StandardArrayAdapter(DoubleLoginObjectListActivity.this, R.id.tvAdress, items);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			}

			mProgressDialog.dismiss();

			super.onPostExecute(result);
		}

	} // end AsyncTask

	/**
	 * Without a chosen object only the toast is shown. In urlaub mode the user's own photos, files
	 * and preferences stay, and resetDB clears only the urlaub table. Otherwise local uploads,
	 * downloads, images, "user" preferences and the database tables are deleted before the login.
	 */
	private void newLogin() {

		if (Utility.isNullOrEmpty(objectListString)) {
			Toast.makeText(getActivityContext(), "Bitte wählen Sie ein Objekt aus.", Toast.LENGTH_LONG).show();
			return;
		}
		if (urlaubMode.equals("urlaub")) {
			resetDB();
			login2();
			return;
		}

		deleteAllPictures();

		// deleteDirectory throws on the first failure, so a failed uploads deletion also skips the
		// downloads and images directories. The error is only logged and the login continues.
		try {
			FileUtils.deleteDirectory(new File(getUploadsBasePath()));
			FileUtils.deleteDirectory(new File(getDownloadsBasePath()));
			FileUtils.deleteDirectory(new File(getImagesBasePath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		resetPrefs();
		resetDB();
		login2();
	}

	/**
	 * Outside urlaub mode, the object, picture, Pruefungen, annotation and catalog tables are
	 * emptied; the urlaub table is emptied in both modes.
	 */
	protected void resetDB() {
		if (!urlaubMode.equals("urlaub")) {
			objektDatenSQL.deleteAllData();
			pictureSQL.deleteAllData();
			pruefungenSQL.deleteAllData();
			annotationSQL.delteAllData();
			catalogSQL.deleteAllData();
		}
		objektDaten_UrlaubSQL.deleteAllData();
	}

	/**
	 * Looks in the shared_prefs directory beside the app's files directory and clears each
	 * preference file whose name starts with "user". The preference name is the file name without
	 * its extension, e.g. "user_a.xml" opens "user_a". commit writes the cleared state
	 * synchronously, before the database reset that follows.
	 */
	private void resetPrefs() {
		File sharedPrefsDirectory = new File(getFilesDir().getParentFile(), "shared_prefs");
		if (sharedPrefsDirectory.exists()) {
			File[] files = sharedPrefsDirectory.listFiles();
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith("user")) {
					SharedPreferences.Editor editor = getSharedPreferences(FilenameUtils.removeExtension(file.getName()), 0).edit();
					editor.clear();
					editor.commit();
				}
			}
		}
	}

	/**
	 * Shows the login progress dialog and starts the sync for the current mode; both syncs
	 * continue to finishTask on completion and on failure.
	 */
	private void login2() {
		showProgressDialog();

		if (urlaubMode.equals("urlaub")) {
			fetchVertretungObjektlist();
		} else {
			fetchData2();
		}

	}

	/**
	 * Prepares the non-cancelable dialog used by the login, QID and sync tasks. Its maximum of 100
	 * matches the handlers that scale the tasks' fractional progress, e.g. 0.35 becomes 35.
	 */
	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setTitle(R.string.loading_data_from_server);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);

	}

	/**
	 * Posted through runOnUiThread so the dialog is shown on the UI thread, whichever thread calls
	 * this.
	 */
	private void showProgressDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.setMessage(getString(R.string.login));
				progressDialog.show();
			}

		});
	}

	/**
	 * Final step after the sync tasks and after a failed QID check or suggestion load: a
	 * SleepingTask runs with argument 1000, then this activity finishes and the to-do group list
	 * opens.
	 */
	private void finishTask() {

		sleepingTask = new SleepingTask(getServiceContext());

		sleepingTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				// Finishing before opening the to-do list keeps this screen off the back stack. A
				// non-empty interval list from the service context first prunes Pruefungen outside
				// it, and the list is then reset to empty.
				progressDialog.dismiss();
				finish();

				if (!Utility.isNullOrEmpty(getServiceContext().getIntervallList())) {
					pruefungenSQL.deletePruefungenNotinIntervall(getServiceContext().getIntervallList());
				}
				getServiceContext().setIntervallList("");

				ActivityUtility.dispToDoGroupList(DoubleLoginObjectListActivity.this);
			}

		});

		sleepingTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				// Failure still moves on to the to-do list, but without the interval pruning.
				progressDialog.dismiss();
				finish();
				ActivityUtility.dispToDoGroupList(DoubleLoginObjectListActivity.this);
			}

		});
		sleepingTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {

				// deleteKWJOffenToDo runs here at task start, before either of the handlers above.
				progressDialog.setProgress(100);
				progressDialog.setMessage(getString(R.string.preparing_data));

				pruefungenSQL.deleteKWJOffenToDo();

			}
		});

		sleepingTask.execute(1000);

	}

	/**
	 * Entered when the user answers No to the QID confirmation. On start, resetQIDTask resets the
	 * QID for the current selection. Once suggestions arrive, the list reloads and suggestionMode
	 * switches on, so the next tick or row tap offers the assignment. A failure skips the QID step
	 * and goes to finishTask.
	 */
	private void fetchQIDSuggestionList() {
		qidObjektdatenSuggestionTask = new QIDObjektdatenSuggestionTask(getServiceContext());
		qidObjektdatenSuggestionTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {

				// With a single object, the reload auto-selects it again and repeats
				// checkQIDValid.
				DoubleLoginObjectListActivity.this.bindListView();
				suggestionMode = true;
			}

		});
		
		qidObjektdatenSuggestionTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {

				finishTask();
			}

		});

		qidObjektdatenSuggestionTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
			@Override
			public void onCompleted(Object... params) {
				// params[0] is a fraction as a Double and params[1] the step text, e.g. 0.5 shows
				// 50.
				Double p = (Double) params[0];
				String desc = (String) params[1];
				progressDialog.setProgress((int) (p * 100));
				progressDialog.setMessage(desc);
			}
		});
		qidObjektdatenSuggestionTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				// reset Qid
				resetQIDTask();
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});

		qidObjektdatenSuggestionTask.execute(getServiceContext().getCompanyId());

	}

	/**
	 * Urlaub-mode login: the selection goes through cutString, then to
	 * DataSynchronizeUrlaubObjectAndPruefungenTask together with this activity and the downloads
	 * path. Completion and failure both continue to finishTask. If the selection is empty after
	 * cutString, a toast is shown and no task starts.
	 */
	private void fetchVertretungObjektlist() {
		objectListString = cutString(objectListString);
		dataSynchronizeUrlaubObjectAndPruefungenTask = new DataSynchronizeUrlaubObjectAndPruefungenTask(getServiceContext());
		dataSynchronizeUrlaubObjectAndPruefungenTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {

				finishTask();

			}

		});
		dataSynchronizeUrlaubObjectAndPruefungenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {

				finishTask();
			}

		});

		dataSynchronizeUrlaubObjectAndPruefungenTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
			@Override
			public void onCompleted(Object... params) {
				Double p = (Double) params[0];
				String desc = (String) params[1];
				progressDialog.setProgress((int) (p * 100));
				progressDialog.setMessage(desc);
			}
		});
		dataSynchronizeUrlaubObjectAndPruefungenTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});

		if (Utility.isNullOrEmpty(objectListString)) {
			Toast.makeText(getActivityContext(), "Bitte wählen Sie ein Objekt aus.", Toast.LENGTH_LONG).show();
		} else {
			dataSynchronizeUrlaubObjectAndPruefungenTask.execute(this, getDownloadsBasePath(), objectListString);
		}

	}

	private void fetchData2() {
		// When the one object shown is the auto-selected one, only singleObjectString is sent.
		// Ids collected by checkbox toggles, as after a search, go through cutString.
		if (objektenList.size() == 1 && objektenList.get(0).getId().equals(singleObjectString)) {
			objectListString = singleObjectString;
		} else {
			objectListString = cutString(objectListString);
		}

		// Completion and failure both clear the two selection strings before moving on to
		// finishTask.
		dataSynchronizeObjectAndPruefungenTask = new DataSynchronizeObjectAndPruefungenTask(getServiceContext());
		dataSynchronizeObjectAndPruefungenTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				singleObjectString = "";
				objectListString = "";
				finishTask();

			}

		});
		dataSynchronizeObjectAndPruefungenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				singleObjectString = "";
				objectListString = "";
				finishTask();
			}

		});

		dataSynchronizeObjectAndPruefungenTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
			@Override
			public void onCompleted(Object... params) {
				Double p = (Double) params[0];
				String desc = (String) params[1];
				progressDialog.setProgress((int) (p * 100));
				progressDialog.setMessage(desc);
			}
		});
		dataSynchronizeObjectAndPruefungenTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});

		dataSynchronizeObjectAndPruefungenTask.execute(this, getDownloadsBasePath(), objectListString);

	}
	
	/**
	 * Asks whether the stored QID belongs to the shown object. Yes sends that QID for
	 * objectListString through sendQIDStatus; No starts fetchQIDSuggestionList, which resets the
	 * QID and switches to suggestion mode.
	 */
	private void showQIDConfirmDialog(final String title, final String message, final String btn_name, final Drawable icon) {

		runOnUiThread(new Runnable() {
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						sendQIDStatus();
					}
				});

				alertDialog.setButton2("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						fetchQIDSuggestionList();
					}
				});

				if (icon != null) {
					alertDialog.setIcon(icon);
				}

				alertDialog.show();
			}
		});

	}

	/**
	 * Offers to assign the current QID to the one object picked in suggestion mode. Yes sends it
	 * and ends suggestion mode; No only closes the dialog, leaving suggestion mode on so another
	 * object can be picked.
	 */
	private void showQIDUpdateDialog(final String title, final String message, final String btn_name, final Drawable icon) {

		runOnUiThread(new Runnable() {
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendQIDStatus();
						suggestionMode = false;
					}
				});

				alertDialog.setButton2("Nein", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

				if (icon != null) {
					alertDialog.setIcon(icon);
				}

				alertDialog.show();
			}
		});

	}

	/**
	 * Single-button notice shown after a QID was sent; pressing the button starts newLogin with
	 * the current objectListString.
	 */
	private void showQIDDialog(final String title, final String message, final String btn_name, final Drawable icon) {

		runOnUiThread(new Runnable() {
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						newLogin();
						alertDialog.dismiss();
					}
				});
				if (icon != null) {
					alertDialog.setIcon(icon);
				}
				alertDialog.show();
			}
		});

	}

	/**
	 * Asks the server to reset the QID for the company id and the current objectListString,
	 * showing progressDialog with the status texts. Success and failure each show a toast and
	 * dismiss the dialog; neither changes the selection or the mode.
	 */
	private void resetQIDTask() {

		ResetQIDTask resetTask = new ResetQIDTask(getServiceContext());
		resetTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));
				progressDialog.show();
			}
		});
		resetTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				Toast.makeText(DoubleLoginObjectListActivity.this, "Qid wurde erfolgreich zurückgesetzt.", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}

		});
		resetTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				progressDialog.dismiss();
				Toast.makeText(DoubleLoginObjectListActivity.this, "Qid wurde nicht erfolgreich zurückgesetzt.", Toast.LENGTH_SHORT).show();
			}

		});
		resetTask.execute(getServiceContext().getCompanyId(), objectListString);
	}

	/**
	 * Sends the company id, objectListString and qidValue. Success shows showQIDDialog, whose
	 * button leads to newLogin; failure shows an error dialog and leaves the user on the list.
	 */
	private void sendQIDStatus() {

		SendQIDTask sendTask = new SendQIDTask(getServiceContext());
		sendTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));
				progressDialog.show();
			}
		});
		sendTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				showQIDDialog("QID", "QID erfolgreich eingefügt", "OK", null);
				progressDialog.dismiss();

			}

		});
		sendTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				progressDialog.dismiss();
				showDialog("QID", "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut.", "OK", null);
			}

		});
		sendTask.execute(getServiceContext().getCompanyId(), objectListString, qidValue);
	}

	/**
	 * Called from LoadObjectListTask for an auto-selected single object. The status in
	 * getQIDValidStatus decides: "1" asks for confirmation, "2" narrows objectListString to the
	 * bare id and logs in at once, and any other value does nothing further. A failed check skips
	 * the login and goes to finishTask.
	 */
	private void checkQIDValid(final ObjektDaten objektDatenSQL, final String qid) {

		// The comma-terminated id set in onPostExecute, e.g. "12,", goes through cutString before
		// it is sent.
		objectListString = cutString(objectListString);

		qidCheckTask = new QIDCheckTask(getServiceContext());
		qidCheckTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				if (getServiceContext().getQIDValidStatus().equals("1")) {
					showQIDConfirmDialog("QID", "Wurde diese QID: " + qid + " dem korrektem Objekt  zugewiesen?\n" + "Ort: "
							+ objektDatenSQL.getOrt() + "\nStrasse: " + objektDatenSQL.getStrasse() + " " + objektDatenSQL.getHsnr() + "\nPLZ: "
							+ objektDatenSQL.getPlz(), "Ja", null);
				} else if (getServiceContext().getQIDValidStatus().equals("2")) {
					objectListString = objektDatenSQL.getId();

					newLogin();
				}
			}

		});
		qidCheckTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object error) {
				finishTask();
			}

		});

		qidCheckTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

			@Override
			public void onCompleted(Object... params) {
				Double p = (Double) params[0];
				String desc = (String) params[1];
				progressDialog.setProgress((int) (p * 100));
				progressDialog.setMessage(desc);
			}
		});
		qidCheckTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});
		qidCheckTask.execute(this, getServiceContext().getCompanyId(), objectListString);

	}

	/**
	 * Row adapter for Katalog entries in the intervall_row layout; each row shows the entry's
	 * Unterkatalog in tv_intervall, and both text views get theme colors.
	 */
	class ListViewArrayAdapter extends ArrayAdapter<Katalog> {
		Context context;

		Calendar createdate;
		Calendar enddate;

		public ListViewArrayAdapter(Context context, int resourceId, List<Katalog> items) {
			super(context, resourceId, items);
			this.context = context;
		}

		/* private view holder class */
		private class ViewHolder {
			TextView tv_intervall;
			TextView tv_gueltigkeit;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Katalog rowItem = getItem(position);

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.intervall_row, null);
				holder = new ViewHolder();
				holder.tv_intervall = (TextView) convertView.findViewById(R.id.tv_intervall);
				holder.tv_gueltigkeit = (TextView) convertView.findViewById(R.id.tv_gueltigkeit);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv_intervall.setText(rowItem.getUnterkatalog());

			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			ThemeUtility.setTextColor(context, new TextView[] { holder.tv_intervall, holder.tv_gueltigkeit });
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);

			return convertView;
		}
	}
}
