/*
 * Shows the current company's open objects from the local database as a list grouped into sections
 * by town, and sends a tap on a row to the screen that matches the executor type of that object's
 * checks. onCreate takes the SQL accessors from the database manager and wires the header. Each
 * onResume opens the managed progress dialog 0 and then runs LoadToDoGroupListTask, which fills
 * StandardArrayAdapter inside a SectionListAdapter. The same menu choices drive a zip backup and
 * restore of the database and images, server tasks for status and substitution, and a logout that
 * wipes local data. Rows, the location callback and the coordinate dialogs share state through
 * instance and static fields such as pruefungen, ausfuehrender, objectID and the coordinate
 * statics.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.checker.CheckerAllgMasterListActivity;
import de.evvenix.qds.activity.checker.CheckerMasterListActivity;
import de.evvenix.qds.activity.vs.VSToDoGroupListActivity;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.CompanySQL;
import de.evvenix.qds.database.DBHelper;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.LogoutTask;
import de.evvenix.qds.service.ws.CountPruefungenTask;
import de.evvenix.qds.service.ws.DataSynchronizeObjectOnlyTask;
import de.evvenix.qds.service.ws.SendStatusTask;
import de.evvenix.qds.service.ws.UserTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.MyLocation;
import de.evvenix.qds.utility.Pair;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

/**
 * Class which corresponds to list of objects which shall be checked.
 *
 */
public class ToDoGroupListActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * The object picked in coordinate mode that has no coordinates yet; the location callback in
	 * getLocation writes the new position into it and stores it.
	 */
	public static ObjektDaten current_objectLongLat;
	/**
	 * Latest position read by the location callback; sendStatus sends these two values as strings.
	 */
	public static double latitude;
	public static double longtitude;
	/**
	 * Set by displayCoordinateMode when the chosen object has no coordinates, and cleared once a
	 * position has been stored, so one reading is written to one object only.
	 */
	public static boolean noCoordiante;

	/**
	 * These three are filled just before ActivityUtility.dispMapView opens the map screen for an
	 * object that already has coordinates.
	 */
	public static String obj_adress;

	public static double obj_long;
	public static double obj_lat;

	/**
	 * Created once in onCreateDialog for id 0 and shown and dismissed by LoadToDoGroupListTask; it
	 * is separate from the inherited progressDialog that the server tasks use.
	 */
	private ProgressDialog mProgressDialog;

	private static final String LIST_STATE = "listState";

	/**
	 * Overwritten by every StandardArrayAdapter.getView call with the open check of the row being
	 * bound, so it holds the check of the last bound row, not of a selected one.
	 */
	private Pruefungen pruefungen;

	Button btn_menu;
	Button btn_finishedTodos;
	Button btn_logout;
	private AlertDialog alertDialog;
	private ListView intervallListview;

	/**
	 * Read from shared preferences once in onCreate; they decide which icons each row shows and
	 * what a long press does.
	 */
	private boolean coordinatemode;
	private boolean navigationmode;
	/**
	 * Re-read on every onResume; when set, the database and images are backed up each time the
	 * screen comes back.
	 */
	private boolean autobackup;
	/**
	 * Becomes true when a row opens the dialog for choosing among several executors.
	 */
	private boolean multiselect = false;

	private Parcelable mListState = null;
	private List<Pruefungen> finishedTodoList;
	private CompanySQL companySQL;

	private PruefungenSQL pruefungenSQL;

	private TextView tvCompanyName;
	private TextView tvPruefer;
	private CatalogSQL catalogSQL;
	private AnnotationSQL annotationSQL;
	private PictureSQL pictureSQL;
	LogoutTask logoutTask;

	private UserTask userTask;
	private DataSynchronizeObjectOnlyTask dataSynchronizeObjectOnlyTask;

	/**
	 * Names of the backup zip files shown in the restore dialog; FileAdapter removes entries from
	 * this same list when a file is deleted.
	 */
	List<String> files;
	private File imagesFolder;

	private AlertDialog.Builder mBuider;
	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;
	private List<ObjektDaten> dataList;
	private ObjektDatenSQL objektDatenSQL;

	private ObjektDaten objektDaten;
	private MyLocation objectLocation;

	/**
	 * Executor entries of one object: getFirst is compared with the executor keys such as
	 * "Reiniger", "Prüfer", "VS" and "ALG", and getSecond is the label shown in the choice dialog.
	 */
	private List<Pair<String, String>> ausfuehrender;
	private String objectID;

	private ListViewArrayAdapter listViewArrayAdapter;

	/**
	 * User name cached in onCreate and compared with each check's pruefer when a substitution name
	 * is set.
	 */
	private String appuser;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads every finished check with no user or company filter and keeps it in finishedTodoList;
	 * any result at all blocks the project change, the double login and the scanner until the
	 * checks are sent.
	 */
	private boolean gotTodoList() {
		finishedTodoList = pruefungenSQL.getFinishedList();
		if (finishedTodoList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Writes a temporary folder QDS_backup under the backup base path, copies the database file
	 * and the images folder into it, zips it to QDS_backup.zip beside it, and then removes the
	 * folder. Each step catches its own exception, so a failed step is only logged and the later
	 * steps still run.
	 */
	private void backupDatabase() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		// For a base path "/b" the folder is "/b/QDS_backup" and the archive becomes
		// "/b/QDS_backup.zip"; the fixed name means every backup uses the same archive path.
		String backupPath = getBackupBasePath() + File.separator + "QDS_backup";
		getBackupBasePath();

		File path = new File(backupPath);
		if (!path.exists()) {
			path.mkdirs();
		}

		// copy database
		try {
			String input = DBHelper.DB_PATH + "qds.s3db";

			File fis = new File(input);

			InputStream inputStream = new FileInputStream(fis);
			File output = new File(backupPath + File.separator + "qds.s3db");
			// FileOutputStream also creates or truncates the file, so an earlier copy in the
			// folder is overwritten.
			if (!output.exists()) {
				output.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(output);
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// FileInputStream.read returns -1 at end of file, which ends the loop; a read into a
			// non-empty buffer returns at least one byte before that.
			while ((length = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, length);

			}
			// Close and clear the streams
			fos.flush();
			fos.close();
			inputStream.close();
			Log.e("Backup", "Backup db success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// copy images
		String path2 = getImagesBasePath();
		File file2 = new File(path2);

		File outFile = new File(backupPath + File.separator + "images");
		// When no images folder exists, the archive holds only the database file.
		if (file2.exists() && file2.isDirectory()) {
			try {
				copyDirectory(file2, outFile);
				Log.e("Backup", "Backup images success");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// make zip
		try {
			Utility.zipFileAtPath(backupPath, backupPath + ".zip");
			Log.e("Backup", "Compress Backup success");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// delete temp
		try {
			// Only the zip archive is kept; the plain copy is removed once it has been packed.
			FileUtils.deleteDirectory(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * zipFile is a bare file name picked in showFileDialog and resolved against the backup base
	 * path. When unzipping throws, the method shows an error toast and returns before any current
	 * data is touched.
	 */
	private void restoreDatabase(String zipFile) {
		try {
			Utility.unzip(getBackupBasePath() + File.separator + zipFile);
			Log.e("", "unzip success: " + zipFile);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The unpacked folder is the zip name cut at its first dot, so "QDS_backup.zip" gives
		// "<base>/QDS_backup"; showFileDialog lists only names ending in ".zip", so a dot is
		// always present.
		String basePath = getBackupBasePath() + File.separator
				+ zipFile.subSequence(0, zipFile.indexOf('.'));
		// The current images folder is removed first, so the restored images replace the old set
		// instead of being merged into it.
		String pathImageTemp = getImagesBasePath();
		try {
			File dirImage = new File(pathImageTemp);
			if (dirImage.exists() && dirImage.isDirectory()) {
				FileUtils.deleteDirectory(new File(getImagesBasePath()));
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			File dir = new File(basePath);
			if (dir.exists() && dir.isDirectory()) {
				// Copies every entry of the unpacked folder, including its images folder and the
				// database file, below getExternalStoragePath().
				copyDirectory(dir, new File(getExternalStoragePath()));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// replace DB

		String inputDBBackup = basePath + File.separator + "qds.s3db";
		String outputDB = DBHelper.DB_PATH + "qds.s3db";

		FileOutputStream fos;
		// the open connection is closed first, so the reload below opens the restored file
		getDataBaseManager().close();
		// Becomes true only when the temporary copy has been renamed over the database file, and
		// it alone decides which toast is shown at the end.
		boolean dbRestored = false;
		try {
			InputStream inputStream = new FileInputStream(new File(inputDBBackup));
			// the copy goes to a temporary file first, so a copy that breaks off never replaces the database
			fos = new FileOutputStream(new File(outputDB + ".tmp"));
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}

			// Close and clear the streams
			fos.flush();
			fos.close();
			inputStream.close();

			// File.renameTo reports failure by returning false, not by throwing, so a failed
			// rename leaves the old database file in place and reaches the error toast.
			dbRestored = new File(outputDB + ".tmp").renameTo(new File(outputDB));
			Log.e("", "Restore db success");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The database file was overwritten, so the manager is reloaded and this screen takes its
		// accessors anew before the list is read again.
		DataBaseManager.reloadInstance(this);
		// katalogList is read again along with the accessors, because the ALG branch of a row tap
		// walks it and writes back through catalogSQL.
		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		companySQL = getDataBaseManager().getCompanySQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();
		catalogSQL = getDataBaseManager().getCatalogSQL();
		katalogList = catalogSQL.getKatalogList();
		pictureSQL = getDataBaseManager().getPictureSQL();

		try {
			// The unpacked folder is removed, while the zip stays in the backup folder for later
			// restores.
			FileUtils.deleteDirectory(new File(basePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The task runs without showDialog(0) first; it relies on mProgressDialog having been
		// created by the dialog 0 call that onResume makes before any menu can be used.
		LoadToDoGroupListTask loadListTask = new LoadToDoGroupListTask();
		loadListTask.execute();

		// The toast appears right after the load is started, before the list has been refilled.
		if (dbRestored) {
			Toast.makeText(this, "Daten erfolgreich wiederhergestellt.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * View holder for one row of the backup file list: a delete button and the shown name.
	 */
	public static class FileHolder {
		ImageButton ibRemve;
		TextView tvFileName;
	}

	/**
	 * Lists backup zip names in the restore dialog. showFileDialog passes its files field, so
	 * tmpfiles and files are the same list, and a removal through files is seen by the adapter.
	 */
	private class FileAdapter extends ArrayAdapter<String> {

		FileHolder holder;
		private List<String> tmpfiles;

		public FileAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			this.tmpfiles = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String fileName = tmpfiles.get(position);
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ToDoGroupListActivity.this);
				convertView = inflater.inflate(R.layout.row_file, parent, false);
				holder = new FileHolder();
				holder.ibRemve = (ImageButton) convertView.findViewById(R.id.ibRemove);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
				convertView.setTag(holder);
			} else {
				holder = (FileHolder) convertView.getTag();
			}

			// Shows the name up to its first dot, so "QDS_backup.zip" is shown as "QDS_backup".
			holder.tvFileName.setText(fileName.substring(0, fileName.indexOf('.')));

			// Recycled rows get a new listener on every bind, so the click always uses the
			// position and file name of the current bind.
			holder.ibRemve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					File file = new File(getBackupBasePath() + File.separator + fileName);
					// Only a plain file is deleted; the entry is then dropped from the list by
					// position and the adapter refreshed, which moves the later rows up by one.
					if (file.exists() && !file.isDirectory()) {
						file.delete();
					}
					files.remove(position);
					notifyDataSetChanged();

					Log.e("", "Delete backup file at " + fileName);
				}
			});

			return convertView;
		}

	}

	@Override
	protected void getLocation() {

		final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				try {
					latitude = location.getLatitude();
					longtitude = location.getLongitude();
					// A value of exactly 0.0 in either axis is treated as no usable reading and
					// skipped.
					if (latitude != 0.0d && longtitude != 0.0d) {
						if (noCoordiante) {
							if (current_objectLongLat != null) {
								// The values are stored as Java double strings, for example 48.13
								// becomes "48.13".
								current_objectLongLat.setGeo_B(String.valueOf(latitude));
								current_objectLongLat.setGeo_L(String.valueOf(longtitude));

								// The accessor is fetched again so the update goes to the database
								// currently held by the manager, even after a restore has reloaded
								// it.
								objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
								objektDatenSQL.updateGeoCoordinate(current_objectLongLat);

								Toast.makeText(ToDoGroupListActivity.this, "Koordinaten erfolgreich erfasst.",
										Toast.LENGTH_SHORT).show();
								noCoordiante = false;
								newCoordinate = true;
								// sendStatus reads objectID, which displayCoordinateMode set
								// before it opened the coordinate dialog, together with the
								// position just stored.
								sendStatus();
							}

						}

					}

				} catch (Exception exception) {

				}
			}
		};
		objectLocation = new MyLocation();
		objectLocation.getLocation(this, locationResult);
		super.getLocation();
	}

	private SectionListView listView;
	int seachCount = 0;

	/**
	 * Asks the server for the user's counts of open and already sent checks, with the username and
	 * company id, and shows them in an info dialog. onCreate calls it only when the count
	 * preference is on, and only after initProgressDialog has created progressDialog.
	 */
	private void getCountPruefungen() {
		CountPruefungenTask task = new CountPruefungenTask(getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.loading);
				progressDialog.setMessage(getString(R.string.loading_data_from_server));
				progressDialog.show();

			}
		});

		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				String title = "Status Prüfungen";
				// The two counts are read from the service context, which the task is expected to
				// have filled by completion time.
				String message = "Sie haben noch " + getServiceContext().getOffenePruefungen() + " offene und "
						+ getServiceContext().getErledigtePruefungen() + " Prüfungen haben Sie bereits abgesendet.";
				String pos_button = "OK";

				showPruefungenDialog(title, message, pos_button, getResources().getDrawable(
						android.R.drawable.ic_dialog_info));

				progressDialog.dismiss();

			}
		});

		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object result) {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		task.execute(getServiceContext().getUsername(), getServiceContext().getCompanyId());
	}

	/**
	 * Builds and shows a one-button dialog on the UI thread through runOnUiThread, so it can be
	 * called from a task listener. Pressing the button also resets scrollToPosition to 0, so the
	 * next list load starts at the top.
	 */
	private void showPruefungenDialog(final String title, final String message, final String btn_name,
			final Drawable icon) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						scrollToPosition = 0;
					}

				});

				if (icon != null) {
					alertDialog.setIcon(icon);
				}
				alertDialog.show();
			}
		});
	}

	/**
	 * Sends the company id, objectID and the latest latitude and longitude to the server. On
	 * success it reloads the list; on failure it only shows an error dialog, and the coordinates
	 * already stored locally stay.
	 */
	private void sendStatus() {
		SendStatusTask task = new SendStatusTask(getServiceContext());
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
				LoadToDoGroupListTask loadListTask = new LoadToDoGroupListTask();
				// showDialog(0) must come before execute, because onPreExecute calls show on
				// mProgressDialog, which onCreateDialog creates for id 0.
				showDialog(0);
				loadListTask.execute();

				progressDialog.dismiss();
			}
		});

		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object result) {

				progressDialog.dismiss();
				showDialog(getResources().getString(R.string.send_status), getResources().getString(
						R.string.dialog_send_status_failure_message), getResources().getString(R.string.ok), null);
			}
		});

		// The doubles go as strings, for example 52.52 is sent as "52.52".
		task.execute(getServiceContext().getCompanyId(), objectID, String.valueOf(latitude), String.valueOf(longtitude));
	}

	/**
	 * Asks the user to stand outside the object before a position is taken. Yes either opens the
	 * location settings alert, when checkForLocationSettings fails, or starts getLocation. The
	 * dialog is not cancelable, so one of the two buttons must be pressed.
	 */
	private void showLongLatDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		alertDialogBuilder.setTitle("Koordinaten");
		alertDialogBuilder
				.setMessage(
						"Dieses Objekt besitzt noch keine Koordinate. Bitte begeben Sie sich außerhalb des Objektes. Warten Sie bitte so lange ab, bis die Position des Objektes bestimmt wurde.")
				.setCancelable(false).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (!checkForLocationSettings()) {
							showSettingsAlert();
						} else {
							getLocation();
						}

					}
				}).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only keeps the list state saved under LIST_STATE by onSaveInstanceState in mListState.
		mListState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		autobackup = loadAutobackupSelectionMode();
		if (autobackup) {
			backupDatabase();
		}
		LoadToDoGroupListTask loadListTask = new LoadToDoGroupListTask();
		showDialog(0);
		loadListTask.execute();

		dataList = objektDatenSQL.getOffenList(getServiceContext().getCompanyId());

		if (dataList.size() == 0) {
			showDialog("Achtung", "Aktuell liegen für Sie keine Prüfungen vor.", "Ok", null);
		}

		try {
			// Uses the field objektDaten, which is set only after a choice in the multi-executor
			// dialog. Until then there is no object to look up.
			ausfuehrender = objektDaten == null ? null : pruefungenSQL.getAusfuehrenderList(objektDaten);
			if(Utility.isNullOrEmpty(ausfuehrender)) return;

			// pruefungen here is the check of the row most recently bound by
			// StandardArrayAdapter.getView, not necessarily one of objektDaten; any exception in
			// this block is only printed.
			if (pruefungen.getCatalog() == null)
				showErrorAlert("Keine Information von Katalog " + pruefungen.getKatalogkennung());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the inherited progressDialog used by the server tasks, themed like the app. The
	 * maximum of 100 matches fetchData2, which turns a 0 to 1 fraction into a percentage.
	 */
	private void initProgressDialog() {
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setMax(100);
		progressDialog.setCancelable(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// listView is assigned at the end of onCreate, before the activity can be saved.
		mListState = listView.onSaveInstanceState();
		state.putParcelable(LIST_STATE, mListState);
	}

	@Override
	public void onBackPressed() {
		final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this)).create();
		alertDialog.setTitle(getString(R.string.info));
		alertDialog.setMessage("Möchten Sie die Applikation beenden?");
		alertDialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (longrunningService != null) {
					stopService(longrunningService);
				}
				finish();

			}

		});
		alertDialog.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, getString(R.string.change_project));

		if (!(getServiceContext().getUrlaubsvertretung() != null && getServiceContext().getUrlaubsvertretung().contains(
				"Urlaub"))) {
			menu.add(0, 1, 0, getString(R.string.urlabusvertretung));
		}

		menu.add(0, 2, 0, getString(R.string.sofortpruefung));
		menu.add(0, 3, 0, getString(R.string.stapelverarbeitung));

		dataList = objektDatenSQL.getOffenList(getServiceContext().getCompanyId());

		if (dataList.size() == 0) {
			menu.add(0, 4, 0, getString(R.string.doppelteanmeldung));
			menu.add(0, 5, 0, getString(R.string.qrscanner));
		}

		menu.add(0, 6, 0, getString(R.string.backup));
		menu.add(0, 7, 0, getString(R.string.restore));

		return true;
	}

	/**
	 * Builds the same items as onCreateOptionsMenu in a popup anchored at the tapped button, with
	 * onMenuItemClick handling the choice; both builders have to stay in step with the two switch
	 * statements.
	 */
	public void showMenu(View v) {

		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);

		popup.getMenu().add(0, 0, 0, getString(R.string.change_project));
		if (!(getServiceContext().getUrlaubsvertretung() != null && getServiceContext().getUrlaubsvertretung().contains(
				"Urlaub"))) {
			popup.getMenu().add(0, 1, 0, getString(R.string.urlabusvertretung));
		}

		popup.getMenu().add(0, 2, 0, getString(R.string.sofortpruefung));
		popup.getMenu().add(0, 3, 0, getString(R.string.stapelverarbeitung));

		dataList = objektDatenSQL.getOffenList(getServiceContext().getCompanyId());

		if (dataList.size() == 0) {
			popup.getMenu().add(0, 4, 0, getString(R.string.doppelteanmeldung));
			popup.getMenu().add(0, 5, 0, getString(R.string.qrscanner));
		}

		popup.getMenu().add(0, 6, 0, getString(R.string.backup));
		popup.getMenu().add(0, 7, 0, getString(R.string.restore));

		popup.show();

	}

	/**
	 * Section list item that wraps a Katalog; its shown label is the sub-catalog name.
	 */
	class KatalogDatenItem extends SectionListItem {

		public KatalogDatenItem(final Object item, final String sectionText) {
			super(item, sectionText);
		}

		@Override
		public String toString() {
			return ((Katalog) item).getUnterkatalog();
		}

		public Object getObject() {
			return item;
		}
	}

	/**
	 * Section list item for one object. Its label is street plus house number, so street "A" with
	 * number "5" shows "A 5", and the section text passed in decides the group it falls under.
	 */
	class ObjektDatenItem extends SectionListItem {

		public ObjektDatenItem(final Object item, final String sectionText) {
			super(item, sectionText);
		}

		@Override
		public String toString() {
			return ((ObjektDaten) item).getStrasse() + " " + ((ObjektDaten) item).getHsnr();
		}

		public Object getObject() {
			return item;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		int count = pruefungenSQL.countSofortFinishedList(this.getServiceContext().getCompanyId(), this
				.getServiceContext().getUsername());
		// The images folder is resolved again on every click, so the photo count matches the
		// current path.
		imagesFolder = new File(getImagesPath());
		int fotocount = FunctionUtility.getPhotoCount(imagesFolder);

		switch (item.getItemId()) {
		case 0:
			if (gotTodoList()) {
				showChooseDialog();
			} else {
				showLogout();
			}
			break;
		case 1:

			if (count > 0) {
				showErrorAlert("Bitte versenden Sie die SofortPrüfungen!");
			} else {
				getUrlaubsVertretung();
			}
			break;
		case 2:
			if (fotocount > 0)
				showSofortErrorAlert("Sie haben noch unerledigte Prüfungen. Bitte beenden oder versenden Sie Ihre Prüfungen um fortzufahren.");
			else
				ActivityUtility.dispSofortPruefungenSearch(this);
			break;
		case 3:

			if (count > 0) {
				showErrorAlert("Bitte versenden Sie die SofortPrüfungen!");
			} else {
				ActivityUtility.dispStapelverarbeitunglist(this);
			}

			break;
		case 4:
			if (gotTodoList()) {
				showChooseDialog();
			} else {
				fetchData2();
			}
			break;
		case 5:
			if (gotTodoList()) {
				showChooseDialog();
			} else {
				ActivityUtility.dispBarcodeActivity(this, getServiceContext().getCompanyId());
			}
			break;
		case 6:
			backupDatabase();
			break;
		case 7:
			showFileDialog();
			break;
		default:

			break;
		}

		return true;
	}

	/**
	 * Completion listener of the UserTask started in getUrlaubsVertretung: it closes the progress
	 * dialog and opens the substitution screen, and any exception is only printed.
	 */
	private class LoginTaskOnCompletedListner implements AbstractTask.OnCompletedListner {

		@Override
		public void onCompleted() {
			try {
				progressDialog.dismiss();

				ActivityUtility.dispVertretung(ToDoGroupListActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On a failed user request it closes the progress dialog and shows the login failure dialog.
	 */
	private class LoginTaskOnFailedListner implements AbstractTask.OnFailedListner {

		@Override
		public void onFailed(Object resultObject) {
			progressDialog.dismiss();

			showDialog(ToDoGroupListActivity.this,
					getResources().getString(R.string.dialog_login_failure_title),
					getResources().getString(R.string.dialog_login_failure_message),
					getResources().getString(R.string.ok), null);
		}
	}

	private class LoginTaskOnStartListner implements AbstractTask.OnStartListner {

		@Override
		public void onStart() {
			progressDialog.setTitle(R.string.loading_data_from_server);
			progressDialog.setMessage(getString(R.string.login));
			progressDialog.show();
		}
	}

	/**
	 * Sends the company id with a UserTask. The listeners are attached before execute, so the
	 * start listener already fires for this run.
	 */
	public void getUrlaubsVertretung() {

		userTask = new UserTask(getServiceContext());
		userTask.setOnCompletedListner(new LoginTaskOnCompletedListner());
		userTask.setOnFailedListner(new LoginTaskOnFailedListner());
		userTask.setOnStartListner(new LoginTaskOnStartListner());
		userTask.execute(getServiceContext().getCompanyId());

	}

	/**
	 * Builds a one-button info dialog on the UI thread; the icon is set only when one is given.
	 */
	private void showDialog(final Context context, final String title, final String message, final String btn_name,
			final Drawable icon) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext()))
						.create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}

				});

				if (icon != null) {
					alertDialog.setIcon(icon);
				}
				alertDialog.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int count = pruefungenSQL.countSofortFinishedList(this.getServiceContext().getCompanyId(), this
				.getServiceContext().getUsername());
		imagesFolder = new File(getImagesPath());
		int fotocount = FunctionUtility.getPhotoCount(imagesFolder);
		switch (item.getItemId()) {
		case 0:
			if (gotTodoList()) {
				showChooseDialog();

			} else {

				showLogout();

			}
			return true;

		case 1:
			if (count > 0) {
				showErrorAlert("Bitte versenden Sie die SofortPrüfungen!");
			} else {
				getUrlaubsVertretung();
			}
			return true;

		case 2:
			if (fotocount > 0)
				showSofortErrorAlert("Sie haben noch unerledigte Prüfungen. Bitte beenden oder versenden Sie Ihre Prüfungen um fortzufahren.");
			else
				ActivityUtility.dispSofortPruefungenSearch(this);
			return true;
		case 3:
			if (count > 0) {
				showErrorAlert("Bitte versenden Sie die SofortPrüfungen!");
			} else {
				ActivityUtility.dispStapelverarbeitunglist(this);
			}
			return true;
		case 4:
			if (gotTodoList()) {
				showChooseDialog();
			} else {
				fetchData2();
			}
			return true;

		case 5:
			if (gotTodoList()) {
				showChooseDialog();
			} else {
				ActivityUtility.dispBarcodeActivity(this, getServiceContext().getCompanyId());
			}
			return true;
		case 6:
			backupDatabase();
			return true;
		case 7:
			showFileDialog();
			return true;
		default:
			return true;
		}

	}

	private void showFileDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_file_select);

		ListView listView = (ListView) dialog.findViewById(R.id.lv_file);

		File file = new File(getBackupBasePath());
		FilenameFilter textFilter = new FilenameFilter() {
			public boolean accept(final File dir, final String name) {
				// The suffix test is case-sensitive, so a name ending in ".ZIP" is not listed.
				if (name.endsWith(".zip")) {
					return true;
				} else {
					return false;
				}
			}
		};

		String[] tmpFiles = file.list(textFilter);
		// File.list returns null when the folder is missing or cannot be read; the dialog then
		// opens with an empty list.
		if(tmpFiles!=null) {
			// Copied into an ArrayList because Arrays.asList has a fixed size, while FileAdapter
			// removes entries from this list.
			files = new ArrayList<>(Arrays.asList(tmpFiles));

			FileAdapter adapter = new FileAdapter(this, R.layout.row_file, files);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

					String file = files.get(position);
					restoreDatabase(file);
					dialog.dismiss();
				}
			});
		}

		dialog.show();

	}

	/**
	 * Copies a file or a whole tree, recursing into each child and creating target folders as
	 * needed. Target files that already exist are overwritten, because FileOutputStream truncates
	 * them.
	 */
	private void copyDirectory(File sourceLocation, File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {

			InputStream in = new FileInputStream(sourceLocation);
			FileOutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		}
	}

	/**
	 * Tells the user that finished checks must be sent. Its one button opens
	 * FinishedToDoGroupListActivity; the dialog has no cancel button of its own.
	 */
	private void showChooseDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(getResources().getString(R.string.choose_company_header));
				alertDialog.setMessage("Es sind noch Prüfungen zu versenden. Bitte jetzt versenden.");
				alertDialog.setButton2("Status versenden", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent finishedTodolistActivity = new Intent(ToDoGroupListActivity.this,
								FinishedToDoGroupListActivity.class);
						startActivity(finishedTodolistActivity);
						alertDialog.dismiss();

					}

				});
				alertDialog.show();

			}
		});

	}

	/**
	 * Rows of the executor choice dialog: each row shows the pair's second value in tv_intervall,
	 * and tv_gueltigkeit is only styled.
	 */
	class ListViewArrayAdapter extends ArrayAdapter<Pair<String, String>> {

		Context context;

		public ListViewArrayAdapter(Context context, int resourceId, List<Pair<String, String>> pruefungenList) {
			super(context, resourceId, pruefungenList);
			this.context = context;
		}

		private class ViewHolder {

			TextView tv_intervall;
			TextView tv_gueltigkeit;
		}

		Calendar createdate;
		Calendar enddate;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			Pair<String, String> assistantItem = getItem(position);
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.intervall_row, null);

				holder = new ViewHolder();

				holder.tv_intervall = (TextView) convertView.findViewById(R.id.tv_intervall);
				holder.tv_gueltigkeit = (TextView) convertView.findViewById(R.id.tv_gueltigkeit);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tv_intervall.setText(assistantItem.getSecond());

			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			ThemeUtility.setTextColor(context, new TextView[]{holder.tv_intervall, holder.tv_gueltigkeit});
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);


			return convertView;

		}

	}

	/**
	 * Reloads the open objects of the company into listView and uses mProgressDialog, so
	 * showDialog(0) must have run first. It is started from onResume, sendStatus and
	 * restoreDatabase.
	 */
	protected class LoadToDoGroupListTask extends AsyncTask<Void, Integer, List<ObjektDaten>> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<ObjektDaten> doInBackground(Void... params) {
			// The query runs off the UI thread; the loop after it does no work of its own and only
			// reports progress per object.
			dataList = objektDatenSQL.getOffenList(getServiceContext().getCompanyId());
			int dataSize = dataList.size();
			for (int i = 0; i <dataSize ; i++) {
				try {
					// With 4 objects this publishes 25, 50, 75 and 100; with no objects the loop
					// is skipped, so nothing is divided by zero.
					publishProgress((int)(((i + 1.0f)/ dataSize)*100f));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return dataList;
		}

		@Override
		protected void onPostExecute(List<ObjektDaten> data) {

			if (data != null && data.size() > 0) {
				ObjektDatenItem[] items = new ObjektDatenItem[data.size()];
				for (int i = 0; i < data.size(); i++) {
					ObjektDaten daten = data.get(i);
					// The town is the section text, so SectionListAdapter groups the rows by town.
					items[i] = new ObjektDatenItem(daten, daten.getOrt());
				}
				arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

				sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);

				arrayAdapter.notifyDataSetChanged();
				sectionAdapter.notifyDataSetChanged();

			}

			else {
				// An empty adapter is still set, so rows from an earlier load disappear when no
				// objects are left.
				ObjektDatenItem[] items = new ObjektDatenItem[0];
				arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

				sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);

				arrayAdapter.notifyDataSetChanged();
				sectionAdapter.notifyDataSetChanged();
			}

			if (listView != null) {
				listView.setDivider(null);
				listView.setDividerHeight(0);
				// scrollToPosition is the last position bound by StandardArrayAdapter.getView, or
				// 0 after the count dialog was closed.
				listView.setSelection(scrollToPosition);
				listView.smoothScrollToPosition(scrollToPosition);
			}
			mProgressDialog.dismiss();
			super.onPostExecute(data);
		}
	}

	/**
	 * Syncs the object data with the server, passing this activity and the downloads base path.
	 * Success and failure both open the double-login screen and finish this activity. Per-item
	 * progress arrives as a Double fraction and a message, and 0.42 becomes 42 of the maximum of
	 * 100.
	 */
	private void fetchData2() {
		dataSynchronizeObjectOnlyTask = new DataSynchronizeObjectOnlyTask(getServiceContext());
		dataSynchronizeObjectOnlyTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {
				ActivityUtility.dispDoubleLoginObjectActivity(ToDoGroupListActivity.this);
				finish();
			}
		});

		dataSynchronizeObjectOnlyTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object result) {
				ActivityUtility.dispDoubleLoginObjectActivity(ToDoGroupListActivity.this);
				finish();
			}

		});
		dataSynchronizeObjectOnlyTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

			@Override
			public void onCompleted(Object... item) {
				Double progress = (Double) item[0];
				String objectInfo = (String) item[1];
				progressDialog.setProgress((int) (progress * 100));
				progressDialog.setMessage(objectInfo);

			}

		});

		dataSynchronizeObjectOnlyTask.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {
				progressDialog.setMessage(getString(R.string.loading_objekt_daten));
			}
		});
		dataSynchronizeObjectOnlyTask.execute(this, getDownloadsBasePath());
	}

	/**
	 * Error dialog whose OK button only closes it.
	 */
	public void showSofortErrorAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		builder.setTitle(getResources().getString(R.string.error));
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void showErrorAlert(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		builder.setTitle(getResources().getString(R.string.error));
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent sofortPrufungen = new Intent(ToDoGroupListActivity.this, SofortFinishedToDoGroupListActivity.class);
				startActivityForResult(sofortPrufungen, CODE);

				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * An unset preference reads as 0 and gives false; any other stored value gives true. The
	 * coordinate, navigation and auto-backup loaders follow the same rule.
	 */
	private boolean loadAnzahlSelectionMode() {

		SharedPreferences preferences = getSharedPreferences("anzahlpref", Context.MODE_PRIVATE);
		int mode = preferences.getInt("anzahlmode", 0);
		return mode == 0 ? false : true;

	}

	private boolean loadCoordinateSelectionMode() {
		SharedPreferences preferences = getSharedPreferences("coodrinatepref", Context.MODE_PRIVATE);
		int coordinatemode = preferences.getInt("coordinatemode", 0);
		return coordinatemode == 0 ? false : true;
	}

	private boolean loadNavigationSelectionMode() {
		SharedPreferences preferences = getSharedPreferences("navigationpref", Context.MODE_PRIVATE);
		int navigatonmode = preferences.getInt("navigatonmode", 0);
		return navigatonmode == 0 ? false : true;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CODE is a static request code on BaseActivity, and every startActivityForResult here
		// passes it.
		BaseActivity.CODE = 1000;
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.todogrouplistview);

		coordinatemode = loadCoordinateSelectionMode();
		navigationmode = loadNavigationSelectionMode();


		objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		companySQL = getDataBaseManager().getCompanySQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();
		catalogSQL = getDataBaseManager().getCatalogSQL();
		katalogList = catalogSQL.getKatalogList();
		pictureSQL = getDataBaseManager().getPictureSQL();
		appuser = getServiceContext().getUsername();

		initUI();
		initProgressDialog();
		try {
			boolean useStandardSearchMode = loadAnzahlSelectionMode();

			// The count dialog is skipped when the company name contains "DAIG"; a null name
			// throws here and the exception is caught, which also skips it.
			if (useStandardSearchMode && !(getServiceContext().getCompanyName().contains("DAIG"))) {
				getCountPruefungen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// listView is first assigned here, before onResume starts the first list load.
		listView = (SectionListView) findViewById(R.id.section_list_view);

	}

	private Katalog katalog;

	private List<Katalog> katalogList;

	/**
	 * Position the list is scrolled to after a load; getView writes each bound position into it.
	 */
	private int scrollToPosition = 0;

	class ListViewAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Same 0 means false rule as the other preference loaders, read from the auto-backup
	 * preference.
	 */
	private boolean loadAutobackupSelectionMode() {
		SharedPreferences preferences = getSharedPreferences("autobackuppref", Context.MODE_PRIVATE);
		int singlemode = preferences.getInt("autobackupmode", 0);
		return singlemode == 0 ? false : true;
	}

	/**
	 * Checks the user's finished checks for this company and, when there are none, the checker
	 * list as well; finishedTodoList keeps whichever list was read last.
	 */
	private boolean finishedTodosAvaileable() {

		finishedTodoList = pruefungenSQL.getFinishedList(getServiceContext().getUsername(), getServiceContext()
				.getCompanyId());
		if (finishedTodoList.size() > 0) {
			return true;
		}
		finishedTodoList = pruefungenSQL.getFinishedListChecker(getServiceContext().getUsername(), getServiceContext()
				.getCompanyId());
		return finishedTodoList.size() > 0;
	}

	/**
	 * Picks the confirmation text by whether finished checks are still waiting; both texts lead to
	 * the same logout.
	 */
	private void showLogout() {

		if (finishedTodosAvaileable()) {
			showLogoutDialog(getResources().getString(R.string.change_project),
					getResources().getString(R.string.logoutquestionwithtodos),
					getResources().getString(R.string.yes), getResources().getString(R.string.no), null);
		} else {
			showLogoutDialog(getResources().getString(R.string.change_project),
					getResources().getString(R.string.logoutquestion), getResources().getString(R.string.yes),
					getResources().getString(R.string.no), null);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			if (ThemeUtility.isBlackTheme()) {
				mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
			} else {
				mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			}
			mProgressDialog.setMessage("Daten werden aufbereitet...");
			mProgressDialog.setCancelable(false);
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Synchronous rebuild on the UI thread from the full open list; the search watcher calls it
	 * when the field becomes empty.
	 */
	private void bindListView() {
		dataList = objektDatenSQL.getOffenList(getServiceContext().getCompanyId());
		listView = (SectionListView) findViewById(R.id.section_list_view);
		if (dataList != null && dataList.size() > 0) {
			 ObjektDatenItem[] items = new ObjektDatenItem[dataList.size()];
             for (int i = 0; i < dataList.size(); i++) {
                 ObjektDaten daten = dataList.get(i);
                 items[i] = new ObjektDatenItem(daten, daten.getOrt());
             }
             arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

             sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
             listView.setAdapter(sectionAdapter);
		}

		else {
             ObjektDatenItem[] items = new ObjektDatenItem[0];
             arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

             sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
             listView.setAdapter(sectionAdapter);
		}
		listView.invalidateViews();
	}



	/**
	 * Rebuilds the list from a search query; the watcher calls it after each edit, so every
	 * keystroke causes one database query.
	 */
	private void bindListViewBySearchTerm(String searchTerm) {
		dataList = objektDatenSQL.getOffenListbySearchTerm(getServiceContext().getCompanyId(), searchTerm);
		listView = (SectionListView) findViewById(R.id.section_list_view);
		if (dataList != null && dataList.size() > 0) {
			 ObjektDatenItem[] items = new ObjektDatenItem[dataList.size()];
             for (int i = 0; i < dataList.size(); i++) {
                 ObjektDaten daten = dataList.get(i);
                 items[i] = new ObjektDatenItem(daten, daten.getOrt());
             }
             arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

             sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
             listView.setAdapter(sectionAdapter);
		}

		else {
             ObjektDatenItem[] items = new ObjektDatenItem[0];
             arrayAdapter = new StandardArrayAdapter(ToDoGroupListActivity.this, R.id.example_text_view, items);

             sectionAdapter = new SectionListAdapter(ToDoGroupListActivity.this.getLayoutInflater(), arrayAdapter);
             listView.setAdapter(sectionAdapter);
		}
		listView.invalidateViews();
	}

	EditText et_Search;
	ImageView iv_Search;

	private void initUI() {

		// menu
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMenu(v);

			}
		});

		et_Search = (EditText) findViewById(R.id.et_Search);

		iv_Search = (ImageView) findViewById(R.id.iv_Search);

		// toggles the search field on every second click
		iv_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The counter starts at 0, so the first click makes it 1 and shows the field, the
				// second makes it 2 and hides it again; hiding does not clear the text.
				seachCount++;
				if (seachCount % 2 == 0) {
					et_Search.setVisibility(View.GONE);
				} else {
					et_Search.setVisibility(View.VISIBLE);
				}
			}
		});

		et_Search.addTextChangedListener(new TextWatcher() {

			private int textLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Typing "a" filters the list by "a"; deleting the last character brings back the
				// full list.
				textLength = et_Search.getText().length();
				if (textLength > 0) {
					bindListViewBySearchTerm(s.toString());
				} else {
					bindListView();

				}
			}
		});




		this.tvCompanyName = (TextView) findViewById(R.id.tVCompany);

		try {

			tvCompanyName.setText(getServiceContext().getCompanyName());
		} catch (Exception e) {
			// When reading the company name throws, a fixed title is shown instead.
			tvCompanyName.setText("QVS Cockpit");
		}

		try {

			// When the login info is missing and this throws, the label keeps its layout text and
			// the error is dropped.
			tvPruefer = (TextView) findViewById(R.id.tvPruefer);
			tvPruefer.setText(getServiceContext().getLoginInfo().getName());
		} catch (Exception e) {

		}





		btn_finishedTodos = (Button) findViewById(R.id.btn_finishtodos);
		btn_finishedTodos.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open the list of finished checks
				Intent finishedTodolistActivity = new Intent(ToDoGroupListActivity.this, FinishedToDoGroupListActivity.class);
				// Started for result with CODE; onActivityResult ignores the result, and the list
				// reloads in onResume when the user comes back.
				startActivityForResult(finishedTodolistActivity, CODE);
			}
		});

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showLogout();

			}
		});

		if (multiselect) {
			if(ausfuehrender.size() == 1) return;
			listViewArrayAdapter = new ListViewArrayAdapter(ToDoGroupListActivity.this, R.layout.intervall_row,
					ausfuehrender);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

			mBuider = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(ToDoGroupListActivity.this));
			intervallListview = new ListView(ToDoGroupListActivity.this);

			mBuider.setTitle("Auswahl: " + objektDaten.getStrasse() + " " + objektDaten.getHsnr());
			mBuider.setCancelable(false);

			mBuider.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			});
			mBuider.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			mBuider.setView(intervallListview);

			intervallListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Pair<String, String> assistantItem = (Pair<String, String>) intervallListview
							.getItemAtPosition(position);

					if ("Reiniger".equalsIgnoreCase(assistantItem.getFirst())) {

						Intent todoItem = new Intent(ToDoGroupListActivity.this, ToDoListActivity.class);
						todoItem.putExtra("id", objektDaten.getId());
						todoItem.putExtra("ausfuehrender", assistantItem.getFirst());

						final int result = BaseActivity.CODE;
						startActivityForResult(todoItem, result);

					} else if ("Prüfer".equalsIgnoreCase(assistantItem.getFirst())) {
						Intent checkerItem = new Intent(ToDoGroupListActivity.this, CheckerMasterListActivity.class);
						checkerItem.putExtra("id", objektDaten.getId());
						checkerItem.putExtra("ausfuehrender", assistantItem.getFirst());

						final int result = BaseActivity.CODE;
						startActivityForResult(checkerItem, result);
					} else if ("VS".equalsIgnoreCase(assistantItem.getFirst())) {

						Intent vsItem = new Intent(ToDoGroupListActivity.this, VSToDoGroupListActivity.class);
						vsItem.putExtra("id", objektDaten.getId());
						vsItem.putExtra("1", "1");
						vsItem.putExtra("ausfuehrender", assistantItem.getFirst());

						final int result = BaseActivity.CODE;
						startActivityForResult(vsItem, result);

					} else if ("ALG".equalsIgnoreCase(assistantItem.getFirst())) {
						Intent allgItem = new Intent(ToDoGroupListActivity.this, CheckerAllgMasterListActivity.class);
						allgItem.putExtra("id", objektDaten.getId());
						allgItem.putExtra("ausfuehrender", assistantItem.getFirst());
						final int result = BaseActivity.CODE;
						startActivityForResult(allgItem, result);
					}
					alertDialog.dismiss();
				}
			});
			alertDialog = mBuider.create();
			alertDialog.show();

			layoutParams.copyFrom(alertDialog.getWindow().getAttributes());

			intervallListview.setAdapter(listViewArrayAdapter);

		}

		setColorByTheme();
	}

	/**
	 * Applies the current theme's colours to the header texts, header background, divider and main
	 * background.
	 */
	private void setColorByTheme() {

		ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tvPruefer, R.id.tv_unternehmen, R.id.tv_tagView});
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
	}


	/**
	 * Clears every entry in the qds_pref preferences and commits at once, so the cleared state is
	 * written before logout moves on.
	 */
	private void resetLoginSession(String key, boolean bool) {

		SharedPreferences preferences = getSharedPreferences("qds_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Clears each preference file in the app's shared_prefs folder whose name starts with "user";
	 * the preference name is the file name without its extension, so "user_x.xml" clears "user_x".
	 * Other files are left alone.
	 */
	protected void resetPrefs() {

		File sharedPrefs = new File((getFilesDir().getParentFile()), "shared_prefs");

		if (sharedPrefs.exists()) {
			File[] prefsList = (sharedPrefs).listFiles();
			for (File filePrefs : prefsList) {
				if (filePrefs.isFile()) {
					if (filePrefs.getName().startsWith("user")) {
						SharedPreferences pref = getSharedPreferences(FilenameUtils.removeExtension(filePrefs.getName()),
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Deletes the stored objects, pictures, checks, companies, annotations and catalogs through
	 * their accessors.
	 */
	protected void resetDB() {

		objektDatenSQL.deleteAllData();
		pictureSQL.deleteAllData();
		pruefungenSQL.deleteAllData();
		companySQL.deleteAllData();
		annotationSQL.delteAllData();
		catalogSQL.deleteAllData();
	}

	/**
	 * Logout needs a network connection; without one only a toast is shown and nothing is wiped.
	 * With one, success and failure run the same steps: clear the session, delete pictures, empty
	 * the database, clear user preferences, open login and finish.
	 */
	private void logout() {

		if (FunctionUtility.netWorkAvailable(getApplicationContext())) {
			logoutTask = new LogoutTask(getServiceContext());
			logoutTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

				@Override
				public void onCompleted() {
					resetLoginSession("logged_in", false);
					deleteAllPictures();
					ToDoGroupListActivity.this.resetDB();
					ToDoGroupListActivity.this.resetPrefs();
					ActivityUtility.dispLogin(getApplicationContext());
					finish();

				}
			});

			logoutTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

				@Override
				public void onFailed(Object result) {
					ToDoGroupListActivity.this.resetLoginSession("logged_in", false);
					deleteAllPictures();
					ToDoGroupListActivity.this.resetDB();
					ToDoGroupListActivity.this.resetPrefs();
					ActivityUtility.dispLogin(getApplicationContext());
					finish();
				}
			});

			logoutTask.execute(new Object());
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_connection),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Yes calls logout, and the AlertDialog closes itself when a button is pressed; No only
	 * dismisses it.
	 */
	private void showLogoutDialog(final String title, final String message, final String btn_positive,
			final String btn_negative, final Drawable icon) {

		final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this)).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton(btn_positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}

		});

		alertDialog.setButton2((btn_negative), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		if (icon != null) {
			alertDialog.setIcon(icon);
		}
		alertDialog.show();

	}

	/**
	 * Results from the started screens are ignored; the list is reloaded by onResume instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Builds one row per open object. Every bind runs database lookups for the object's open check
	 * and sometimes a count. It also writes the activity fields pruefungen and scrollToPosition,
	 * which onResume and LoadToDoGroupListTask read later.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<ObjektDatenItem> {

		private final ObjektDatenItem[] items;
		Context context;

		public StandardArrayAdapter(final Context context, final int textViewResourceId,
				final ObjektDatenItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ObjektDatenItem item = items[position];
            scrollToPosition = position;
            final ObjektDaten _objektDaten = (ObjektDaten) item.getObject();
			Pruefungen offenPrufung = null;

			// With a substitution name the check is first looked up for that name; only when none
			// is found is the user's own name used.
			String name = getServiceContext().getVertretungName();
			if (!Utility.isNullOrEmpty(name)) {
				offenPrufung = pruefungenSQL.getFirstOffenListByObjectAndPruefer(_objektDaten.getId(),
						name, getServiceContext().getCompanyId());
			}
			if (offenPrufung == null) {
				offenPrufung = pruefungenSQL.getFirstOffenListByObjectAndPruefer(_objektDaten.getId(),
						getServiceContext().getUsername(),getServiceContext().getCompanyId());
			}
			ToDoGroupListActivity.this.pruefungen = offenPrufung;

			boolean showItem = false;

			// The info line appears only when the row's check has a catalog that names an
			// executor.
			if (pruefungen != null && pruefungen.getCatalog() != null
					&& pruefungen.getCatalog().getAusfuehrender() != null) {
				showItem = true;
			}

			final ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.example_list_view, null);

				holder = new ViewHolder();
				holder.tv_address = (TextView) convertView.findViewById(R.id.example_text_view);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tvNumber);
				holder.iv_gotCoordinate = (ImageView) convertView.findViewById(R.id.iV_gotcoordinate);
				holder.iv_navigation = (ImageView) convertView.findViewById(R.id.iv_navigation);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_address.setText(item.toString());

			ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
			ThemeUtility.setTextColor(context, new TextView[]{holder.tv_address, holder.tv_info});
			ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);

			if (navigationmode) {
				holder.iv_navigation.setVisibility(View.VISIBLE);
			} else {
				holder.iv_navigation.setVisibility(View.GONE);
			}

			if (coordinatemode) {
				if (Utility.isNullOrEmpty(_objektDaten.getGeo_B()) || Utility.isNullOrEmpty(_objektDaten.getGeo_L())) {
					holder.iv_gotCoordinate.setImageResource(R.drawable.ic_mapinactive);
					holder.iv_gotCoordinate.setVisibility(View.VISIBLE);
				} else {
					holder.iv_gotCoordinate.setVisibility(View.GONE);
				}
			} else {
				holder.iv_gotCoordinate.setVisibility(View.GONE);
			}

			// Rows are tinted only while a substitution name is set: green when the check belongs
			// to someone other than appuser, grey when it is the user's own. An exception, for
			// example from a missing check, reloads appuser from the service context.
			if (!(Utility.isNullOrEmpty(name))) {
				try {
					if (!appuser.equals(ToDoGroupListActivity.this.pruefungen.getPruefer())) {
						convertView.setBackgroundColor(Color.argb(150, 93, 224, 37));
					} else {
						convertView.setBackgroundColor(Color.argb(100, 75, 75, 75));
					}
				} catch (Exception e) {
					appuser = getServiceContext().getUsername();
					e.printStackTrace();
				}
			}

			// For an executor other than "Prüfer" the later tests replace the first result. With
			// art "A", Geschoss "1" and an empty Lage the text becomes "A, 1 Anzahl: n". With both
			// fields empty it is "A Anzahl: n", where n comes from getCountByObject. For "Prüfer"
			// only the art is shown.
			String catelog = "";
			if (showItem) {
				if ("Prüfer".equalsIgnoreCase(pruefungen.getCatalog().getAusfuehrender())) {
					catelog = String.valueOf(_objektDaten.getArt());
				} else {
					if (Utility.isNullOrEmpty(_objektDaten.getGeschoss()) && (Utility.isNullOrEmpty(_objektDaten.getLage()))) {
						int count = objektDatenSQL.getCountByObject(_objektDaten);
						catelog = _objektDaten.getArt() + " Anzahl: " + count;
					} else {
						catelog = String.valueOf(_objektDaten.getArt());
					}

					if ((Utility.isNullOrEmpty(_objektDaten.getGeschoss()) == false)
							&& (Utility.isNullOrEmpty(_objektDaten.getLage()))) {

						int count = objektDatenSQL.getCountByObject(_objektDaten);
						catelog = _objektDaten.getArt() + ", " + _objektDaten.getGeschoss() + " Anzahl: " + count;
					}

					if (Utility.isNullOrEmpty(_objektDaten.getGeschoss()) && (Utility.isNullOrEmpty(_objektDaten.getLage()) == false)) {
						int count = objektDatenSQL.getCountByObject(_objektDaten);
						catelog = _objektDaten.getArt() + ", " + _objektDaten.getLage() + " Anzahl: " + count;
					} else if ((Utility.isNullOrEmpty(_objektDaten.getGeschoss()) == false) && (Utility.isNullOrEmpty(_objektDaten.getLage()) == false)) {
						int count = objektDatenSQL.getCountByObject(_objektDaten);
						catelog = _objektDaten.getArt() + ", " + _objektDaten.getGeschoss() + ", "
								+ _objektDaten.getLage() + " Anzahl: " + count;
					}

				}
				holder.tv_info.setText(catelog);
				holder.tv_info.setVisibility(View.VISIBLE);
			} else {
				holder.tv_info.setVisibility(View.GONE);
			}

			// Navigation mode alone opens the navigation dialog, coordinate mode alone opens
			// coordinate handling, and both ask which to do. With neither, nothing happens, but
			// returning true still consumes the long press so no click follows.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!coordinatemode && navigationmode) {
						dispNaviGationDialog(_objektDaten);
					}
					if (coordinatemode && !navigationmode) {
						displayCoordinateMode(_objektDaten);

					}
					if (coordinatemode && navigationmode) {
						dispChooseMode(_objektDaten);
					}
					return true;
				}

			});

			convertView.setOnClickListener(new View.OnClickListener() {
				private AlertDialog alertDialog;

				// A tap does nothing while instant checks wait to be sent, or when the object has
				// no open check. With one executor it opens that executor's screen directly; with
				// several it opens a choice dialog. Any exception, for example from a check
				// without a catalog, is only printed.
				@Override
				public void onClick(View v) {
					Pruefungen pruefungen_master = pruefungenSQL.getFirstOffenListByObjectAndPruefer(
							_objektDaten.getId(), "",getServiceContext().getCompanyId());

					int count = pruefungenSQL.countSofortFinishedList(getServiceContext().getCompanyId(),
							getServiceContext().getUsername());
					if (count > 0) {
						showErrorAlert("Bitte versenden Sie die SofortPrüfungen!");
						return;
					}
					if (pruefungen_master == null)
						return;
					try {
						ausfuehrender = pruefungenSQL.getAusfuehrenderList(_objektDaten);
						if(Utility.isNullOrEmpty(ausfuehrender))
							 return;

						if (ausfuehrender.size() == 1) {// only one executor
							// The catalog's executor decides the screen; "VS" also needs the
							// single list entry to be "VS", while "ALG" matches either the catalog
							// or the list entry.
							if(pruefungen_master.getCatalog().getAusfuehrender() == null)
								return;
							if ("Reiniger".equalsIgnoreCase(pruefungen_master.getCatalog().getAusfuehrender())){
								final Intent todoItem = new Intent(ToDoGroupListActivity.this, ToDoListActivity.class);
								todoItem.putExtra("id", _objektDaten.getId());


								startActivityForResult(todoItem, CODE);

							} else if ("Prüfer".equalsIgnoreCase(pruefungen_master.getCatalog().getAusfuehrender())){
								final Intent checkerItem = new Intent(ToDoGroupListActivity.this,
										CheckerMasterListActivity.class);
								checkerItem.putExtra("id", _objektDaten.getId());
								checkerItem.putExtra("ausfuehrender", "Prüfer");


								startActivityForResult(checkerItem, CODE);
							} else if ("VS".equalsIgnoreCase(pruefungen_master.getCatalog().getAusfuehrender())
							&& ausfuehrender.get(0).getFirst().equals("VS")) {
								final Intent vsItem = new Intent(ToDoGroupListActivity.this,
										VSToDoGroupListActivity.class);
								vsItem.putExtra("id", _objektDaten.getId());
								vsItem.putExtra("1", "1");


								startActivityForResult(vsItem, CODE);
							}
							else if ("ALG".equalsIgnoreCase(pruefungen_master.getCatalog().getAusfuehrender())|| ausfuehrender.get(0).getFirst().equals("ALG")) {
								// Before the general screen opens, every catalog whose sub-catalog
								// name contains "Signatur" and whose hazard field is empty is
								// updated in the database with "Signatur"; the catalogs held in
								// katalogList are not changed.
								for (int i = 0; i < katalogList.size(); i++) {
									 katalog = katalogList.get(i);
						             if (katalog.getUnterkatalog().contains("Signatur")) {
						              if(Utility.isNullOrEmpty(katalog.getKatalogGefahr()))
						            	   catalogSQL.update_katalogGefahr(katalog.getId(), "Signatur");
						             }
								}
								final Intent allgItem = new Intent(ToDoGroupListActivity.this, CheckerAllgMasterListActivity.class);
								allgItem.putExtra("id", _objektDaten.getId());
								allgItem.putExtra("ausfuehrender", "ALG");
								Log.d("Ausführender", "ALG");
								startActivityForResult(allgItem, CODE);

							}
						} else { // several executors: let the user choose
							// The chosen object is remembered only once the user picks an entry,
							// so onResume can read its executors after the started screen returns.
							multiselect = true;
							listViewArrayAdapter = new ListViewArrayAdapter(ToDoGroupListActivity.this,
									R.layout.intervall_row, ausfuehrender);
							WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

							mBuider = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(ToDoGroupListActivity.this));
							intervallListview = new ListView(ToDoGroupListActivity.this);

							mBuider.setTitle("Auswahl: " + _objektDaten.getStrasse() + " " + _objektDaten.getHsnr());
							mBuider.setCancelable(false);

							mBuider.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.cancel();
								}
							});
							mBuider.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							mBuider.setView(intervallListview);

							intervallListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Pair<String, String> assistantItem = (Pair<String, String>) intervallListview
											.getItemAtPosition(position);

									if ("Reiniger".equalsIgnoreCase(assistantItem.getFirst())) {

										Intent todoItem = new Intent(ToDoGroupListActivity.this,
												ToDoListActivity.class);
										todoItem.putExtra("id", _objektDaten.getId());
										todoItem.putExtra("ausfuehrender", assistantItem.getFirst());

										final int result = BaseActivity.CODE;
										startActivityForResult(todoItem, result);

									} else if ("Prüfer".equalsIgnoreCase(assistantItem.getFirst())) {
										Intent checkerItem = new Intent(ToDoGroupListActivity.this,
												CheckerMasterListActivity.class);
										checkerItem.putExtra("id", _objektDaten.getId());
										checkerItem.putExtra("ausfuehrender", assistantItem.getFirst());

										final int result = BaseActivity.CODE;
										startActivityForResult(checkerItem, result);
									} else if ("VS".equalsIgnoreCase(assistantItem.getFirst())) {

										Intent vsItem = new Intent(ToDoGroupListActivity.this, VSToDoGroupListActivity.class);
										vsItem.putExtra("id", _objektDaten.getId());
										vsItem.putExtra("1", "1");
										vsItem.putExtra("ausfuehrender", assistantItem.getFirst());
										final int result = BaseActivity.CODE;
										startActivityForResult(vsItem, result);

									} else if ("ALG".equalsIgnoreCase(assistantItem.getFirst())) {
										Intent allgItem = new Intent(ToDoGroupListActivity.this, CheckerAllgMasterListActivity.class);
										allgItem.putExtra("id", _objektDaten.getId());
										allgItem.putExtra("ausfuehrender", assistantItem.getFirst());
										final int result = BaseActivity.CODE;
										startActivityForResult(allgItem, result);
										for (int i = 0; i < katalogList.size(); i++) {
											 katalog = katalogList.get(i);
								             // In this path the main catalog name is tested for
								             // "Signatur", not the sub-catalog name.
								             if (katalog.getHauptkatalog().contains("Signatur")) {
								              if(Utility.isNullOrEmpty(katalog.getKatalogGefahr()))
								            	   catalogSQL.update_katalogGefahr(katalog.getId(), "Signatur");
								             }
										}
									}

									objektDaten = _objektDaten;
									// alertDialog is this listener's own field, assigned just
									// below before the dialog is shown, so it is set before any
									// entry can be tapped.
									alertDialog.dismiss();
								}
							});
							alertDialog = mBuider.create();
							alertDialog.show();

							layoutParams.copyFrom(alertDialog.getWindow().getAttributes());

							intervallListview.setAdapter(listViewArrayAdapter);

						}

						// Reached after a screen has started or the dialog is open; a check
						// without a catalog brings up the error dialog, whose OK opens the instant
						// check list.
						if(pruefungen_master.getCatalog() == null)
							showErrorAlert("Keine Information von Katalog " + pruefungen_master.getKatalogkennung());

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			return convertView;
		}

		/**
		 * setCancelable(false) is called after setCancelable(true), and the last call wins, so the
		 * user must pick one of the two actions.
		 */
		private void dispChooseMode(final ObjektDaten _objektDaten) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(context));
			// set title
			alertDialogBuilder.setTitle("Was möchten Sie tun?");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder
					.setMessage(
							"Bitte wählen Sie aus, ob Sie diesem Objekt eine Koordinate zuweisen möchten, oder dorthin navigieren möchten?")
					.setCancelable(false)
					.setPositiveButton("Koordinate zuweisen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							displayCoordinateMode(_objektDaten);
							dialog.cancel();
						}
					}).setNegativeButton("Navigieren zu", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dispNaviGationDialog(_objektDaten);
							dialog.cancel();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

		}

		/**
		 * Shows the full address and asks whether to navigate there. For company id "0011" the
		 * street is the text after "__", so "X__Main St" gives "Main St". Without a house number
		 * the message leaves it out, for example "Main St, 12345 Town".
		 */
		private void dispNaviGationDialog(final ObjektDaten _objektDaten) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(context));
			// set title
			alertDialogBuilder.setTitle("Navigation");
			alertDialogBuilder.setCancelable(true);
			String streetInfor;
			if (getServiceContext().getCompanyId().equalsIgnoreCase("0011")) {
				streetInfor = _objektDaten.getStrasse().split("__")[1].trim();

			} else {
				streetInfor = _objektDaten.getStrasse();
			}
			String ort = _objektDaten.getOrt();
			String plz = _objektDaten.getPlz();
			alertDialogBuilder
					.setMessage(
							getServiceContext().getCompanyId().equalsIgnoreCase("0011") ? (TextUtils.isEmpty(_objektDaten
									.getHsnr())) ? "Möchten Sie zum Objekt: " + streetInfor + ", " + plz + " " + ort
									+ " navigieren?" : "Möchten Sie zum Objekt: " + streetInfor + " "
									+ _objektDaten.getHsnr() + ", " + plz + " " + ort + " navigieren?"
									: TextUtils.isEmpty(_objektDaten.getHsnr()) ? "Möchten Sie zum Objekt: "
											+ _objektDaten.getStrasse() + ", " + _objektDaten.getPlz() + " "
											+ _objektDaten.getOrt() + " navigieren?" : "Möchten Sie zum Objekt: "
											+ _objektDaten.getStrasse() + " " + _objektDaten.getHsnr() + ", "
											+ _objektDaten.getPlz() + " " + _objektDaten.getOrt() + " navigieren?")
					.setCancelable(false).setPositiveButton("Ja", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							displayNavigationMode(_objektDaten);
							dialog.cancel();
						}
					}).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

		/**
		 * Needs a network connection. When the object already has both coordinates they are parsed
		 * into the statics and the map screen opens. Without them the object, the flag and
		 * objectID are stored and the user is asked to take a position, which leads on to
		 * getLocation and sendStatus.
		 */
		private void displayCoordinateMode(final ObjektDaten current_objectLongLat) {
			if (FunctionUtility.netWorkAvailable(ToDoGroupListActivity.this)) {
				if (!Utility.isNullOrEmpty(current_objectLongLat.getGeo_B())
						&& !Utility.isNullOrEmpty(current_objectLongLat.getGeo_L())) {
					noCoordiante = false;
					try {
						obj_lat = Double.parseDouble(current_objectLongLat.getGeo_B());
						obj_long = Double.parseDouble(current_objectLongLat.getGeo_L());
						obj_adress = current_objectLongLat.getAddress();
					} catch (Exception e) {
					}
					ActivityUtility.dispMapView(ToDoGroupListActivity.this);
				} else {
					// The parameter has the same name as the static field, so the class name is
					// needed to reach the field.
					ToDoGroupListActivity.current_objectLongLat = current_objectLongLat;
					noCoordiante = true;

					ToDoGroupListActivity.this.objectID = current_objectLongLat.getId();
					showLongLatDialog();
				}
			}

			else {

				ToDoGroupListActivity.this
						.showDialog(
								"Achtung",
								"Sie sind nicht mit dem Internet verbunden. Bitte stellen Sie eine Internetverbindung her und versuchen es erneut.",
								"OK", null);

			}

		}

		/**
		 * Builds a navigation intent restricted to the maps app package. When Geo_B is empty or
		 * "0.0" it navigates by address; otherwise it uses the coordinates, so Geo_B "52.1" and
		 * Geo_L "13.4" give "google.navigation:q=52.1,13.4&mode=d", where mode=d asks for driving.
		 * Only Geo_B is tested. For company id "0011" the street is first cut after "__".
		 */
		private void displayNavigationMode(final ObjektDaten _objektDaten) {
			if (FunctionUtility.netWorkAvailable(ToDoGroupListActivity.this)) {
				if (getServiceContext().getCompanyId().equalsIgnoreCase("0011")) {

					if (TextUtils.isEmpty(_objektDaten.getGeo_B()) || _objektDaten.getGeo_B().equalsIgnoreCase("0.0")) {
						String strasse = _objektDaten.getStrasse().split("__")[1].trim();
						String ort = _objektDaten.getOrt();
						String plz = _objektDaten.getPlz();
						Uri gmmIntentUri = Uri
								.parse(TextUtils.isEmpty(_objektDaten.getHsnr()) ? "google.navigation:q="
										+ strasse + ",+" + plz + ",+" + ort + "&mode=d" : "google.navigation:q="
										+ strasse + " " + _objektDaten.getHsnr() + ",+" + plz + ",+" + ort + "&mode=d");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");

						startActivity(mapIntent);
					}

					else {
						Uri gmmIntentUri = Uri.parse("google.navigation:q=" + _objektDaten.getGeo_B() + ","
								+ _objektDaten.getGeo_L() + "&mode=d");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						startActivity(mapIntent);
					}

				} else {

					if (TextUtils.isEmpty(_objektDaten.getGeo_B()) || _objektDaten.getGeo_B().equalsIgnoreCase("0.0")) {
						String strasse = _objektDaten.getStrasse();
						String ort = _objektDaten.getOrt();
						String plz = _objektDaten.getPlz();
						Uri gmmIntentUri = Uri
								.parse(TextUtils.isEmpty(_objektDaten.getHsnr()) ? "google.navigation:q="
										+ strasse + ",+" + plz + ",+" + ort + "&mode=d" : "google.navigation:q="
										+ strasse + " " + _objektDaten.getHsnr() + ",+" + plz + ",+" + ort + "&mode=d");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");

						startActivity(mapIntent);
					}

					else {
						Uri gmmIntentUri = Uri.parse("google.navigation:q=" + _objektDaten.getGeo_B() + ","
								+ _objektDaten.getGeo_L() + "&mode=d");
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						mapIntent.setPackage("com.google.android.apps.maps");
						startActivity(mapIntent);
					}
				}

			} else {

				ToDoGroupListActivity.this
						.showDialog(
								"Achtung",
								"Sie sind nicht mit dem Internet verbunden. Bitte stellen Sie eine Internetverbindung her und versuchen es erneut.",
								"OK", null);

			}

		}

		/**
		 * View holder for an object row: address, info line, missing-coordinate icon and
		 * navigation icon.
		 */
		private class ViewHolder {
			TextView tv_address;
			TextView tv_info;
			ImageView iv_gotCoordinate;
			ImageView iv_navigation;
		}

	}

}
