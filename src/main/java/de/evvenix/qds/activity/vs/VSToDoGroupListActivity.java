/*
 * Builds one row for each pair of interval and main-catalogue group that PruefungenSQL returns for
 * the object and executor, showing answered against total counts. The rows are rebuilt into the
 * groups list on start and whenever a child screen reports a change. That list backs the adapter
 * and also maps a tapped position back to its group. Confirming the dialog walks the same list,
 * saves each answered check through saveFromTemplateStatus and reports RESULT_OK to the caller.
 */
package de.evvenix.qds.activity.vs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The open VS work of one object (extra "id"): one row per interval and main-catalogue group with
 * the number of checks answered so far. A row opens VSToDoListActivity for that group and
 * interval. "Abschließen" turns the answers (tempStatus) into the checks' status, which makes
 * them finished checks to be sent.
 */
public class VSToDoGroupListActivity extends BaseActivity {

	private String objektDatenID, ausfuehrender;
	private ObjektDaten objektDaten;
	private PruefungenSQL pruefungenSQL;
	/**
	 * Filled only by bindListView and read by the click listener and finishAnswered, so a tapped
	 * position always indexes the group that the row shows.
	 */
	private List<VSGroup> groups = new ArrayList<VSGroup>();

	/**
	 * One row: a group of one interval, its checks and how many of them have an answer.
	 */
	private static class VSGroup {
		String intervall, group;
		/**
		 * answered is the tempStatus count. total is the open count plus the done count.
		 */
		int answered, total;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.vs_todo_grouplist);

		objektDatenID = getStringFromIntent("id");
		// one of the callers (a single executor) sends no "ausfuehrender"; this screen is only
		// started for VS
		ausfuehrender = getStringFromIntent("ausfuehrender");
		if (Utility.isNullOrEmpty(ausfuehrender)) {
			ausfuehrender = "VS";
		}
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		// Null when the id is unknown for this company; the address then stays empty and
		// bindListView shows no rows.
		objektDaten = getDataBaseManager().getObjektDatenSQL().getById(objektDatenID, getServiceContext().getCompanyId());

		((TextView) findViewById(R.id.tVCompany)).setText(getServiceContext().getCompanyName());
		try {
			((TextView) findViewById(R.id.tvPruefer)).setText(getServiceContext().getLoginInfo().getName());
		} catch (NullPointerException e) {
		}
		if (objektDaten != null) {
			((TextView) findViewById(R.id.tvPlace)).setText(objektDaten.getAddress());
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VSGroup vsGroup = groups.get(position);
				Intent intent = new Intent(VSToDoGroupListActivity.this, VSToDoListActivity.class);
				intent.putExtra("id", objektDatenID);
				intent.putExtra("group", vsGroup.group);
				intent.putExtra("intervall", vsGroup.intervall);
				intent.putExtra("ausfuehrender", ausfuehrender);
				// The answer arrives in onActivityResult, which reloads the counts.
				startActivityForResult(intent, CODE);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_vs_abschliessen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(VSToDoGroupListActivity.this))
						.setTitle(R.string.screens_vs_abschliessen).setMessage(R.string.screens_vs_abschliessen_frage)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishAnswered();
							}
						}).setNegativeButton(R.string.no, null).show();
			}
		});

		bindListView();

		ThemeUtility.setTextColor(this, new int[] { R.id.tv_unternehmen, R.id.tVCompany, R.id.tvPruefer, R.id.tvPlace });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	/**
	 * The request code is not checked, so any child answering RESULT_OK triggers the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VSToDoListActivity answers RESULT_OK after a change; it is passed on to the main screen
		if (resultCode == RESULT_OK) {
			bindListView();
			// The result stays set, so the caller learns of the change even if the user later
			// leaves with the back button.
			setResult(RESULT_OK);
		}
	}

	private void bindListView() {
		// Cleared first; otherwise every reload after a child screen would append a second copy of
		// each row.
		groups.clear();
		if (objektDaten != null) {
			for (Pruefungen intervall : pruefungenSQL.getIntervallListbyObject(objektDatenID, ausfuehrender)) {
				String intervallID = intervall.getIntervallID();
				// One row per main-catalogue name in this interval, so the same name in two
				// intervals yields two rows.
				for (String group : pruefungenSQL.getHauptCatalogNameAndAusfuehrender(objektDaten, intervallID, ausfuehrender)) {
					VSGroup vsGroup = new VSGroup();
					vsGroup.intervall = intervallID;
					vsGroup.group = group;
					vsGroup.answered = pruefungenSQL.countIntervallTempStatus(objektDaten, group, ausfuehrender, intervallID);
					// For example, 3 open and 2 done checks give a total of 5. With 4 answered,
					// the row shows 4 and 5 and the red marker; with 5 answered, it shows the
					// plain marker.
					vsGroup.total = pruefungenSQL.countIntervallOffenStatus(objektDaten, group, ausfuehrender, intervallID)
							+ pruefungenSQL.countIntervallDoneStatus(objektDaten, group, ausfuehrender, intervallID);
					groups.add(vsGroup);
				}
			}
		}
		((ListView) findViewById(R.id.listView)).setAdapter(new VSGroupAdapter(this, groups));
	}

	/**
	 * Every answered open check of the listed groups gets its answer as status; unanswered ones
	 * stay open.
	 */
	private void finishAnswered() {
		for (VSGroup vsGroup : groups) {
			// The checks are read from the database again at this point, so answers given in child
			// screens since the last bind are included.
			for (Pruefungen pruefungen : pruefungenSQL.getListByHauptKatalogIntervall(objektDaten, vsGroup.group, vsGroup.intervall, ausfuehrender)) {
				if (!Utility.isNullOrEmpty(pruefungen.getTempStatus())) {
					// Set on the object before saving, so the stored check carries the current
					// username.
					pruefungen.setGeprDurch(getServiceContext().getUsername());
					pruefungenSQL.saveFromTemplateStatus(pruefungen);
				}
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	private class VSGroupAdapter extends ArrayAdapter<VSGroup> {

		public VSGroupAdapter(Context context, List<VSGroup> objects) {
			super(context, R.layout.simple_list_view_item, R.id.tv_list_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Inflated without a parent only when the list offers no row to reuse. A reused
				// row just gets its texts and marker replaced.
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_view_item, null);
			}
			VSGroup vsGroup = getItem(position);
			TextView tvGroup = (TextView) view.findViewById(R.id.tv_list_item);
			TextView tvProgress = (TextView) view.findViewById(R.id.tv_unternehmen);
			tvGroup.setText(vsGroup.group);
			// The string resource receives the interval id, the answered count and the total, in
			// that order.
			tvProgress.setText(getString(R.string.screens_vs_intervall, vsGroup.intervall, vsGroup.answered, vsGroup.total));
			// Below, answered >= total picks the plain marker, so a group with no checks (0 and 0)
			// also shows as complete.
			ThemeUtility.setTextColor(getContext(), new TextView[] { tvGroup, tvProgress });
			((ImageView) view.findViewById(R.id.imageView)).setImageResource(
					vsGroup.answered >= vsGroup.total ? R.drawable.disclosure_marker : R.drawable.disclosure_marker_red);
			return view;
		}
	}
}
