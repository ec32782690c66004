/*
 * Lets the user pick objects from a list grouped by place, then wipes all local data and logs in
 * again by downloading data for only the picked objects. onCreate sets up the views, the database
 * helpers and the login progress dialog, then LoadObjectListTask reads the object table off the UI
 * thread and fills a StandardArrayAdapter wrapped in a SectionListAdapter. Checking a row appends
 * its id to objectListString, which the adapters and the activity share. The login button runs
 * newLogin, which deletes pictures, folders, preferences and tables before fetchData2 starts the
 * sync task with that id list. Success or failure of the sync both go to finishTask, which runs a
 * SleepingTask and then opens the to-do group list; in suggestionMode a picked object is instead
 * offered a QID through SendQIDTask, whose success dialog leads into newLogin.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.AnnotationSQL;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.ObjektDaten_UrlaubSQL;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.SleepingTask;
import de.evvenix.qds.service.ws.LVDataSynchronizeObjectAndPruefungenTask;
import de.evvenix.qds.service.ws.SendQIDTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

public class LVLoginObjectListActivity extends BaseActivity {

    /**
     * Looked up again from section_list_view on every bind, so it always points at the current
     * list view.
     */
    private ListView listView;
    private ObjektDatenSQL objektDatenSQL;
    private ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL;
    private CatalogSQL catalogSQL;
    /**
     * Replaced by each search or full load; doInBackground writes it on a worker thread and
     * onPostExecute builds rows from this field rather than from its parameter.
     */
    private List<ObjektDaten> objektenList;
    private AnnotationSQL annotationSQL;
    private PruefungenSQL pruefungenSQL;
    private PictureSQL pictureSQL;

    private Button btn_login;

    private TextView tv_header;
    private TextView tv_introduction;
    private TextView tvCompanyName;
    private TextView tvPlace;
    private TextView tvPruefer;

    private SleepingTask sleepingTask;
    private LVDataSynchronizeObjectAndPruefungenTask dataSynchronizeObjectAndPruefungenTask;

    private SectionListAdapter sectionAdapter;
    private StandardArrayAdapter arrayAdapter;
    private ImageView iV_Search;
    private EditText et_Search;
    /**
     * When true, checking a box or tapping a row narrows the selection to that one object and asks
     * to assign the QID to it; it is set back to false once the user confirms.
     */
    private boolean suggestionMode;
    /**
     * Created only by onCreateDialog for id 0 and used by LoadObjectListTask, so showDialog(0)
     * must run before that task starts.
     */
    private ProgressDialog mProgressDialog;
    int textLength;

    /**
     * Only the search path reads this: "urlaub" selects the holiday table there, while
     * LoadObjectListTask always reads objektDatenSQL.
     */
    private String urlaubMode = "";

    /**
     * Selected object ids, each followed by a comma, e.g. "12,7,"; cutString strips the last comma
     * before it is sent, and suggestion mode sets it to a single id with no comma.
     */
    String objectListString = "";
    int seachCount = 0;

    /**
     * Copied from the service context when a QID assignment is proposed, and sent by
     * sendQIDStatus.
     */
    private String qidValue = "";

    /**
     * Wraps an ObjektDaten with a section label; callers pass the object's Ort as the section, so
     * SectionListAdapter groups rows by place.
     */
    class ObjektDatenItem extends SectionListItem{

        public ObjektDatenItem(Object item, String section) {
            super(item, section);
        }

        @Override
        public String toString(){
            // Row label is street and house number joined by one space, e.g. "Hauptstr" and "5"
            // give "Hauptstr 5".
            return ((ObjektDaten) item).getStrasse()+" "+(((ObjektDaten)item).getHsnr())+"";
        }

        public String anbauArtToString(){
            return ((ObjektDaten) item).getArt();
        }

        public Object getObject(){
            return this.item;
        }

    }

    /**
     * Order: picture records, then the three file folders, then user preferences, then every
     * table, and only then the new download. All three folder deletions share one try, so an
     * IOException on the first skips the other two; it is printed and the wipe and login still go
     * on.
     */
    private void newLogin() {

        deleteAllPictures();

        try {
            FileUtils.deleteDirectory(new File(getUploadsBasePath()));
            FileUtils.deleteDirectory(new File(getDownloadsBasePath()));
            FileUtils.deleteDirectory(new File(getImagesBasePath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        resetPrefs();
        resetDB();
        login2();
    }


    /**
     * Empties all six tables this screen holds, so the next sync starts from nothing.
     */
    protected void resetDB() {
        objektDatenSQL.deleteAllData();
        pictureSQL.deleteAllData();
        pruefungenSQL.deleteAllData();
        annotationSQL.delteAllData();
        catalogSQL.deleteAllData();
        objektDaten_UrlaubSQL.deleteAllData();
    }

    /**
     * Looks in the shared_prefs folder beside the files directory and clears each file whose name
     * starts with "user". The extension is removed to get the preference name, e.g.
     * "user_settings.xml" opens "user_settings"; commit writes the cleared state synchronously
     * before the login starts.
     */
    private void resetPrefs() {
        File sharedPreferenceFolder = new File(getFilesDir().getParentFile(), "shared_prefs");
        if (sharedPreferenceFolder.exists()) {
            //clear every preference file whose name starts with "user"
            for (File f : sharedPreferenceFolder.listFiles()) {
                if (f.isFile() && f.getName().startsWith("user")) {
                    SharedPreferences.Editor editor = getSharedPreferences(FilenameUtils.removeExtension(f.getName()), Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                }
            }
        }
    }

    /**
     * The dialog is shown first so the user sees progress for the whole sync.
     */
    private void login2() {

        showProgressDialog();
        fetchData2();

    }

    /**
     * Both branches build the dialog with the same theme. Max 100 matches fetchData2, which scales
     * its 0 to 1 fraction by 100; non-cancelable keeps the dialog up through the wipe and the
     * sync.
     */
    private void initProgressDialog() {
        if (ThemeUtility.isBlackTheme()){
            this.progressDialog = new ProgressDialog(this,
                  AlertDialog.THEME_HOLO_LIGHT);
        } else {
            this.progressDialog = new ProgressDialog(this,
                  AlertDialog.THEME_HOLO_LIGHT);
        }

        this.progressDialog.setTitle(R.string.loading_data_from_server);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMax(100);
    }

    /**
     * Posted to the UI thread so callers on any thread can show the dialog.
     */
    private void showProgressDialog() {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.setMessage(getString(R.string.login));
                progressDialog.show();
            }
        });
    }


    /**
     * Removes at most one trailing comma: "12,7," becomes "12,7", "" stays "", and "12,," becomes
     * "12,".
     */
    @Override
    public String cutString(String temp){
        if(temp.length()>0 && temp.charAt(temp.length()-1)==','){
            temp= temp.substring(0, temp.length()-1);
        }
        return temp;
    }

    /**
     * Opening the to-do group list is the same whether the sleeping task completes or fails, so
     * the user always leaves this screen after a sync.
     */
    private void finishTask() {
        sleepingTask = new SleepingTask(getServiceContext());

        sleepingTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
            @Override
            public void onCompleted() {
                progressDialog.dismiss();
                LVLoginObjectListActivity.this.finish();
                ActivityUtility.dispToDoGroupList(LVLoginObjectListActivity.this);
            }
        });

        sleepingTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
            @Override
            public void onFailed(Object resultObject) {
                progressDialog.dismiss();
                LVLoginObjectListActivity.this.finish();
                ActivityUtility.dispToDoGroupList(LVLoginObjectListActivity.this);
            }
        });

        sleepingTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {
                // Pushes the bar to full and switches the message while open to-dos are removed
                // through deleteKWJOffenToDo.
                progressDialog.setProgress(100);
                progressDialog.setMessage(getString(R.string.preparing_data));
                pruefungenSQL.deleteKWJOffenToDo();
            }
        });

        sleepingTask.execute(1000);

    }

    /**
     * Completion and failure both call finishTask, so a failed download still closes the screen
     * and moves on.
     */
    private void fetchData2() {
            objectListString = cutString(objectListString);
            dataSynchronizeObjectAndPruefungenTask = new LVDataSynchronizeObjectAndPruefungenTask(getServiceContext());
            dataSynchronizeObjectAndPruefungenTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

                @Override
                public void onCompleted() {
                    finishTask();
                }
            });

            dataSynchronizeObjectAndPruefungenTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

                @Override
                public void onFailed(Object resultObject) {
                    finishTask();
                }
            });

            dataSynchronizeObjectAndPruefungenTask.setOnProcessOneItemCompleted(new AbstractTask.OnProcessItemCompleted() {

                @Override
                public void onCompleted(Object... values) {
                    // The task reports a Double fraction in values[0] and a message in values[1];
                    // e.g. 0.37 is shown as 37 of the dialog's 100.
                    Double progressValue = (Double) values[0];
                    String message = (String) values[1];

                    progressDialog.setProgress((int) (progressValue * 100));
                    progressDialog.setMessage(message);
                }
            });
            dataSynchronizeObjectAndPruefungenTask.setOnStartListner(new AbstractTask.OnStartListner() {
                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.loading_objekt_daten));
                }
            });
            // Passes the activity, the downloads folder and the comma-trimmed id list to the sync
            // task.
            dataSynchronizeObjectAndPruefungenTask.execute(this, getDownloadsBasePath(), objectListString);

    }

    /**
     * The confirm button sends the QID and leaves suggestion mode. "Nein" only closes the dialog,
     * so objectListString keeps the single id set when the row was picked.
     */
    private void showQIDUpdateDialog(final String title, final String message, final String btn_name, final Drawable icon) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendQIDStatus();
                        suggestionMode = false;
                    }
                });

                alertDialog.setButton2("Nein", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface which, int arg1) {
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

    /**
     * The only button runs newLogin, so after a successful QID send the app wipes local data and
     * logs in again with objectListString holding the chosen object's id.
     */
    private void showQIDDialog(final String title, final String message, final String btn_name,final Drawable icon) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(getActivityContext())).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(btn_name, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newLogin();
                        alertDialog.dismiss();
                    }
                });

                if( icon != null){
                    alertDialog.setIcon(icon);
                }
                alertDialog.show();
            }
        });
    }

    /**
     * Sends the company id, the current id list and qidValue. The shared progress dialog is given
     * a new title and shown when the task starts; on success it is dismissed and the follow-up
     * login dialog is shown, and on failure an error message is shown.
     */
    private void sendQIDStatus() {
        SendQIDTask sendQIDTask = new SendQIDTask(getServiceContext());

        sendQIDTask.setOnStartListner(new AbstractTask.OnStartListner() {

            @Override
            public void onStart() {
                progressDialog.setTitle(R.string.send_status);
                progressDialog.setMessage(getString(R.string.sending_status));
                progressDialog.show();
            }
        });

        sendQIDTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {

            @Override
            public void onCompleted() {
                // Showing the success dialog is what leads into the fresh login through its OK
                // button.
                showQIDDialog("QID", "QID erfolgreich eingef?gt", "OK", null);
                progressDialog.dismiss();
            }
        });

        sendQIDTask.setOnFailedListner(new AbstractTask.OnFailedListner() {

            @Override
            public void onFailed(Object resultObject) {
                progressDialog.dismiss();
                showDialog("QID", "Es ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut.", "OK", null);
            }
        });
        sendQIDTask.execute(getServiceContext().getCompanyId(), objectListString, qidValue);

    }

    /**
     * initDB and initProgressDialog must come before bindListView, because the load task reads
     * objektDatenSQL and its results feed the list at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Preferenced anwenden
        ThemeUtility.loadCurrentTheme(this);

        //Layout setzen
        setContentView(R.layout.stapel_object_listview);

        //Daten laden von urlaub
        try {
            // getExtras() is null when the intent carries no extras, which throws; the catch keeps
            // urlaubMode at "" so the main table is used for search.
            urlaubMode = getIntent().getExtras().getString("urlaub", "");
        } catch (Exception e) {
            if (Utility.isNullOrEmpty(urlaubMode))
                urlaubMode = "";
            e.printStackTrace();
        }

        initGUI();
        initDB();
        initProgressDialog();

        bindListView();

    }


    /**
     * Legacy managed dialog hook: the activity calls it for showDialog(0) and keeps the returned
     * dialog, and the theme follows the black or light setting. Any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                if (ThemeUtility.isBlackTheme()){
                    mProgressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
                } else {
                    mProgressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
                }

                mProgressDialog.setMessage("Daten werden aufbereitet...");
                mProgressDialog.setCancelable(false);
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * All helpers come from the shared database manager and must be set before any list load or
     * reset.
     */
    private void initDB() {
        this.catalogSQL = getDataBaseManager().getCatalogSQL();
        this.objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        this.objektDaten_UrlaubSQL = getDataBaseManager().getObjektDaten_UrlaubSQL();
        this.annotationSQL = getDataBaseManager().getAnnotationSQL();
        this.pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        this.pictureSQL = getDataBaseManager().getPictureSQL();
    }

    /**
     * Closes the soft keyboard that belongs to the window of the given view.
     */
    public void hideKeybord(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The keyboard starts hidden. Searching runs only from the search icon, while clearing the
     * field reloads the full list. Company name falls back to "QVS" if the lookup throws. The
     * login button starts the wipe and reload at once with no confirmation, and cancel just closes
     * the screen.
     */
    private void initGUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.et_Search = (EditText) findViewById(R.id.et_SearchGroup);
        this.et_Search.addTextChangedListener(new TextWatcher() {

            private int textLength;
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only the empty case acts: deleting the last character restores the full list
                // without a tap on the icon.
                textLength = et_Search.getText().length();
                if (textLength == 0) {
                    bindListView();
                }

            }
        });

        this.iV_Search = (ImageView) findViewById(R.id.iV_Search);
        this.iV_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeybord(v);
                // A non-empty query searches in the table chosen by urlaubMode; an empty one shows
                // the full list again.
                if (!Utility.isNullOrEmpty(et_Search.getText().toString())) {
                    bindSearchListView(et_Search.getText().toString());
                } else {
                    bindListView();
                }
            }
        });

        this.btn_login = (Button) findViewById(R.id.btn_finishtodos);
        this.btn_login.setText("Anmelden");
        this.tv_header = (TextView) findViewById(R.id.tv_intervall);
        this.tv_introduction = (TextView) findViewById(R.id.tv_tagView);
        this.tv_header.setText("Objektauswahl");
        this.tv_introduction.setText("Bitte wählen Sie Ihre Objekte aus.");
        this.tvCompanyName = (TextView) findViewById(R.id.tVCompany);

        try {
            this.tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            this.tvCompanyName.setText("QVS");
        }

        this.tvPlace = (TextView) findViewById(R.id.tvPlace);
        this.tvPruefer = (TextView) findViewById(R.id.tvPruefer);
        this.tvPruefer.setText(getServiceContext().getLoginInfo().getName());
        if (btn_login != null) {
            btn_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newLogin();
                }
            });
        }

        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        if (btn_cancel != null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        //Setze die Farbe des Textes nach ausgewähltem Theme
        setColorByTheme();

    }

    /**
     * Applies theme text colours to the header labels and theme backgrounds to the header,
     * dividers and main panels.
     */
    private void setColorByTheme() {
        ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany,
                R.id.tvPruefer, R.id.tv_intervall, R.id.tv_tagView});

        ThemeUtility.setHeaderBackground(this, R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
        ThemeUtility.setMainViewBackground(this, R.id.background_id);
        ThemeUtility.setMainViewBackground(this, R.id.background_id2);
        ThemeUtility.setMainViewBackground(this, R.id.llCommands);
    }


    /**
     * Builds new adapters on each search, so checkbox states start unchecked, while
     * objectListString keeps ids checked earlier. A null or empty result still sets an empty
     * adapter so old rows disappear.
     */
    private void bindSearchListView(String searchText) {
        if (urlaubMode.equals("urlaub")) {
            this.objektenList = objektDaten_UrlaubSQL.getSearchObjektList(searchText);
        } else {
            this.objektenList = objektDatenSQL.getSearchObjektList(searchText);
        }

        this.listView = (SectionListView) findViewById(R.id.section_list_view);
        if (this.objektenList != null && this.objektenList.size() > 0) {

            // Each row's section is the object's Ort, so results are grouped by place just like
            // the full list.
            ObjektDatenItem items[] = new ObjektDatenItem[objektenList.size()];

            for (int i = 0; i < objektenList.size(); i++) {
                ObjektDaten objektDaten = objektenList.get(i);
                items[i] = new ObjektDatenItem(objektDaten, objektDaten.getOrt());
            }

            this.arrayAdapter = new StandardArrayAdapter(this, R.id.tvAdress, items);
            this.sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
            this.listView.setAdapter(sectionAdapter);
        } else {
            this.arrayAdapter = new StandardArrayAdapter(this, R.id.tvAdress, new ObjektDatenItem[0]);
            this.sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
            this.listView.setAdapter(sectionAdapter);
        }
        this.listView.invalidateViews();
    }

    /**
     * Binds the Araylist to the listview.
     */
    private void bindListView() {
        // showDialog(0) creates mProgressDialog through onCreateDialog; it has to run before
        // execute because onPreExecute calls show on that field.
        AsyncTask<Void, Integer, List<ObjektDaten>> loadList = new LoadObjectListTask();
        showDialog(0);
        loadList.execute();
    }

    /**
     * Shows each Katalog entry's Unterkatalog in an intervall_row view; the validity view is only
     * themed and gets no text here.
     */
    class ListViewArrayAdapter extends ArrayAdapter<Katalog> {

        Context context;
        Calendar enddate;
        Calendar createdate;

        /**
         * Constructor
         *
         * @param context
         * @param textViewResourceId
         * @param objects
         */
        public ListViewArrayAdapter(Context context, int textViewResourceId,
                                    List<Katalog> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Katalog item = this.getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder = null;
            // New rows are inflated once and their views stored in a holder tag; recycled rows
            // reuse the holder so findViewById is not repeated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.intervall_row, null);
                holder = new ViewHolder();
                holder.tv_intervall = (TextView) convertView
                        .findViewById(R.id.tv_intervall);
                holder.tv_gueltigkeit = (TextView) convertView
                        .findViewById(R.id.tv_gueltigkeit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_intervall.setText(item.getUnterkatalog());

            // Set Colors by Theme.
            ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
            ThemeUtility.setTextColor(this.context, new TextView[]{
                    holder.tv_intervall, holder.tv_gueltigkeit});
            ThemeUtility.setListViewFakeDividerColor(convertView,R.id.llDivider);

            return convertView;
        }

        private class ViewHolder {
            TextView tv_intervall;
            TextView tv_gueltigkeit;
        }
    }

    /**
     * Keeps the row items and a same-length mCheckedState array, both indexed by position. Checked
     * state lives in this adapter, so every rebind starts with all boxes clear.
     */
    private class StandardArrayAdapter extends ArrayAdapter<ObjektDatenItem> {

        Context context;
        private final ObjektDatenItem items[];

        // Store in memory checked Items.
        private final boolean[] mCheckedState;

        public StandardArrayAdapter(Context context, int textViewResourceId, ObjektDatenItem[] values) {
            super(context, textViewResourceId, values);
            this.items = values;
            this.context = context;
            // Set the size of the checked state array as the same size as items
            // which is the number of rows shown in the ListView.
            mCheckedState = new boolean[items.length];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ObjektDatenItem item = items[position];
            final ObjektDaten objektDaten = (ObjektDaten) item.getObject();

            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stapel_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tvAdress);
                viewHolder.tv_anbauart = (TextView) convertView.findViewById(R.id.tvAnbauart);
                viewHolder.cb_done = (CheckBox) convertView.findViewById(R.id.cb_done);
                //Wenn CheckBox im Layout nicht vorhanden, checkbox wird zum Selbsterstellten. Anstatt Exception.
                if(viewHolder.cb_done == null){
                    viewHolder.cb_done =  new CheckBox(this.context);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //Setze Farben je nach dem Theme.
            ThemeUtility.setListViewItemBackground(convertView, R.id.llMain);
            ThemeUtility.setTextColor(this.context, new TextView[]{viewHolder.tv_address, viewHolder.tv_anbauart});
            ThemeUtility.setListViewFakeDividerColor(convertView, R.id.llDivider);

            viewHolder.tv_address.setText(item.toString());
            // A non-empty QID is appended under the Art text after a blank line; otherwise only
            // the Art is shown.
            if (!Utility.isNullOrEmpty(objektDaten.getQId())) {
                viewHolder.tv_anbauart.setText(objektDaten.getArt() + "\n\nQID: " + objektDaten.getQId());
            } else {
                viewHolder.tv_anbauart.setText(objektDaten.getArt());
            }

            // The old listener is removed first so that restoring the stored state on a recycled
            // row does not fire the previous row's listener and change objectListString.
            viewHolder.cb_done.setOnCheckedChangeListener(null);
            viewHolder.cb_done.setChecked(mCheckedState[position]);
            viewHolder.cb_done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Appends "id,", e.g. "" becomes "12," and then "12,7," after checking id
                        // 7.
                        objectListString = objectListString + objektDaten.getId() + ",";

                        // Set the true value in the Checkbox
                        mCheckedState[position] = true;

                        // In suggestion mode the whole selection is replaced by this one id, with
                        // no trailing comma, and the QID offer is shown for it.
                        if (suggestionMode) {
                            objectListString = "";
                            objectListString = objektDaten.getId();

                            qidValue = getServiceContext().getQid();

                            showQIDUpdateDialog("QID", "Möchten Sie die Qid: " + getServiceContext().getQid() + " diesem Objekt zuweisen?\n" + "Ort: " + objektDaten.getOrt() + "\n" + "Straße: " + objektDaten.getStrasse() + " " + objektDaten.getHsnr() + "", "Ja", null);

                        }
                    } else {
                        // Removes every occurrence of "id," as a whole entry, so removing id 2
                        // leaves "12," intact, e.g. "12,2," becomes "12,".
                        objectListString = ("," + objectListString).replaceAll("," + Pattern.quote(objektDaten.getId()) + "(?=,)", "").substring(1);

                        // Set the false value in the Checkbox
                        mCheckedState[position] = false;
                    }
                }
            });

            // A row tap does not toggle the checkbox; it acts only in suggestion mode, where it
            // picks the object and offers the QID exactly as checking does.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (suggestionMode) {
                        objectListString = "";
                        objectListString = objektDaten.getId();
                        qidValue = getServiceContext().getQid();

                        showQIDUpdateDialog("QID", "Möchten Sie die Qid: " + getServiceContext().getQid() + " diesem Objekt zuweisen?\n" + "Ort: " + objektDaten.getOrt() + "\n" + "Straße: " + objektDaten.getStrasse() + " " + objektDaten.getHsnr() + "", "Ja", null);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            /**
             * Holder for one object row; cb_done may be a detached CheckBox when the layout has
             * none, so its state is still kept but never seen.
             */
            TextView tv_address;
            TextView tv_anbauart;
            CheckBox cb_done;

        }

    }

    /**
     * Loads the full object list on a worker thread while the data-preparing dialog is shown, then
     * builds the sectioned adapter on the UI thread.
     */
    protected class LoadObjectListTask extends
            AsyncTask<Void, Integer, List<ObjektDaten>> {

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with values from publishProgress in doInBackground.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();

            // callback one time before background operations
            super.onPreExecute();
        }

        @Override
        protected List<ObjektDaten> doInBackground(Void... args) {

            // Background operation
            objektenList = objektDatenSQL.getObjektList();
            for (int i = 0; i < objektenList.size(); i++) {
                try {
                    // Percent of items passed, computed in float before truncation: with 3 objects
                    // the steps are 33, 66 and 100.
                    int progress = (int) ((float) (i + 1) / objektenList.size() * 100.0F);
                    publishProgress(progress);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            return objektenList;
        }

        @Override
        protected void onPostExecute(List<ObjektDaten> objektDatenList) {

            // callback one time after background operations
            // (callback is made trough the return-parameter of
            // doInBackground())

            listView = (SectionListView) findViewById(R.id.section_list_view);
            // A null or empty list still gets an empty adapter so the view does not keep stale
            // rows.
            if (objektenList != null && objektenList.size() > 0) {
                ObjektDatenItem items[] = new ObjektDatenItem[objektenList.size()];

                for (int i = 0; i < objektenList.size(); i++) {
                    ObjektDaten objektDaten = objektenList.get(i);
                    items[i] = new ObjektDatenItem(objektDaten, objektDaten.getOrt());
                }

                arrayAdapter = new StandardArrayAdapter(
                        LVLoginObjectListActivity.this, R.id.tvAdress, items);
                sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
                listView.setAdapter(sectionAdapter);
            } else {
                arrayAdapter = new StandardArrayAdapter(
                        LVLoginObjectListActivity.this, R.id.tvAdress, new ObjektDatenItem[0]);

                sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);

                listView.setAdapter(sectionAdapter);
            }
            // Dismissed only after the adapter is set, so the list is filled when the dialog
            // closes.
            mProgressDialog.dismiss();
            super.onPostExecute(objektDatenList);
        }
    }

}
