/*
 * Records an immediate inspection of one object: the user picks either "Mangel" or "Gefahr", types
 * a description, may open the photo view, and saves the entry with the create button. Saving first
 * checks that the description is not empty, then asks for confirmation; only "Ja" writes a
 * Pruefungen row and clears the form. The field starttime is shared state: it becomes the stored
 * record id and also names the photo folder, so photos taken before saving belong to that record.
 * After each save, starttime and createDate are renewed for the next entry.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SofortPruefungCreateActivity extends BaseActivity {

	 /**
	  * Seconds since the epoch; it is both the record id and the photo folder name, and it is
	  * renewed after every insert.
	  */
	 long starttime;
	 long endtime;
	 EditText eT_kommentar;
	 RadioButton rB_gefahr, rB_mangel;
	 TextView tv_pruefer;
	 Button btn_erstellen;
	 Button btn_foto;
	 Pruefungen pruefung;
	 PruefungenSQL pruefungenSQL;
	 /**
	  * Start of the current entry; it is formatted into ObjStartZeit when saving.
	  */
	 Date createDate;
	 /**
	  * The default must match rB_mangel being checked in onCreate and resetGUI.
	  */
	 String status = "Mangel";
	 String objektID;
	 /**
	  * Fixed catalogue key; insertPruefungen also stores it without dashes as the catalogue id,
	  * "10001000".
	  */
	 final String katalogkennung = "1000-1000";
	 String kommentar = "";
	 private String directoryPath;
	 
		/** The date format used for dates entered into the database. */
		private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.sofortpruefunglayout);
		createDate = new Date();
		initGUI();
		
		rB_mangel.setChecked(true);
		
		pruefung = new Pruefungen();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		// getStringExtra returns null if the extra is missing; the value is used in the photo path
		// and in the stored record.
		objektID = getIntent().getStringExtra("objektid");
		
		super.onCreate(savedInstanceState);
	}
	
	private void resetGUI(){
		rB_mangel.setChecked(true);
		rB_gefahr.setChecked(false);
		status = "Mangel";
		eT_kommentar.setText("");
		
	}
	
	private void initGUI(){
		
		starttime = System.currentTimeMillis()/1000;
		
		eT_kommentar = (EditText)findViewById(R.id.eT_kommentar);
		btn_erstellen = (Button) findViewById(R.id.btn_erstellen);
		try {
			tv_pruefer = (TextView) findViewById(R.id.tv_pruefer);
			// Layouts use either id for the examiner label; an exception here only skips showing
			// the name.
			if(tv_pruefer == null) {
				tv_pruefer = (TextView) findViewById(R.id.tvPruefer);
			}
			tv_pruefer.setText(getServiceContext().getLoginInfo().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btn_foto = (Button)findViewById(R.id.btn_foto2);
		//öffnet die Fotoansicht um Fotos anzuschauen
    	btn_foto.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				
				// The path is rebuilt on each click so it follows the current starttime and the
				// checked status, adding "/mangel" or "/gefahr".
				directoryPath = getImagesPath(objektID, String.valueOf(starttime));
				
				if(rB_gefahr.isChecked()){
					directoryPath += "/gefahr"; 
				}
				if(rB_mangel.isChecked()){
					directoryPath += "/mangel";
				}
				
				
				Intent i = new Intent(SofortPruefungCreateActivity.this, FotoActivity.class);
				i.putExtra("image_dir", directoryPath);
				// An existing FotoActivity is brought to the front instead of a new one being
				// stacked.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				
			}
		});
		
		
		rB_mangel = (RadioButton) findViewById(R.id.rB_mangel);
		rB_gefahr = (RadioButton) findViewById(R.id.rB_gefahr);
		
		// Both radio buttons are kept exclusive by hand, and each click also sets status to match.
		rB_mangel.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				status = "Mangel";
				rB_gefahr.setChecked(false);
				rB_mangel.setChecked(true);
			}
		});
		
		rB_gefahr.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				status = "Gefahr";
				rB_gefahr.setChecked(true);
				rB_mangel.setChecked(false);
			}
		});
		
		//funktion beim klicken des Erstellen-Buttons
		btn_erstellen.setOnClickListener( new View.OnClickListener(){



			public void onClick(View v) {
				
				
				// An empty or null description only shows a warning, and nothing is saved.
				if(Utility.isNullOrEmpty(eT_kommentar.getText().toString())){
					showDialog("Achtung", "Sie müssen noch eine Beschreibung eingeben.", "OK", null);
				}else{
				kommentar = eT_kommentar.getText().toString();
			
				
				// The insert happens only from the dialog's "Ja" button.
				showConfirmDialog("Achtung", "Sind alle gemachten Angaben korrekt?", null);
				
				
				}
				

					
			}});

		setColorByTheme();
	}
	
	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany,
		R.id.tvPruefer, R.id.rB_gefahr, R.id.et_pruefungen_katalog,R.id.rB_mangel,R.id.btn_foto2 });
		
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setMainViewBackground(this, R.id.relativeLayout1);
		
	}
	
	//funktion die prüfung mit eigenschaften in datenbank einträgt, erst beim klicken von "JA" aufgerufen
	private void insertPruefungen(){
		Date endDate = new Date();
		// Using starttime here ties the record to the photo folder built from the same value.
		pruefung.setId(String.valueOf(starttime));
		pruefung.setPruefer(getServiceContext().getUsername());
		pruefung.setStatus(status);
		pruefung.setBemerkung(kommentar);
		pruefung.setKatalogkennung(katalogkennung);
		pruefung.setKatalogID(katalogkennung.replaceAll("-",""));
		pruefung.setObjStartZeit(simpleDateFormat.format(createDate));
		pruefung.setObjEndZeit(simpleDateFormat.format(endDate));
		pruefung.setObjektID(objektID);
		pruefung.setIsSend(0);			
		pruefung.setCompany(getServiceContext().getCompanyId());

		pruefungenSQL.insert(pruefung);	
		
		// New id and start time, so the next entry gets its own record and photo folder.
		starttime = System.currentTimeMillis()/1000;
		createDate = new Date();
	}
	
	//erstellt AlertDialog
	private void showConfirmDialog(String title, String message, Drawable icon)
	{
		Runnable runnable = new Runnable()
		{		
			public void run()
			{
				
				// The dialog is built inside a runnable posted with runOnUiThread, so it is shown
				// on the UI thread.
				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);				
				
				alertDialog.setButton("Ja", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The insert must come before resetGUI, because resetGUI sets status
							// back to "Mangel" and would change what is stored.
							insertPruefungen();
							resetGUI();
							showDialog("Info", "Die Sofortprüfung wurde erfasst und wird unter \"Fertige Aufgaben\" angezeigt.", "OK",null);
							alertDialog.dismiss();
														
														
							
						}
				
					});
			
				alertDialog.setButton2("Nein", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							alertDialog.dismiss();
						}
					});
				
				
				if(icon != null)
					alertDialog.setIcon(icon);
				
				alertDialog.show();
			}
		};
		
		this.runOnUiThread(runnable);
	}
	
}
