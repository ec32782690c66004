package de.evvenix.qds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.vs.VSToDoDetailActivity;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ToDoListActivity extends BaseActivity {

    /**
     * Bundle key under which the ListView's own saved state is stored and read back.
     */
    private static final String LIST_STATE = "listState";
    /**
     * Full list of open checks; replaced with a fresh query after every successful child result.
     */
    private List<Pruefungen> dataList;
    /**
     * Filtered subset shown while search text is present; the same instance is cleared and
     * refilled on every text change.
     */
    private List<Pruefungen> searchList;
    private PruefungenSQL pruefungenSQL;
    ListView listView;
    private ObjektDaten objektDaten;
    private ObjektDatenSQL objektDatenSQL;
    /**
     * Starts empty, so the isNullOrEmpty check in onCreate always reads the id from the intent on
     * a fresh instance.
     */
    private String objektDatenID = "";
    private ListViewArrayAdapter listViewArrayAdapter;
    TextView tvCompanyName;
    TextView tvStreet;
    TextView tvPlace;
    TextView tvPruefer;
    Button btn_cancel;
    private int textLength;
    /**
     * katalogMangel keeps the first non-empty KatalogMangel met while rows are drawn, and only
     * when vs is "1".
     */
    private String vs, katalogMangel;
    private String ausfuehrender;
    private EditText et_Search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Request code used for every startActivityForResult in this class.
        CODE = 1100;
        super.onCreate(savedInstanceState);
        ThemeUtility.loadCurrentTheme(this);
        setContentView(R.layout.todolistview);
        if (Utility.isNullOrEmpty(objektDatenID)) {
            objektDatenID = getStringFromIntent("id");
        }
        pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        // The lookup is scoped to the current company and user, so an id from another company
        // yields null here.
        objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID),
                getServiceContext().getCompanyId(),
                getServiceContext().getUsername());
        // Only the string "1" (case ignored) switches row taps to VSToDoDetailActivity; any other
        // value or absence keeps the default routing.
        this.vs = getStringFromIntent("1");
        this.ausfuehrender = getStringFromIntent("ausfuehrender");
        // When no ObjektDaten matches the id, initGUI is skipped, so listView, et_Search and
        // searchList stay null; onActivityResult and onResume would then throw on listView, and
        // onSaveInstanceState saves no list state.
        if (objektDaten != null) {
            // Only open checks for this object, user, company and ausfuehrender are loaded; this
            // is the list the search filters.
            dataList = pruefungenSQL.getOffenListByObjectAndPruefer(String.valueOf(objektDatenID),
                    getServiceContext().getUsername(), getServiceContext().getCompanyId(), ausfuehrender);
            searchList = new ArrayList<Pruefungen>();
            initGUI();
        }
        // Runs even when initGUI was skipped, so the header still gets theme colours.
        setColorByTheme();
    }


    private void setColorByTheme() {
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
     * Last result code received from a child; it stays 0, which equals RESULT_CANCELED, if no
     * child ever returned.
     */
    int resultCode = 0;

    @Override
    public void onBackPressed() {
        setResult(resultCode);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stored for every result regardless of requestCode, so a later back press reports
        // whatever the most recent child returned.
        this.resultCode = resultCode;
        if (resultCode == RESULT_OK) {
            objektDaten = objektDatenSQL.getById(objektDatenID,
                    getServiceContext().getCompanyId(),
                    getServiceContext().getUsername());
            if (objektDaten != null) {
                dataList = pruefungenSQL.getOffenListByObjectAndPruefer(String.valueOf(objektDatenID),
                        getServiceContext().getUsername(), getServiceContext().getCompanyId(), ausfuehrender);
                // When the reload finds no open checks left, the caller gets RESULT_OK and this
                // screen closes instead of showing an empty list.
                if (Utility.isNullOrEmpty(dataList)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A new adapter over the reloaded dataList replaces the old one; the search
                    // text is not reapplied here.
                    listViewArrayAdapter = new ListViewArrayAdapter(this, R.layout.simple_list_view_item, R.id.tv_list_item, dataList);
                    listView.setAdapter(listViewArrayAdapter);
                }
            }
        }
    }

    /**
     * Carries the list state from onRestoreInstanceState to onResume, when listView is known to
     * exist for a normal start.
     */
    private Parcelable mListState = null;

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mListState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes (e.g. returning from a child) do not
        // jump back to the old scroll position.
        if (mListState != null)
            listView.onRestoreInstanceState(mListState);
        mListState = null;
    }

    /**
     * Counts clicks on the search icon; its parity decides visibility, e.g. the first click makes
     * it 1 and shows the field, the second makes it 2 and hides it.
     */
    private int seachCount = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a list (objektDaten was null) no state is written, and onRestoreInstanceState
        // later reads null.
        if (listView != null) {
            mListState = listView.onSaveInstanceState();
            outState.putParcelable(LIST_STATE, mListState);
        }
    }

    /**
     * Precondition: objektDaten is non-null and dataList is loaded, since both are used directly
     * below.
     */
    private void initGUI() {
        // Every second click hides the search field again
        ((ImageView) findViewById(R.id.iV_SearchTodo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seachCount++;
                if (seachCount % 2 == 0) {
                    et_Search.setVisibility(View.GONE);
                } else {
                    et_Search.setVisibility(View.VISIBLE);
                }
            }
        });
        et_Search = (EditText) findViewById(R.id.eT_SearchTodo);
        et_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "br" gives textLength 2, and an Unterkatalog "Brandschutz" is
                // kept because substring(0, 2) is "Br", which matches ignoring case.
                textLength = et_Search.getText().length();
                // Cleared first so each keystroke rebuilds the matches from dataList instead of
                // adding to the previous ones.
                searchList.clear();
                if (textLength > 0) {
                    Log.d("DatalistSize", dataList.size() + "");
                    for (int i = 0; i < dataList.size(); i++) {
                        Katalog catalog = dataList.get(i).getCatalog();
                        // Entries with no catalog, or whose Unterkatalog is shorter than the typed
                        // text, are skipped; this also keeps substring within range.
                        if (catalog != null && textLength <= catalog.getUnterkatalog().length()) {
                            Log.d("ListEntry", catalog.getUnterkatalog().toString());
                            if ((et_Search.getText().toString()).equalsIgnoreCase(catalog.getUnterkatalog().substring(0, textLength))) {
                                searchList.add(dataList.get(i));
                            }
                        }
                    }
                    // The ListView is looked up again and gets a new adapter over the filtered
                    // entries on every change.
                    listView = (ListView) findViewById(R.id.listView);
                    listViewArrayAdapter = new ListViewArrayAdapter(ToDoListActivity.this, R.layout.simple_list_view_item, R.id.tv_list_item, searchList);
                    listView.setAdapter(listViewArrayAdapter);
                } else {
                    // Erasing all text brings back the complete open list.
                    listViewArrayAdapter = new ListViewArrayAdapter(ToDoListActivity.this, R.layout.simple_list_view_item, R.id.tv_list_item, dataList);
                    listView.setAdapter(listViewArrayAdapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        tvCompanyName = (TextView) findViewById(R.id.tVCompany);
        // If reading the company name throws, the header shows "QDS" instead.
        try {
            tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            tvCompanyName.setText("QDS");
        }
        tvPlace = (TextView) findViewById(R.id.tvPlace);
        // Safe only because initGUI runs solely when objektDaten was found.
        tvPlace.setText(objektDaten.getAddress());
        tvPruefer = (TextView) findViewById(R.id.tvPruefer);
        tvPruefer.setText(getServiceContext().getLoginInfo().getName());
        listView = (ListView) findViewById(R.id.listView);
        listViewArrayAdapter = new ListViewArrayAdapter(this, R.layout.simple_list_view_item, R.id.tv_list_item, dataList);
        listView.setAdapter(listViewArrayAdapter);
        findViewById(R.id.btn_finishtodos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent finishedListIntent = new Intent(ToDoListActivity.this, FinishedToDoListActivity.class);
                // The address is passed under the key "adress" as spelled here; the receiving
                // screen must use the same key.
                finishedListIntent.putExtra("id", objektDaten.getId());
                finishedListIntent.putExtra("adress", objektDaten.getAddress());
                startActivityForResult(finishedListIntent, CODE);
            }
        });
    }


    /**
     * Uses ArrayAdapter's own inflation and recycling; getView then overwrites the row text with
     * the Unterkatalog, applies theme colours and binds the tap routing.
     */
    private class ListViewArrayAdapter extends ArrayAdapter<Pruefungen> {

        public ListViewArrayAdapter(Context context, int resource, int textViewResourceId, List<Pruefungen> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);
            // getItem resolves against whichever list this adapter instance was built with,
            // dataList or searchList.
            final Pruefungen pruefungen = getItem(position);
            try {
                TextView textView = (TextView) v.findViewById(R.id.tv_list_item);
                ThemeUtility.setListViewItemBackground(v, R.id.simple_list_view_item_layout);
                ThemeUtility.setTextColor(getContext(), new TextView[]{textView});
                ThemeUtility.setListViewFakeDividerColor(v, R.id.llDivider);
                Katalog catalog = pruefungen.getCatalog();
                if (catalog != null) {
                    textView.setText(catalog.getUnterkatalog());
                    if ("1".equalsIgnoreCase(vs) && Utility.isNullOrEmpty(katalogMangel) && !Utility.isNullOrEmpty(catalog.getKatalogMangel())) {
                        katalogMangel = catalog.getKatalogMangel();
                    }
                } else {
                    // Clears any text left over from a recycled row or from ArrayAdapter's default
                    // toString rendering.
                    textView.setText("");
                }
                // Re-attached on every call, so a recycled row view always opens the check it
                // currently shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Katalog catalog = pruefungen.getCatalog();
                        // The vs flag wins over the catalog format, so in vs mode even "signatur"
                        // entries open VSToDoDetailActivity.
                        if ("1".equalsIgnoreCase(vs)) {
                            Intent detailIntent = new Intent(ToDoListActivity.this, VSToDoDetailActivity.class);
                            detailIntent.putExtra("id", pruefungen.getId());
                            startActivityForResult(detailIntent, CODE);
                        } else if (catalog != null && "signatur".equalsIgnoreCase(catalog.getFormat())) {
                            Intent signatureIntent = new Intent(ToDoListActivity.this, SignatureActivity.class);
                            signatureIntent.putExtra("id", pruefungen.getId());
                            // the signature is the whole check, so signing finishes it
                            signatureIntent.putExtra("finished", true);
                            startActivityForResult(signatureIntent, CODE);
                        } else {
                            Intent detailIntent = new Intent(ToDoListActivity.this, ToDoDetailActivity.class);
                            detailIntent.putExtra("id", pruefungen.getId());
                            startActivityForResult(detailIntent, CODE);
                        }
                    }
                });
            } catch (Exception e) {

            }
            // If binding throws, the row is still returned as super.getView produced it, possibly
            // without a click listener.
            return v;
        }
    }
}
