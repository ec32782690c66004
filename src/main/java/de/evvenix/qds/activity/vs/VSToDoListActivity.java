/*
 * Shows the Pruefungen of one ObjektDaten record and lets the user open, filter, re-status or copy
 * them; the record and the filters (group, interval, ausfuehrender) come from the starting Intent.
 * onCreate loads the record and, if it is found, builds the header and calls bindData(intervall).
 * That method queries PruefungenSQL and retries with the Vertretung query when nothing comes back.
 * A single result is opened directly and this screen finishes; otherwise the ListView is filled
 * through ListViewArrayAdapter. Tapping a row starts a detail or signature screen, and a RESULT_OK
 * reply reloads the list and passes RESULT_OK on; long-pressing a row opens dialog 1, whose choice
 * is written to the database before the list is rebound.
 */
package de.evvenix.qds.activity.vs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.PruefungenFotoGalleryActivity;
import de.evvenix.qds.activity.SignatureActivity;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class VSToDoListActivity extends BaseActivity {

    /**
     * Bundle key under which the ListView's scroll state is saved and read back.
     */
    private static final String LIST_STATE = "listState";
    private ObjektDaten objektDaten;
    private ObjektDatenSQL objektDatenSQL;
    private ListView listView;
    private List<Pruefungen> dataList;
    private PruefungenSQL pruefungenSQL;
    private ListViewArrayAdapter listViewArrayAdapter;
    private TextView tvCompanyName, tvPlace, tvPruefer;
    /**
     * intervall and objektDatenID start as empty strings, so the emptiness checks in onCreate take
     * them from the Intent; group is read from the Intent unconditionally.
     */
    private String objektDatenID = "", intervall = "", group, ausfuehrender, selectedStatus;
    private Pruefungen selectedPruefungen;
    /**
     * Display labels for the status dialog, in the same order as singleChoiceItem, so a chosen
     * index maps back to its raw key.
     */
    private CharSequence[] singleChoiceText;
    private int textLength;
    /**
     * Raw status keys; the chosen key is what gets stored, and the last entry copies the row
     * instead of setting a status. Each key plus "_status" is looked up as a string resource for
     * its label.
     */
    private String[] singleChoiceItem = {"OK", "nv", "nb", "Prüfung kopieren"};
    private TextView tv_aufgabe;
    private Button btn_gallery;
    private EditText et_Search;
    /**
     * Click counter for the search icon; odd counts show the search field and even counts hide it.
     */
    private int seachCount = 0;
    /**
     * Reused for every search pass and cleared at the start of each one.
     */
    private List<Pruefungen> searchList;
    private boolean intervallmode;
    /**
     * ListView state taken from the Bundle and held until onResume applies it.
     */
    private Parcelable mListState = null;
    long starttime;
    /**
     * Index of the row last tapped or long-pressed; onResume and bindData(String) scroll back to
     * it after returning from another screen or rebinding.
     */
    private int scrollToPosition = 0;
    int dataListSize;

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Android calls onRestoreInstanceState after onStart and before onResume, so the state
        // read here is in place when onResume runs.
        mListState = bundle.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // The remembered row is selected first; a saved ListView state, if present, is applied
            // afterwards and takes precedence.
            listView.setSelection(scrollToPosition);
            listView.smoothScrollToPosition(scrollToPosition);
            try {
                if (mListState != null) {
                    listView.onRestoreInstanceState(mListState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that a later resume without a fresh restore does not re-apply an old
            // scroll state.
            mListState = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Captured only while the list exists; otherwise whatever mListState still holds,
            // possibly null, is saved.
            mListState = listView.onSaveInstanceState();
        }
        outState.putParcelable(LIST_STATE, mListState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtility.loadCurrentTheme(this);
        if(Utility.isNullOrEmpty(intervall)){
            intervall = getStringFromIntent("intervall");
        }
        if(Utility.isNullOrEmpty(ausfuehrender)){
            ausfuehrender = getStringFromIntent("ausfuehrender");
        }
        intervallmode = getBooleanFromIntent("intervall_mode");
        if (Utility.isNullOrEmpty(objektDatenID)) {
            objektDatenID = getStringFromIntent("id");
        }
        objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        // The lookup is scoped to the current company id. A null result skips the layout, header
        // and list setup below.
        objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID), getServiceContext().getCompanyId());
        group = getStringFromIntent("group");
        searchList = new ArrayList<Pruefungen>();

        textLength = 0;
        if (objektDaten != null) {
            pruefungenSQL = getDataBaseManager().getPruefungenSQL();
            setContentView(R.layout.vs_todo_listview);
            initGUI();
            bindData(intervall);
        }
        // Sized to match the four entries of singleChoiceItem.
        singleChoiceText = new CharSequence[4];
        for (int i = 0; i < singleChoiceItem.length; i++) {
            String val = singleChoiceItem[i];
            try {
                // getIdentifier returns 0 when no such resource exists, and the raw key is then
                // kept as the label. For example, "nv" is looked up as nv_status.
                int resourceId = getResources().getIdentifier(val + "_status", "string", getPackageName());
                if (resourceId > 0)
                    val = getString(resourceId);
            } catch (Exception e) {
                // nothing
            }

            singleChoiceText[i] = val;
        }
        setColorByTheme();
    }

    private void setColorByTheme(){
        ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tvPruefer, R.id.tvPlace, R.id.tv_intervall, R.id.tv_tagView});
        ThemeUtility.setHeaderBackground(this, R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
        ThemeUtility.setMainViewBackground(this, R.id.background_id);
        ThemeUtility.setMainViewBackground(this, R.id.background_id2);
        ThemeUtility.setMainViewBackground(this, R.id.llCommands);
        ThemeUtility.setMainViewBackground(this, R.id.llBackTopLayout);
    }

    /**
     * Lists by group and ausfuehrender without an interval and has no Vertretung fallback.
     * Otherwise it applies the same single-entry shortcut as bindData(String).
     */
    private void bindData() {
        dataList = pruefungenSQL.getListByHauptKatalog(objektDaten, group, ausfuehrender);
        // With exactly one entry the list is skipped: the details open, RESULT_OK is set and this
        // screen closes, so going back from the details returns straight to the caller.
        if (dataList != null && dataList.size() == 1) {
            showDetails(dataList.get(0));
            setResult(RESULT_OK);
            finish();
        } else {
            listView = (ListView) findViewById(R.id.listView);
            listViewArrayAdapter = new ListViewArrayAdapter(this, R.layout.simple_list_view_item, R.id.tv_list_item, dataList);
            listView.setAdapter(listViewArrayAdapter);
        }
    }

    /**
     * Week number of today from a default-locale GregorianCalendar, so the first day of the week
     * and the week-one rule follow the device locale.
     */
    private int getCurrentWeek() {
        Calendar c = new GregorianCalendar();
        Date today = new Date();
        c.setTime(today);
        int currentWeekNumber = c.get(Calendar.WEEK_OF_YEAR);
        return currentWeekNumber;
    }

    private void bindData(String intervall) {

        Date d = new Date();

        int actualyear = Calendar.getInstance().get(Calendar.YEAR);
        dataList = pruefungenSQL.getListByHauptKatalogIntervall(objektDaten, group, intervall, ausfuehrender);
        // An empty primary result is retried with the substitute name from the service context.
        if (dataList.size() == 0){
            dataList = pruefungenSQL.getListByHauptKatalogIntervallVertretung(objektDaten, group, intervall, ausfuehrender, getServiceContext().getVertretungName());
        }
        dataListSize = dataList.size();
        // One entry opens the details and finishes this screen. Zero or several entries show the
        // list, which is empty when both queries find nothing.
        if (dataList != null && dataList.size() == 1) {

            showDetails(dataList.get(0));
            setResult(RESULT_OK);
            finish();
        } else {
            listView = (ListView) findViewById(R.id.listView);
            listViewArrayAdapter = new ListViewArrayAdapter(this, R.layout.simple_list_view_item, R.id.tv_list_item, dataList);
            listView.setAdapter(listViewArrayAdapter);
            listView.setSelection(scrollToPosition);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Remembers the tapped row so the list can scroll back to it after a rebind or
                    // resume.
                    scrollToPosition = position;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results refresh the list, and RESULT_OK is passed on so the caller also
        // learns that data changed. A cancelled return leaves the list as it is.
        if (resultCode == RESULT_OK) {
            bindData(intervall);
            setResult(RESULT_OK);
        }
    }

    private void initGUI() {
        try {
            Button backBttn = (Button) findViewById(R.id.btn_back);
            // The back button may be missing from the layout, hence the null check and the try
            // block.
            if (backBttn != null) {
                backBttn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_gallery = (Button) findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery receives the same object id and filter values that select this list.
                Intent i = new Intent(VSToDoListActivity.this, PruefungenFotoGalleryActivity.class);
                i.putExtra("object_id", objektDatenID);
                i.putExtra("intervall", intervall);
                i.putExtra("group", group);
                i.putExtra("ausfuehrender", ausfuehrender);
                startActivity(i);
            }

        });

        ImageView search = (ImageView) findViewById(R.id.iV_Search);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                seachCount++;
                if (seachCount % 2 == 0) {
                    et_Search.setVisibility(View.GONE);
                } else {
                    et_Search.setVisibility(View.VISIBLE);
                }

            }
        });

        et_Search = (EditText) findViewById(R.id.eT_Search);
        et_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // filters the entries whose sub-catalog starts with the search text
            @Override
            public void afterTextChanged(Editable s) {
                // The typed length drives both the prefix comparison and the length guard below.
                textLength = et_Search.getText().length();
                searchList.clear();
                if (textLength > 0) {
                    // The list is re-queried from the database on every change rather than
                    // narrowed from the shown list, so each pass filters the full set, including
                    // the Vertretung fallback.
                    dataList = pruefungenSQL.getListByHauptKatalogIntervall(objektDaten, group, intervall, ausfuehrender);
                    if (dataList.size() == 0) {
                        dataList = pruefungenSQL.getListByHauptKatalogIntervallVertretung(objektDaten, group, intervall, ausfuehrender, getServiceContext().getVertretungName());
                    }
                    Log.d("DatalistSize", ""+dataList.size());
                    for (int i = 0; i < dataList.size(); i++) {
                        Katalog katalogList = dataList.get(i).getCatalog();
                        // Entries without a catalog, or whose Unterkatalog is shorter than the
                        // text, are skipped; this also keeps substring in range. Example: typing
                        // "Br" (length 2) keeps "Brandschutz", because substring(0, 2) gives "Br"
                        // and the comparison ignores case, and it skips "B".
                        if (katalogList != null && textLength <= katalogList.getUnterkatalog().length()) {
                            Log.d("ListEntry",katalogList.getUnterkatalog().toString());
                            if (et_Search
                                    .getText()
                                    .toString()
                                    .equalsIgnoreCase(
                                            katalogList
                                                    .getUnterkatalog()
                                                    .substring(0, textLength))) {
                                searchList.add(dataList.get(i));
                            }
                        }
                    }
                    listView = (ListView) findViewById(R.id.listView);

                    // plist is the same list object as searchList, so the adapter shows searchList
                    // directly, and the next pass clears it before a new adapter replaces this
                    // one.
                    List<Pruefungen> plist = searchList;
                    listViewArrayAdapter = new ListViewArrayAdapter(VSToDoListActivity.this, R.layout.simple_list_view_item, R.id.tv_list_item, plist);
                    listView.setAdapter(listViewArrayAdapter);
                } else {
                    // Empty text restores the unfiltered list through bindData, which opens the
                    // details and finishes this screen if only one entry remains.
                    bindData(intervall);
                }
            }
        });

        tvCompanyName = (TextView) findViewById(R.id.tVCompany);
        try {
            tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            // A fixed label is shown when the company name lookup throws.
            tvCompanyName.setText("QVS Cockpit");
        }

        tvPlace = (TextView) findViewById(R.id.tvPlace);
        // objektDaten is non-null here, because initGUI runs only after the record was found.
        tvPlace.setText(objektDaten.getAddress());

        tvPruefer = (TextView) findViewById(R.id.tvPruefer);
        tvPruefer.setText(getServiceContext().getLoginInfo().getName());

        tv_aufgabe = (TextView) findViewById(R.id.tv_tagView);
        tv_aufgabe.setText(group);

    }


    /**
     * Moves a calendar that starts at the current moment to the Monday of the given week and year,
     * so the time of day stays the current time and week numbering follows the default locale. The
     * result is also printed to standard output as "MM dd yyyy".
     */
    private Calendar getCreateDate(int wochen, int ihrJahr) {
        SimpleDateFormat df = new SimpleDateFormat("MM dd yyyy");
        Calendar createdate = Calendar.getInstance();
        // Calendar resolves week, year and weekday together on the next read, which here is the
        // getTime call in the print line.
        createdate.set(Calendar.WEEK_OF_YEAR, wochen);
        createdate.set(Calendar.YEAR, ihrJahr);
        createdate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        System.out.println("Createdate: " + df.format(createdate.getTime()));
        return createdate;
    }

    /**
     * Parses getValidEndDate as "yyyy-MM-dd HH:mm:ss"; on a ParseException the calendar keeps the
     * current time.
     */
    private Calendar getDuration(Pruefungen pruefung) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar enddate = Calendar.getInstance();
        try {
            enddate.setTime(df.parse(pruefung.getValidEndDate()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return enddate;
    }

    /**
     * A catalog whose format is "signatur" (in any case) goes to SignatureActivity; everything
     * else, including entries without a catalog, goes to VSToDoDetailActivity. Both receive only
     * the id, and their result arrives in onActivityResult.
     */
    private void showDetails(Pruefungen pruefungen) {
        Katalog katalog = pruefungen.getCatalog();

        if (katalog != null && "signatur".equalsIgnoreCase(katalog.getFormat())) {
            Intent intent = new Intent(this, SignatureActivity.class);
            intent.putExtra("id", pruefungen.getId());
            startActivityForResult(intent, CODE);
        } else {
            Intent detailsActivity = new Intent(this, VSToDoDetailActivity.class);
            detailsActivity.putExtra("id", pruefungen.getId());
            startActivityForResult(detailsActivity, CODE);
        }

    }

    /**
     * showDialog caches managed dialogs, so dialog 1 is built once and reused on later
     * long-presses; the handler therefore reads selectedPruefungen when the click happens.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
                builder.setTitle(getString(R.string.info));
                builder.setSingleChoiceItems(singleChoiceText, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // which indexes singleChoiceText, whose order matches singleChoiceItem, so
                        // the raw key is stored rather than the translated label.
                        selectedStatus = singleChoiceItem[which];
                        if (selectedPruefungen == null) {
                            return;
                        }
                        // The click arrives on the UI thread, where runOnUiThread runs the
                        // Runnable at once, so the database write finishes before the dismiss and
                        // bindData below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedStatus.equalsIgnoreCase("Prüfung kopieren")) {
                                    // The copy is the same object given a new id from the current
                                    // time in whole seconds and the status "offen", then inserted.
                                    selectedPruefungen.setId(String.valueOf(System.currentTimeMillis() / 1000));
                                    selectedPruefungen.setTempStatus("offen");
                                    pruefungenSQL.insert(selectedPruefungen);
                                    Toast.makeText(getApplicationContext(), "Kopie", Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                } else {
                                    selectedPruefungen.setTempStatus(selectedStatus);
                                    // Start and end time are both set from getTime.
                                    selectedPruefungen.setObjStartZeit(getTime());
                                    selectedPruefungen.setObjEndZeit(getTime());
                                    pruefungenSQL.saveTempStatus(selectedPruefungen);
                                    // Cleared after a status save, so a later dialog click with no
                                    // row chosen returns early.
                                    selectedPruefungen = null;
                                    setResult(RESULT_OK);
                                }

                            }
                        });
                        // Dismiss after selection
                        dialog.dismiss();
                        // The rebind reflects the write above and, like any bindData call,
                        // finishes this screen if only one entry is left.
                        bindData(intervall);

                    }
                });

                AlertDialog alert = builder.create();

                return alert;
            default:
                break;
        }
        return null;
    }

    private class ListViewArrayAdapter extends ArrayAdapter<Pruefungen> {

        /**
         * Shared by all rows of this adapter; each getView overwrites createdate.
         */
        private Calendar createdate, enddate;

        public ListViewArrayAdapter(Context context, int resource, int textViewResourceId, List<Pruefungen> list) {
            super(context, resource, textViewResourceId, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // super.getView inflates or recycles simple_list_view_item and writes the item's
            // toString into tv_list_item; the title is overwritten below.
            final View itemView = super.getView(position, convertView, parent);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            final Pruefungen pruefungen = getItem(position);
            try {
                final TextView titleView = (TextView) itemView.findViewById(R.id.tv_list_item);
                final TextView unternehmenView = (TextView) itemView.findViewById(R.id.tv_unternehmen);
                ThemeUtility.setListViewItemBackground(itemView, R.id.simple_list_view_item_layout);
                // Theme styling is applied on every call, because convertView may be a recycled
                // row.
                ThemeUtility.setTextColor(getContext(), new TextView[]{titleView, unternehmenView});
                ThemeUtility.setListViewFakeDividerColor(itemView, R.id.llDivider);
                final Katalog katalog = pruefungen.getCatalog();

                if (katalog != null) {
                    // Start week and year must be numeric strings. A parse failure leaves
                    // createdate unset for this row.
                    try {
                        createdate = getCreateDate(Integer.parseInt(pruefungen.getStartKW()),
                                Integer.parseInt(pruefungen.getStartJahr()));
                    } catch (NumberFormatException e) {
                        createdate = null;
                    }
                    titleView.setText(katalog.getUnterkatalog());
                    unternehmenView.setText("Gültig bis: " + pruefungen.getValidEndDate());
                } else {
                    titleView.setText("");
                }
                // Listeners are set on every bind, so a recycled view always acts on the entry now
                // at this position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetails(pruefungen);

                    }
                });

                itemView.setLongClickable(true);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row and its position are stored before the dialog opens, and
                                // returning true below consumes the long press so no click
                                // follows.
                                selectedPruefungen = pruefungen;
                                scrollToPosition = position;
                                showDialog(1);
                            }
                        });
                        return true;
                    }
                });

                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                // Marker colour follows the status. No status shows black, and "ok" and "foto"
                // share the default marker. Any other status shows black as well.
                if (!Utility.isNullOrEmpty(pruefungen.getTempStatus())) {

                    if ("mangel".equalsIgnoreCase(pruefungen.getTempStatus())) {
                        imageView.setImageResource(R.drawable.disclosure_marker_orange);

                    } else if ("gefahr".equalsIgnoreCase(pruefungen.getTempStatus())) {
                        imageView.setImageResource(R.drawable.disclosure_marker_red);
                    } else if ("nv".equalsIgnoreCase(pruefungen.getTempStatus())) {
                        imageView.setImageResource(R.drawable.disclosure_marker_brown);
                    } else if ("nb".equalsIgnoreCase(pruefungen.getTempStatus())) {
                        imageView.setImageResource(R.drawable.disclosure_marker_blue);
                    } else if ("ok".equalsIgnoreCase(pruefungen.getTempStatus())) {
                        imageView.setImageResource(R.drawable.disclosure_marker);
                    } else {
                        if ("foto".equalsIgnoreCase(pruefungen.getTempStatus())) {
                            imageView.setImageResource(R.drawable.disclosure_marker);
                        } else {
                            imageView.setImageResource(R.drawable.disclosure_marker_black);
                        }
                    }
                } else {
                    imageView.setImageResource(R.drawable.disclosure_marker_black);
                }
                Log.d("Status Begeher", pruefungen.getTempStatus());
            } catch (Exception e) {
            }
            // Returned even when setup above threw, with whatever text and styling had been
            // applied before the exception.
            return itemView;
        }

    }

}
