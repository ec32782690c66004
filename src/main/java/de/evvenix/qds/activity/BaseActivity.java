/*
 * Gives every screen the same base: the theme is loaded before the platform builds the window, and
 * the session and database are reached through their singletons on each call rather than held.
 * Preferences go to one private store and are committed at once, and intent extras are read with
 * fixed defaults. The dialog helpers build their alerts on a themed context, and showDialog posts
 * to the UI thread so task callbacks may call it. Every folder path is built by joining strings
 * onto the external files folder, and the per-user ones also take the logged-in user's name and
 * company, so they follow the session whenever it changes.
 */
package de.evvenix.qds.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.evvenix.qds.R;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.service.ServiceManager;
import de.evvenix.qds.utility.Constants;
import de.evvenix.qds.utility.MyLocation;
import de.evvenix.qds.utility.ThemeUtility;

/**
 * Base of every screen: the session, the database, the preferences, the dialogs, the position and
 * the folders the app keeps its files in.
 *
 * Folders, all below the app's external files folder (getExternalStoragePath()):
 * <pre>
 * images/                                  getImagesBasePath(), every user's photos
 *   user/&lt;username&gt;/&lt;companyId&gt;/           getImagesPath(), the photos of the logged-in user
 *     objektdaten_&lt;objektId&gt;/               getImagesPath(ObjektDaten)
 *       &lt;pruefungId&gt;/                       getImagesPath(Pruefungen), getSignaturePath(Pruefungen)
 * downloads/                               getDownloadsBasePath(), the zips the server sends
 * uploads/                                 getUploadsBasePath(), the JSON uploads
 * zip/                                     getZipBasePath(), the zipped photos for the upload
 * backup/                                  getBackupBasePath(), the backup zips
 * </pre>
 * A backup holds "images" and "qds.s3db", so restoring it into getExternalStoragePath() puts the
 * photos back at getImagesBasePath().
 */
public class BaseActivity extends Activity {

	/**
	 * Request code of the screen that was opened last; the screens set it in onCreate.
	 */
	public static int CODE;

	/**
	 * Set when an object got coordinates, so the next status upload sends the objects too.
	 */
	protected static boolean newCoordinate;

	/**
	 * The intent of KeepAppaliveService, shared so any screen can stop it.
	 */
	protected static Intent longrunningService;

	/**
	 * Created by the screens themselves, often before super.onCreate.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Set to the activity itself when it is constructed, so anonymous listeners can reach it; it
	 * is the same object getActivityContext and getContext return.
	 */
	protected Context context = this;

	/**
	 * The last position found by getLocation, as text.
	 */
	protected String latitude;
	/**
	 * Like latitude, this is null until the first fix and keeps its last value when a fix comes
	 * back empty.
	 */
	protected String longtitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme goes on before super.onCreate and before any content view, because the window
		// takes its look when the platform creates it.
		ThemeUtility.loadCurrentTheme(this);
		ThemeUtility.setTextThemeOnActivityCreate(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Looked up on each call instead of being cached, so a screen always sees the session
	 * ServiceManager holds at that moment.
	 */
	public ServiceContext getServiceContext() {
		return ServiceManager.getInstance().getServiceContext();
	}

	public DataBaseManager getDataBaseManager() {
		// Passes the application context, not this activity, so a manager that keeps the context
		// is not tied to one screen.
		return DataBaseManager.getInstance(getApplicationContext());
	}

	/**
	 * Both this and getContext return the activity; anonymous classes call them where this would
	 * mean the inner object.
	 */
	public Context getActivityContext() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Each overload opens the store Constants.PREF and uses commit, which writes synchronously, so
	 * the value is stored when the call returns.
	 */
	protected void SavePreferences(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected void SavePreferences(String key, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	protected void SavePreferences(String key, int value) {
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * The string extra of the intent that started this screen, null when it has none.
	 */
	protected String getStringFromIntent(String key) {
		return getIntent().getStringExtra(key);
	}

	/**
	 * A missing extra gives 0, just as getBooleanFromIntent gives false.
	 */
	protected int getIntFromIntent(String key) {
		return getIntent().getIntExtra(key, 0);
	}

	protected boolean getBooleanFromIntent(String key) {
		return getIntent().getBooleanExtra(key, false);
	}

	/**
	 * Now, in the form the times are stored and sent in.
	 */
	protected String getTime() {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe; it
		// uses the device's time zone, and HH gives hours from 00 to 23.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	protected void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard however it was opened; the view only supplies the window
		// token, so any view in the window will do.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * "a,b," becomes "a,b".
	 */
	public String cutString(String temp) {
		// Only one trailing comma is cut, so "a,," becomes "a,"; temp must not be null.
		if (temp.endsWith(",")) {
			temp = temp.substring(0, temp.length() - 1);
		}
		return temp;
	}

	public void showErrorAlert(String message) {
		// Built on the themed context so it matches the dark or light theme; unlike showDialog it
		// does not switch threads, so it must be called on the UI thread.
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

	/**
	 * A message with one button that closes it. It may be called from a task's callbacks.
	 */
	protected void showDialog(String title, String message, String btnName, Drawable icon) {
		showDialog(title, message, btnName, icon, false);
	}

	/**
	 * As above; with finish the button closes this screen too.
	 */
	protected void showDialog(final String title, final String message, final String btnName, final Drawable icon,
			final boolean finish) {
		// Posting to the UI thread lets callbacks on other threads use this; when the caller is
		// already on the UI thread, runOnUiThread runs it at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnName, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes first, then the screen; the flag finish only guards
						// the call to the activity's finish().
						alertDialog.dismiss();
						if (finish) {
							finish();
						}
					}
				});
				// A null icon leaves the dialog without one.
				if (icon != null) {
					alertDialog.setIcon(icon);
				}
				alertDialog.show();
			}
		});
	}

	/**
	 * Whether GPS or the network may locate the device.
	 */
	protected boolean checkForLocationSettings() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// True when either provider is on; the passive provider is not checked.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Asks the user to switch the location on and offers the settings for it.
	 */
	protected void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
		// Title, message and settings button are fixed German texts, while the cancel button comes
		// from the resources.
		builder.setTitle("Standort");
		builder.setMessage("Die Standortbestimmung ist ausgeschaltet. Möchten Sie sie in den Einstellungen einschalten?");
		builder.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings; no result comes back to this screen.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Starts a fix; when it comes, latitude and longtitude hold it.
	 */
	protected void getLocation() {
		// Whether the callback runs before this returns depends on MyLocation, so readers must
		// allow for the previous values or null.
		new MyLocation().getLocation(this, new MyLocation.LocationResult() {

			@Override
			public void gotLocation(Location location) {
				// A null location leaves the previous values, so a failed fix does not wipe out a
				// known one.
				if (location != null) {
					latitude = String.valueOf(location.getLatitude());
					longtitude = String.valueOf(location.getLongitude());
				}
			}
		});
	}

	/**
	 * Deletes the photos of every user.
	 */
	protected void deleteAllPictures() {
		// Removes the whole images folder, with the photos of every user and company and not only
		// the logged-in one.
		deleteRecursive(new File(getImagesBasePath()));
	}

	protected void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// Depth first: each subfolder is emptied before its own delete at the end of the call.
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		// File.delete only removes empty folders, which is why the children go first; a failed
		// delete is ignored and the file stays.
		fileOrDirectory.delete();
	}

	/**
	 * The newest file in directory that filter accepts, null when there is none.
	 */
	protected File getNewestFileInDirectory(File directory, FilenameFilter filter) {
		File newest = null;
		// listFiles returns null when directory is missing or is not a folder, and the check below
		// turns that into a null result.
		File[] files = directory.listFiles(filter);
		if (files != null) {
			for (File file : files) {
				// Folders that the filter lets through are skipped; when two files have the same
				// time, the one listed first wins, and the listing order is not defined.
				if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		return newest;
	}

	/**
	 * A thin line across the screen.
	 */
	protected View getSeparatorLine() {
		return getSeparatorLine(0, 0, 0, 0);
	}

	/**
	 * A thin line across the screen with the given margins.
	 */
	protected View getSeparatorLine(int left, int top, int right, int bottom) {
		View line = new View(this);
		// One density-independent pixel, never less than 1 pixel: density 2.75 rounds to 3, and
		// density 0.75 rounds to 1.
		int height = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		// The margins are raw pixels; they are not scaled by density.
		params.setMargins(left, top, right, bottom);
		line.setLayoutParams(params);
		// The dark theme draws the line in the light theme's background colour so that it stands
		// out from the page.
		int colorId = ThemeUtility.isBlackTheme() ? R.color.background_white_theme : R.color.background;
		line.setBackgroundColor(getResources().getColor(colorId));
		return line;
	}

	/**
	 * The name of the preferences that keep the rule flags of one object's checks.
	 */
	protected String getSharedPreferencesName(String objektId) {
		// Slashes become dots because a preferences name is a file name: user "pruefer1" of
		// company "7" with object "12" gives "user.pruefer1.7.objektdaten_12".
		return getUserRelativePath().replace("/", ".") + ".objektdaten_" + objektId;
	}

	/**
	 * The name of the preferences that keep which groups of one object are finished.
	 */
	protected String getFinishedGroupSharedPreferencesName(String objektId) {
		// The example above gives "user.pruefer1.7.objektdaten_12_groups", a separate file next to
		// the rule flags.
		return getSharedPreferencesName(objektId) + "_groups";
	}

	/**
	 * The folder of the logged-in user and company, relative to a base folder. Spaces are left out
	 * because the photo screens leave them out of the folders they write to.
	 */
	public String getUserRelativePath() {
		ServiceContext serviceContext = getServiceContext();
		// Only spaces are removed: user "a b" of company "C 1" gives "user/ab/C1". A null username
		// becomes the text "null".
		return ("user/" + serviceContext.getUsername() + "/" + serviceContext.getCompanyId()).replace(" ", "");
	}

	public String getExternalStoragePath() {
		// Every path below starts here; this folder is private to the app.
		return getExternalFilesDir(null).getAbsolutePath();
	}

	public String getImagesBasePath() {
		return getExternalStoragePath() + "/images";
	}

	public String getImagesPath() {
		return getImagesBasePath() + "/" + getUserRelativePath();
	}

	public String getImagesPath(ObjektDaten objektDaten) {
		// Object id 12 gives <images>/user/<user>/<company>/objektdaten_12.
		return getImagesPath() + "/objektdaten_" + objektDaten.getId();
	}

	public String getImagesPath(Pruefungen pruefungen) {
		// Goes through the string overload, so a check's folder always lies inside its object's
		// folder.
		return getImagesPath(pruefungen.getObjektID(), pruefungen.getId());
	}

	public String getImagesPath(String objektId, String pruefungId) {
		// Object 12 with check 345 gives .../objektdaten_12/345; changeTodoStatusToOffen deletes
		// this folder, and then the object folder if it is left empty.
		return getImagesPath() + "/objektdaten_" + objektId + "/" + pruefungId;
	}

	/**
	 * Signatures lie among the photos of their check; their names tell them apart.
	 */
	public String getSignaturePath(Pruefungen pruefungen) {
		return getImagesPath(pruefungen);
	}

	public String getSignaturePath(ObjektDaten objektDaten) {
		// An object's signature lies in the object folder, next to the check subfolders.
		return getImagesPath(objektDaten);
	}

	/**
	 * The base folders below sit directly in the external files folder and are shared by all
	 * users, unlike the images, which are split per user.
	 */
	public String getDownloadsBasePath() {
		return getExternalStoragePath() + "/downloads";
	}

	public String getUploadsBasePath() {
		return getExternalStoragePath() + "/uploads";
	}

	public String getZipBasePath() {
		return getExternalStoragePath() + "/zip";
	}

	public String getBackupBasePath() {
		return getExternalStoragePath() + "/backup";
	}
}
