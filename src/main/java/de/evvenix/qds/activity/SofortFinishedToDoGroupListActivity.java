/*
 * Lists the finished immediate checks of the current company and uploads them. bindListView reads
 * the finished checks and the done object data from the database. When the first check's catalog
 * names "Prüfer" as executor, it shows the object data in a plain list by address; otherwise it
 * puts every check into a sectioned list under its object address. A text watcher filters either
 * list by prefix. A row's remove button leads through a confirm dialog to offenTodo, and the send
 * button counts the data, asks for confirmation, and then chains the status upload and the photo
 * upload through task listeners.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.ObjektDatenSofortPruefungSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.ws.SendFinishedTodoTask;
import de.evvenix.qds.service.ws.SendImageTask;
import de.evvenix.qds.service.ws.SendObjektDatenTask;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.PruefungenItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListView;

public class SofortFinishedToDoGroupListActivity extends BaseActivity {
	
	public static String zipName;
	public static String testBase64;
	
	/**
	 * Finished checks from getSofortFinishedList. Every bind reloads this list, and sendStatus
	 * sends it whole.
	 */
	private List<Pruefungen> finishedTodoList;
	private StandardArrayAdapter arrayAdapter; 
	private SectionListAdapter sectionAdapter;
	
	private SendObjektDatenTask sendObjektDatenTask;
	
	private TextView tvPruefer;
	private TextView tvCompanyName;
	
	private File imagesFolder;
	
	/**
	 * Returned by back and close. It starts as RESULT_CANCELED and becomes RESULT_OK once
	 * offenTodo has reopened a check.
	 */
	private int resultCode = RESULT_CANCELED;
	
	/**
	 * These counts are taken by OnSendClick. The OK button of the confirm dialog reads
	 * pruefungenCount and imagesCount to choose the upload path.
	 */
	private int objektCount;
	private int pruefungenCount;
	private int imagesCount;
	/**
	 * Rows of the sectioned list, built in non-checker mode. They are null in checker mode and
	 * when there are no checks, and the non-checker search scans them.
	 */
	PruefungenItem[] items;
	PruefungenItem[] searchItems;
	/**
	 * First finished check. Its catalog's executor decides the display mode and the search mode.
	 */
	Pruefungen firstPruefungen;
	SectionListView listView;
	ListView normalListView;
	/**
	 * Done object data of the company. It is listed and searched in checker mode and uploaded by
	 * SendObjektDatenTask.
	 */
	private List<ObjektDatenSofortpruefung> dataList;
	/**
	 * Address of the latest check that had object data. It is kept across rows and binds, so a
	 * check without object data takes the previous address as its header.
	 */
	private String header = "";

	// search variables..
	private int seachCount = 0;
	private EditText et_Search; // Search text
	private int textLength; // search length
	private List<ObjektDatenSofortpruefung> searchList;
	
	PruefungenSQL pruefungenSQL;
	AnnotationSQL annotationSQL;
	ObjektDatenSofortPruefungSQL objektDatenSQL;
	
	int sendImageCounter = 0;
	/**
	 * True when the first check's catalog executor equals "Prüfer", ignoring case. It selects the
	 * plain object list and its search.
	 */
	boolean isChecker;
	/**
	 * Stops overlapping task starts from showing the progress dialog twice. It is reset each time
	 * the dialog is dismissed.
	 */
	boolean isShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CODE = 2000;
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.sofort_finished_todogrouplist);

		// The SQL helpers must exist before initGUI, because its bindListView queries them.
		pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		annotationSQL = getDataBaseManager().getAnnotationSQL();
		objektDatenSQL = getDataBaseManager().getObjektDatenSofortPruefungSQL();
		// Created before initGUI so that the search watcher always has a list to clear.
		searchList = new ArrayList<ObjektDatenSofortpruefung>();
		
		initGUI();
	}
	
	@Override
	public void onBackPressed() {
		// Tells the caller through resultCode whether a check was reopened here.
		setResult(resultCode);
		finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
	    // Here resultCode is the parameter, not the field. Only a RESULT_OK result rebuilds the
	    // list from the database.
	    if (resultCode == RESULT_OK) {	    	
	       finishedTodoList = pruefungenSQL.getSofortFinishedList(getServiceContext().getCompanyId(), false, true);
		   bindListView();
	    }
	}
	
	/**
	 * Reloads both lists and rebuilds the view that fits the mode. With no finished checks, it
	 * switches to the finished_todogrouplist layout and wires that layout's buttons again.
	 */
	private void bindListView(){
		final PruefungenSQL pruefungenSQL = this.pruefungenSQL;
		finishedTodoList = pruefungenSQL.getSofortFinishedList(getServiceContext().getCompanyId(), false, true);
		dataList = objektDatenSQL.getDoneList(getServiceContext().getCompanyId());
		// Reset so that a checker-mode or empty bind leaves no old rows for the non-checker
		// search.
		items = null;
		listView = (SectionListView) findViewById(R.id.section_list_view);
		normalListView = (ListView) findViewById(R.id.normal_list_view);
		if (!Utility.isNullOrEmpty(finishedTodoList)) {
			firstPruefungen = finishedTodoList.get(0);
			isChecker = false;
			// The catalog may be missing. Any exception here leaves isChecker false, which selects
			// the sectioned mode.
			try {
				if ("Prüfer".equalsIgnoreCase(firstPruefungen.getCatalog().getAusfuehrender())) {
					isChecker = true;
				}
			} catch (Exception e) {
			}
			if (isChecker) {
				normalListView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// In checker mode every done object is listed by address, and the checks
				// themselves are not shown.
				NormalArrayAdapter  adapter = new NormalArrayAdapter (this, R.layout.section_view, R.id.listTextView, dataList);
                normalListView.setAdapter(adapter);
			} else {
				normalListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// One item per check, in list order. For example, checks with objects at A, none
				// and B get the headers A, A and B.
				items = new PruefungenItem[finishedTodoList.size()];
				for (int i = 0; i < finishedTodoList.size(); i++) {
					Pruefungen pruefungen = finishedTodoList.get(i);
					if (pruefungen.getObjektDatenSofortpruefung() != null) {
						header = pruefungen.getObjektDatenSofortpruefung()
								.getAddress();
					}
					PruefungenItem item = new PruefungenItem(pruefungen, header);
					items[i] = item;
				}
				arrayAdapter = new StandardArrayAdapter(this,R.id.tv_name, items);	
				// Wraps the item adapter for the sectioned list view.
				sectionAdapter = new SectionListAdapter(getLayoutInflater(),arrayAdapter);		
				listView.setAdapter(sectionAdapter); 
			}
		}else if (normalListView != null){
			normalListView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

			// After this call, the search watcher's later findViewById lookups and the old
			// listView/normalListView fields point to views that are no longer shown; a later
			// bind finds no list and keeps this layout.
			setContentView(R.layout.finished_todogrouplist);
			
			// The new layout has its own views, so the tester name and both buttons must be set up
			// again.
			tvPruefer = (TextView) findViewById(R.id.tvPruefer);
			tvPruefer.setText(getServiceContext().getLoginInfo().getName());
			
			findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							setResult(resultCode);
							finish();
						}
					});
			findViewById(R.id.btn_send_status).setOnClickListener(
					new OnSendClick());
		}
	}
	
	/**
	 * Sets up search, header and buttons, binds the list, and then prepares the progress dialog,
	 * the company name and the theme colors. setContentView must have run first.
	 */
	private void initGUI(){
		sendImageCounter = 0;
		LinearLayout llSearch = (LinearLayout) findViewById(R.id.lv_search);
		// The search bar and its icon start hidden.
		llSearch.setVisibility(View.GONE);
		final ImageView mIvSeach = (ImageView)findViewById(R.id.iV_SearchFinishGroup); 
		mIvSeach.setVisibility(View.GONE);
		mIvSeach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first click shows the search field, and the next click hides it again.
				seachCount++;
				if (seachCount%2 == 0) {
					et_Search.setVisibility(View.GONE);
				}else {
					et_Search.setVisibility(View.VISIBLE);
				}
			}
		});
		et_Search = (EditText) findViewById(R.id.eT_SearchFinishGroup);
		et_Search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each text change sets the same toggle on the icon again, replacing the earlier
				// listener.
				ImageView ivSearch = (ImageView)findViewById(R.id.iV_SearchFinishGroup); 
				ivSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						seachCount++;
						if (seachCount%2 == 0) {
							et_Search.setVisibility(View.GONE);
						}else {
							et_Search.setVisibility(View.VISIBLE);
						}
					}
				});
				// Length of the query. Matching ignores case on the leading characters, so "ab"
				// matches text starting with "AB" or "ab".
				textLength = et_Search.getText().length();
    			// Cleared every time, so the checker results reflect only the current query.
    			searchList.clear();
				if (textLength > 0) {
					if (isChecker) {
						Log.d("DatalistSize",dataList.size()+"");
	    				for (int i = 0; i < dataList.size(); i++) {
	    					// Entries shorter than the query are skipped, which keeps subSequence
	    					// in range.
	    					if (textLength <= dataList.get(i).toString().length()) {
	    						Log.d("ListEntry",dataList.get(i).toString());
	    						if (et_Search.getText().toString().equalsIgnoreCase(
	        							(String) dataList.get(i).toString().subSequence(0, 
	        									textLength))) {
	    							searchList.add(dataList.get(i));
			    				} 
	    					}		
	    				}
	    				// The list shows the address of each match, although the match itself was
	    				// made on toString.
	    				NormalArrayAdapter  adapter = new NormalArrayAdapter (SofortFinishedToDoGroupListActivity.this, R.layout.section_view, R.id.listTextView, searchList);
	                    normalListView.setAdapter(adapter);
					} else {
						searchItems = null;
	    				// Matches are packed at the front and the array is cut to their number, so
	    				// the list shows only matching rows.
	    				searchItems = new PruefungenItem[finishedTodoList.size()];
	    				// found counts the matches and is also the next free slot.
	    				int found = 0;
	    				for (int i = 0; i < items.length; i++) {
	    					// This length check uses the whole item text, before it is split into
	    					// lines.
	    					if (textLength <= items[i].toString().length()) {
	    						// For the non-"VS" mode the match runs against the item text's
	    						// third line, "" when the text has fewer lines; a missing catalog,
	    						// as in bindListView, is not "VS".
	    						String[] lines = items[i].toString().split("\\r?\\n");
	    						String str = lines.length > 2 ? lines[2] : "";
	    						// In "VS" mode the prefix test runs on the whole item text, not on
	    						// its third line.
	    						if (firstPruefungen.getCatalog() != null && "VS".equalsIgnoreCase(firstPruefungen.getCatalog().getAusfuehrender())) {
			    					if (et_Search.getText().toString().equalsIgnoreCase(
				        					(String) items[i].toString().subSequence(0,
				        							textLength))) {
						    				searchItems[found++] = items[i];	
						    				
			    					}
			    				}else {
			    					// The length check keeps subSequence in range. An empty or
			    					// missing third line never matches a non-empty query.
			    					if (textLength <= str.length() && et_Search.getText().toString().equalsIgnoreCase(
			        							(String) str.subSequence(0,
			        									textLength))) 
				    				{	
			    							searchItems[found++] = items[i];
					    				}
			    				}
	    					}		
	    				}
	    				// For example, five items with matches at 1 and 3 leave them in slots 0
	    				// and 1, and the array is cut to length 2.
	    				searchItems = Arrays.copyOf(searchItems, found);
	    				// This branch runs when nothing matches.
	    				if (searchItems == null || searchItems.length <= 0) {
	    					// An empty array shows an empty list, not the full one.
	    					PruefungenItem[] items = {};
		    				arrayAdapter = new StandardArrayAdapter(SofortFinishedToDoGroupListActivity.this,R.id.tv_name, items);
				    		sectionAdapter = new SectionListAdapter(getLayoutInflater(),arrayAdapter);					    		
				    		listView.setAdapter(sectionAdapter);

						}else{
							PruefungenItem[] searches = searchItems;
		    				arrayAdapter = new StandardArrayAdapter(SofortFinishedToDoGroupListActivity.this,R.id.tv_name, searches);
				    		sectionAdapter = new SectionListAdapter(getLayoutInflater(),arrayAdapter);					    		
				    		listView.setAdapter(sectionAdapter);	
						}		
					}
				}else{
					// An empty query reloads everything from the database, which also rebuilds
					// items.
					bindListView();
				}
			}
		});
		tvPruefer = (TextView) findViewById(R.id.tvPruefer);
		// Login info may be absent, and then the tester name stays empty.
		try{
			tvPruefer.setText(getServiceContext().getLoginInfo().getName());
		}catch(NullPointerException e){
			tvPruefer.setText("");
		}
		
		findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						setResult(resultCode);
						finish();
					}
				});
		findViewById(R.id.btn_send_status).setOnClickListener(
				new OnSendClick());
		// Binding runs after the buttons are wired. If it switches the layout, the lookups below
		// run against the new layout.
		bindListView();
		
		initProgressDialog();
		tvCompanyName = (TextView) findViewById(R.id.tVCompany);
		// findViewById returns null when the current layout has no company field.
		if(tvCompanyName != null){
			try{
				Log.d("company name ",getServiceContext().getCompanyName());
				tvCompanyName.setText(getServiceContext().getCompanyName());
			}catch (Exception e){
				// Falls back to "QDS" when the company name cannot be read.
				tvCompanyName.setText("QDS");
			}
		}
		setColorByTheme();
	}
	
	/**
	 * Applies the current theme's colors to the header texts, the header, the divider and the
	 * backgrounds, by view id.
	 */
	private void setColorByTheme(){
		int[] itemIds = { R.id.tVCompany, R.id.tvPruefer, R.id.tv_unternehmen };
		ThemeUtility.setTextColor(this, itemIds);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}
	
	/**
	 * Uses a dark or light holo style to match the theme. The dialog is not cancelable, so it
	 * stays until a task listener dismisses it.
	 */
	private void initProgressDialog(){
		if(ThemeUtility.isBlackTheme()){
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		}else{
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Expects bindListView to have loaded finishedTodoList.
	 */
	private int getPruefungenCount() {
		return finishedTodoList.size();
	}

	@Override
	protected void deleteRecursive(final File fileOrDirectory) {
		// Children are deleted first, because File.delete removes a directory only when it is
		// empty.
		if (fileOrDirectory.isDirectory()){
			for (final File child : fileOrDirectory.listFiles()){
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}

	private int getObjektCount() {
		// Gives 0 when no object data has been loaded.
		if (dataList != null){
			return dataList.size();
		}else{
			return 0;
		}		
	}
	
	/**
	 * Builds the German confirmation text; a count of 0 or 1 takes the singular noun. For example,
	 * (2, 1, 0) gives "Es werden 1 Prüfung und 0 Foto für 2 Objekte versendet. Möchten Sie
	 * versenden?".
	 */
	private String progressData(final int objektcount, final int pruefungencount, 
			final int imagecount){
		final StringBuilder builder = new StringBuilder();
		builder.append("Es werden ");
		builder.append(pruefungencount);
		builder.append(" ");
		builder.append(pruefungencount == 0 ? "Prüfung" : (pruefungencount > 1 ? "Prüfungen" : "Prüfung"));
		builder.append(" und ");
		builder.append(imagecount);
		builder.append(" ");
		builder.append(imagecount == 0 ? "Foto" : (imagecount > 1 ? "Fotos" : "Foto"));
		builder.append(" für ");
		builder.append(objektcount);
		builder.append(" ");
		builder.append(objektcount == 0 ? "Objekt" : (objektcount > 1 ? "Objekte" : "Objekt"));
		builder.append(" versendet. Möchten Sie versenden?");
		return builder.toString();
	}
	
	/**
	 * Show dialog
	 * 
	 * @param title
	 *            The title of dialog
	 * @param message
	 *            The content of dialog
	 */
	protected void showDialog(final String title, final String message, final Drawable icon) {
		// runOnUiThread lets task listeners on any thread call this method. The OK button starts
		// the upload, so this dialog is the confirmation step of the send.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
		        alertDialog.setTitle(title);
		        alertDialog.setMessage(message);
		        alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(final DialogInterface dialog, final int which) {
		            	// Checks go first, because sendStatus moves on to the photos itself.
		            	// sendImages is called here only when there are no checks.
		            	if (pruefungenCount > 0){
		            		sendStatus();
		            	}
		            	else if (imagesCount > 0){
		            		sendImages();
		            	}
		            }
		        });
		        // setButton2 sets the second button, which only closes the dialog.
		        alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(final DialogInterface dialog, final int which) {
		           		alertDialog.dismiss();
		            }
		        });
		        
		        if(icon!=null){
		        	alertDialog.setIcon(icon);
		        }
		 
		        alertDialog.show();
			}
			});
	}
	
	/**
	 * Uploads the photos with SendImageTask and the shared progress dialog. The list is reloaded
	 * whether the upload succeeds or fails.
	 */
	private void sendImages(){
		final SendImageTask task = new SendImageTask(getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {
			@Override
			public void onStart() {
				progressDialog.setTitle(R.string.send_image);
				progressDialog.setMessage(getString(R.string.sending_image));
				if(!isShowing){
					isShowing = true;
					progressDialog.show();
				}
			}
		});
		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
					@Override
					public void onCompleted() {
						setResult(resultCode);
						progressDialog.dismiss();
						isShowing = false;
						// the task removed the photos it sent
						showDialog(getResources().getString(R.string.info),
								"Alle Daten wurden erfogreich versendet.",
								getResources().getString(R.string.ok), getResources()
								.getDrawable(R.drawable.icon_info));
						bindListView();
					}
		});
		task.setOnFailedListner(new AbstractTask.OnFailedListner() {
					@Override
					public void onFailed(Object obj) {
						progressDialog.dismiss();
						isShowing = false;
						// A failure text containing "<error>ESID</error>" shows the need-login
						// message. Any other failure shows the generic photo failure message.
						if (obj != null
								&& obj.toString().contains(
										"<error>ESID</error>")) {
							showDialog(SofortFinishedToDoGroupListActivity.this,
									getResources()
											.getString(R.string.send_image),
									getResources().getString(
											R.string.dialog_need_login),
									getResources().getString(R.string.ok),
									null);
						} else {
							showDialog(
									SofortFinishedToDoGroupListActivity.this,
									getResources().getString(
											R.string.send_image),
									getResources()
											.getString(
													R.string.dialog_send_picture_failure_message),
									getResources()
											.getString(R.string.ok),
									null);
						}
						bindListView();
					}
		});
		// imagesCount comes from the last count made by OnSendClick.
		task.execute(this, imagesCount);
	}
	
	/**
	 * Status upload. When newCoordinate is set, object data is uploaded in parallel too. The
	 * status task hands over to sendImages whether it succeeds or fails, so photos are still tried
	 * after a status error.
	 */
	private void sendStatus(){
		// The object data task is built only when newCoordinate is set.
		if (newCoordinate){ 
			sendObjektDatenTask = new SendObjektDatenTask(getServiceContext());		
			sendObjektDatenTask.setOnStartListner(new AbstractTask.OnStartListner() {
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
			sendObjektDatenTask
					.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
						@Override
						public void onCompleted() {
							setResult(resultCode);
							progressDialog.dismiss();
							isShowing = false;
								showDialog(getResources().getString(R.string.info),"Alle Objekte wurden erfolgreich versendet.",
										getResources().getString(R.string.ok),
										getResources().getDrawable(R.drawable.icon_info));
								// Cleared only on success, so a failed object upload runs again on
								// the next send.
								newCoordinate = false;
						}
					});
			sendObjektDatenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
						@Override
						public void onFailed(Object obj) {
							// With a session id the generic status failure message is shown, and
							// without one the need-login message.
							if (getServiceContext().getLoginInfo() != null && !Utility.isNullOrEmpty(getServiceContext().getLoginInfo().getSid())){
								showDialog(SofortFinishedToDoGroupListActivity.this,
										getResources().getString(R.string.send_status),
										getResources()
												.getString(
														R.string.dialog_send_status_failure_message),
										getResources().getString(R.string.ok),
										null);
							}
							else{
								showDialog(SofortFinishedToDoGroupListActivity.this,
										getResources().getString(R.string.send_status),
										getResources()
												.getString(
														R.string.dialog_need_login),
										getResources().getString(R.string.ok),
										null);
							}
							// the photos follow the status upload
							progressDialog.dismiss();
							isShowing = false;
							
						}
					});
		}
		final SendFinishedTodoTask task = new SendFinishedTodoTask(
				getServiceContext());
		task.setOnStartListner(new AbstractTask.OnStartListner() {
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

		task.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
			@Override
			public void onCompleted() {
				setResult(resultCode);
				// On success with photos, sendImages keeps the progress dialog open and reloads
				// the list. Without photos, the dialog closes and the list is reloaded here.
				if(imagesCount>0){
					sendImages();
				}else{
					progressDialog.dismiss();
					isShowing = false;
					showDialog(getResources().getString(R.string.info),
							"Alle Daten wurden erfogreich versendet.",
							getResources().getString(R.string.ok), getResources()
							.getDrawable(R.drawable.icon_info));
					bindListView();
				}
			}
		});

		task.setOnFailedListner(new AbstractTask.OnFailedListner() {
			@Override
			public void onFailed(Object obj) {
				if (getServiceContext().getLoginInfo() != null && !Utility.isNullOrEmpty(getServiceContext().getLoginInfo().getSid())){
					showDialog(SofortFinishedToDoGroupListActivity.this,
							getResources().getString(R.string.send_status),
							getResources()
									.getString(
											R.string.dialog_send_status_failure_message),
							getResources().getString(R.string.ok),
							null);
				}
				else{
					showDialog(SofortFinishedToDoGroupListActivity.this,
							getResources().getString(R.string.send_status),
							getResources()
									.getString(
											R.string.dialog_need_login),
							getResources().getString(R.string.ok),
							null);
				}
				// Without photos, the dialog closes and the list is not reloaded after a status
				// failure.
				if(imagesCount>0){
					sendImages();
				}
				else{
					progressDialog.dismiss();
					isShowing = false;
				}

			}
		});
		// After each processed item, both SharedPreferences stores of every key in the result map
		// are cleared. Any error, such as a result of another type, is ignored.
		task.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

			@Override
			public void onCompleted(Object... objects) {
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, byte[]> map = (HashMap<String, byte[]>) objects[0];
					Set<String> keys = map.keySet();
					for (String key : keys) {
						SharedPreferences.Editor finishedGroupEditor = getSharedPreferences(
								getFinishedGroupSharedPreferencesName(key),
								MODE_PRIVATE).edit();
						finishedGroupEditor.clear();
						// commit writes at once, before the next store is handled.
						finishedGroupEditor.commit();

						SharedPreferences.Editor editor = getSharedPreferences(
								getSharedPreferencesName(key),
								MODE_PRIVATE).edit();
						editor.clear();
						editor.commit();
					}
				} catch (Exception e) {
				}
			}
		});
		// Sends the whole finishedTodoList, whatever the search filter shows.
		task.execute(this, finishedTodoList);
		// Runs alongside the status task, once per send.
		if (sendObjektDatenTask != null){
			sendObjektDatenTask.execute(this, dataList);
			// Reset so that a later send without newCoordinate starts no object upload.
			sendObjektDatenTask = null;
		}
	}
	
	/**
	 * Reopens a finished check. It passes the check's existing image path to
	 * FunctionUtility.delete, removes the parent folder if that folder is empty, clears the remark
	 * and the coordinates, sets the status to "offen", saves, removes the annotations and rebinds.
	 * An exception skips the remaining steps without any message.
	 */
	protected void offenTodo(final Pruefungen pruefungen) {
		try {
			final File fotoFile = new File(getImagesPath(pruefungen));
			if (fotoFile.exists()) {
				FunctionUtility.delete(fotoFile);
			}
			final File ziefolder = fotoFile.getParentFile();
			final String[] list = ziefolder.list();
			// list() gives null when the path is not a readable directory. Both null and an empty
			// list lead to the folder's removal.
			if (list == null || list.length == 0) {
				ziefolder.delete();
			}
			pruefungen.setBemerkung("");
			pruefungen.setStatus("offen");
			pruefungen.setGeo_B("");
			pruefungen.setGeo_L("");
			pruefungenSQL.saveStatus(pruefungen);
			annotationSQL.removeByPruefungen(pruefungen);
			// Makes back or close report to the caller that a check was reopened.
			resultCode = RESULT_OK;
			bindListView();
		} catch (final Exception e) {

		}
	}
	
	/**
	 * Shows a one-button info dialog on the UI thread. Unlike the three-argument version, its
	 * button only dismisses the dialog.
	 */
	private void showDialog(final Context context, final String title, final String message,
			final String btnName, final Drawable icon) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(context)).create();
		        alertDialog.setTitle(title);
		        alertDialog.setMessage(message);
		        alertDialog.setButton(btnName, new DialogInterface.OnClickListener() {
		            @Override
					public void onClick(final DialogInterface dialog, final int which) {
		           		alertDialog.dismiss();
		            }
		        });
		        
		        if(icon!=null){
		        	alertDialog.setIcon(icon);
		        }
		 
		        alertDialog.show();
			}
			});
	}
	
	/**
	 * Builds the rows of the sectioned list. Each row shows a fixed title, the localized status,
	 * and a remove button that opens the reopen dialog.
	 */
	class StandardArrayAdapter extends ArrayAdapter<PruefungenItem> {
		
	    private final PruefungenItem[] items;

	    public StandardArrayAdapter(Context context,int viewId, PruefungenItem[] items) {
	        super(context, viewId, items);
	        this.items = items;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Rows are recycled; the search hands on only its matches, so no slot is null.
	        if (convertView == null) {
	            final LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = infalInflater.inflate(R.layout.finished_todo_list_row,null);
	        }
	        
	        PruefungenItem mPruefungenItems = items[position];
	        if (mPruefungenItems != null) {
	        	final Pruefungen pruefungen = (Pruefungen) mPruefungenItems.getObject();
	        	ImageView ivBtnArrow = (ImageView) convertView.findViewById(R.id.iV_arrow);
		        
		        final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		        tv_name.setText("SofortPrüfung");
		        ThemeUtility.setTextColor(getContext(), new TextView[]{tv_name});
		        
		        final TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		        ThemeUtility.setTextColor(getContext(), new TextView[]{tv_status});
		        if (tv_status != null) {
					try {
						// Looks for a string resource named after the status with "_status"
						// appended. For example, "offen" uses offen_status if it exists;
						// getIdentifier gives 0 otherwise, and then the raw status is shown.
						final int status = getResources().getIdentifier(pruefungen.getStatus()+"_status","string",getPackageName());
		                if (status > 0) {
		                    tv_status.setText(status);
		                }
		                else {
		                    tv_status.setText(pruefungen.getStatus());
		                }
					} catch (final Exception e) {
		                tv_status.setText(pruefungen.getStatus());
					}
		        } 
		        convertView.findViewById(R.id.btn_details).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v){
					}
				});
		        ImageView btn_remove = (ImageView) convertView.findViewById(R.id.btn_remove);
		        LinearLayout btn_details = (LinearLayout) convertView.findViewById(R.id.btn_details);
		        
		        ivBtnArrow.setVisibility(View.GONE);
		        btn_remove.setImageDrawable(getResources().getDrawable(R.drawable.close));
		        // Each bind gives the remove button a new listener for this row's check, so a
		        // recycled row acts on the right check.
		        btn_remove.setOnClickListener(new OpenTodoClickListener(SofortFinishedToDoGroupListActivity.this, pruefungen));
	        }
		          
	        return convertView;
	    }
	}
	
	/**
	 * Builds the rows of the plain list. The base adapter inflates the row and fills listTextView,
	 * and then the text is replaced by the object's address.
	 */
	private class NormalArrayAdapter extends ArrayAdapter<ObjektDatenSofortpruefung> {

        /**
         * Displays the address of the list that was passed in, dataList or the filtered
         * searchList.
         */
        public NormalArrayAdapter(final Context context, final int layoutId, final int listTextViewId, final List<ObjektDatenSofortpruefung> objektList ) {
            super(context, layoutId, listTextViewId, objektList);        
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            try {
                final TextView listText = (TextView)view.findViewById(R.id.listTextView);
                    // Any exception leaves the row as the base adapter filled it.
                    listText.setText(getItem(position).getAddress());
            } catch (final Exception e) {

            }
            return view;
        }
    }
	
	private class OnSendClick implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			// Without a session id, only the need-login message is shown.
			if (getServiceContext().getLoginInfo() != null &&  !Utility.isNullOrEmpty(getServiceContext().getLoginInfo().getSid())){
					// The counts are taken now and read later by the confirm dialog's OK button.
					imagesFolder = new File(getImagesPath());
					objektCount = getObjektCount();
					pruefungenCount = getPruefungenCount();
					imagesCount = FunctionUtility.getPhotoCount(imagesFolder);
					// Object data alone does not allow a send; at least one check or photo is
					// needed.
					if (getPruefungenCount() > 0 || imagesCount > 0) {
						showDialog(getResources().getString(R.string.send),progressData(objektCount, pruefungenCount, imagesCount),null);
					}
					else {
						showDialog(getResources().getString(R.string.send),
								"Es sind keine erledigte Aufgaben verfügbar.",
								getResources().getString(R.string.ok), null);
					}
			}
			else{
				showDialog(SofortFinishedToDoGroupListActivity.this,
						getResources().getString(R.string.send_status),
						getResources().getString(R.string.dialog_need_login),
						getResources().getString(R.string.ok), null);
			}
		}
	}

}
