/*
 * Loads the finished, unsent checks from the database into one section per object and lets the
 * user reset a check or upload them all. Sending chains two tasks: the status task runs first, its
 * per-item callback clears the sent objects' preference files, and its success starts the photo
 * task; with no checks, only the photo task runs. Both tasks share the one progress dialog that
 * cannot be cancelled, and both rebuild the list when they end. resultCode becomes RESULT_OK once
 * a check is reset or the statuses are sent, and it is handed back on close so the caller can
 * react.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.service.ws.SendFinishedTodoTask;
import de.evvenix.qds.service.ws.SendImageTask;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.PruefungenItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListView;

/**
 * Every finished check not yet sent, of any object, grouped by the object's address (the list
 * the main screen checks before it lets the user change project). A check that is not OK opens
 * again, or goes back to open; "send" uploads the checks and then the photos.
 */
public class FinishedToDoGroupListActivity extends BaseActivity {

	private List<Pruefungen> finishedTodoList;
	private PruefungenSQL pruefungenSQL;
	private AnnotationSQL annotationSQL;
	private int imagesCount;
	/**
	 * Starts as cancelled; only a reset check or sent statuses change it, and only onBackPressed
	 * hands it back.
	 */
	private int resultCode = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.finished_todogrouplist);

		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();

		try {
			((TextView) findViewById(R.id.tvPruefer)).setText(getServiceContext().getLoginInfo().getName());
		} catch (NullPointerException e) {
		}
		((TextView) findViewById(R.id.tVCompany)).setText(getServiceContext().getCompanyName());

		// Close goes through onBackPressed, so the result code is set whichever way the screen is
		// left.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btn_send_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		if (ThemeUtility.isBlackTheme()) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		// The user cannot dismiss it while a task runs; only the task callbacks close it.
		progressDialog.setCancelable(false);

		bindListView();

		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany, R.id.tvPruefer, R.id.tv_unternehmen });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before finish, or the caller gets the value from before.
		setResult(resultCode);
		finish();
	}

	/**
	 * requestCode is not checked; any result other than OK leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		// the detail screen answers RESULT_OK when it saved the check again
		if (result == RESULT_OK) {
			bindListView();
		}
	}

	/**
	 * The checks of one object follow each other, objects in the order of the query (place,
	 * street), so each object gets one section.
	 */
	private void bindListView() {
		// Queried again on every call, so a reset or sent check drops out of the list.
		finishedTodoList = pruefungenSQL.getFinishedList();

		// A LinkedHashMap keeps the objects in the order of their first check and gathers each
		// object's checks even when they were not next to each other: objects A, B, A give rows A,
		// A, B.
		Map<String, List<Pruefungen>> byObject = new LinkedHashMap<String, List<Pruefungen>>();
		for (Pruefungen pruefungen : finishedTodoList) {
			if (!byObject.containsKey(pruefungen.getObjektID())) {
				byObject.put(pruefungen.getObjektID(), new ArrayList<Pruefungen>());
			}
			byObject.get(pruefungen.getObjektID()).add(pruefungen);
		}
		List<PruefungenItem> items = new ArrayList<PruefungenItem>();
		for (List<Pruefungen> checks : byObject.values()) {
			for (Pruefungen pruefungen : checks) {
				// Each row carries its object's address as the header text; a check without object
				// data gets an empty header.
				String header = pruefungen.getObjektDaten() != null ? pruefungen.getObjektDaten().getAddress() : "";
				items.add(new PruefungenItem(pruefungen, header));
			}
		}

		SectionListView listView = (SectionListView) findViewById(R.id.section_list_view);
		listView.setAdapter(new SectionListAdapter(getLayoutInflater(), new FinishedArrayAdapter(this, items)));
	}

	/**
	 * Deletes the check's photos, clears remark and position, sets it "offen" and removes its
	 * annotations, as FinishedToDoListActivity does.
	 */
	private void changeTodoStatusToOffen(Pruefungen todo) {
		try {
			// The check's photo folder, .../objektdaten_<objekt>/<pruefung>.
			File dir = new File(getImagesPath(todo));
			if (dir.exists()) {
				FunctionUtility.delete(dir);
			}
			// Once the check's folder is gone, the object's folder is removed as well if nothing
			// else is in it; list returns null when the folder does not exist.
			File parentDir = dir.getParentFile();
			String[] files = parentDir.list();
			if (files == null || files.length == 0) {
				parentDir.delete();
			}

			// Remark, status and position are cleared on the object and saved before its
			// annotations are removed.
			todo.setBemerkung("");
			todo.setStatus("offen");
			todo.setGeo_B("");
			todo.setGeo_L("");
			pruefungenSQL.saveStatus(todo);
			annotationSQL.removeByPruefungen(todo);

			// Reached only when every step above succeeded, since any exception skips the rest.
			resultCode = RESULT_OK;
			bindListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send() {
		ServiceContext serviceContext = getServiceContext();
		// Without a login or a session id, nothing is sent.
		if (serviceContext.getLoginInfo() == null || Utility.isNullOrEmpty(serviceContext.getLoginInfo().getSid())) {
			showInfo(getString(R.string.send_status), getString(R.string.dialog_need_login));
			return;
		}
		final int pruefungenCount = finishedTodoList.size();
		// Counts every photo of the logged-in user in all objects, not only the photos of the
		// listed checks.
		imagesCount = FunctionUtility.getPhotoCount(new File(getImagesPath()));
		if (pruefungenCount == 0 && imagesCount == 0) {
			showInfo(getString(R.string.send), getString(R.string.screens_keine_fertigen_aufgaben));
			return;
		}

		// Each noun is plural only when its count is above 1: 1 check and 3 photos gives "Es
		// werden 1 Prüfung und 3 Fotos versendet."
		String message = "Es werden " + pruefungenCount + (pruefungenCount > 1 ? " Prüfungen" : " Prüfung") + " und "
				+ imagesCount + (imagesCount > 1 ? " Fotos" : " Foto") + " versendet.";
		new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this)).setTitle(R.string.send).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Statuses go first and the photos follow from their success callback;
						// with no checks, only the photos are sent.
						if (pruefungenCount > 0) {
							sendStatus();
						} else {
							sendImages();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void sendStatus() {
		SendFinishedTodoTask task = new SendFinishedTodoTask(getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {
			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_status);
				progressDialog.setMessage(getString(R.string.sending_status));
				progressDialog.show();
			}
		});
		task.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {
			@Override
			public void onCompleted(Object... objects) {
				// the ids of the objects sent: their saved group and work state is done with
				for (Object key : ((Map<?, ?>) objects[0]).keySet()) {
					// Both preference files of each sent object are emptied, the finished groups
					// and the rule flags, with names built as in BaseActivity.
					clearPreferences(getFinishedGroupSharedPreferencesName(String.valueOf(key)));
					clearPreferences(getSharedPreferencesName(String.valueOf(key)));
				}
			}
		});
		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
			@Override
			public void onCompleted() {
				// Set before the photos go, so the caller learns of the sent statuses even if the
				// photos then fail.
				resultCode = RESULT_OK;
				// imagesCount was counted before the confirmation; photos taken since then are not
				// included.
				if (imagesCount > 0) {
					sendImages();
				} else {
					progressDialog.dismiss();
					showInfo(getString(R.string.info), getString(R.string.screens_alles_versendet));
					bindListView();
				}
			}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {
			@Override
			public void onFailed(Object obj) {
				// After a failure nothing more is sent and resultCode keeps its value.
				progressDialog.dismiss();
				showInfo(getString(R.string.send_status), getString(R.string.dialog_send_status_failure_message));
				bindListView();
			}
		});
		// The task gets the list as it stood when send ran.
		task.execute(this, finishedTodoList);
	}

	private void sendImages() {
		SendImageTask task = new SendImageTask(getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {
			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_image);
				progressDialog.setMessage(getString(R.string.sending_image));
				progressDialog.show();
			}
		});
		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
			@Override
			public void onCompleted() {
				// the task removed the photos it sent
				progressDialog.dismiss();
				showInfo(getString(R.string.info), getString(R.string.screens_alles_versendet));
				bindListView();
			}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {
			@Override
			public void onFailed(Object obj) {
				progressDialog.dismiss();
				// A failure message containing the ESID error tag gets the login message; any
				// other failure gets the general photo failure message.
				if (obj != null && obj.toString().contains("<error>ESID</error>")) {
					showInfo(getString(R.string.send_image), getString(R.string.dialog_need_login));
				} else {
					showInfo(getString(R.string.send_image), getString(R.string.dialog_send_picture_failure_message));
				}
				bindListView();
			}
		});
		task.execute(this, imagesCount);
	}

	private void clearPreferences(String name) {
		// Clears every key and commits; the preferences file itself stays.
		SharedPreferences.Editor editor = getSharedPreferences(name, MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	private void showInfo(String title, String message) {
		// A null listener means the button just closes the dialog.
		new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this)).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * One row per check: sub-catalogue and status, coloured by status as in
	 * FinishedToDoListActivity.
	 */
	private class FinishedArrayAdapter extends ArrayAdapter<PruefungenItem> {

		public FinishedArrayAdapter(Context context, List<PruefungenItem> items) {
			super(context, R.layout.finished_todo_list_row, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below must reset what another status may have
			// set: the background, the arrow and both listeners.
			View view = convertView;
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.finished_todo_list_row, null);
			}
			final Pruefungen todo = (Pruefungen) getItem(position).getObject();

			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			Katalog katalog = todo.getCatalog();
			tvName.setText(katalog != null ? katalog.getUnterkatalog() : "");

			TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
			// Looks for a string named <status>_status, so status "mangel" looks up
			// "mangel_status"; when none is found, the raw status is shown.
			int resourceID = getResources().getIdentifier(todo.getStatus() + "_status", "string", getPackageName());
			if (resourceID > 0) {
				tvStatus.setText(resourceID);
			} else {
				tvStatus.setText(todo.getStatus());
			}
			ThemeUtility.setTextColor(getContext(), new TextView[] { tvName, tvStatus });

			View btnDetails = view.findViewById(R.id.btn_details);
			ImageView btnRemove = (ImageView) view.findViewById(R.id.btn_remove);
			ImageView ivArrow = (ImageView) view.findViewById(R.id.iV_arrow);
			// Made transparent first, so a recycled row loses the colour of its previous status.
			btnDetails.setBackgroundColor(Color.TRANSPARENT);

			if ("OK".equalsIgnoreCase(todo.getStatus())) {
				// a check that is OK can neither be opened nor put back
				btnRemove.setImageDrawable(null);
				btnRemove.setOnClickListener(null);
				ivArrow.setImageDrawable(null);
				btnDetails.setOnClickListener(null);
				// Returns before any listener is set, which is why the old ones were cleared just
				// above.
				return view;
			}

			if ("mangel".equalsIgnoreCase(todo.getStatus())) {
				btnDetails.setBackgroundColor(getResources().getColor(R.color.yellow));
				ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_orange));
			} else if ("gefahr".equalsIgnoreCase(todo.getStatus())) {
				btnDetails.setBackgroundColor(getResources().getColor(R.color.red));
				ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_red));
			} else if ("nv".equalsIgnoreCase(todo.getStatus())) {
				btnDetails.setBackgroundColor(getResources().getColor(R.color.brown));
				ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_brown));
			} else if ("nb".equalsIgnoreCase(todo.getStatus())) {
				btnDetails.setBackgroundColor(getResources().getColor(R.color.blue2));
				ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker_blue));
			} else {
				ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.disclosure_marker));
			}

			btnDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FinishedToDoGroupListActivity.this, ToDoDetailActivity.class);
					intent.putExtra("id", todo.getId());
					// CODE is the shared request code; onActivityResult reloads on RESULT_OK
					// whatever code comes back.
					startActivityForResult(intent, CODE);
				}
			});

			btnRemove.setImageDrawable(getResources().getDrawable(R.drawable.close));
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(FinishedToDoGroupListActivity.this))
							.setTitle(R.string.move_finished_todo).setMessage(R.string.move_finished_todo_question)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs only on yes; the dialog cannot be dismissed by tapping
									// outside it.
									changeTodoStatusToOffen(todo);
								}
							}).setNegativeButton(R.string.no, null).show();
				}
			});
			return view;
		}
	}
}
