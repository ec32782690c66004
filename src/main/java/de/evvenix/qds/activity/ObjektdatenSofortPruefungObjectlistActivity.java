package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.ObjektDatenSofortPruefungSQL;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.DataSynchronizeObjectAndPruefungenTask;
import de.evvenix.qds.service.ws.SendQIDTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

public class ObjektdatenSofortPruefungObjectlistActivity extends BaseActivity {
	private List<ObjektDatenSofortpruefung> dataList;
	private DataSynchronizeObjectAndPruefungenTask dataSynchronizeObjectAndPruefungenTask;
	private SectionListView listView;
	private ObjektDatenSofortPruefungSQL objektDatenSofortPruefungSQL;
	Button btn_finishedTodos;
	private EditText et_search;
	/**
	 * intentExtra is the mode marker, qidnumber is the QID passed to SendQIDTask, and objectID is
	 * set only by a row tap in QID mode.
	 */
	private String intentExtra, qidnumber, objectID;
	private StandardArrayAdapter arrayAdapter;
	private SectionListAdapter sectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ThemeUtility.loadCurrentTheme(this);		
		setContentView(R.layout.todogrouplistview);		
		try {
			// If there are no extras, getString is called on null and throws, so the catch below
			// sets both values to empty; if the extras exist but lack "qid_number", qidnumber
			// stays null.
			intentExtra = getIntent().getExtras().getString("qidlist");
			qidnumber = getIntent().getExtras().getString("qid_number");
			// Normalizing to "" lets the later intentExtra.equals("qid") checks run without a null
			// check.
			if (intentExtra == null) {
				intentExtra = "";
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			intentExtra = "";
			qidnumber = "";
		}		

		ImageView iv_search = (ImageView) findViewById(R.id.iv_Search);
		this.et_search = (EditText) findViewById(R.id.et_Search);
		
		objektDatenSofortPruefungSQL = getDataBaseManager().getObjektDatenSofortPruefungSQL();
		
		btn_finishedTodos = (Button)findViewById(R.id.btn_finishtodos);

        if (intentExtra.equals("qid")){        	
        	btn_finishedTodos.setVisibility(View.GONE);
        	et_search.setVisibility(View.GONE);
        	iv_search.setVisibility(View.GONE);      
        }
        btn_finishedTodos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ObjektdatenSofortPruefungObjectlistActivity.this, SofortFinishedToDoGroupListActivity.class);				
				// CODE is not declared in this class, so the request code comes from the
				// superclass.
				startActivityForResult(intent, CODE);					
			}
		});
        
		et_search.addTextChangedListener(new TextWatcher() {
			private int textLength; 
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			// Runs after each edit: any non-empty text runs a filtered query, and clearing the
			// field restores the full list, e.g. typing "Ha" searches for "Ha" and deleting both
			// letters calls bindListView.
			@Override
			public void afterTextChanged(Editable s) { 
				textLength = et_search.getText().length();
				if (textLength > 0) {
					bindListViewForSearch(s.toString());
				} else {
					bindListView();
				}				
		    }
		});
		
		// The list is filled before the progress dialog exists; neither step depends on the other.
		bindListView();
		initProgressDialog();
		super.onCreate(savedInstanceState);
		// Theme colours are applied after super.onCreate, once the layout set above is in place.
		setColorByTheme();
	}

	private void setColorByTheme() {
		int[] textViewIds = {
				R.id.tVCompany, R.id.tvPruefer, R.id.tv_unternehmen, R.id.tv_tagView
		};
		
		ThemeUtility.setTextColor(this, textViewIds);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}

	/**
	 * Builds new adapters on each call instead of updating the old ones, so every keystroke
	 * replaces the list contents in full.
	 */
	private void bindListViewForSearch(String searchTerm) {

			dataList = objektDatenSofortPruefungSQL.getSofortPruefungenObjectListBySearchTerm(searchTerm);

			listView = (SectionListView) findViewById(R.id.section_list_view);

			if (dataList != null && dataList.size() > 0){
				ObjektDatenItem[] array = new ObjektDatenItem[dataList.size()];
				for (int i = 0; i < dataList.size(); i++) {
					ObjektDatenSofortpruefung currentField = dataList.get(i);
					// The second argument is the section caption, so rows with the same Ort share
					// one header.
					array[i] = new ObjektDatenItem(currentField, currentField.getOrt());
				}

				arrayAdapter = new StandardArrayAdapter(this, R.id.example_text_view, array);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);

			} else {
				// A null or empty result still installs an empty adapter, so rows from an earlier
				// search do not stay on screen.
				arrayAdapter = new StandardArrayAdapter(this, R.id.example_text_view, new ObjektDatenItem[0]);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			}

			listView.invalidateViews();			
	}

	/**
	 * Same steps as bindListViewForSearch, but with the unfiltered query.
	 */
	private void bindListView() {
				dataList = objektDatenSofortPruefungSQL.getSofortPruefungenObjectList();

			listView = (SectionListView) findViewById(R.id.section_list_view);

			if (dataList != null && dataList.size() > 0){
				ObjektDatenItem[] array = new ObjektDatenItem[dataList.size()];
				for (int i = 0; i < dataList.size(); i++) {
					ObjektDatenSofortpruefung currentField = dataList.get(i);
					array[i] = new ObjektDatenItem(currentField, currentField.getOrt());
				}

				arrayAdapter = new StandardArrayAdapter(this, R.id.example_text_view, array);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);

			} else {
				arrayAdapter = new StandardArrayAdapter(this, R.id.example_text_view, new ObjektDatenItem[0]);
				sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			}

			listView.invalidateViews();
			

	}
	
	/**
	 * Wraps one ObjektDatenSofortpruefung; item must hold that type, because toString casts it
	 * without a check.
	 */
	class ObjektDatenItem extends SectionListItem {

		public ObjektDatenItem(Object item, String caption) {
			super(item, caption);
		}
		
		public String toString() {
			ObjektDatenSofortpruefung objektDaten = (ObjektDatenSofortpruefung)this.item;
			
			// Row label, e.g. getStrasse "Hauptstr." and getHsnr "5" give "Hauptstr. 5".
			return objektDaten.getStrasse() + " " + objektDaten.getHsnr();
		}
		
		
		public Object getObject() {
			return this.item;
		}
		
	}
	
	/**
	 * Keeps its own reference to the array passed to ArrayAdapter, so getView can index it
	 * directly by position.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<ObjektDatenItem> {
		Context context;
		private final ObjektDatenItem[] items;
		
		public StandardArrayAdapter(Context context, int textViewResourceId, ObjektDatenItem[] items) {
					super(context, textViewResourceId, items);
					this.items = items;
					this.context = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			final ObjektDatenItem item = this.items[position];
			final ObjektDatenSofortpruefung objektDaten = (ObjektDatenSofortpruefung) item.getObject();
			
			ViewHolder holder;
			
			// A new row is inflated once and its view lookups are cached in the tag; recycled rows
			// take the holder back from the tag.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.example_list_view, null);
				holder = new ViewHolder();
				holder.tv_address = (TextView)convertView.findViewById(R.id.example_text_view);
				holder.tv_info = (TextView)convertView.findViewById(R.id.tvNumber);				
				holder.iv_gotCoordinate = (ImageView)convertView.findViewById(R.id.iV_gotcoordinate);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Theme styling runs on every call, because a recycled row may have been styled
			// before.
			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			
			TextView[] textViews = { holder.tv_address, holder.tv_info };
			
			ThemeUtility.setTextColor(context, textViews);
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);

			// The info line always starts with Art and adds Geschoss and/or Lage only when
			// non-empty, comma-separated; the four branches cover every combination, e.g. Geschoss
			// "2" with empty Lage gives "<Art>, 2".
			if (!Utility.isNullOrEmpty(objektDaten.getGeschoss()) && Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_info.setText(objektDaten.getArt().toString() + ", " + 
						objektDaten.getGeschoss());
			} else if (Utility.isNullOrEmpty(objektDaten.getGeschoss()) && !Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_info.setText(objektDaten.getArt().toString() + ", " + 
						objektDaten.getLage());
			} else if (Utility.isNullOrEmpty(objektDaten.getGeschoss()) && Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_info.setText(objektDaten.getArt().toString());
			} else if (!Utility.isNullOrEmpty(objektDaten.getGeschoss()) && !Utility.isNullOrEmpty(objektDaten.getLage())) {
				holder.tv_info.setText(objektDaten.getArt().toString() + ", " + 
						objektDaten.getGeschoss() + ", " + objektDaten.getLage());
			}
			
			// The coordinate icon is hidden for every row on this screen.
			holder.iv_gotCoordinate.setVisibility(View.GONE);
			
			holder.tv_address.setText(item.toString());			
			
			// The listener is set again on every bind, so a recycled row acts on the object it now
			// shows and not on an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (intentExtra.equals("qid")){
						// objectID must be set before the dialog, because sendStatus reads the
						// field rather than taking a parameter.
						objectID = objektDaten.getId();
						showDialogAddQID("Achtung", "Möchten Sie die QID diesem Objekt zuweisen?", "Ja", null, objektDaten);
					} else {
						Intent intent = new Intent(ObjektdatenSofortPruefungObjectlistActivity.this, SofortPruefungCreateActivity.class);					
						intent.putExtra("objektid", objektDaten.getId());	
						startActivity(intent);
					}
				}
			});
		

			return convertView;			
		}
		
		private class ViewHolder {
			TextView tv_address;
			TextView tv_info;
			ImageView iv_gotCoordinate;
		}
	}
	
	/**
	 * The dialog theme follows the app theme; a maximum of 100 matches the percentage scaling in
	 * fetchData2.
	 */
	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this,
		            ProgressDialog.THEME_HOLO_DARK);
		} else {
			progressDialog = new ProgressDialog(this,
		            ProgressDialog.THEME_HOLO_LIGHT);
		}
		
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
	}

	//send status ***********************
		
	private void sendStatus() {
		// Shows the progress dialog on start; on success it closes it and shows the confirmation
		// dialog, and on failure it closes it and shows an error message.
		SendQIDTask task = new SendQIDTask(
				getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));
				progressDialog.show();
			}
		});

		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				showQIDDialog("QID", "QID erfolgreich eingefügt", "OK", null);																		
				progressDialog.dismiss();
			}
		});

		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object quickfix) {
				progressDialog.dismiss();
				showDialog("QID", "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut.", "OK", null);
			}
		});
		
		// Arguments go in the order company id, the tapped objectID, then the QID number taken
		// from the intent.
		task.execute(getServiceContext().getCompanyId(),
				objectID, qidnumber);
	}
	
	private void showQIDDialog(String title, String message, String btn_name, Drawable drawable) {
		// Posted to the UI thread because it is called from a task completion callback.
		runOnUiThread(new Runnable() {
			public void run() {
				
				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fetchData2();		// call data synchronization
						alertDialog.dismiss();
						finish();
					}
				});
				
				if (drawable != null) {
					alertDialog.setIcon(drawable);
				}
				
				
				alertDialog.show();
				
			}
		});
	}
	
	private void fetchData2() {
		dataSynchronizeObjectAndPruefungenTask = new DataSynchronizeObjectAndPruefungenTask(getServiceContext());
		dataSynchronizeObjectAndPruefungenTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
			
			@Override
			public void onCompleted() {
				ActivityUtility.dispToDoGroupList(ObjektdatenSofortPruefungObjectlistActivity.this);
			}
		});
		
		dataSynchronizeObjectAndPruefungenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
			
			@Override
			public void onFailed(Object param) {
				ActivityUtility.dispToDoGroupList(ObjektdatenSofortPruefungObjectlistActivity.this);
			}
		});
		
		dataSynchronizeObjectAndPruefungenTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
			
			@Override
			public void onCompleted(Object... params) {
				// Each progress callback passes a fraction as a Double in params[0] and a status
				// text in params[1].
				Double percentage = (Double)params[0];
				String message = (String)params[1];

				// The fraction is scaled to the 0–100 range and truncated by the cast, e.g. 0.427
				// becomes 42 and 0.999 becomes 99.
				progressDialog.setProgress((int) ((percentage) * 100));
				progressDialog.setMessage(message);
				
			}
		});
		
		dataSynchronizeObjectAndPruefungenTask.setOnStartListner(new AbstractTask.OnStartListner() {
			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});
		
		// Passes the activity, the download base path and the object that just received the QID.
		dataSynchronizeObjectAndPruefungenTask.execute(this, getDownloadsBasePath(), objectID);

	}
	
	/**
	 * Confirmation dialog for QID mode: the positive button triggers sendStatus, and "Nein" only
	 * closes the dialog.
	 */
	private void showDialogAddQID(String title, String message, String btn_name, 
																			Drawable drawable, final ObjektDatenSofortpruefung objektDaten) {
		// Built on the UI thread like showQIDDialog, although this one is called from a row click.
		runOnUiThread(new Runnable() {
			public void run() {
				
				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if positive button clicked			
						
						sendStatus();	// Quick ID sending						
						
						alertDialog.dismiss();
					}
				});
				
				alertDialog.setButton2("Nein", new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if negative button clicked								
						
						alertDialog.dismiss();
					}
				});
				
				if (drawable != null) {
					alertDialog.setIcon(drawable);
				}				
				
				alertDialog.show();				
			}
		});
	}
	
}
