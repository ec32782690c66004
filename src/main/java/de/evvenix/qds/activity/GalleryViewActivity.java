/*
 * Shows the pictures of one folder as a horizontal strip with a large preview, and lets the user
 * delete the picture last tapped. The folder comes from directoryPath set by the base class:
 * updateGallery has getBitmapList derive directoryPath2 and fill mPicturePath through
 * getAllFileInFolder, then rebuilds the adapter and the preview from that list. In checker mode
 * the strip starts unloaded and four buttons set subPath to a subfolder before reloading.
 * Otherwise the whole folder loads at once, the delete button shows, and an empty folder closes
 * the screen.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.evvenix.qds.R;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryViewActivity extends ImageBaseActivity {
	private Gallery gallery;
	private ImageView btn_delete;
	ImageView imageView;

	/**
	 * Folder actually shown: directoryPath plus the chosen subfolder, with spaces removed.
	 * getBitmapList sets it and deletePhoto reads it.
	 */
	private String directoryPath2;

	/**
	 * Absolute paths of the entries in the folder shown, in listFiles() order. The adapter count,
	 * the preview and the tap handler all index into this list.
	 */
	private ArrayList<String> mPicturePath = new ArrayList<String>();
	/**
	 * Position last tapped in the strip. It is 0 until a tap and again after the strip reloads, so
	 * deleting without a tap targets entry 0, the one previewed.
	 */
	private int indexChosenPic = 0;

	private File[] listOfFiles;

	/**
	 * Only getCheckerBitmapList fills these two lists; getBitmapList resets both to new empty
	 * lists.
	 */
	ArrayList<Bitmap> pics;
	ArrayList<Bitmap> pictureThumbnail;

	PictureSQL pictureSQL;
	PruefungenSQL pruefungenSQL;
	Pruefungen pruefungen;

	/**
	 * Subfolder appended in checker mode. It stays empty until a checker button is tapped, so a
	 * load before that uses the base folder.
	 */
	String subPath = "";
	String parentID;

	LinearLayout ll_buttons;
	Button btn_bestandfotos;
	Button btn_schadenfotos;
	Button btn_sonstiges;
	Button btn_dach;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.gallery);

		pictureSQL = getDataBaseManager().getPictureSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();

		// getExtras() returns null when the intent carries no extras. The NullPointerException is
		// caught, parentID stays null and pruefungen is then never loaded.
		try {
			parentID = getIntent().getExtras().getString("parentID");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (!Utility.isNullOrEmpty(parentID))
			pruefungen = pruefungenSQL.getById(parentID, getServiceContext()
					.getCompanyId());

		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery = (Gallery) findViewById(R.id.gallery);

		// Checker mode shows only the subfolder buttons and offers no delete; nothing is loaded
		// until a button is tapped.
		if (getIntent().getBooleanExtra("checker", false)) {
			dispCheckerButtons();

			btn_delete.setVisibility(View.GONE);
		} else {
			// May call finish() when the folder holds no files.
			updateGallery();

			btn_delete.setVisibility(View.VISIBLE);
		}

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog();
			}
		});

		setColorByTheme();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[]{R.id.tv_unternehmen});

		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setMainViewBackground(this, R.id.llBackTopLayout);
	}

	private void dispCheckerButtons() {
		ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
		btn_bestandfotos = (Button) findViewById(R.id.btn_bestandsfoto);
		btn_schadenfotos = (Button) findViewById(R.id.btn_schadensfoto);
		btn_sonstiges = (Button) findViewById(R.id.btn_sonstiges);
		btn_dach = (Button) findViewById(R.id.btn_dach);

		if (getIntent().getBooleanExtra("checker", false)) {
			ll_buttons.setVisibility(View.VISIBLE);

			btn_bestandfotos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					subPath = "/Bestandsfotos";

					// If the subfolder is empty this shows a toast and empties mPicturePath.
					// updateGallery then reloads from directoryPath + subPath, which was already
					// set just before.
					getAllFileInFolder(directoryPath + subPath, "Bestand");

					updateGallery();

				}
			});

			btn_schadenfotos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					subPath = "/Schadenfotos";

					getAllFileInFolder(directoryPath + subPath, "Schaden");

					updateGallery();
				}
			});

			btn_sonstiges.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					subPath = "/Sonstiges";

					getAllFileInFolder(directoryPath + subPath, "Sonstige");

					updateGallery();

				}
			});

			btn_dach.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					subPath = "/Beschilderung";

					getAllFileInFolder(directoryPath + subPath, "Beschilderung");

					updateGallery();
				}
			});
		}
	}

	/**
	 * Back returns to the photo screen. Any failure is only printed.
	 */
	@Override
	public void onBackPressed() {
		try {
			// pruefungen is still null here when no parentID came in, and it is passed on as is.
			ActivityUtility.dispCheckerFoto(GalleryViewActivity.this,
					directoryPath, true, pruefungen);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onBackPressed();
	}

	private void deleteDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this))
				.create();
		alertDialog
				.setTitle(getResources().getString(R.string.delete));
		alertDialog
				.setMessage(getResources().getString(R.string.deletepicture));
		alertDialog.setButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads indexChosenPic when Yes is pressed, not when the dialog opened.
						deletePhoto(indexChosenPic);
					}
				});

		alertDialog.setButton2(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

		alertDialog.show();
	}

	/**
	 * The file is taken by its index in an unsorted listFiles() of the folder shown, not by its
	 * path in mPicturePath. Both lists come from the same folder in the same order.
	 */
	protected void deletePhoto(int position) {
		try {
			File dir = new File(directoryPath2);
			if (!dir.exists()) {
				Toast.makeText(this,
						getResources()
								.getString(R.string.no_picture_in_gallery),
						Toast.LENGTH_LONG).show();
				return;
			}
			listOfFiles = dir.listFiles();
			File photoFile = listOfFiles[position];

			// The database row is removed before the file, even when the file is already gone. An
			// index past the end throws; the catch below leaves the strip unchanged.
			pictureSQL.deleteByPicturePath(photoFile.getAbsolutePath());

			if (photoFile.exists())
				photoFile.delete();
			// Reloads the strip. Outside checker mode, removing the last picture closes the
			// screen.
			updateGallery();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateGallery() {
		getBitmapList();

		// Example: a normal gallery on an empty folder calls finish() and still shows the toast.
		// In checker mode the screen stays open with an empty strip.
		if (mPicturePath.size() == 0) {
			if (!getIntent().getBooleanExtra("checker", false))
				finish();
			Toast.makeText(this,
					getResources().getString(R.string.no_picture_in_gallery),
					Toast.LENGTH_SHORT).show();
		}

		// A new adapter makes the strip reread mPicturePath. The selection returns to 0 to match
		// the preview of entry 0.
		gallery.setAdapter(new ImageAdapter(this));
		indexChosenPic = 0;
		imageView = (ImageView) findViewById(R.id.selected_imageview);
		if (mPicturePath.size() > 0) {

			Glide.with(getActivityContext()).load(mPicturePath.get(0))
					.asBitmap().dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
		}

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Glide.with(getActivityContext()).load(mPicturePath.get(position))
						.asBitmap().dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(imageView);

				// Kept for deleteDialog, so Yes deletes the picture now in the preview.
				indexChosenPic = position;
			}
		});
	}

	/**
	 * TAG picks which "no pictures" toast to show. Any other value, such as "lala", shows none. On
	 * a null or empty listing mPicturePath is left empty.
	 */
	private void getAllFileInFolder(String path, String TAG) {
		// listFiles() returns null when the path is missing or not a folder; isNullOrEmpty covers
		// that as well as an empty folder. Subfolders are added like files.
		File[] filelist = new File(path).listFiles();
		// Cleared before the check, so entries from a previous folder never survive a reload.
		mPicturePath.clear();
		if (Utility.isNullOrEmpty(filelist)) {
			if (TAG.equals("Bestand"))
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_picture_in_bestand),
						Toast.LENGTH_LONG).show();
			else if (TAG.equals("Schaden"))
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_picture_in_schaden),
						Toast.LENGTH_LONG).show();
			else if (TAG.equals("Sonstige"))
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_picture_in_sonstiges),
						Toast.LENGTH_LONG).show();
			else if (TAG.equals("Beschilderung"))
				Toast.makeText(
						this,
						getResources().getString(R.string.no_picture_in_dach),
						Toast.LENGTH_LONG).show();

			return;
		}

		for (int i = 0; i < filelist.length; i++) {
			mPicturePath.add(filelist[i].getAbsolutePath());
		}
	}

	/**
	 * Loads every file of dirPath twice through FunctionUtility.getBitmap, with arguments 2 and 8,
	 * into pics and pictureThumbnail.
	 */
	private void getCheckerBitmapList(String dirPath) {
		pics = new ArrayList<Bitmap>();
		pictureThumbnail = new ArrayList<Bitmap>();

		File dir = new File(dirPath);
		if (!dir.exists()) {
			Toast.makeText(this,
					getResources().getString(R.string.no_picture_in_gallery),
					Toast.LENGTH_LONG).show();

			return;
		}
		listOfFiles = dir.listFiles();

		// newest files first
		Arrays.sort(listOfFiles, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// Descending by lastModified: a file changed later sorts before an older one, and
				// equal times compare as 0.
				if (f1.lastModified() > f2.lastModified())
					return -1;
				else if (f1.lastModified() < f2.lastModified())
					return 1;
				else
					return 0;
			}
		});
		for (int i = 0; i < listOfFiles.length; i++) {
			// Each file is loaded on its own. A null result or an exception skips only that file,
			// so the two lists can end up shorter than listOfFiles and of different lengths.
			try {
				File file = listOfFiles[i];

				Bitmap bitmap = FunctionUtility.getBitmap(
						file.getAbsolutePath(), 2);
				if (bitmap != null)
					pics.add(bitmap);

				Bitmap bit2 = FunctionUtility.getBitmap(file.getAbsolutePath(),
						8);
				if (bit2 != null)
					pictureThumbnail.add(bit2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getBitmapList() {
		pics = new ArrayList<Bitmap>();
		pictureThumbnail = new ArrayList<Bitmap>();

		// Checker mode wins over status. Example: directoryPath "/a/b" with subPath "/Sonstiges"
		// gives "/a/b/Sonstiges", a status intent gives "/a/b/Bestand", and otherwise the result
		// is "/a/b".
		if (getIntent().getBooleanExtra("checker", false))
			directoryPath2 = directoryPath + subPath;
		else if (getIntent().getBooleanExtra("status", false))
			directoryPath2 = directoryPath + "/Bestand";
		else
			directoryPath2 = directoryPath;

		// Spaces are removed after joining, the same way the base class strips them from
		// directoryPath.
		directoryPath2 = directoryPath2.replace(" ", "");

		getAllFileInFolder(directoryPath2, "lala");
	}

	/**
	 * Backs the strip directly with mPicturePath, so the count and each view follow that list as
	 * it is at the time of the call.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context ctx;

		public ImageAdapter(Context c) {
			ctx = c;
			// Reads the background from the Gallery1 styleable. If attribute 0 is unset,
			// getResourceId returns the default 1.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(0, 1);
		}

		public int getCount() {
			return mPicturePath.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new ImageView on every call. Glide loads the file with no disk cache, so a
			// changed file is read again.
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(imageBackground);
			Glide.with(getActivityContext()).load(mPicturePath.get(position))
					.asBitmap().dontAnimate()
					.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
			return imageView;
		}
	}
}
