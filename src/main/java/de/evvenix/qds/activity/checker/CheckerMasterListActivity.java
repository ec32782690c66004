/*
 * Shows the master checklist of one inspected object and a list of check groups, where each row
 * opens CheckerListActivity for that group. onCreate loads the master entries and group names from
 * pruefungenSQL and strips the groups named in the "blind" catalog's script. It then calls
 * initGUI2, which builds the master content on a worker thread and the group rows on the UI
 * thread. Group visibility comes from the shared dynamischContentContext map, and finished groups
 * are tracked in a per-object SharedPreferences file whose keys choose each row's marker. When a
 * group screen returns, onActivityResult redraws the rows through buildGroupsContentForFinish,
 * which can also clean hidden groups' data. finishTodo runs the master, group, signature and photo
 * checks before it saves status "OK".
 */
package de.evvenix.qds.activity.checker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.PruefungenFotoGalleryActivity;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.parse.ScriptValidator;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckerMasterListActivity extends BaseCheckerListActivity {

    /**
     * Group names in display order; the rows are drawn from this list, which groupsblind,
     * buildGroupsContent and buildGroupsContentForFinish edit in place or replace.
     */
    private List<String> groups;
    /**
     * After onCreate this is the same list object as groups, because groupsblind edits the list it
     * receives and returns it, so removals show through both names.
     */
    private List<String> fullgoups;
    /**
     * Group names from the "blind" catalog's script, split on ";"; stays null if groupsblind never
     * reached the split.
     */
    private List<String> removedgroups;
    /**
     * Image folder used by the camera actions: the master check's folder when one exists,
     * otherwise the object's folder.
     */
    private String directoryPath;
    /**
     * Master check record of the object; may be null, and then directoryPath falls back to the
     * object path.
     */
    private Pruefungen pruefungen;
    /**
     * ";"-separated group order taken from the "blind" catalog's KatalogBestand; null until
     * groupsblind sets it.
     */
    private String groupOrder;

    @Override
    public void onBackPressed() {
        // super is not called, so back always goes through close() instead of the default finish.
        this.close();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so the visibility map in dynamischContentContext is stored
        // and can be read again by loadDynamischContentContext on the next onCreate.
        saveDynamischContentContext();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtility.loadCurrentTheme(this);
        setContentView(R.layout.checker_master_list);
        // Request code for the group screens that the row click handlers start with
        // startActivityForResult.
        CODE = 5100;
        ausfuehrender = getStringFromIntent("ausfuehrender");

        // Buttons are wired before the objektDaten check, so they work even when no object is
        // loaded.
        initButtons();

        // Everything below needs an object; without one, the screen keeps only its buttons and
        // theme colors.
        if (objektDaten != null) {
            // ------ fuer Master_List view ------
            toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten,
                    "master", ausfuehrender);

            // WEG objects and plain objects get "master" inserted at index 0; garage objects get
            // no inserted master row.
            if (objektDaten.isWeg()) {
                groups = pruefungenSQL.getCatalogGroupNameWeg(objektDaten);
                groups.add(0, "master");
            } else if (objektDaten.isGaragen()) {
                groups = pruefungenSQL.getCatalogGroupNameGaragen(objektDaten);
            } else {
                groups = pruefungenSQL.getCatalogGroupName(objektDaten);
                groups.add(0, "master");
            }

            // The master record picks the image folder; without it the object's own path is used.
            pruefungen = pruefungenSQL.getMaster(objektDaten);
            if (pruefungen != null) {
                directoryPath = getImagesPath(pruefungen);
            } else {
                directoryPath = getImagesPath(objektDaten);
            }

            // This assigns the reference and does not copy the list, so fullgoups and groups are
            // one list from here on.
            fullgoups = groups;

            // If the blind catalog lookup throws, for example a NullPointerException when no
            // catalog is found, groups keeps the list as it stands, including any removals already
            // made.
            try {
                groups = groupsblind(fullgoups);
            } catch (Exception e) {
                e.printStackTrace();
                groups = fullgoups;
            }

            // The map must be loaded before initGUI2, because the row builders call isGroupVisible
            // and put entries into it.
            loadDynamischContentContext();

            initGUI2();
        }

        setColorByTheme();
    }

    private void initButtons() {
        // Camera button: passes true and the master record to dispCheckerFoto, the same call the
        // menu_camera option makes.
        final ImageButton ibFotoChecker = (ImageButton) findViewById(R.id.ib_foto_checker);
        ibFotoChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtility.dispCheckerFoto(CheckerMasterListActivity.this,
                        directoryPath,
                        true,
                        pruefungen);
            }
        });

        Button button = (Button) findViewById(R.id.btn_gallerie);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo gallery for the whole object, with an empty "group" extra
                // instead of a single group name.
                Intent intent = new Intent(
                        CheckerMasterListActivity.this,
                        PruefungenFotoGalleryActivity.class);
                intent.putExtra("object_id",
                        BaseCheckerListActivity.objektDatenID);
                intent.putExtra("group", "");
                intent.putExtra("ausfuehrender", ausfuehrender);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs again from refreshDynamischContent, because setContentView there replaces every view
     * these calls color.
     */
    private void setColorByTheme() {
        ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tvPruefer});

        ThemeUtility.setHeaderBackground(this, R.id.rlMain);

        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);

        ThemeUtility.setMainViewBackground(this, R.id.ll_checkeralg);
        ThemeUtility.setMainViewBackground(this, R.id.ll_checkeralglistlayout);
        ThemeUtility.setMainViewBackground(this, R.id.background_id);
        ThemeUtility.setMainViewBackground(this, R.id.background_id2);
        ThemeUtility.setMainViewBackground(this, R.id.llCommands);
    }

    /**
     * Returns the names in the order of the order string, keeping only those also in mastergroups,
     * so any group missing from the string drops out. Example: "master;Dach;Keller" with [Keller,
     * master, Garten] gives [master, Keller]. A name repeated in the string stays repeated,
     * because retainAll keeps every matching element.
     */
    private List<String> groupOrder(String groupOrder, List<String> mastergroups) {
        List<String> reqlist = Arrays.asList(groupOrder.split(";"));

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
        // retainAll removes elements.
        List<String> al = new ArrayList<String>(reqlist);

        al.retainAll(mastergroups);

        return al;
    }

    /**
     * Looks up the "blind" catalog, takes its KatalogBestand as groupOrder and its script as the
     * ";"-separated list of groups to remove. The removal edits the argument in place, which is
     * then returned.
     */
    private List<String> groupsblind(List<String> groups) {
        // catalogSQL may not be set when onCreate runs, so it is fetched from the database manager
        // on first use.
        if (catalogSQL == null) {
            catalogSQL = getDataBaseManager().getCatalogSQL();
        }
        Katalog katalog = catalogSQL.getBlindKatalog("blind");

        groupOrder = katalog.getKatalogBestand();
        String removedgrps = katalog.getScript();

        removedgroups = Arrays.asList(removedgrps.split(";"));

        // removeAll drops every occurrence of each listed name; listed names that are not in
        // groups are ignored.
        groups.removeAll(removedgroups);

        return groups;
    }

    @Override
    protected void initGUI2() {
        super.initGUI2();
        ProgressDialog dialog;
        if (ThemeUtility.isBlackTheme()) {
            dialog = new ProgressDialog(this, 3);
        } else {
            dialog = new ProgressDialog(this, 3);
        }
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        final ProgressDialog finalDialog = dialog;
        new Thread() {
            public void run() {
                buildMasterContent(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildGroupsContent();
                        finalDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates foto_menu; menu_camera opens the same photo screen as the camera button.
        inflater.inflate(R.menu.foto_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_camera:
                ActivityUtility.dispCheckerFoto(this, directoryPath, true, pruefungen);
                return true;

            default:
                // Unhandled items return false so that normal menu processing continues.
                return false;
        }
    }

    /**
     * Decides whether a group row is shown. "master" and "signatur" are always visible, ignoring
     * case. Any other group needs a true entry in dynamischContentContext, or a key containing "*"
     * whose text before the first "*" starts the group name. The value stored under such a starred
     * key is not checked. Example: a key "Keller*" makes "Keller Nord" visible. With a null map,
     * only the two fixed groups are visible.
     */
    private boolean isGroupVisible(String group) {

        if (group.equalsIgnoreCase("master"))
            return true;

        if (group.equalsIgnoreCase("signatur"))
            return true;

        if (dynamischContentContext != null) {
            if (dynamischContentContext.containsKey(group)
                    && dynamischContentContext.get(group).booleanValue()) {
                return true;
            } else {
                // Schluessel mit "*" gelten als Praefix
                Set<String> keys = dynamischContentContext.keySet();
                for (String key : keys) {
                    if (key.contains("*")) {
                        if (group.startsWith(key.substring(0, key.indexOf("*")))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasSignature() {

        // Shadows the field: signatures are counted in the object's image folder, not in the
        // master check's folder.
        String directoryPath = getImagesPath(objektDaten);
        int imageCount = FunctionUtility.getSignatureCount(new File(directoryPath));

        // Any signature file counts; a count of zero means unsigned.
        return (imageCount != 0);
    }

    /**
     * Redraws the group rows after a group screen returns and removes the data of groups that end
     * up hidden. For executor "ALG" it first syncs groups with the visibility map and reapplies
     * the blind-catalog order. dynamischContentContext must be non-null, since put is called on it
     * without a check.
     */
    private void buildGroupsContentForFinish() {
        View rowView;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // DG-Dämmung hinzufuegen wenn es DG gibt, Keine Bemerkung bedeutet es gibt
        if (objektDaten.isDG()) {
            // Forced on whenever the object has DG, so the map sync below adds this group for
            // "ALG".
            dynamischContentContext.put("DG-Dämmung", true);
        }
        // VERKEHRSSICHERHEIT hinzufuegen wenn es Garagen gibt, immet zuerst true
        if (objektDaten.isGaragen()) {
            dynamischContentContext.put("VERKEHRSSICHERHEIT", true);
        }

        if (groups != null) {
            // Per-object preferences file: a key present under a group name marks that group
            // finished and gives its row the plain marker.
            String gruppenKontrolle = getFinishedGroupSharedPreferencesName(objektDatenID);
            SharedPreferences prefFinihed = getSharedPreferences(gruppenKontrolle, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefFinihed.edit();

            Map<String, Boolean> dContent = dynamischContentContext;

            // With an empty map, the list and its order stay unchanged.
            if (!dContent.isEmpty()) {
                for (Map.Entry<String, Boolean> pairs : dContent.entrySet()) {
                    Log.d("pairs value", pairs.getValue().toString());
                    Log.d("pairs key", pairs.getKey());
                    // Only for "ALG": a false entry removes the group, and a true entry appends it
                    // if it is missing, so a newly enabled group goes to the end until the
                    // reordering below. Example: {Keller=false, Aufzug=true} on [master, Keller]
                    // gives [master, Aufzug].
                    if ("ALG".equalsIgnoreCase(ausfuehrender)) {
                        if (!pairs.getValue()) {
                            groups.remove(pairs.getKey());
                        } else if (pairs.getValue()
                                && !groups.contains(pairs.getKey())) {
                            groups.add(pairs.getKey());
                        }
                    }
                }
                // Reihenfolge aus dem Blind-Katalog uebernehmen
                if (!Utility.isNullOrEmpty(groupOrder) && !Utility.isNullOrEmpty(groupOrder(groupOrder, groups))) {
                    groups = groupOrder(groupOrder, groups);
                }
            }
            //for every element in each group
            for (final String group : groups) {
                boolean hidden = false;

                // hidden starts from the visibility test; the roof checks below can force it to
                // true.
                hidden = !isGroupVisible(group);

                // Satteldach is hidden and cleaned when entry 50007 has remark "2", and Flachdach
                // when it has remark "1". Both read the same entry, so one remark value cleans at
                // most one of the two roof groups.
                if (group.equalsIgnoreCase("Satteldach")) {
                    Pruefungen pruefungen = pruefungenSQL.getPruefungByKatalogKennung(objektDatenID, "50007");
                    if (!TextUtils.isEmpty(pruefungen.getBemerkung()) && pruefungen.getBemerkung().equalsIgnoreCase("2")) {
                        pruefungenSQL.clean(group, objektDaten, ausfuehrender);
                        hidden = true;
                        editor.remove(group);
                        // commit writes synchronously, once for each cleaned group, so the
                        // finished flag is gone before the marker check below.
                        editor.commit();
                    }
                }

                if (group.equalsIgnoreCase("Flachdach")) {
                    Pruefungen pruefungen = pruefungenSQL.getPruefungByKatalogKennung(objektDatenID, "50007");
                    if (!TextUtils.isEmpty(pruefungen.getBemerkung()) && pruefungen.getBemerkung().equalsIgnoreCase("1")) {
                        pruefungenSQL.clean(group, objektDaten, ausfuehrender);
                        hidden = true;
                        editor.remove(group);
                        editor.commit();
                    }
                }

                if (!hidden) {
                    // Each visible row is preceded by a separator tagged "group_separator";
                    // onActivityResult finds both kinds of view by these tags and removes them
                    // before a redraw.
                    View separator = getSeparatorLine(0, 10, 0, 10);
                    separator.setTag("group_separator");
                    addDynamicContent(separator);

                    final Activity currentActivity = this;
                    rowView = mInflater.inflate(R.layout.text_element, null);
                    rowView.setTag("group");

                    TextView textView = (TextView) rowView
                            .findViewById(R.id.textView);
                    textView.setText(group);

                    ThemeUtility.setListViewItemBackground(rowView, R.id.mainView);
                    ThemeUtility.setTextColor(this, new TextView[]{textView});

                    if ("VERKEHRSSICHERHEIT".equalsIgnoreCase(group)) {
                        textView.setTextColor(getResources().getColor(R.color.red1));
                    }

                    rowView.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The master row always opens; any other row opens only if checkValues
                            // passes.
                            if (!"master".equalsIgnoreCase(group) && !checkValues()) {
                                return;
                            }

                            Intent intent = new Intent(currentActivity,
                                    CheckerListActivity.class);
                            intent.putExtra("id", objektDatenID);
                            intent.putExtra("group", group);
                            intent.putExtra("ausfuehrender", ausfuehrender);
                            // The result comes back through onActivityResult, which redraws these
                            // rows.
                            startActivityForResult(intent, CODE);

                        }
                    });

                    ImageView image = (ImageView) rowView
                            .findViewById(R.id.imageView);
                    // Red is the default marker, and it stays red if the lookup below throws.
                    image.setImageResource(R.drawable.disclosure_marker_red);

                    try {
                        //Für signatur
                        if (group.contains("signatur") || group.contains("Signatur")) {
                            if (hasSignature())
                                image.setImageResource(R.drawable.disclosure_marker);
                            else
                                image.setImageResource(R.drawable.disclosure_marker_red);

                        } else {
                            // Only the presence of the key counts here, not the boolean stored
                            // under it.
                            if (prefFinihed.contains(group)) {
                                image.setImageResource(R.drawable.disclosure_marker);
                            } else {
                                image.setImageResource(R.drawable.disclosure_marker_red);
                            }
                        }
                    } catch (Exception exp) {

                    }

                    addDynamicContent(rowView);
                } else {
                    Log.d("Group", "Group: " + group);
                    // A hidden Treppenhaus is cleaned only when entry 50164 has a non-empty remark
                    // other than "1"; with an empty remark its data and finished flag are kept.
                    if (group.equalsIgnoreCase("Treppenhaus")) {
                        Pruefungen pruefungen = pruefungenSQL.getPruefungByKatalogKennung(objektDatenID, "50164");
                        if (!TextUtils.isEmpty(pruefungen.getBemerkung()) && !pruefungen.getBemerkung().equalsIgnoreCase("1")) {
                            pruefungenSQL.clean(group, objektDaten, ausfuehrender);
                            editor.remove(group);
                            editor.commit();
                        }
                    }

                    // Every other hidden group is cleaned. Satteldach and Flachdach are left out
                    // here because their cleaning depends on entry 50007 above, so a roof group
                    // hidden only by the map keeps its data.
                    if (!group.equalsIgnoreCase("Treppenhaus") && !group.equalsIgnoreCase("Satteldach") && !group.equalsIgnoreCase("Flachdach")) {

                        pruefungenSQL.clean(group, objektDaten, ausfuehrender);
                        editor.remove(group);
                        editor.commit();
                    }

                }
            }
        }
    }

    /**
     * Builds the group rows on first display; initGUI2 calls it on the UI thread. Like the finish
     * variant, it forces DG-Dämmung and VERKEHRSSICHERHEIT on, but it never cleans data: hidden
     * groups are simply skipped.
     */
    private void buildGroupsContent() {
        View rowView;
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // DG-Dämmung hinzufuegen wenn es DG gibt, Keine Bemerkung bedeutet es gibt
        if (objektDaten.isDG()) {
            dynamischContentContext.put("DG-Dämmung", true);
        }
        // VERKEHRSSICHERHEIT hinzufuegen wenn es Garagen gibt, immet zuerst true
        if (objektDaten.isGaragen()) {
            dynamischContentContext.put("VERKEHRSSICHERHEIT", true);
        }
        if (groups != null) {
            String gruppenKontrolle = getFinishedGroupSharedPreferencesName(objektDatenID);
            SharedPreferences prefFinihed = getSharedPreferences(gruppenKontrolle, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefFinihed.edit();
            // When this branch runs, removed blind-catalog groups are put back at fixed indices 6
            // to 11, the blind order is applied, and groups whose finished flag holds true lose
            // both the flag and their row.
            if (removedgroups != null && Utility.isNullOrEmpty(removedgroups) && !groups.containsAll(removedgroups)) {
                for (int l = 0; l < removedgroups.size(); l++) {

                    if (removedgroups.get(l).equals("Satteldach")) {
                        groups.add(6, removedgroups.get(l));
                    } else if (removedgroups.get(l).equals("Gauben")) {
                        groups.add(7, removedgroups.get(l));
                    } else if (removedgroups.get(l).equals("Flachdach")) {
                        groups.add(8, removedgroups.get(l));
                    } else if (removedgroups.get(l).equals("Treppenhaus")) {
                        groups.add(9, removedgroups.get(l));
                    } else if (removedgroups.get(l).equals("Tiefgarage")) {
                        groups.add(10, removedgroups.get(l));
                    } else if (removedgroups.get(l).equals("Aufzug")) {
                        groups.add(11, removedgroups.get(l));
                    }
                }

                if (!Utility.isNullOrEmpty(groupOrder) && !Utility.isNullOrEmpty(groupOrder(groupOrder, groups))) {
                    groups = groupOrder(groupOrder, groups);
                }

                // Removing the element at index k shifts the next name into slot k, so k is
                // decremented to check that slot again. Example: for [A, B] with A finished, A
                // goes, B moves to 0, and the loop looks at 0 again.
                for (int k = 0; k < groups.size(); k++) {
                    if (prefFinihed.getBoolean(groups.get(k), false)) {
                        editor.remove(groups.get(k)).commit();
                        groups.remove(groups.get(k));
                        k--;
                    }
                }
            }



            //for every element in each group
            for (final String group : groups) {
                // Only visible groups get a separator and a row; no data is touched for the
                // others.
                if (isGroupVisible(group)) {
                    View separator = getSeparatorLine(0, 10, 0, 10);
                    separator.setTag("group_separator");
                    addDynamicContent(separator);

                    final Activity currentActivity = this;
                    rowView = mInflater.inflate(R.layout.text_element, null);
                    ThemeUtility.setListViewItemBackground(rowView, R.id.mainView);
                    rowView.setTag("group");

                    TextView textView = (TextView) rowView
                            .findViewById(R.id.textView);

                    ThemeUtility.setTextColor(this, new TextView[]{textView});

                    textView.setText(group);

                    if ("VERKEHRSSICHERHEIT".equalsIgnoreCase(group)) {
                        textView.setTextColor(getResources().getColor(R.color.red1));
                    }

                    rowView.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!"master".equalsIgnoreCase(group) && !checkValues()) {
                                return;
                            }
                            Intent intent = new Intent(currentActivity,
                                    CheckerListActivity.class);
                            intent.putExtra("id", objektDatenID);
                            intent.putExtra("group", group);
                            intent.putExtra("ausfuehrender", ausfuehrender);
                            startActivityForResult(intent, CODE);

                        }
                    });

                    ImageView image = (ImageView) rowView
                            .findViewById(R.id.imageView);
                    image.setImageResource(R.drawable.disclosure_marker_red);
                    // The marker turns plain when a signature exists (for the signature row) or
                    // when the finished key exists (for any other row).
                    try {
                        // Only the lowercase spelling counts as the signature row here; a
                        // "Signatur" row uses the finished-group preference like any other group.
                        if (group.contains("signatur")) {
                            if (hasSignature())
                                image.setImageResource(R.drawable.disclosure_marker);
                            else
                                image.setImageResource(R.drawable.disclosure_marker_red);

                        } else {
                            if (prefFinihed.contains(group)) {
                                image.setImageResource(R.drawable.disclosure_marker);
                            } else {
                                image.setImageResource(R.drawable.disclosure_marker_red);
                            }
                        }
                    } catch (Exception exp) {

                    }

                    addDynamicContent(rowView);
                }
            }
        }
    }

    /**
     * Returns the remark of the object's check with this catalog number; each call reads it from
     * the database again.
     */
    private String bemerkungenEntsprechendKennung(String kennung) {
        Pruefungen pruefung = pruefungenSQL.getPruefungByKatalogKennung(objektDatenID, kennung);
        String entsprechendBemerkung = pruefung.getBemerkung();
        return entsprechendBemerkung;
    }

    /**
     * Parses a remark as a whole number. Null or empty gives 0, so a blank field adds nothing to a
     * sum. Non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    private int stringzuInteger(String string) {
        int zahl = 0;
        if (Utility.isNullOrEmpty(string)) {
            zahl = 0;
        } else {
            zahl = Integer.valueOf(string).intValue();
        }

        return zahl;
    }

    @Override
    protected void tonisValidation() {

        toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten,
                "master", ausfuehrender);
        for (int j = 0; j < toDoList.size(); j++) {
            Pruefungen pruefungen = toDoList.get(j);
            if (pruefungen.getCatalog().getKatalogkennung().equals("50001")) {
                String bemerkungFassade = pruefungen.getBemerkung();

                // The front and back sections run for remarks "1" to "4", the right gable for "1"
                // and "4", and the left gable for "1" and "3"; any other value skips all four.
                // Each section follows one pattern: its first two fields must be filled, and the
                // detail rules apply only when both are "1". Those rules are: a pair not both
                // empty, four share fields not all empty and summing to exactly 100, and a third
                // field that must not repeat the second unless the first field of the pair is "4".
                if (bemerkungFassade.equals("1") || bemerkungFassade.equals("2") || bemerkungFassade.equals("3") || bemerkungFassade.equals("4")) {
                    //Front Fassade

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50103")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50104"))) {
                        showErrorAlert("Fassade Front kann nicht leer sein.");
                        return;
                    } else if (bemerkungenEntsprechendKennung("50103").equals("1") && bemerkungenEntsprechendKennung("50104").equals("1")) {
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50109")) && (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50110")))) {
                            showErrorAlert("Fassade Front 109 und 110 kann nicht leer sein.");
                            return;
                        } else if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50105")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50106")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50107")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50108"))) {
                            showErrorAlert("Fassade Front 105 bis 108 können nicht leer sein.");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50105")) + stringzuInteger(bemerkungenEntsprechendKennung("50106")) + stringzuInteger(bemerkungenEntsprechendKennung("50107")) + stringzuInteger(bemerkungenEntsprechendKennung("50108")) != 100) {
                            showErrorAlert("FASSADE FRONT: ergibt keine 100% .");
                            return;
                        } else if (!bemerkungenEntsprechendKennung("50109").equals("4")) {
                            // Reached only when 50109 is not "4": if 50111 is filled, it must not
                            // equal 50110.
                            if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50111")) && bemerkungenEntsprechendKennung("50111").equals(bemerkungenEntsprechendKennung("50110"))) {
                                showErrorAlert("FASSADE FRONT: 109 bis 111 Gruppe B  stimmt nicht");
                                return;
                            }
                        }
                    }

                }

                // Back side, same pattern as the front with fields 50112 to 50120.
                if (bemerkungFassade.equals("1") || bemerkungFassade.equals("2") || bemerkungFassade.equals("3") || bemerkungFassade.equals("4")) {
                    //Rueckseite Fassade

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50112")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50113"))) {
                        showErrorAlert("Fassade Rückseite kann nicht leer sein.");
                        return;
                    } else if (bemerkungenEntsprechendKennung("50112").equals("1") && bemerkungenEntsprechendKennung("50113").equals("1")) {
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50118")) && (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50119")))) {
                            showErrorAlert("Fassade Rückseite 118 und 119 kann nicht leer sein.");
                            return;
                        } else if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50114")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50115")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50116")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50117"))) {
                            showErrorAlert("Fassade Rückseite 114 bis 117 können nicht leer sein.");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50114")) + stringzuInteger(bemerkungenEntsprechendKennung("50115")) + stringzuInteger(bemerkungenEntsprechendKennung("50116")) + stringzuInteger(bemerkungenEntsprechendKennung("50117")) != 100) {
                            showErrorAlert("FASSADE Rückseite: ergibt keine 100% .");
                            return;
                        } else if (!bemerkungenEntsprechendKennung("50118").equals("4")) {
                            if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50120")) && bemerkungenEntsprechendKennung("50120").equals(bemerkungenEntsprechendKennung("50119"))) {
                                showErrorAlert("FASSADE Rückseite: 118 bis 120 Gruppe B  stimmt nicht");
                                return;
                            }
                        }
                    }
                }

                // Right gable, same pattern with fields 50121 to 50129, for remarks "1" and "4"
                // only.
                if (bemerkungFassade.equals("1") || bemerkungFassade.equals("4")) {
                    //Giebel Rechts

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50121")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50122"))) {
                        showErrorAlert("Fassade GIEBEL-RECHTS kann nicht leer sein.");
                        return;

                    } else if (bemerkungenEntsprechendKennung("50121").equals("1") && bemerkungenEntsprechendKennung("50122").equals("1")) {
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50127")) && (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50128")))) {
                            showErrorAlert("Fassade GIEBEL-RECHTS 127 und 128 kann nicht leer sein.");
                            return;
                        } else if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50123")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50124")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50125")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50126"))) {
                            showErrorAlert("Fassade GIEBEL-RECHTS 123 bis 126 können nicht leer sein.");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50123")) + stringzuInteger(bemerkungenEntsprechendKennung("50124")) + stringzuInteger(bemerkungenEntsprechendKennung("50125")) + stringzuInteger(bemerkungenEntsprechendKennung("50126")) != 100) {
                            showErrorAlert("FASSADE GIEBEL-RECHTS: ergibt keine 100% .");
                            return;
                        } else if (!bemerkungenEntsprechendKennung("50127").equals("4")) {
                            if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50129")) && bemerkungenEntsprechendKennung("50129").equals(bemerkungenEntsprechendKennung("50128"))) {
                                showErrorAlert("FASSADE GIEBEL-RECHTS: 128 bis 129 Gruppe B  stimmt nicht");
                                return;
                            }
                        }
                    }
                }
                // Left gable, same pattern with fields 50130 to 50138, for remarks "1" and "3"
                // only.
                if (bemerkungFassade.equals("1") || bemerkungFassade.equals("3")) {
                    //Giebel LInks

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50130")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50131"))) {
                        showErrorAlert("Fassade GIEBEL-LINKS kann nicht leer sein.");
                        return;
                    } else if (bemerkungenEntsprechendKennung("50130").equals("1") && bemerkungenEntsprechendKennung("50131").equals("1")) {
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50136")) && (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50137")))) {
                            showErrorAlert("Fassade GIEBEL-LINKS 136 und 137 kann nicht leer sein.");
                            return;
                        } else if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50132")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50133")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50134")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50135"))) {
                            showErrorAlert("Fassade GIEBEL-LINKS 132 bis 135 können nicht leer sein.");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50132")) + stringzuInteger(bemerkungenEntsprechendKennung("50133")) + stringzuInteger(bemerkungenEntsprechendKennung("50134")) + stringzuInteger(bemerkungenEntsprechendKennung("50135")) != 100) {
                            showErrorAlert("FASSADE GIEBEL-LINKS: ergibt keine 100% .");
                            return;
                        } else if (!bemerkungenEntsprechendKennung("50136").equals("4")) {
                            if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50138")) && bemerkungenEntsprechendKennung("50138").equals(bemerkungenEntsprechendKennung("50137"))) {
                                showErrorAlert("FASSADE GIEBEL-LINKS: 137 bis 138 Gruppe B  stimmt nicht");
                                return;
                            }
                        }
                    }
                }
                // 50156 must always be filled; when it is "1", 50157 must also be "1" and 50158
                // must be filled. The 50159/50160 and 50161/50162 pairs below follow the same
                // rule: a first field of "1" needs a second field of "1".
                if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50156"))) {
                    showErrorAlert("Hauszugangstreppe 156 darf nicht leer sein");
                    return;
                } else if (bemerkungenEntsprechendKennung("50156").equals("1")) {
                    if (!bemerkungenEntsprechendKennung("50157").equals("1")) {
                        showErrorAlert("Hauszugangstreppe 156 Vorhanden aber nicht bewertbar?");
                        return;
                    } else if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50158"))) {
                        showErrorAlert("Hauszugangstreppe Vorhanden, Zustand fehlt?");
                        return;
                    }
                }

                if (bemerkungenEntsprechendKennung("50159").equals("1") && !bemerkungenEntsprechendKennung("50160").equals("1")) {
                    showErrorAlert("Haustüranlage 160 Vorhanden aber nicht bewertbar?");
                    return;
                }

                if (bemerkungenEntsprechendKennung("50161").equals("1") && !bemerkungenEntsprechendKennung("50162").equals("1")) {
                    showErrorAlert("Gegensprechanlage 161 Vorhanden aber nicht bewertbar?");
                    return;
                }

                // ====> Treppenhaus <=====
                if (bemerkungenEntsprechendKennung("50164").equals("1")) {
                    //WE Tueren
                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50167"))) {
                        // Reached only when 50164 is "1" and 50167 is empty.
                        showErrorAlert("167. WE Türen darf nicht leer sein");
                        return;
                    } else if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50167"))) {
                        // With 50167 filled, 50168 and 50169 are required, and then 50167 is
                        // compared with 50168. Equal text means 50170 must stay empty, a larger
                        // 50167 means 50170 must be filled, and a smaller 50167 is rejected.
                        // Example: 50167=10 and 50168=8 require 50170.
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50168")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50169"))) {
                            showErrorAlert("168 und 169 WE Türen darf nicht leer sein");
                            return;
                        }
                        //50168 ist 50167 dann kann in 50170 nix stehen
                        else if (bemerkungenEntsprechendKennung("50167").equalsIgnoreCase(bemerkungenEntsprechendKennung("50168")) && !Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50170"))) {
                            showErrorAlert("Treppenhaus WE Tür: 50167=50168. 50170 muss leer bleiben");
                            return;
                        }
                        //50168 kleiner als 50167 dann darf 50170 nicht leer sein
                        else if (stringzuInteger(bemerkungenEntsprechendKennung("50167")) > stringzuInteger(bemerkungenEntsprechendKennung("50168")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50170"))) {
                            showErrorAlert("Treppenhaus WE Tür: 50167>50168. 50170 darf nicht leer bleiben");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50167")) < stringzuInteger(bemerkungenEntsprechendKennung("50168"))) {
                            showErrorAlert("Treppenhaus WE Tür: 50167<50168 kann nicht keiner sein");
                            return;
                        }
                    }

                    //Treppenhaus wände
                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50171"))) {
                        showErrorAlert("171. Wände darf nicht leer sein");
                        return;
                    } else if (!Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50171"))) {
                        // Same rule as the doors, for fields 50171 to 50174, except that the
                        // equality test compares numbers, not text.
                        if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50172")) || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50173"))) {
                            showErrorAlert("172 und 173 Wände darf nicht leer sein");
                            return;
                        }
                        //50172 ist 50173 dann kann in 50174 nix stehen
                        else if (stringzuInteger(bemerkungenEntsprechendKennung("50172")) == stringzuInteger(bemerkungenEntsprechendKennung("50173")) && !Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50174"))) {
                            showErrorAlert("Treppenhaus Wände: 50172=50173. 50174 muss leer bleiben");
                            return;
                        }
                        //50173 kleiner als 50172 dann darf 50174 nicht leer sein
                        else if (stringzuInteger(bemerkungenEntsprechendKennung("50172")) > stringzuInteger(bemerkungenEntsprechendKennung("50173")) && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50174"))) {
                            showErrorAlert("Treppenhaus Wände: 50172>50173. 50174 darf nicht leer bleiben");
                            return;
                        } else if (stringzuInteger(bemerkungenEntsprechendKennung("50172")) < stringzuInteger(bemerkungenEntsprechendKennung("50173"))) {
                            showErrorAlert("Treppenhaus Wände: 50172<50173 kann nicht keiner sein");
                            return;
                        }
                    }
                    //Treppenhaus belag

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50175"))
                            || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50176"))
                            || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50177"))
                            || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50178"))) {
                        // All four Belag fields must be filled before they are summed.
                        showErrorAlert("Belag 175 bis 178 kann nicht leer sein.");
                        return;
                    }

                    // The sum of 50175 to 50178 is compared with 50179. Equal means 50181 must
                    // stay empty, a larger 50179 means 50181 must be filled, and a smaller 50179
                    // is rejected. Example: 25+25+25+20=95 with 50179=100 requires 50181.
                    int summe = stringzuInteger(bemerkungenEntsprechendKennung("50175"))
                            + stringzuInteger(bemerkungenEntsprechendKennung("50176"))
                            + stringzuInteger(bemerkungenEntsprechendKennung("50177"))
                            + stringzuInteger(bemerkungenEntsprechendKennung("50178"));

                    if (Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50179"))
                            || Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50180"))) {
                        showErrorAlert("Belag 179 und 180 kann nicht leer sein.");
                        return;
                    }

                    //Gruppe A ist gleich 50179, dann kann in 50181 nichts stehen
                    else if (stringzuInteger(bemerkungenEntsprechendKennung("50179")) == summe && !Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50181"))) {
                        showErrorAlert("Belag summe=50179 dann kann unter k50181 nichts stehen.");
                        return;
                    }
                    //50179 ist größer als Gruppe A, dann muss in 50181 etwas stehen
                    else if (stringzuInteger(bemerkungenEntsprechendKennung("50179")) > summe && Utility.isNullOrEmpty(bemerkungenEntsprechendKennung("50181"))) {
                        showErrorAlert("Belag summe>50179 . 50181 darf nichts leer sein.");
                        return;
                    } else if (stringzuInteger(bemerkungenEntsprechendKennung("50179")) < summe) {
                        showErrorAlert("Belag summe<50179 . Darf nicht kleiner sein.");
                        return;
                    }
                }


            }
        }
    }

    /**
     * Completes the object when result is RESULT_OK or 1. buildContext runs before any validator
     * is called, and then the master list, each visible group's checks and the signature are
     * validated in that order. At least one non-signature photo must exist before status "OK" is
     * saved and the activity finishes with RESULT_OK. Any failed step shows a message and returns
     * without saving.
     */
    @Override
    protected void finishTodo() {

        if (result == RESULT_OK || result == 1) {
            buildContext();
            if (!validateMasterList())
                return;

            for (String group : groups) {

                // Hidden groups are not validated, which matches buildGroupsContentForFinish
                // cleaning their data.
                if (!isGroupVisible(group)) {
                    continue;
                }
                // A signature group needs at least one signature file and skips the script
                // validation.
                if (group.contains("signatur") || group.contains("Signatur")) {

                    if (!hasSignature()) {
                        showErrorAlert("Bitte unterschreiben Sie.\n");
                        return;
                    }
                    continue;
                }

                List<Pruefungen> list = pruefungenSQL
                        .getListByCatalogGroupName(objektDaten, group, ausfuehrender);
                for (int i = 0; i < list.size(); i++) {
                    Pruefungen pruefungen = list.get(i);
                    ScriptValidator validator = new ScriptValidator(pruefungen);

                    // The first check that fails validate ends finishTodo without saving any
                    // status.
                    if (!validate(validator, pruefungen, validationContext)) {
                        return;
                    }
                }
            }

            String imagesPath = getImagesPath(objektDaten);
            // The count leaves out signature images, so a signature alone does not meet the photo
            // requirement.
            int imageCount = FunctionUtility.getPhotoCountWithoutSignature(new File(imagesPath));

            if (imageCount > 0) {
                pruefungenSQL.saveStatus(objektDaten,
                        "OK", ausfuehrender);
                this.setResult(RESULT_OK);
                closeKeyBoard();
                finish();
            } else {
                this.showErrorAlert(getString(R.string.photo_required));
                return;
            }

        }
    }

    /**
     * Returns false at the first master entry whose script reports VALUE_REQUIRED against
     * validationContext, after showing that entry's Unterkatalog and KatalogBestand in a dialog.
     * Garage objects skip this check and always pass.
     */
    private boolean validateMasterList() {

        if (objektDaten.isGaragen())
            return true;

        if (toDoList == null) {
            toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten,
                    "master", ausfuehrender);
        }
        for (int i = 0; i < toDoList.size(); i++) {
            Pruefungen pruefungen = toDoList.get(i);

            ScriptValidator validator = new ScriptValidator(pruefungen);
            if (validator.validate(validationContext) == ScriptValidator.VALUE_REQUIRED) {
                this.showDialog(
                        getString(R.string.error),
                        pruefungen.getCatalog().getUnterkatalog() + "\n"
                                + pruefungen.getCatalog().getKatalogBestand(),
                        getString(R.string.ok), null);
                return false;
            }
        }

        return true;
    }

    /**
     * Runs when a group screen returns, whatever the result code; RESULT_OK first reloads the
     * master entries. The old group rows and separators are found by their tags and removed, and
     * then buildGroupsContentForFinish draws the new rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnintent) {
        // ------ fuer Master_List view ------
        if (resultCode == RESULT_OK)
            toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten, "master", ausfuehrender);

        List<View> removeViews = new ArrayList<View>();
        for (int i = 0; i < dynamicContentViewList.size(); i++) {
            final View view = dynamicContentViewList.get(i);
            if ("group".equals(view.getTag()) || "group_separator".equals(view.getTag())) {
                // Removal is posted to the layout's message queue, so the old views are detached
                // only after this method returns, which is after the new rows below have been
                // added.
                scrollViewLayout.post(new Runnable() {
                    public void run() {

                        try {
                            scrollViewLayout.removeView(view);
                            removeViews.add(view);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        for (int j = 0; j < removeViews.size(); j++) {
            if (removeViews.get(j) != null)
                dynamicContentViewList.remove(removeViews.get(j));
        }
        buildGroupsContentForFinish();
    }

    @Override
    protected void refreshDynamischContent(Object source) {

        if (source instanceof EditText) {
            return;
        }

        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
        final int x = scroll.getScrollX();
        final int y = scroll.getScrollY();

        // setContentView replaces every view, which is why initButtons and setColorByTheme run
        // again below.
        setContentView(R.layout.checker_master_list);

        dynamicContentViewList.clear();

        // ------ fuer Master_List view ------

        if (toDoList == null) {
            toDoList = pruefungenSQL.getListByCatalogGroupName(objektDaten,
                    "master", ausfuehrender);
        }

        // initGUI2 shows the loading dialog again and rebuilds the master content and group rows
        // from the current state.
        initGUI2();
        initButtons();
        setColorByTheme();

        final ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
        // scrollTo is posted instead of called directly, so it runs after the new layout has been
        // attached.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(x, y);
            }
        });

    }
}
