/*
 * Lets the inspector sign a Pruefungen record on one or two drawing pads and stores the drawings
 * as JPEG files with an OK status. onCreate loads the record by intent id and company, stamps
 * start time and inspector, and works out the signature folder. initGUI needs that folder path. It
 * shows existing sig1.jpeg and sig2.jpeg in place of their pads when they decode, and the pad
 * touch listeners set the flags that saveSignature checks before writing. correctSignature swaps
 * the images back to cleared pads.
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

public class Signature2Activity extends BaseActivity {

	private String directoryPath;
	private ObjektDaten objektDaten;
	private Pruefungen pruefungen;
	private SignatureView signatureView;
	private SignatureView signatureView2;
	private ImageView signatureImage;
	private ImageView signatureImage2;
	private TextView tv_sig2;
	private Button btnApply;
	private Button btnCorrect;
	private File imageFolder;
	private File imageFile;
	private File imageFile2;
	private String pruefungenID;
	private PruefungenSQL pruefungenSQL;
	private ObjektDatenSQL objektDatenSQL;
	/**
	 * Set by a touch on the matching pad; saveSignature writes nothing until the required flags
	 * are true.
	 */
	private boolean hasNewSignature;
	private boolean hasNewSignature2;
	/**
	 * From the intent extra "finished": true stores the final status, false only the temporary
	 * status.
	 */
	private boolean isFinished;
	/**
	 * From the intent extra "sigcount"; only the value 1 drops the second pad.
	 */
	private int sigCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		
		pruefungenID = getStringFromIntent("id");
		sigCount = getIntFromIntent("sigcount");
		// The lookup is scoped to the current company; when nothing is found, no layout is set and
		// initGUI never runs.
		pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext()
				.getCompanyId());

		if (pruefungen != null) {

			isFinished = getBooleanFromIntent("finished");
			// Start time and inspector are set on the record held in memory, which saveSignature
			// later passes to the database helper.
			pruefungen.setObjStartZeit(getTime());
			pruefungen.setGeprDurch(getServiceContext().getUsername());
			objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(),
					getServiceContext().getCompanyId());

			if (pruefungen != null) {
				directoryPath = getSignaturePath(pruefungen);
			} else {
				directoryPath = getSignaturePath(objektDaten);
			}

			setContentView(R.layout.signature2);
			initGUI();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initGUI() {
		
		signatureView = (SignatureView) findViewById(R.id.signatureView);
		signatureView2 = (SignatureView) findViewById(R.id.signatureView2);
		signatureImage = (ImageView) findViewById(R.id.signatureImage);
		signatureImage2 = (ImageView) findViewById(R.id.signatureImage2);
		tv_sig2 = (TextView) findViewById(R.id.tv_sig2);

		imageFolder = new File(directoryPath);
		imageFile = new File(imageFolder, "sig1.jpeg");
		imageFile2 = new File(imageFolder, "sig2.jpeg");

		// Only a count of exactly 1 hides the second pad. Any other value, including a missing
		// extra read as 0, shows it, and saveSignature then requires and writes sig2.
		if(sigCount==1){
			signatureView2.setVisibility(View.GONE);
			signatureImage2.setVisibility(View.GONE);
			tv_sig2.setVisibility(View.GONE);
		}else{
			signatureView2.setVisibility(View.VISIBLE);
			signatureImage2.setVisibility(View.VISIBLE);
			tv_sig2.setVisibility(View.VISIBLE);
		}
		
		if (sigCount == 1) {
			// the second pad stays hidden
		} else if (imageFile2.exists()) {
			Bitmap bitmap = FunctionUtility.getBitmap(imageFile2
					.getAbsolutePath());
			if (bitmap != null) {
				signatureImage2.setVisibility(View.VISIBLE);
				signatureImage2.setImageBitmap(bitmap);
				signatureView2.setVisibility(View.GONE);
			} else {
				signatureImage2.setVisibility(View.GONE);
				signatureView2.setVisibility(View.VISIBLE);
			}
		} else {
			signatureImage2.setVisibility(View.GONE);
			signatureView2.setVisibility(View.VISIBLE);
		}
		
		// Returning false does not consume the event, so the SignatureView still handles it and
		// draws; the listener only records that drawing began.
		signatureView2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hasNewSignature2 = true;
				return false;
			}
		});
		
		// When a stored sig1.jpeg decodes, the image replaces the pad. The pad is then hidden, so
		// the user must press correct and draw before apply will save.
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
	}

	protected void saveSignature() {
		// If the first pad was never touched, apply does nothing. This includes the case where an
		// existing image is shown. With the second pad shown, it must also have been touched.
		if (!hasNewSignature)
			return;
		
		if(sigCount!=1&&!hasNewSignature2)
			return;
		
		// The folder is created on demand because imageFile and imageFile2 point into it; a failed
		// write lands in the catch below.
		imageFolder = new File(directoryPath);
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}

		// The status is set on the record before the files are written but stored only after the
		// compress calls succeed.
		if (!isFinished) {
			pruefungen.setTempStatus("OK");
		} else {
			pruefungen.setStatus("OK");
		}
		pruefungen.setObjEndZeit(getTime());

		Bitmap bitmap;
		Bitmap bitmap2;
		// With the drawing cache enabled, getDrawingCache returns a bitmap of what each pad
		// currently shows. The second pad is captured in every case, but its image is written only
		// when sigCount is not 1.
		signatureView.setDrawingCacheEnabled(true);
		signatureView2.setDrawingCacheEnabled(true);
		bitmap = signatureView.getDrawingCache();
		bitmap2 = signatureView2.getDrawingCache();
		
		try {
			// JPEG quality is 95 of 100. If a write or the database save throws, an error alert
			// appears and the screen stays open for another try.
			bitmap.compress(CompressFormat.JPEG, 95, new FileOutputStream(
					imageFile));
			if (sigCount!=1)
				bitmap2.compress(CompressFormat.JPEG, 95, new FileOutputStream(
					imageFile2));

			if (isFinished) {			
				pruefungenSQL.saveStatus(pruefungen);
			} else {
				pruefungenSQL.saveTempStatus(pruefungen);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showErrorAlert("Fehler");
			return;
		}

		// Finishes without calling setResult.
		finish();

	}

	/**
	 * Hides the stored images and shows both pads empty so new signatures can be drawn.
	 */
	protected void correctSignature() {
		signatureImage.setVisibility(View.GONE);
		signatureView.setVisibility(View.VISIBLE);
		signatureView.clear();
		signatureImage2.setVisibility(View.GONE);
		signatureView2.setVisibility(View.VISIBLE);
		signatureView2.clear();
	}
}
