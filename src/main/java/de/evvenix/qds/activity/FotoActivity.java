/*
 * Hands each shot to the camera app through a FileProvider URI that points at a new file in the
 * chosen folder, and handles that file when the result comes back. The pending file survives a
 * restart of this screen through the saved state and is cleared after every result. The extras are
 * read again on each new intent, and they decide which buttons show and which gallery opens.
 */
package de.evvenix.qds.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.model.Picture;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.CameraUtils;
import de.evvenix.qds.utility.Constants;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;

/**
 * Takes photos through the device's camera app into the folder named by "image_dir". In checker
 * mode the photo goes into one of the four category subfolders that the galleries read; with
 * "status" true (the to-do detail) into the Bestand subfolder that the gallery's Bestand view
 * reads. With a "parentID" every photo gets a picture row; without one it is stored as
 * "temp_<name>.jpg" until the calling screen keeps it with FunctionUtility.saveImages. Answers
 * RESULT_OK once a photo was saved.
 */
public class FotoActivity extends ImageBaseActivity {

	/**
	 * Request code that onActivityResult checks to pick out camera results.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final String PHOTO_FILE = "photoFile";

	/**
	 * Prefix of a photo that its screen has not yet kept (see FunctionUtility.saveImages).
	 */
	private static final String TEMP_PREFIX = "temp_";

	/**
	 * Category subfolders of the checker mode, as GalleryViewActivity and
	 * PruefungenFotoGalleryActivity name them.
	 */
	private static final String[] CHECKER_FOLDERS = { "Bestandsfotos", "Schadenfotos", "Sonstiges", "Beschilderung" };
	/**
	 * Same order as CHECKER_FOLDERS; the shared index pairs each button with its folder.
	 */
	private static final int[] CHECKER_BUTTONS = { R.id.btn_foto_bestandsfotos, R.id.btn_foto_schadenfotos,
			R.id.btn_foto_sonstiges, R.id.btn_foto_beschilderung };

	/**
	 * When this is null or empty, photos are stored as temp files and no picture row is written.
	 */
	private String parentID;
	private boolean checker;
	private boolean bestand;
	/**
	 * The file the camera app is writing, until its result arrives.
	 */
	private File photoFile;
	private PictureSQL pictureSQL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.foto_aufnahme);
		pictureSQL = getDataBaseManager().getPictureSQL();

		// The camera app may outlive this activity; the file it writes is kept across a restart.
		if (savedInstanceState != null && savedInstanceState.getString(PHOTO_FILE) != null) {
			photoFile = new File(savedInstanceState.getString(PHOTO_FILE));
		}

		findViewById(R.id.btn_foto_aufnehmen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Bestand subfolder when bestand is set, otherwise the folder itself; both are
				// read when the button is clicked, so later changes to the extras apply.
				takePhoto(bestand ? new File(directoryPath, "Bestand") : new File(directoryPath));
			}
		});
		for (int i = 0; i < CHECKER_BUTTONS.length; i++) {
			// Copied into a final local, so each listener keeps its own folder.
			final String folder = CHECKER_FOLDERS[i];
			findViewById(CHECKER_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto(new File(directoryPath, folder));
				}
			});
		}
		findViewById(R.id.btn_foto_galerie).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGallery();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		readExtras();

		ThemeUtility.setTextColor(this, new int[] { R.id.tv_unternehmen });
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}

	/**
	 * The launchers bring a running instance to the front (SINGLE_TOP), also back from the gallery;
	 * the new folder and parent replace the old ones.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because readExtras reads getIntent.
		setIntent(intent);
		setupImageFolder();
		readExtras();
	}

	private void readExtras() {
		parentID = getStringFromIntent(Constants.PARENTID);
		checker = getIntent().getBooleanExtra(Constants.CHECKER, false);
		// Only a Boolean TRUE counts; a String status, the answer of a VS check, leaves bestand
		// false. The intent must carry extras.
		bestand = Boolean.TRUE.equals(getIntent().getExtras().get(Constants.STATUS));
		if (bestand) {
			setupBestandImageFolder();
		}

		// Checker mode hides the single button and shows the four category buttons instead.
		findViewById(R.id.btn_foto_aufnehmen).setVisibility(checker ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_foto_kategorien).setVisibility(checker ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a shot is pending.
		if (photoFile != null) {
			outState.putString(PHOTO_FILE, photoFile.getAbsolutePath());
		}
	}

	private void takePhoto(File folder) {
		// Named by the current time in milliseconds; without a parent, the prefix makes it
		// temp_<millis>.
		String name = String.valueOf(System.currentTimeMillis());
		if (Utility.isNullOrEmpty(parentID)) {
			name = TEMP_PREFIX + name;
		}
		try {
			photoFile = CameraUtils.createImageFile(folder.getAbsolutePath(), name);
			// The authority must match the provider declared as <package>.fileprovider, and the
			// folder must be one that provider shares.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Lets the camera app write the photo through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (Exception e) {
			// no camera app, no camera permission, or a folder the provider does not share
			e.printStackTrace();
			photoFile = null;
			Toast.makeText(this, R.string.screens_keine_kamera, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and a result with no pending file, are ignored.
		if (requestCode != TAKE_PHOTO || photoFile == null) {
			return;
		}
		// An OK result with an empty file is treated as failed.
		if (resultCode == RESULT_OK && photoFile.length() > 0) {
			// Rotated before the row is stored and before the caller is told.
			CameraUtils.autoRotateImage(photoFile.getAbsolutePath());
			if (!Utility.isNullOrEmpty(parentID)) {
				addPicture(photoFile);
			}
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.screens_foto_gespeichert, Toast.LENGTH_SHORT).show();
		} else {
			// the camera app may leave an empty file behind
			photoFile.delete();
		}
		// Cleared in both cases, so a later result for another shot cannot reuse this file.
		photoFile = null;
	}

	/**
	 * The picture row ties the photo to its check; the galleries delete by its path and take
	 * the folder as the next "image_dir".
	 */
	private void addPicture(File photo) {
		Picture picture = new Picture();
		String fileName = photo.getName();
		// The id is the file name without its extension: "123.jpg" gives "123".
		picture.setId(fileName.substring(0, fileName.lastIndexOf('.')));
		picture.setParentID(parentID);
		picture.setPath(photo.getAbsolutePath());
		picture.setFolderpath(photo.getParentFile().getAbsolutePath());
		picture.setType(getStringFromIntent(Constants.TYPE));
		// "status" is the chosen answer (a String) for VS checks, a flag (a boolean) otherwise
		Object status = getIntent().getExtras().get(Constants.STATUS);
		if (status instanceof String) {
			picture.setStatus((String) status);
		}
		picture.setPruefer(getServiceContext().getUsername());
		picture.setCompany(getServiceContext().getCompanyId());
		pictureSQL.insert(picture);
	}

	private void showGallery() {
		Pruefungen pruefungen = null;
		if (checker && !Utility.isNullOrEmpty(parentID)) {
			// Only checker mode with a parent looks up the check; if no check is found, the
			// Bestand or plain gallery opens.
			pruefungen = getDataBaseManager().getPruefungenSQL().getById(parentID, getServiceContext().getCompanyId());
		}
		if (pruefungen != null) {
			ActivityUtility.dispCheckerGallery(this, directoryPath, pruefungen);
		} else if (bestand) {
			ActivityUtility.dispGalleryBestand(this, directoryPath);
		} else {
			ActivityUtility.dispGallery(this, directoryPath);
		}
	}
}
