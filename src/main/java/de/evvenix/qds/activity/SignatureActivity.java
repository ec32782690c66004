/*
 * Single-pad signing screen for a Pruefungen record. It loads the record from the intent id,
 * stamps start time and inspector, and lets the user draw one signature saved as signatur.jpeg in
 * the record's signature folder. initGUI fills the company and inspector header, shows an existing
 * signature image in place of the pad when it decodes, and wires the apply and correct buttons.
 * saveSignature runs only after the pad was touched, writes the image and an OK status, and
 * returns RESULT_OK to the caller.
 */
package de.evvenix.qds.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;

public class SignatureActivity extends BaseActivity {

	private String directoryPath;
	private ObjektDaten objektDaten;
	private Pruefungen pruefungen;
	private SignatureView signatureView;
	private ImageView signatureImage;
	private TextView tvName;
	private TextView tvCompanyName;
	private Button btnApply;
	private Button btnCorrect;
	private File imageFolder;
	private File imageFile;
	private String pruefungenID;
	private PruefungenSQL pruefungenSQL;
	private ObjektDatenSQL objektDatenSQL;
	/**
	 * Set by a touch on the pad; apply is ignored until it is true.
	 */
	private boolean hasNewSignature;
	/**
	 * From the intent extra "finished"; it picks which status field gets "OK" and which database
	 * save stores it.
	 */
	private boolean isFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		
		pruefungenID = getStringFromIntent("id");
		pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext()
				.getCompanyId());

		// With no matching record, no layout is set and initGUI never runs.
		if (pruefungen != null) {

			isFinished = getBooleanFromIntent("finished");
			pruefungen.setObjStartZeit(getTime());
			pruefungen.setGeprDurch(getServiceContext().getUsername());
			objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(),
					getServiceContext().getCompanyId());

			if (pruefungen != null) {
				directoryPath = getSignaturePath(pruefungen);
			} else {
				directoryPath = getSignaturePath(objektDaten);
			}

			setContentView(R.layout.signature);
			initGUI();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initGUI() {

		tvCompanyName = (TextView) findViewById(R.id.tVCompany);
		// If reading the company name throws, the header shows "QVS" instead.
		try{
			tvCompanyName.setText(getServiceContext().getCompanyName());
		}catch(Exception e){
			tvCompanyName.setText("QVS");
		}
		
		tvName = (TextView) findViewById(R.id.tv_pruefer);
		tvName.setText(getServiceContext().getLoginInfo().getName());
		signatureView = (SignatureView) findViewById(R.id.signatureView);
		signatureImage = (ImageView) findViewById(R.id.signatureImage);

		imageFolder = new File(directoryPath);
		imageFile = new File(imageFolder, "signatur.jpeg");

		// A stored signature that decodes is shown instead of the pad. The pad is then hidden, so
		// apply saves nothing until correct is pressed and the pad is drawn on.
		if (imageFile.exists()) {
			Bitmap bitmap = FunctionUtility.getBitmap(imageFile
					.getAbsolutePath());
			if (bitmap != null) {
				signatureImage.setVisibility(View.VISIBLE);
				signatureImage.setImageBitmap(bitmap);
				signatureView.setVisibility(View.GONE);
			} else {
				signatureImage.setVisibility(View.GONE);
				signatureView.setVisibility(View.VISIBLE);
			}
		} else {
			signatureImage.setVisibility(View.GONE);
			signatureView.setVisibility(View.VISIBLE);
		}

		// Returning false leaves the event to the SignatureView so it still draws; the listener
		// only marks that drawing began.
		signatureView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hasNewSignature = true;
				return false;
			}
		});

		btnApply = (Button) findViewById(R.id.btn_apply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSignature();
			}
		});

		btnCorrect = (Button) findViewById(R.id.btn_correct);
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				correctSignature();
			}
		});
		
		setColorByTheme();
	}

	private void setColorByTheme(){
		// Text, header, two dividers and three background areas of the signature layout are
		// coloured by the current theme.
		ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tv_pruefer, R.id.tV_ObjectDetail});
		ThemeUtility.setHeaderBackground(this,R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this,R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this,R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this,R.id.background_id);
		ThemeUtility.setMainViewBackground(this,R.id.background_id2);
		ThemeUtility.setMainViewBackground(this,R.id.llCommands);
	}
	
	protected void saveSignature() {
		if (!hasNewSignature)
			return;
		
		// The folder is created on demand because imageFile points into it; a failed write is
		// caught below.
		imageFolder = new File(directoryPath);
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}

		if (!isFinished) {
			pruefungen.setTempStatus("OK");
		} else {
			pruefungen.setStatus("OK");
		}
		pruefungen.setObjEndZeit(getTime());

		Bitmap bitmap;
		// With the drawing cache enabled, getDrawingCache returns a bitmap of the pad's current
		// strokes, which is then written as JPEG at quality 95.
		signatureView.setDrawingCacheEnabled(true);
		bitmap = signatureView.getDrawingCache();

		try {
			bitmap.compress(CompressFormat.JPEG, 95, new FileOutputStream(
					imageFile));

			if (isFinished) {			
				pruefungenSQL.saveStatus(pruefungen);
			} else {
				pruefungenSQL.saveTempStatus(pruefungen);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure in the write or the database save, an alert appears and the activity
			// stays open without setting a result.
			showErrorAlert("Fehler");
			return;
		}

		// RESULT_OK tells the calling activity that the image and status were stored; leaving by
		// back keeps the default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * Hides a stored image and shows an empty pad. The file on disk is replaced only when apply
	 * writes a new drawing.
	 */
	protected void correctSignature() {
		signatureImage.setVisibility(View.GONE);
		signatureView.setVisibility(View.VISIBLE);
		signatureView.clear();
	}
}
