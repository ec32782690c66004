/*
 * Shows one inspection record for a given status (taken from the launching intent) and lets the
 * user tick catalog items, write a note and attach photos before saving or discarding. onCreate
 * loads the inspection, its catalog and its object data through the database manager, then initGUI
 * binds views and wires the buttons. buildDynamicContent creates one checkbox per catalog option,
 * each backed by an Annotation in the shared annotations list. saveAndFinish copies the collected
 * state onto the inspection, persists the notice, the images and all checkbox annotations, and
 * removes sibling image folders. close instead drops temporary images. Photos live in
 * directoryPath, one folder per status, and are taken in FotoActivity.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Annotation;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.ImageFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

public class ProblemDetailsActivity extends BaseActivity {

	/**
	 * Comes from the intent extra "status"; it selects the catalog option list, names the image
	 * subfolder, and is stored as the inspection's status and as each annotation's content.
	 */
	private String status;
	private Pruefungen pruefungen;
	private AnnotationSQL annotationSQL;
	private Annotation noticeAnnotation;
	private Annotation photoAnnotation;
	private ObjektDaten objektDaten;
	private String pruefungenID;
	private PruefungenSQL pruefungenSQL;
	/**
	 * Holds one entry per checkbox, unchecked ones included with value "0"; all are written
	 * together in saveAndFinish.
	 */
	private ArrayList<Annotation> annotations = new ArrayList<Annotation>();
	private String startTime;
	private ImageView imageView;
	private EditText etNotice;
	private TextView tvPlace;
	private TextView tvTodoTitle;
	private TextView tvProblemTitle;
	private TextView tvName;
	private TextView tvFotoingallery;
	private LinearLayout dynamicContentView;
	private ObjektDatenSQL objektDatenSQL;
	private Katalog catalog;
	private String directoryPath;
	/**
	 * When true, save refuses to proceed until an image exists in directoryPath.
	 */
	private boolean needPicture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.problem_details);

		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();

		status = getStringFromIntent("status");
		pruefungenID = getStringFromIntent("id");

		// If no inspection is found, the rest is skipped and initGUI never runs, so the layout
		// shows with no listeners attached.
		pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext().getCompanyId());
		startTime = getTime();

		if (pruefungen != null) {
			if (!checkForLocationSettings()) {
				showSettingsAlert();
			}
			//Get last GPS position
			getLocation();
			
			catalog = pruefungen.getCatalog();
			// The first lookup also filters by username; if it finds nothing, the fallback passes
			// the object ID as a String and drops the username.
			objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(), getServiceContext().getCompanyId(), getServiceContext().getUsername());
			if (objektDaten == null) {
				objektDaten = objektDatenSQL.getById(String.valueOf(pruefungen.getObjektID()), getServiceContext().getCompanyId());
			}
			// The status is appended as the last folder, so each status of one inspection gets its
			// own image folder; saveAndFinish later deletes the other status folders under the
			// same parent.
			directoryPath = getImagesPath(pruefungen) + "/" + status;
			initGUI();
		}
	}
	
	private void buildDynamicContent() {
		if (status == null) {
			return;
		}
		String todoID = "";
		if (catalog != null && "Mangel".equalsIgnoreCase(status)) {
			todoID = catalog.getKatalogMangel();
			needPicture = false;
		}
		if (catalog != null && "Gefahr".equalsIgnoreCase(status)) {
			todoID = catalog.getKatalogGefahr();
			needPicture = false;
		}

		if (!Utility.isNullOrEmpty(todoID)) {
			// A semicolon wins if present anywhere: "A;B,C" splits into "A" and "B,C", while "A,B"
			// splits into "A" and "B".
			String seperator = ",";
			if (todoID.contains(";")) {
				seperator = ";";
			}
			String[] array = todoID.split(seperator);
			for (int i = 0; i < array.length; i++) {
				// These patterns are the two-character sequences of a backslash and a letter, not
				// control characters; surrounding spaces are kept in the option text.
				String option = array[i].replace("\\r", "").replace("\\t", "").replace("\\n", "");
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setText(option);
				dynamicContentView.addView(checkBox);
				// A stored annotation means the option was chosen before, so the box starts
				// checked; the listener is attached afterwards, so this initial setChecked does
				// not change the value.
				Annotation annotation = annotationSQL.getAnnotation(pruefungen, option, status);
				if (annotation == null) {
					checkBox.setChecked(false);
					annotation = new Annotation();
					annotation.setKatalogID("" + catalog.getId());
					annotation.setName(option);
					annotation.setPruefungenID("" + pruefungen.getId());
					annotation.setValue("0");
					annotation.setType("checkbox");
					annotation.setInhalt(status);
					annotation.setCompany(pruefungen.getCompany());
				} else {
					checkBox.setChecked(true);
				}
				checkBox.setTag(annotation);
				annotations.add(annotation);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the in-memory annotation changes; nothing reaches the database
						// until saveAndFinish.
						Annotation tag = (Annotation) checkBox.getTag();
						if (isChecked) {
							tag.setValue("1");
						} else {
							tag.setValue("0");
						}
					}					
				});
			}
		}
		String name = "notice";
		// Kept in the field so saveAndFinish updates this annotation instead of creating a second
		// one.
		noticeAnnotation = annotationSQL.getAnnotation(pruefungen, name, status);
		if (noticeAnnotation != null) {
			etNotice.setText(noticeAnnotation.getValue());
		}
		name = "photo";
		photoAnnotation = annotationSQL.getAnnotation(pruefungen, name, status);

	}

	/**
	 * Must run before buildDynamicContent, which adds views to dynamicContentView and fills
	 * etNotice.
	 */
	private void initGUI() {
		dynamicContentView = (LinearLayout) findViewById(R.id.dynamicContentLayout);
		etNotice = (EditText) findViewById(R.id.et_description);
		tvPlace = (TextView) findViewById(R.id.tV_ObjectDetail);
		tvName = (TextView) findViewById(R.id.tv_pruefer);
		tvTodoTitle = (TextView) findViewById(R.id.tV_todoTitle);
		tvProblemTitle = (TextView) findViewById(R.id.tV_problem_title);
		tvFotoingallery = (TextView) findViewById(R.id.tV_photoIndicator);
		imageView = (ImageView) findViewById(R.id.iv_foto);

		if (catalog != null) {
			tvTodoTitle.setText(catalog.getUnterkatalog());
			tvName.setText(getServiceContext().getLoginInfo().getName());
		} else {
			tvTodoTitle.setText("");
		}
		if (objektDaten != null) {
			tvPlace.setText(objektDaten.getAddress());
		} else {
			tvPlace.setText("");
		}
		if (status != null) {
			try {
				// getIdentifier returns 0 when no string resource is named like the status; then
				// the title stays at its layout text, and only an exception falls back to the raw
				// status.
				int resID = getResources().getIdentifier(status, "string", getPackageName());
				if (resID > 0) {
					tvProblemTitle.setText(resID);
				}
			} catch (Exception e) {
				tvProblemTitle.setText(status);
			}
		}
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(true);
			}
		});
		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProblemDetailsActivity.this, FotoActivity.class);
				intent.putExtra("image_dir", directoryPath);
				// onActivityResult ignores this request code and the result, and simply reloads
				// the newest photo.
				startActivityForResult(intent, 1000);
			}
		});
		// photosAvailable also clears imageView when no image is found.
		if (photosAvailable()) {
			tvFotoingallery.setVisibility(View.VISIBLE);
		} else {
			tvFotoingallery.setVisibility(View.GONE);
		}

		buildDynamicContent();
		setColorByTheme();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] {R.id.tV_ObjectDetail, R.id.tv_pruefer, R.id.tV_todoTitle, R.id.tV_problem_title, R.id.tv_unternehmen, R.id.tV_photoIndicator});
		ThemeUtility.setMainViewBackground(this, R.id.llMain);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	@Override
	public void onBackPressed() {
		// Yes saves without a second confirmation; No discards through close.
		AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		builder.setTitle(getResources().getText(R.string.finish_todo));
		builder.setMessage(getResources().getText(R.string.finish_todo_question)).setCancelable(false).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				save(false);
			}
		}).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				close();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * With saveDialog true the user confirms first; false is used when the back-press dialog
	 * already asked.
	 */
	protected void save(boolean saveDialog) {
		if (needPicture) {
			File imagesDirectory = new File(directoryPath);
			File newestFile = getNewestFileInDirectory(imagesDirectory, new ImageFileFilter());
			// Without an image the user only sees a notice and nothing is saved.
			if (newestFile == null || !newestFile.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
				builder.setTitle(getResources().getText(R.string.photo));
				builder.setMessage(getResources().getText(R.string.photo_required)).setCancelable(false).setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// nothing to do
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
		if (saveDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
			builder.setTitle(getResources().getText(R.string.finish_todo));
			builder.setMessage(getResources().getText(R.string.finish_todo_question)).setCancelable(false).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Any exception from saveAndFinish is swallowed, so the activity simply stays
					// open.
					try {
						saveAndFinish();
					} catch (Exception e) {
					}
				}
			}).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			try {
				saveAndFinish();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Order: fill the inspection fields, save the notice, commit images, delete sibling status
	 * folders, then persist the status and checkbox annotations before returning RESULT_OK.
	 */
	private void saveAndFinish() {
		pruefungen.setStatus(status);
		pruefungen.setGeo_B(latitude);
		pruefungen.setGeo_L(longtitude);
		pruefungen.setBemerkung(getBemerkung());
		pruefungen.setObjStartZeit(startTime);
		pruefungen.setObjEndZeit(getTime());

		// An empty note saves no notice annotation, and an existing one is not cleared.
		if (!Utility.isNullOrEmpty(etNotice.getText().toString())) {
			if (noticeAnnotation == null) {
				noticeAnnotation = new Annotation();
				// Needs a non-null catalog; otherwise the exception ends up in save's empty catch
				// and the screen stays open.
				noticeAnnotation.setKatalogID("" + catalog.getId());
				noticeAnnotation.setName("notice");
				noticeAnnotation.setPruefungenID("" + pruefungen.getId());
				noticeAnnotation.setValue(etNotice.getText().toString());
				noticeAnnotation.setType("notice");
				noticeAnnotation.setInhalt(status);
				noticeAnnotation.setCompany(pruefungen.getCompany());

			} else {
				noticeAnnotation.setValue(etNotice.getText().toString());
			}
			ArrayList<Annotation> arr = new ArrayList<Annotation>();
			arr.add(noticeAnnotation);
			annotationSQL.save(arr);
		}
		FunctionUtility.saveImages(directoryPath);
		// The parent holds one folder per status of this inspection.
		File dirApp = new File(directoryPath).getParentFile();
		// delete all sibling directories except the current one
		File[] files = dirApp.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isFile())
					return false;
				// Comparison is by absolute path, ignoring case, so the current folder is only
				// kept if directoryPath is in the same absolute form.
				if (directoryPath.equalsIgnoreCase(pathname.getAbsolutePath())) {
					return false;
				} else {
					return true;
				}
			}
		});
		// listFiles returns null when the parent is not a directory or cannot be read.
		if (files != null) {
			for (File file : files) {
				try {
					FunctionUtility.delete(file);
				} catch (IOException e) {
				}
			}
		}
		pruefungenSQL.saveStatus(pruefungen);
		annotationSQL.save(annotations);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Joins the note and the names of checked checkboxes: note "leak" with "A" and "C" checked
	 * builds ",leak,A,C", and stripping the first comma gives "leak,A,C"; with nothing entered the
	 * result is "".
	 */
	private String getBemerkung() {
		String done = "";
		if (!Utility.isNullOrEmpty(etNotice.getText().toString())) {
			done = "," + etNotice.getText().toString();
		}
		for (int i = 0; i < annotations.size(); i++) {
			Annotation annotation = annotations.get(i);
			if ("checkbox".equalsIgnoreCase(annotation.getType()) && "1".equalsIgnoreCase(annotation.getValue())) {
				done += "," + annotation.getName();
			}
		}
		if(done.startsWith(",")){
			done = done.substring(1);
		}
		return done;
	}

	/**
	 * Deletes the status folder only when it is empty after removing temp images; errors are
	 * ignored and the activity finishes in every case.
	 */
	protected void close() {
		try {
			FunctionUtility.removeTempImages(directoryPath);
			File dir = new File(directoryPath);
			File[] files = dir.listFiles();
			if(files == null || files.length==0){
				dir.delete();
			}
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * Requires catalog to be non-null.
	 */
	protected String getRelativePath() {
		return "images/" + getServiceContext().getLoginInfo().getUuid() + "/" + catalog.getKatalogkennung() + "/" + status;
	}

	protected boolean photosAvailable() {
		try {
			File imagesDirectory = new File(directoryPath);
			// Any exception, such as a missing directory, is reported as no photos.
			File newestFile = getNewestFileInDirectory(imagesDirectory, new ImageFileFilter());
			if (newestFile != null && newestFile.exists()) {
				return true;
			} else {
				imageView.setImageDrawable(null);
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	protected void loadPhoto() {
		try {
			// If no image exists, the null result throws here and the current picture stays
			// unchanged.
			setPic(imageView, getNewestFileInDirectory(new File(directoryPath), new ImageFileFilter()).getAbsolutePath());
		} catch (Exception e) {
		}
	}

	private void setPic(ImageView v, String mCurrentPhotoPath) {
		
		// Before layout these are 0, and the divisions below would throw; loadPhoto catches that.
		int targetW = v.getWidth();
		int targetH = v.getHeight();

	    // Get the dimensions of the bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;

	    // Determine how much to scale down the image
	    int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

	    // Decode the image file into a Bitmap sized to fill the view
	    bmOptions.inJustDecodeBounds = false;
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;

	    Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    v.setImageBitmap(bitmap);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs after FotoActivity returns, whatever the result, to show the newest photo and
		// update the gallery indicator.
		loadPhoto();
		try {
			if (photosAvailable()) {
				tvFotoingallery.setVisibility(View.VISIBLE);
			} else {
				tvFotoingallery.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

}
