/*
 * Shows the finished Pruefungen entries for the address id passed in the intent. The user can
 * filter them by the start of their Unterkatalog text, open or reopen single entries, and send all
 * of them together with the photos. bindListView reloads the list from PruefungenSQL through
 * loadData each time it runs, and the adapter colours each row by its status. Sending asks for
 * confirmation using the counts from progressData, then starts SendFinishedTodoTask and
 * SendImageTask, which share one progress dialog guarded by isShowing.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.SendFinishedTodoTask;
import de.evvenix.qds.service.SendImageTask;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FinishedToDoListActivity extends BaseActivity {

	/**
	 * Bundle key under which the ListView's scroll state is saved and read back.
	 */
	private static final String LIST_STATE = "listState";

	ListView listView;

	private EditText et_Search;

	/**
	 * Replaced on every loadData call, so adapters built earlier keep the list they were given.
	 */
	private List<Pruefungen> finishedTodoList;

	PruefungenSQL todoSQL;
	private AnnotationSQL annotationSQL;

	/**
	 * Starts at 0 and becomes RESULT_OK once an entry is moved back to "offen". It is handed to
	 * the caller on close, on back and when a send completes.
	 */
	private int resultCode = 0;

	/**
	 * Holds state read in onRestoreInstanceState until onResume applies it to the list after
	 * loading data.
	 */
	private Parcelable mListState = null;

	private int textLength;

	/**
	 * Reused buffer for filter hits; it is cleared on each text change before new matches are
	 * collected.
	 */
	private List<Pruefungen> searchList;

	/**
	 * Click counter for the search icon; its parity decides whether the search field is shown.
	 */
	private int seachCount = 0;

	int count = 0;
	
	/**
	 * Set when either send task shows the shared progress dialog, so the second task to start does
	 * not show it again.
	 */
	private boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CODE = 2100;
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.finished_todolist);

		todoSQL = getDataBaseManager().getPruefungenSQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();

		searchList = new ArrayList<Pruefungen>();
		
		// The listener is registered here and again in onResume, and is switched off with
		// LISTEN_NONE in onPause.
		myListener = new MyPhoneStateListener();
		tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		// initGUI already binds the list, so the database managers above must be set before this
		// call.
		initGUI();

		super.onCreate(savedInstanceState);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
	}

	private void loadData() {

		// The "id" extra is the address id that selects which finished entries are loaded.
		String addressId = getStringFromIntent("id");
		finishedTodoList = todoSQL.getFinishedListByAddress(String.valueOf(addressId), getServiceContext().getCompanyId());

	}

	@Override
	public void onBackPressed() {
		// Returns resultCode, so the caller learns whether any entry was reopened.
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);

		mListState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {

		super.onResume();
		loadData();
		
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		if (mListState != null)
			listView.onRestoreInstanceState(mListState);
		// Cleared after use so a later resume does not jump back to an old scroll position.
		mListState = null;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Also kept in the field, so a following onResume in the same instance restores the same
		// position.
		mListState = listView.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, mListState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail screen returning RESULT_OK may have changed an entry, so the list is reloaded
		// from the database.
		if (resultCode == RESULT_OK) {
			bindListView();
		}

	}

	private void initGUI() {

		initProgressDialog();

		ImageView iV_SearchFinish = (ImageView) findViewById(R.id.iV_SearchFinish);

		iV_SearchFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click flips visibility: the first click (count 1, odd) shows the field, the
				// second (count 2, even) hides it again.
				seachCount++;

				if (seachCount % 2 == 0)
					et_Search.setVisibility(View.GONE);
				else
					et_Search.setVisibility(View.VISIBLE);

			}
		});

		et_Search = (EditText) findViewById(R.id.eT_SearchFinish);
		et_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Matching is a case-insensitive prefix test. Typing "ab" (length 2) keeps an
				// entry whose Unterkatalog is "Abc", because "Abc".substring(0, 2) is "Ab". An
				// entry "A" is skipped, because its length 1 is shorter than 2.
				textLength = et_Search.getText().length();
				searchList.clear();

				// An empty search field shows the whole list again.
				if (textLength > 0) {
					Log.d("DatalistSize", "" + finishedTodoList.size());
					for (int i = 0; i < finishedTodoList.size(); i++) {

						Katalog katalogListEntry = finishedTodoList.get(i).getCatalog();

						// Entries without a catalogue or with a sub-catalogue shorter than the typed text are skipped, so
						// substring(0, textLength) never runs past the end of the string.
						if (katalogListEntry != null && textLength <= katalogListEntry.getUnterkatalog().length()) {

							Log.d("ListEntry", katalogListEntry.getUnterkatalog().toString());

							if (et_Search.getText().toString()
									.equalsIgnoreCase(katalogListEntry.getUnterkatalog().substring(0, textLength))) {

								searchList.add(finishedTodoList.get(i));

							}
						}
					}

					// The adapter gets searchList itself, so the next text change, which clears
					// and refills it, changes the data behind the shown list.
					List<Pruefungen> dataList = searchList;

					FinishedTodoListArrayAdapter objectAdapter = new FinishedTodoListArrayAdapter(FinishedToDoListActivity.this, R.layout.finished_todo_list_row,
							R.id.tv_name, dataList);

					listView.setAdapter(objectAdapter);

				} else {
					bindListView();
				}

			}
		});

		// The extra key is spelled "adress" and must match what the starting screen puts in.
		String address = getIntent().getStringExtra("adress");
		((TextView) findViewById(R.id.tv_adress)).setText(address);

		((TextView) findViewById(R.id.tvPruefer)).setText(getServiceContext().getLoginInfo().getName());

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(resultCode);
				finish();
			}
		});

		findViewById(R.id.btn_send_status).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The confirmation text is built now, so its counts reflect the list and image
				// folder at the moment of the click.
				showDialog(getResources().getString(R.string.send), progressData(), null);
			}
		});

		// The list is bound before the theme colours are applied, and after the search field
		// exists, because the filter relies on finishedTodoList being loaded.
		bindListView();

		setColorByTheme();
	}

	private void setColorByTheme() {

		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany, R.id.tvPruefer, R.id.tvPlace, R.id.tv_unternehmen, R.id.tv_adress });

		ThemeUtility.setHeaderBackground(this, R.id.rlMain);

		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);

		ThemeUtility.setMainViewBackground(this, R.id.background_id);

		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	private void initProgressDialog() {

		// Dialog theme follows the app theme so the dark theme gets a dark progress dialog.
		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}

		progressDialog.setMax(100);

		// Not cancelable, so the dialog stays until a task listener dismisses it.
		progressDialog.setCancelable(false);

	}

	/**
	 * Zips the whole images directory and stores the zip as a Base64 string in the static
	 * testBase64. It does nothing when the directory is missing or empty.
	 */
	private void zipImagesandEncode() {
		String dirPath = getImagesPath();
		File directory = new File(dirPath);
		if (directory.exists()) {

			File[] directoryFiles = directory.listFiles();
			if (directoryFiles != null && directoryFiles.length > 0) {

				// mkdir
				String zipBasePath = getZipBasePath();
				File zipBase = new File(zipBasePath);
				if (!zipBase.exists()) {
					zipBase.mkdirs();
				}
				// Path separators become dots, so a relative path "a/b/c" gives the zip file
				// "a.b.c.zip" under the zip base folder.
				zipName = getUserRelativePath().replace("/", ".");

				// zip, replacing an old zip file
				File zipFile = new File(zipBase, zipName + ".zip");
				if (zipFile.exists()) {
					zipFile.delete();
				}

				try {

					// Any failure while zipping or encoding is caught here, so testBase64 keeps
					// its previous value.
					FunctionUtility.zipDir(dirPath + "/", zipFile.getAbsolutePath(), directory.getAbsolutePath());

					// encode zip file to string
					byte[] zipByteArray = FunctionUtility.fileToByteArray(zipFile);
					testBase64 = FunctionUtility.byteToBase64(zipByteArray);
					Log.d("Zip64 String", testBase64);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uploads the photos. Its start listener zips and encodes them first, and the same three paths
	 * are passed to the task itself.
	 */
	private void sendImageTask() {

		SendImageTask task = new SendImageTask(getServiceContext());

		task.setOnStartListner(new AbstractTask.OnStartListner() {

			@Override
			public void onStart() {

				zipImagesandEncode();
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));
				
				// sendStatus may already have shown the dialog; the flag prevents showing it
				// twice.
				if(!isShowing){
					isShowing = true;
					progressDialog.show();
				}
						
			}
		});

		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

			@Override
			public void onCompleted() {

				// Whichever task finishes first dismisses the shared dialog and resets isShowing.
				progressDialog.dismiss();
				setResult(resultCode);
				isShowing = false;
			}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {

			@Override
			public void onFailed(Object obj) {

				progressDialog.dismiss();
				isShowing = false;
			}
		});

		task.execute(getImagesPath(), getZipBasePath(), getUserRelativePath());

	}

	/**
	 * Counts the list as last loaded, not the filtered search result.
	 */
	private int getPruefungenCount() {

		return finishedTodoList.size();
	}

	@Override
	protected void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			// Children are deleted first, because a directory only deletes once it is empty.
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	private int getPhotoCount(File imageFolder) {

		return listFiles(imageFolder, new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				// The match ignores case, so both "img.jpg" and "IMG.JPG" are counted.
				return pathname.getName().toLowerCase().endsWith(".jpg");

			}
		}, true).size();
	}

	/**
	 * Returns an empty list for a missing path or a plain file. Otherwise it gathers this
	 * directory's matching entries first, then descends into each readable subdirectory when
	 * recursive is true.
	 */
	public static List<File> listFiles(File dir, FileFilter filter, boolean recursive) {
		List<File> list = new ArrayList<File>();
		if (!dir.exists() || !dir.isDirectory()) {
			return list;
		}
		File[] files = dir.listFiles(filter);
		for (File file : files) {
			// Skips an entry already collected, so a File the filter returns twice is counted
			// once.
			if (!list.contains(file)) {
				list.add(file);
			}
		}
		if (recursive) {
			files = dir.listFiles(new DirFilter());
			for (File fileTemp : files) {

				if (fileTemp.canRead()) {
					list.addAll(listFiles(fileTemp, filter, recursive));
				}
			}
		}
		return list;
	}

	/**
	 * Used to pick out subdirectories for the recursive step of listFiles.
	 */
	public static class DirFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	}

	/**
	 * Builds the confirmation message from the Pruefungen count and the .jpg count of the image
	 * folder. Each count of 0 or 1 selects the shorter word form. For example, 3 entries and 1
	 * photo give "Prüfungen" and "Foto".
	 */
	private String progressData() {

		String dirPath = getImagesPath();
		File directory = new File(dirPath);

		String quantityForm = "Prüfungen";

		if (getPruefungenCount() == 0) {
			quantityForm = "Prüfung";
		}
		// This if/else alone decides the word form, whatever the check above set.
		if (getPruefungenCount() > 1) {
			quantityForm = "Prüfungen";
		} else {
			quantityForm = "Prüfung";
		}

		String photoForm = "Fotos";

		if (getPhotoCount(directory) == 0) {
			photoForm = "Foto";
		}
		if (getPhotoCount(directory) > 1) {
			photoForm = "Fotos";
		} else {
			photoForm = "Foto";
		}

		// getPhotoCount walks the folder again on each call, here and in the checks above.
		return "Es werden " + getPruefungenCount() + " " + quantityForm + " und " + getPhotoCount(directory) + " " + photoForm + " versendet.";
	}

	/**
	 * Runs on the UI thread so it can be called from task callbacks. Confirming starts both upload
	 * tasks; cancelling only closes the dialog.
	 */
	protected void showDialog(final String title, final String message, final Drawable icon) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();

				alertDialog.setTitle(title);

				alertDialog.setMessage(message);

				alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The status upload is started before the image upload. Both tasks then
						// run side by side with the shared progress dialog.
						sendStatus();
						sendImageTask();

					}
				});
				alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();

					}
				});

				if (icon != null)
					alertDialog.setIcon(icon);

				alertDialog.show();
			}
		});
	}

	/**
	 * Sends the whole loaded finished list. On success it reloads the list; on failure it shows an
	 * error dialog through the four-argument showDialog.
	 */
	private void sendStatus() {

		SendFinishedTodoTask sendTask = new SendFinishedTodoTask(getServiceContext(), this);

		sendTask.setOnStartListner(new AbstractTask.OnStartListner() {
			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));

				if(!isShowing){
					isShowing = true;
					progressDialog.show();
				}
			}
		});

		// isShowing is reset before dismissing, so a later send can show the dialog again.
		sendTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
			@Override
			public void onCompleted() {
				isShowing = false;
				progressDialog.dismiss();
				setResult(resultCode);
				bindListView();

			}
		});
		
		sendTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
			@Override
			public void onFailed(Object obj) {
				
				progressDialog.dismiss();
				
				showDialog(getResources().getString(R.string.send_status), getResources().getString(R.string.dialog_send_status_failure_message),
						getResources().getString(R.string.ok), null);
				
			}
		});
		// Passes the full list as last loaded, not the search result.
		sendTask.execute(finishedTodoList);
	}

	private void bindListView() {

		listView = (ListView) findViewById(R.id.listView);
		// Each bind reloads from the database, so the data always reflects the latest saved
		// statuses.
		loadData();
		if (Utility.isNullOrEmpty(finishedTodoList)) {
			listView.setAdapter(null);
		}
		Log.d("Evvenix", "finished todo: " + finishedTodoList.size());
		FinishedTodoListArrayAdapter objectAdapter = new FinishedTodoListArrayAdapter(this, R.layout.finished_todo_list_row, R.id.tv_name, finishedTodoList);
		listView.setAdapter(objectAdapter);

	}

	/**
	 * Reopens one entry. It deletes the entry's image folder and the parent folder if that is left
	 * empty. It then clears Bemerkung and the Geo fields, sets status "offen", saves, drops the
	 * entry's annotations, and rebinds the list. Exceptions are swallowed, so a failure midway
	 * leaves the steps done so far in place.
	 */
	protected void changeTodoStatusToOffen(Pruefungen todo) {
		try {
			File dir = new File(getImagesPath(todo));
			if (dir.exists()) {
				FunctionUtility.delete(dir);
			}

			// The parent is checked after deleting the entry folder, so an address folder holding
			// only this entry is removed too.
			File parentDir = dir.getParentFile();
			String[] files = parentDir.list();

			if (files == null || files.length == 0) {
				parentDir.delete();
			}

			todo.setBemerkung("");
			todo.setStatus("offen");
			todo.setGeo_B("");
			todo.setGeo_L("");
			todoSQL.saveStatus(todo);

			annotationSQL.removeByPruefungen(todo);

			// Tells the caller that data changed, so it can refresh its own lists.
			resultCode = RESULT_OK;

			finishedTodoList = todoSQL.getFinishedListByAddress(todo.getObjektID(), getServiceContext().getCompanyId());

			bindListView();

		} catch (Exception e) {
		}

	}
	
	TelephonyManager tel;
	MyPhoneStateListener myListener;
	
	/**
	 * Shows a toast with the GSM signal strength each time the platform reports a change.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

         @Override
         public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                 super.onSignalStrengthsChanged(signalStrength);
                 Toast.makeText(getApplicationContext(), "Signalstärke = "
         				+ String.valueOf(signalStrength.getGsmSignalStrength()),
         				Toast.LENGTH_SHORT).show();

         }
	}; 

	/**
	 * Static fields set while zipping images; they outlive this activity instance.
	 */
	public static String zipName;

	public static String testBase64;

	/**
	 * Builds one row per Pruefungen: the Unterkatalog name, a localized status, a details button,
	 * and, for entries not "OK", a status colour and a button to reopen the entry.
	 */
	private class FinishedTodoListArrayAdapter extends ArrayAdapter<Pruefungen> {

		public FinishedTodoListArrayAdapter(Context context, int resource, int textViewResourceId, List<Pruefungen> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Rows are recycled, so every branch below must reset what an earlier item may have
			// set.
			if (view == null) {

				// The activity needs to get a new view. We do this by
				// "inflating" an xm file.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.finished_todo_list_row, null);
			}

			final Pruefungen todo = getItem(position);
			if (todo != null) {

				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				if (tvName != null) {

					Katalog katalog = todo.getCatalog();
					if (katalog != null) {

						tvName.setText(katalog.getUnterkatalog());

					} else {
						tvName.setText("");
					}
				}

				TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
				if (tvStatus != null) {

					try {
						// Looks up a string resource named status plus "_status", so status
						// "mangel" uses "mangel_status". An id of 0 means none exists, and the raw
						// status is shown instead.
						int resourceID = getResources().getIdentifier(todo.getStatus() + "_status", "string", getPackageName());

						if (resourceID > 0) {
							tvStatus.setText(resourceID);
						} else {
							tvStatus.setText(todo.getStatus());
						}

					} catch (Exception e) {
						tvStatus.setText("");
					}
				}

				ThemeUtility.setTextColor(getContext(), new TextView[] { tvName, tvStatus });

				View btn_details = view.findViewById(R.id.btn_details);
				btn_details.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FinishedToDoListActivity.this, ToDoDetailActivity.class);
						intent.putExtra("id", todo.getId());

						// Entries with status "OK" do not open the detail screen, although the
						// listener is still set.
						if (!"OK".equalsIgnoreCase(todo.getStatus())) {
							startActivityForResult(intent, BaseActivity.CODE);
						}

					}
				});

				ImageView btn_remove = (ImageView) view.findViewById(R.id.btn_remove);

				ImageView imageView = (ImageView) view.findViewById(R.id.iV_arrow);

				// This is the same view as btn_details, so the status colour is painted on the
				// clickable details area.
				LinearLayout llCommands = (LinearLayout) view.findViewById(R.id.btn_details);

				// A recycled row keeps the background colour from its earlier use when its status
				// is unknown; "OK" clears it.
				if ("OK".equalsIgnoreCase(todo.getStatus())) {
					llCommands.setBackgroundResource(0);
					btn_remove.setImageDrawable(null);
					btn_remove.setOnClickListener(null);
					imageView.setImageDrawable(null);
				} else {

					if ("mangel".equalsIgnoreCase(todo.getStatus())) {

						llCommands.setBackgroundColor(getResources().getColor(R.color.yellow));
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_orange));

					}
					if ("gefahr".equalsIgnoreCase(todo.getStatus())) {

						llCommands.setBackgroundColor(getResources().getColor(R.color.red));
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_red));

					}
					if ("nv".equalsIgnoreCase(todo.getStatus())) {

						llCommands.setBackgroundColor(getResources().getColor(R.color.brown));
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_brown));

					}
					if ("nb".equalsIgnoreCase(todo.getStatus())) {

						llCommands.setBackgroundColor(getResources().getColor(R.color.blue2));
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_blue));

					}

					// Every non-"OK" row gets the remove icon, which asks for confirmation before
					// reopening the entry.
					btn_remove.setImageDrawable(getResources().getDrawable(R.drawable.close));
					btn_remove.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(FinishedToDoListActivity.this));

							builder.setTitle(getResources().getText(R.string.move_finished_todo)).setMessage(getResources().getText(R.string.move_finished_todo_question))
									.setCancelable(false).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											changeTodoStatusToOffen(todo);
										}
									}).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});

							AlertDialog alert = builder.create();
							alert.show();
						}
					});
				}
			}
			return view;
		}
	}
}
