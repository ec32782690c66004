/*
 * Lets the user pick one catalog entry of the company (queried with kind "RP") from a selection
 * dialog, then lists the open objects for that entry's identifier in a sectioned list grouped by
 * place. Ticking a row's checkbox writes status "OK" for that identifier and object through
 * PruefungenSQL.updateStapelStatus, and unticking writes "offen". onCreate runs initGUI, then
 * initDB, loads the catalog list and opens the dialog. The dialog's item click stores
 * katalogKennung and calls bindListView, and the checkbox listeners later read that same field
 * when writing a status.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.utility.ThemeUtility;

import java.util.Calendar;
import java.util.List;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

/**
 * Shared state: katalogKennung is null until a dialog item is chosen, and every list rebuild and
 * status write depends on it.
 */
public class StapelListActivity extends BaseActivity {

	private ListView listView;
	private List<ObjektDaten> objektenList;
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;
	private CatalogSQL catalogSQL;
	private PruefungenSQL pruefungenSQL;
	private ObjektDatenSQL objektDatenSQL;

	private TextView tvInterval;
	private TextView tvCompanyName;
	private TextView tvPruefer;
	private TextView tvPlace;
	
	private ListViewArrayAdapter listViewArrayAdapter;
	private List<Katalog> kataloglist;


	private AlertDialog alertDialog;

	private ListView stapelPruefungenListView;
	
	private String katalogKennung;
	
	/**
	 * initGUI runs before initDB, which is fine because it only wires views. The catalog query
	 * needs the SQL helpers from initDB, so it has to come after that call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.stapel_object_listview);
		initGUI();

		initDB();
		kataloglist = catalogSQL.getKatalogListByArt(getServiceContext()
				.getCompanyId(), "RP");

		// With no entries the selection dialog is never built, so no list is bound and nothing can
		// be ticked.
		if (kataloglist.size() == 0) {
			showDialog("Achtung",
					"Es sind keine Prüfungen für die Stapelverarbeitung hinterlegt.", "OK",
					null, true);
		} else {
			this.displayStapelVerarbeitungsPruefungen();
		}
	}

	private void initDB() {
		catalogSQL = getDataBaseManager().getCatalogSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();

	}

	private void initGUI() {
		
		tvInterval = (TextView) findViewById(R.id.tv_intervall);
		
		tvCompanyName = (TextView) findViewById(R.id.tVCompany);

		// If reading the company name throws, the header shows the fixed text "QVS" instead.
		try {
			tvCompanyName.setText(getServiceContext().getCompanyName());
		} catch (Exception e) {
			tvCompanyName.setText("QVS");
		}
		
		tvPlace	=(TextView) findViewById(R.id.tvPlace);		
		tvPruefer = (TextView) findViewById(R.id.tvPruefer);
		tvPruefer.setText(getServiceContext().getLoginInfo().getName());

		
		final View finishButton = findViewById(R.id.btn_finishtodos);
		if (finishButton != null) {
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		final View cancelButton = findViewById(R.id.btn_cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		setColorByTheme();
	}
	
	private void setColorByTheme() {
		int txtColorIds[] = { R.id.tVCompany, R.id.tvPruefer, R.id.tv_intervall, R.id.tv_tagView };
		ThemeUtility.setTextColor(this, txtColorIds);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}


	/**
	 * Builds a cancelable chooser dialog whose only content is a ListView of the loaded catalogs,
	 * each row showing its Unterkatalog.
	 */
	private void displayStapelVerarbeitungsPruefungen() {
		
		listViewArrayAdapter = new ListViewArrayAdapter(this,
				R.layout.intervall_row, kataloglist);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		
		stapelPruefungenListView = new ListView(this);
		dialogBuilder.setTitle("Auswahl");
		dialogBuilder.setCancelable(true);
		stapelPruefungenListView.setOnItemClickListener(new ListView.OnItemClickListener()
    	{
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{
    			// The item comes from listViewArrayAdapter, so it is the Katalog at that position
    			// in kataloglist.
    			Katalog selectedItem = (Katalog) stapelPruefungenListView.getItemAtPosition(position);
    			// This must be set before bindListView below, which queries open objects by this
    			// identifier.
    			katalogKennung = selectedItem.getKatalogkennung();
    			
    			if (tvPlace != null) {
    				tvPlace.setText(selectedItem.getHauptkatalog());
    			}
    			tvInterval.setText("Aufgabe: " + selectedItem.getUnterkatalog());
    			bindListView();
    			// Cancelling the dialog instead skips this handler, so katalogKennung stays unset
    			// and the list stays empty.
    			alertDialog.dismiss();
    		};

    	});  
		
		dialogBuilder.setView(stapelPruefungenListView);
		alertDialog = dialogBuilder.create();
		alertDialog.show();
		layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
		stapelPruefungenListView.setAdapter(listViewArrayAdapter);
		
	}
	

	/**
	 * Adapter for the chooser dialog. It recycles rows through a ViewHolder stored as the view tag
	 * and reapplies theme colours on every getView call.
	 */
	class ListViewArrayAdapter extends ArrayAdapter<Katalog> {
		Context context;

		Calendar createdate;
		Calendar enddate;

		public ListViewArrayAdapter(Context context, int resourceId,
				List<Katalog> katalogList) {
			super(context, resourceId, katalogList);
			this.context = context;
		}

		/* private view holder class */
		private class ViewHolder {
			TextView tv_intervall;
			TextView tv_gueltigkeit;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Katalog katalog = getItem(position);

			ViewHolder holder = null;
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.intervall_row, null);
				holder = new ViewHolder();

				
				holder.tv_intervall = (TextView) convertView.findViewById(R.id.tv_intervall);
				holder.tv_gueltigkeit = (TextView) convertView.findViewById(R.id.tv_gueltigkeit);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv_intervall.setText(katalog.getUnterkatalog());
			
			
			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			
			ThemeUtility.setTextColor(context, new TextView[] { holder.tv_intervall, holder.tv_gueltigkeit });
			
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);
			
			return convertView;
		}

	}

	
	
	/**
	 * Replaces the section list's adapter on every call, which also discards all checkbox states
	 * recorded by the previous adapter.
	 */
	private void bindListView() {
		objektenList = objektDatenSQL.getOffenListByKatalogkennung(katalogKennung);

	
		// The layout's section_list_view must be a SectionListView, otherwise this cast throws.
		listView = (SectionListView) findViewById(R.id.section_list_view);

		// A null or empty result still installs an adapter with zero items, so any list from an
		// earlier selection is cleared.
		if (this.objektenList == null || this.objektenList.size() <= 0) {
			arrayAdapter = new StandardArrayAdapter(this, R.id.tvAdress, new ObjektDatenItem[0]);
			sectionAdapter = new SectionListAdapter(getLayoutInflater(),
					arrayAdapter);
			listView.setAdapter(sectionAdapter);
		} else {
			ObjektDatenItem[] values = new ObjektDatenItem[objektenList.size()];

			// each object is grouped into a section by its place
			for (int i = 0; i < objektenList.size(); i++) {
				ObjektDaten od = objektenList.get(i);
				// Items keep the query's order, one per ObjektDaten.
				values[i] = new ObjektDatenItem(od, od.getOrt());
			}

			arrayAdapter = new StandardArrayAdapter(this, R.id.tvAdress, values);
			sectionAdapter = new SectionListAdapter(getLayoutInflater(),
					arrayAdapter);
			listView.setAdapter(sectionAdapter);
		}
		listView.invalidateViews();
	}

	/**
	 * Wraps an ObjektDaten as a section list item, with its place as the section label.
	 */
	class ObjektDatenItem extends SectionListItem {
		public ObjektDatenItem(Object object, String label) {
			super(object, label);
		}

		@Override
		public String toString() {
			ObjektDaten obj = (ObjektDaten) this.item;
			// Joins street and house number with a space, so "Main St" and "12" display as "Main
			// St 12".
			return obj.getStrasse() + " " + obj.getHsnr();
		}

		public Object getObject() {
			return item;
		}
	}

	/**
	 * Row adapter for the object list. mCheckedState holds one flag per item, all false at
	 * creation, because recycled row views cannot keep their own checkbox state.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<ObjektDatenItem> {
		private final ObjektDatenItem[] items;
		Context context;
		private final boolean[] mCheckedState;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				ObjektDatenItem[] objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
			this.mCheckedState = new boolean[objects.length];
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Rows are read from the array passed in at construction, so position indexes both
			// items and mCheckedState.
			ObjektDatenItem col = items[position];
			final ObjektDaten objektDaten = (ObjektDaten) col.getObject();

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stapel_layout, null);
				holder = new ViewHolder();
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tvAdress);
				holder.cb_done = (CheckBox) convertView
						.findViewById(R.id.cb_done);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);

			ThemeUtility.setTextColor(context, new TextView[] { holder.tv_address });

			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);
			
			holder.tv_address.setText(col.toString());

			// detach the listener first so restoring the recycled row's state does not trigger a status update
			holder.cb_done.setOnCheckedChangeListener(null);
			// Restores this position's flag, so a recycled view does not show the previous row's
			// tick.
			holder.cb_done.setChecked(mCheckedState[position]);

			holder.cb_done
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The listener captures this row's position and objektDaten. A change
							// therefore writes the status for the object actually shown, and then
							// records the flag that later getView calls restore.
							if (isChecked) {
								pruefungenSQL.updateStapelStatus(katalogKennung, objektDaten.getId(),"OK");
								mCheckedState[position] = true;
							} else {
								pruefungenSQL.updateStapelStatus(katalogKennung, objektDaten.getId(),"offen"); 
								mCheckedState[position] = false;
							}
						}
					});

			return convertView;
		}

		private class ViewHolder {
			TextView tv_address;
			CheckBox cb_done;
		}
	}

}
