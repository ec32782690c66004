/*
 * Shows one inspection record (Pruefungen), loaded by the intent id and the company id, together
 * with its catalog entry and object address, and takes it from start through an optional pause to
 * a saved finish. onCreate loads the data, initGUI wires the buttons, and buildDynamicContent adds
 * one radio button per catalog value. The start button toggles: the first tap records the start
 * time and shows the remark, photo and pause controls; a later tap checks the remark, may open the
 * signature screen and asks to finish. Picking a radio value opens ProblemDetailsActivity for a
 * result. Finishing writes status, location, user and times through PruefungenSQL and removes
 * empty image folders.
 */
package de.evvenix.qds.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToDoDetailActivity extends BaseActivity {
	Button btn_info;
	Button btn_foto;
	Button btn_start;
	private Button btn_pause;
	/**
	 * Starts at 2 so the first info tap passes an even number and shows the info text; the next
	 * tap passes 3 and hides it, and so on.
	 */
	private int counter = 2;
	/**
	 * Chooses between the start and stop branches of btn_start, and whether onBackPressed asks to
	 * finish or just closes.
	 */
	private boolean isStarted= false;
	
	TextView tvPlace;
	TextView tvName;
	TextView tvTodoTitle;
	TextView tv_todoDetailInfo;
	private TextView tvCompanyName;
	protected LinearLayout scrollViewLayout;
	protected LinearLayout dynamicContentView;
	protected ArrayList<RadioButton> radioButtonList = new ArrayList<RadioButton>();
	protected ArrayList<View> dynamicContentViewList = new ArrayList<View>();


	LinearLayout ll_abscence;
	LinearLayout ll_notexist;
	LinearLayout ll_danger;
	
	protected PruefungenSQL pruefungenSQL;
	protected ObjektDatenSQL objektDatenSQL;

	protected String pruefungenID;
	protected Pruefungen pruefungen;
	protected Katalog catalog;
	protected ObjektDaten objektDaten;
	private String directoryPath;
	
	/**
	 * Moves from "" to "working" on start and to "done" on finish; saveStatus reads it to refuse
	 * "mangel" and "gefahr" before the inspection is started.
	 */
	public String work_status="";
	private String status = "OK";
	/**
	 * True between pause and pauseStop; saveAndFinish uses it to close an open pause.
	 */
	private boolean isPausing = false;
   
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Request code that saveStatus passes to startActivityForResult, so it comes back in
    	// onActivityResult.
    	CODE = 1200;
		super.onCreate(savedInstanceState);
		
		ThemeUtility.loadCurrentTheme(this);	
		
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		
		pruefungenID = getStringFromIntent("id");
		pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext().getCompanyId());
		
		// With no record for this id and company, no layout is set and no button is wired.
		if(pruefungen != null){
			directoryPath = getImagesPath(pruefungen);
			catalog = pruefungen.getCatalog();
			objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(),getServiceContext().getCompanyId(),getServiceContext().getUsername());
			
			// Without a catalog the layout is never inflated, so only the error alert is shown.
			if(catalog != null)
			{
				setContentView(R.layout.tododetail);
				initGUI();
			}
			else
			{
				showErrorAlert("Keine Information von Katalog "+pruefungen.getKatalogkennung());
			}
		}
		
		setColorByTheme();
	}
	
	
    private void setColorByTheme(){
    	ThemeUtility.setTextColor(this, new int[]
    			{
    	        		R.id.tVCompany,		        		
    	        		R.id.tv_pruefer,
    	        		R.id.tV_ObjectDetail,
    	            	R.id.tV_todoTitle,
    	            	R.id.tV_todoDetailInfo,
    	            	R.id.tv_unternehmen,
    	            	R.id.textView,
    	            	R.id.btn_info
    			});
    	
    	ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider); 
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2); 
    	
		ThemeUtility.setMainViewBackground(this,R.id.background_id);
		ThemeUtility.setMainViewBackground(this,R.id.background_id2);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result means the problem screen handled the chosen status, so this screen also
		// ends and passes OK on to its caller.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			close();
		} else {
            // Otherwise the radio buttons are rebuilt, so the checked button matches the status
            // again. pruefungen stays as it is: its start and pause times are not saved yet.
            if (pruefungen != null) {
                catalog = pruefungen.getCatalog();
                objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(),getServiceContext().getCompanyId(),getServiceContext().getUsername());
                clearContent();
                buildDynamicContent();
            }
		}
	}
	
	/**
	 * Removes only views added through addDynamicContent; each view is detached from its parent
	 * before both lists are emptied, so buildDynamicContent can add fresh ones.
	 */
	protected void clearContent() {
		if (dynamicContentViewList != null) {
			for (int i=0;i<dynamicContentViewList.size();i++) {
				View v = dynamicContentViewList.get(i);
				ViewManager parent = (ViewManager)v.getParent();
				parent.removeView(v);
			}
			dynamicContentViewList.clear();
			radioButtonList.clear();
		}
	}

	protected void buildDynamicContent() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        String format = catalog.getFormat();
        String inhalt = catalog.getInhalt();
		
		dynamicContentView = new LinearLayout(this);
		dynamicContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dynamicContentView.setOrientation(LinearLayout.VERTICAL);
		
		// For a non-radio format or empty content no rows are added, but the empty container is
		// still appended below.
		if(!"radio".equalsIgnoreCase(format) || Utility.isNullOrEmpty(inhalt)) {
			
		}
		else {
			// Example: inhalt "OK,mangel,gefahr" skips OK and yields separator, mangel, separator,
			// gefahr, and a closing separator.
			String[] text = inhalt.split(",");
			radioButtonList = new ArrayList<RadioButton>();
			for (int i = 0; i < text.length; i++) {
				final String value = text[i];
				
				if("OK".equalsIgnoreCase(value) || "offen".equalsIgnoreCase(value)) {
					//ingore
				}
				else{
				
					addDynamicContent(getSeparatorLine());
					
					View radioView = inflater.inflate(R.layout.radio_element, null);
					
					final RadioButton radioButton = (RadioButton)radioView.findViewById(R.id.radioButton);
					
					ThemeUtility.setTextColor(this, new TextView[]{radioButton});
					radioButton.setTag(value);
					
					radioButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectRadioButton(radioButton);
							saveStatus(radioButton);							
						}
					});
					
					// Restores the checked state from the saved status, ignoring case.
					if(pruefungen.getStatus().equalsIgnoreCase(value)){
						radioButton.setChecked(true);
					}
					
					try {
						// The raw value is used as a string resource name; when it is found, the
						// localized text replaces it, and when getIdentifier returns 0 the
						// layout's default text stays.
						int resID = getResources().getIdentifier(value,"string", getPackageName());
						if (resID > 0) {
							radioButton.setText(resID);
						}
					}
					catch(Exception e) {
						radioButton.setText(value);
					}
					
					addDynamicContent(radioView);
					radioButtonList.add(radioButton);
				}
			}
			if (!Utility.isNullOrEmpty(radioButtonList)) {
				addDynamicContent(getSeparatorLine()); //last bar
			}
		}
		
		// Added after the radio rows, so the container ends up below them.
		scrollViewLayout.addView(dynamicContentView);
	}
	
	protected void addDynamicContent(View view) {
		if (dynamicContentViewList == null) {
			dynamicContentViewList = new ArrayList<View>();
		}
    	// Tracking the view here is what lets clearContent remove it later.
    	scrollViewLayout.addView(view);
    	dynamicContentViewList.add(view);
    }
	
	private void initGUI() {

        scrollViewLayout = (LinearLayout) this.findViewById(R.id.scrollViewLayout);

		btn_info = (Button) findViewById(R.id.btn_info);
		btn_foto = (Button) findViewById(R.id.btn_menu);
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_pause = (Button) findViewById(R.id.btn_pause);
		
		// Must run after scrollViewLayout is found, because every row is added to it.
		buildDynamicContent();
		
		tvPlace = (TextView) findViewById(R.id.tV_ObjectDetail);
		tvName = (TextView) findViewById(R.id.tv_pruefer);
		tv_todoDetailInfo = (TextView) findViewById(R.id.tV_todoDetailInfo);
		tvTodoTitle = (TextView) findViewById(R.id.tV_todoTitle);
		
		//FillContent
		if(catalog != null)
		{
			if(Utility.isNullOrEmpty(catalog.getKatalogInfo())){
				tv_todoDetailInfo.setText("Es liegen keine Information vor.");
			}else{
				tv_todoDetailInfo.setText(catalog.getKatalogInfo());
			}
			tvTodoTitle.setText(catalog.getUnterkatalog());
			tvName.setText(getServiceContext().getLoginInfo().getName());
		}
		else
		{
			tv_todoDetailInfo.setText("");
			tvTodoTitle.setText("");
		}
		
		if(objektDaten != null){
			tvPlace.setText(objektDaten.getAddress());
		}else{
			tvPlace.setText("");
		}
		
		tvCompanyName = (TextView)findViewById(R.id.tVCompany);
		try
		{
			// Falls back to "QDS" if the company name lookup throws.
			tvCompanyName.setText(getServiceContext().getCompanyName());
		}
		catch(Exception ex)
		{
			tvCompanyName.setText("QDS");
		}
		
		// Actions 
		btn_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// togglebtn_info
				disptodoDetail(counter);
				counter ++;
			}
		});
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isStarted) {
					// First tap: stamps the object start time and reveals the working controls.
					pruefungen.setObjStartZeit(getTime());
					work_status = "working"; //Wechsel von offen nach in Arbeit
					isStarted=true;

					String format = catalog.getFormat();
					String inhalt = catalog.getInhalt();
										
					// A format containing "edit" means a remark field; the catalog content, when
					// present, is shown above it as its label.
					if(format != null && format.contains("edit")){
						//find view: if exist, show it after start button is clicked
						if(!Utility.isNullOrEmpty(inhalt)){
							TextView textView = (TextView) findViewById(R.id.textView);
							textView.setText(inhalt);
							textView.setVisibility(View.VISIBLE);
						}
						
						EditText et = (EditText) findViewById(R.id.editText);
						if(et != null){
							et.setVisibility(View.VISIBLE);
							et.setText(pruefungen.getBemerkung());
							hideKeyboard(et);
						}					
					}
					
					btn_start.setText(R.string.stop);
					btn_foto.setVisibility(View.VISIBLE);
					btn_pause.setVisibility(View.VISIBLE);
					// Prompts for the location settings if they are off, then requests a location
					// either way; saveAndFinish later stores latitude and longtitude.
					if(!checkForLocationSettings())
					showSettingsAlert();
					getLocation();
				} else {
					// Second tap: takes the remark from the field before checking it.
					String format = catalog.getFormat();
					
					if(format != null && format.contains("edit")){
						EditText et = (EditText) findViewById(R.id.editText);
						if(et != null){
							pruefungen.setBemerkung(et.getText().toString());
						}
						
					}
					
					// pruefe ob Pflichtfeld gefuellt ist
					if(format != null && format.contains("true") && Utility.isNullOrEmpty(pruefungen.getBemerkung())){
						// Returning here keeps the inspection started, so the user can fill the
						// field and tap again.
						showErrorAlert(catalog.getInhalt()+" darf nicht leer sein.");
						return;
					}
					
					//Signaturen
					if(format!= null && format.contains("Sig"))
					{
						List<String> items = new ArrayList<String>();
						// Example: format "edit,Sig{Kunde,Pruefer}" captures "Kunde,Pruefer",
						// giving sigcount 2; with several brace groups the last one wins, and with
						// none sigcount is 0.
						Pattern pattern = Pattern.compile("\\{(.*?)\\}");
						Matcher m = pattern.matcher(format);
						while (m.find())
						{
							items = Arrays.asList(m.group(1).split(","));
				            Log.d("Signatures", items.toArray().toString());
						}
						
						// Started without waiting for a result, so the finish dialog below is
						// shown at once, behind the signature screen.
						Intent intent = new Intent(context, Signature2Activity.class);
						intent.putExtra("id", pruefungenID);
						intent.putExtra("sigcount", items.size());
						startActivity(intent);
					}
					
					showFinishDialog();
					getLocation();
				}

			}
		});
		
		btn_foto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ActivityUtility.dispFoto(ToDoDetailActivity.this,directoryPath,true);				
			}
		});
		
		btn_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pause();				
			}
		});
			
	}

	/**
	 * The pause start goes into StartZeit and EndZeit is cleared; the listener is swapped so the
	 * next tap ends the pause.
	 */
	private void pause(){
		isPausing = true;
		pruefungen.setStartZeit(getTime());
		pruefungen.setEndZeit("");
		btn_pause.setText(getString(R.string.pause_stop));
		btn_pause.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pauseStop();				
			}
		});
	}
	
	private void pauseStop(){
		isPausing = false;
		pruefungen.setEndZeit(getTime());
		btn_pause.setText(getString(R.string.pause));
		// Hiding the button allows only one pause per opening of this screen.
		btn_pause.setVisibility(Button.GONE);
	}
	
	/**
	 * Stores status, location, inspector and times in one saveStatus call, then saves the images
	 * before close clears the temporary ones.
	 */
	private void saveAndFinish(){
		
		pruefungen.setStatus(status);
		pruefungen.setGeo_B(latitude);
		pruefungen.setGeo_L(longtitude);
		pruefungen.setGeprDurch(getServiceContext().getUsername());
		// Finishing while paused uses the current time as the pause end.
		if (isPausing) {
			pruefungen.setEndZeit(getTime());
		}
		pruefungenSQL.saveStatus(pruefungen);
		
		FunctionUtility.saveImages(directoryPath);
		setResult(Activity.RESULT_OK);
		close();
	}
	
	/**
	 * Runs the same remark check as the stop branch, but opens no signature screen; if the
	 * inspection was never started, the screen closes without saving.
	 */
	@Override
	public void onBackPressed() {
		if (isStarted) {
			String format = catalog.getFormat();
			
			if(format != null && format.contains("edit")){
				EditText et = (EditText) findViewById(R.id.editText);
				if(et != null){
					pruefungen.setBemerkung(et.getText().toString());
				}
				
			}
			
			// pruefe ob Pflichtfeld gefuellt ist
			if(format != null && format.contains("true") && Utility.isNullOrEmpty(pruefungen.getBemerkung())){
				showErrorAlert(catalog.getInhalt()+" darf nicht leer sein.");
				return;
			}
			
			showFinishDialog();
		} else {
			close();
		}
	}
	
	/**
	 * Deletes the temporary images, then the image folder if it is empty, and then its parent
	 * folder if that is empty too; any exception is ignored so finish always runs.
	 */
	private void close() {
		// loesche Dummy Bilder 
		try{
	        FunctionUtility.removeTempImages(directoryPath);
	        
	        File dir = new File(directoryPath);
	        
	        File[] files = dir.listFiles();
	        if (files == null || files.length == 0) {
	        	dir.delete();
	        	dir = dir.getParentFile();
		    	files = dir.listFiles();
		        if (files == null || files.length == 0) {
		        	dir.delete();
		        }
	        }
			
		}catch(Exception e){
		}
        
		finish();
	}
	
	/**
	 * Not cancelable: "yes" stamps the object end time and saves, "no" leaves the inspection
	 * running.
	 */
	private void showFinishDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		builder.setTitle(getResources().getText(R.string.finish_todo));
		builder.setMessage(getResources().getText(R.string.finish_todo_question))
		.setCancelable(false)
		.setPositiveButton(getResources().getText(R.string.yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				pruefungen.setObjEndZeit(getTime());
				work_status = "done"; //Wechsel von in Arbeit nach abgeschlossen
				btn_foto.setVisibility(View.GONE);
				saveAndFinish();
				work_status = "done";
			}
		})
		.setNegativeButton(getResources().getText(R.string.no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int id) {
				// do nothing 
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}
		
	/**
	 * Even counters show the info text and odd counters hide it.
	 */
	private void disptodoDetail(int counter){
		if (counter % 2 ==0){
			tv_todoDetailInfo.setVisibility(LinearLayout.VISIBLE);
		}else {
			tv_todoDetailInfo.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * Enforces a single choice by hand, since each button sits in its own inflated layout; the
	 * clicked button keeps its own checked state.
	 */
	protected void selectRadioButton(RadioButton aButton) {
		for (RadioButton rb : radioButtonList) {
			if (aButton != rb) {
				rb.setChecked(false);
			}
		}
	}

	protected void saveStatus(RadioButton rb) {
		String value = (String)rb.getTag();

		if ("offen".equalsIgnoreCase(value)) {
			// tu nichts
		}
		else {
			// "mangel" and "gefahr" need a started inspection; every other value goes straight to
			// the problem screen with the record id and the value.
			if (work_status != "working" && ("mangel".equalsIgnoreCase(value) 
					|| "gefahr".equalsIgnoreCase(value))) {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.need_work), Toast.LENGTH_LONG);
				toast.show();
			}	
			else {
				Intent intent = new Intent(this,ProblemDetailsActivity.class);
				intent.putExtra("id", pruefungen.getId());
				intent.putExtra("status", value);
				this.startActivityForResult(intent, CODE);
			}
		}
		
	}
	
}
