package de.evvenix.qds.activity.checker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.parse.CatalogParser;
import de.evvenix.qds.parse.Condition;
import de.evvenix.qds.parse.IfThen;
import de.evvenix.qds.parse.IfThenElse;
import de.evvenix.qds.parse.Instruction;
import de.evvenix.qds.parse.ScriptValidator;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseCheckerALGListActivity extends BaseActivity {

    /**
     * Static, so every instance of this class sees the record most recently loaded by onCreate.
     */
    public static ObjektDaten objektDaten;
    public static String objektDatenID;
    public static PruefungenSQL pruefungenSQL;
    public static ObjektDatenSQL objektDatenSQL;
    public static CatalogSQL catalogSQL;
    protected TextView tvPruefer;
    protected TextView tvPlace;
    protected String group = "";
    protected String ausfuehrender;
    protected LinearLayout scrollViewLayout;
    protected ScrollView scrollView;
    /**
     * Holds field values keyed by the catalog field name; checkIfThenElse and the script
     * validators read it. It stays null until assigned elsewhere, and clearAll resets it to null.
     */
    protected HashMap<String, Object> validationContext = null;
    protected static HashMap<String, HashMap<String, Boolean>> objectDynamicContent;
    /**
     * Maps dynamic-content keys to flags. It is null until loadDynamischContentContext creates it,
     * and checkIfThenElse writes to it without a null check.
     */
    protected static HashMap<String, Boolean> dynamischContentContext;
    protected String currentValidatingCatalog;
    protected boolean needfoto;
    protected EditText currentSelectedText;
    protected ArrayList<View> dynamicContentViewList;
    protected List<Pruefungen> toDoList;
    /**
     * Shared by QDSTextWatcher and checkValues for the last parser code; checkIfThenElse and
     * validate use local variables of the same name instead.
     */
    protected int result = -1;
    /**
     * defaulValue, hasLink and endgroup are outputs of the last checkIfThenElse call, which resets
     * them at its start.
     */
    String defaulValue;
    boolean hasLink;
    boolean endgroup;
    private TextView tvCompanyName;
    private boolean hasError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objektDatenID = getStringFromIntent("id");

        pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        catalogSQL = getDataBaseManager().getCatalogSQL();

        objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID),
                getServiceContext().getCompanyId(),
                getServiceContext().getUsername());

        if (objektDaten == null) {
            objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID),
                    getServiceContext().getCompanyId());
        }
        // Fixed to "ALG", the same executor string that checkValues compares against for the photo
        // rule.
        ausfuehrender = "ALG";

    }

    protected void initGUI() {

        tvCompanyName = (TextView) findViewById(R.id.tVCompany);
        // If reading the company name throws, the header shows "QDS" instead.
        try {
            tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            tvCompanyName.setText("QDS");
        }

        tvPlace = (TextView) findViewById(R.id.tvPlace);
        // Needs objektDaten to be set, i.e. one of the lookups in onCreate found the record.
        tvPlace.setText(objektDaten.getAddress());

        tvPruefer = (TextView) findViewById(R.id.tvPruefer);
        tvPruefer.setText(getServiceContext().getLoginInfo().getName());

        scrollViewLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);

        View finishTodoButton = findViewById(R.id.btn_finishtodos);
        // Both buttons are optional in the layout, so a listener is attached only when the view
        // exists.
        if (finishTodoButton != null) {
            finishTodoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    finishTodo();
                }
            });
        }

        View cancelButton = findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    close();
                }
            });
        }

    }

    /**
     * Performs the same steps as initGUI.
     */
    protected void initGUI2() {
        tvCompanyName = (TextView) findViewById(R.id.tVCompany);
        try {
            tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            tvCompanyName.setText("QDS");
        }

        tvPlace = (TextView) findViewById(R.id.tvPlace);
        tvPlace.setText(objektDaten.getAddress());

        tvPruefer = (TextView) findViewById(R.id.tvPruefer);
        tvPruefer.setText(getServiceContext().getLoginInfo().getName());

        scrollViewLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);

        View finishTodoButton = findViewById(R.id.btn_finishtodos);
        if (finishTodoButton != null) {
            finishTodoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    finishTodo();
                }
            });
        }

        View cancelButton = findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard(v);
                    close();
                }
            });
        }

    }

    /**
     * Uses the finished-group preferences file, which is separate from the dynamic-content file.
     */
    protected void close() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getFinishedGroupSharedPreferencesName(objektDatenID),
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // On success the group is flagged finished, only the "master" group returns RESULT_OK, and
        // the screen closes. On failure the group flag is removed and the screen stays open with
        // refreshed dynamic content.
        if (checkValues()) {
            if (!Utility.isNullOrEmpty(group)) {
                editor.putBoolean(group, true);
                // commit writes synchronously, so the flag is stored before finish runs.
                editor.commit();
            }
            if ("master".equalsIgnoreCase(group))
                setResult(Activity.RESULT_OK);
            closeKeyBoard();
            finish();
        } else {
            if (!Utility.isNullOrEmpty(group)) {
                editor.remove(group);
                editor.commit();
                refreshDynamischContent(null);
            }
        }
    }

    /**
     * Does nothing in this class; the finish button calls it.
     */
    protected void finishTodo() {

    }

    // Delays the dynamic content refresh after text input
    private Handler handler = new Handler() {
        // Only TRIGGER_REFRESH messages are handled; any other what value is ignored.
        public void handleMessage(Message senderMessage) {
            switch (senderMessage.what) {
                case TRIGGER_REFRESH:
                    refreshDynamischContent(null);
                    break;
            }
        }

        ;
    };
    /**
     * Example of the debounce: keystrokes accepted at 0, 500 and 900 ms each remove the pending
     * message and repost it, so only one refresh runs, at about 2400 ms.
     */
    private final int TRIGGER_REFRESH = 1;
    private final long REFRESH_DELAY_IN_MS = 1500;

    protected void closeKeyBoard() {
        // Does nothing when no text field is recorded as selected.
        if (currentSelectedText != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.currentSelectedText.getWindowToken(),
                    0);

            // Touches will no longer focus the field, and the field reference is then dropped.
            currentSelectedText.setFocusableInTouchMode(false);
            currentSelectedText = null;
        }
    }

    protected void saveDynamischContentContext() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getSharedPreferencesName(objektDatenID), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();

        // Only adds or overwrites entries and never clears first, so keys removed from the map
        // stay in the stored file.
        Iterator<String> keys = dynamischContentContext.keySet().iterator();
        while (keys.hasNext()) {
            String group = keys.next();
            Boolean isFinished = dynamischContentContext.get(group);
            editor.putBoolean(group, isFinished);
        }
        editor.commit();
    }

    protected void loadDynamischContentContext() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getSharedPreferencesName(objektDatenID), Context.MODE_PRIVATE);
        // Creating a new HashMap
        dynamischContentContext = new HashMap<String, Boolean>();
        Map<String, ?> prefsMap = sharedPreferences.getAll();
        if (!prefsMap.isEmpty()) {
            // Get the set of entries and create an iterator
            Set<?> entries = prefsMap.entrySet();
            Iterator<?> entriesIterator = entries.iterator();
            while (entriesIterator.hasNext()) {
                // The unchecked cast treats every stored value as a Boolean, which is the only
                // type saveDynamischContentContext writes.
                Map.Entry<String, Boolean> mapping = (Map.Entry<String, Boolean>) entriesIterator
                        .next();

                dynamischContentContext.put(mapping.getKey(),
                        mapping.getValue());
            }
        }
    }

    protected void clearDynamischContentContext() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getSharedPreferencesName(objektDatenID), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    protected void clearAll() {
        validationContext = null;
        clearDynamischContentContext();

        if (dynamischContentContext != null)
            dynamischContentContext.clear();
        clearFinishedGroup();

        toDoList = null;
    }

    protected void clearFinishedGroup() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                getFinishedGroupSharedPreferencesName(objektDatenID),
                Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns the result set by the last rule that assigned one, not an OR of all rules; it stays
     * false when none matched. Elements that are neither IfThenElse nor IfThen are skipped. It
     * side-effects defaulValue, endgroup, hasLink and dynamischContentContext.
     */
    protected boolean checkIfThenElse(ArrayList<Object> subGroupList, Katalog katalog) {
        boolean result = false;
        boolean hasResult = false;
        hasLink = false;
        endgroup = false;

        defaulValue = null;
        for (Object ifThenElsObj : subGroupList) {
            IfThenElse ifThenElse;
            IfThen ifThen;
            if (ifThenElsObj instanceof IfThenElse) {
                ifThenElse = (IfThenElse) ifThenElsObj;
                Condition ifCondition = ifThenElse.getIfCondition();
                Instruction thenInstruction = ifThenElse.getThenInstruction();
                Instruction elseInstruction = ifThenElse.getElseInstruction();
                // The condition must evaluate to a Boolean, because it is unboxed directly.
                boolean ifResult = (Boolean) ifCondition.eval(validationContext);
                if (ifResult) {
                    if (thenInstruction != null) {
                        // A default value is kept only when non-empty, and a later matching rule
                        // overwrites an earlier one.
                        if (!Utility.isNullOrEmpty(thenInstruction.getDefaultValue()))
                            defaulValue = thenInstruction.getDefaultValue();
                        if (thenInstruction.isEnd())
                            endgroup = true;
                        // For an IfThenElse a linked then-branch sets result true but leaves
                        // hasLink unchanged, and continue skips its sub-instructions.
                        if (thenInstruction.hasLink()) {
                            result = true;
                            continue;
                        }
                        if (thenInstruction.getSubInstructions() != null) {
                            Iterator<String> iterator = thenInstruction.getSubInstructions().keySet().iterator();
                            while (iterator.hasNext()) {
                                String element = iterator.next();
                                dynamischContentContext.put(element, thenInstruction.getSubInstructions().get(element));
                            }
                        }
                        // Error-only instructions yield false; otherwise the rule counts only if
                        // its instruction is not invisible. A null then-branch counts as true.
                        if (thenInstruction.hasOnlyErrorMessage()) {
                            result = false;
                        } else
                            result = !thenInstruction.invisible();
                    } else {
                        result = true;
                    }
                } else {
                    // Eliminate the thenDynamicObject
                    if (thenInstruction != null) {
                        // The condition failed, so keys the then-branch would have added are
                        // removed before the else-branch may add its own.
                        if (thenInstruction.getSubInstructions() != null) {
                            Iterator<String> iterator = thenInstruction.getSubInstructions().keySet().iterator();
                            while (iterator.hasNext()) {
                                String element = iterator.next();
                                dynamischContentContext.remove(element);
                            }
                        }
                    }
                    if (elseInstruction != null) {
                        if (elseInstruction.isEnd())
                            endgroup = true;
                        // A linked else-branch sets hasLink and skips the rest of the else
                        // handling.
                        if (elseInstruction.hasLink()) {
                            hasLink = true;
                            continue;
                        }
                        if (elseInstruction.getSubInstructions() != null) {
                            Iterator<String> iterator = elseInstruction.getSubInstructions().keySet().iterator();
                            while (iterator.hasNext()) {
                                String element = iterator.next();
                                dynamischContentContext.put(element, elseInstruction.getSubInstructions().get(element));
                            }
                        }
                        // An error-only else-branch sets result true; any other else-branch leaves
                        // result unchanged.
                        if (elseInstruction.hasOnlyErrorMessage()) {
                            result = true;
                        }
                    }
                }
            } else if (ifThenElsObj instanceof IfThen) {
                ifThen = (IfThen) ifThenElsObj;
                Condition ifCondition = ifThen.getIfCondition();
                Instruction thenInstruction = ifThen.getThenInstruction();
                boolean ifResult = (Boolean) ifCondition.eval(validationContext);
                if (ifResult) {
                    if (thenInstruction != null) {
                        if (!Utility.isNullOrEmpty(thenInstruction.getDefaultValue()))
                            defaulValue = thenInstruction.getDefaultValue();

                        if (thenInstruction.isEnd())
                            endgroup = true;
                        // Unlike the IfThenElse case, a linked IfThen sets hasLink and also marks
                        // hasResult.
                        if (thenInstruction.hasLink()) {
                            hasLink = true;
                            hasResult = true;
                            continue;
                        }

                        if (thenInstruction.getSubInstructions() != null) {
                            Iterator<String> iterator = thenInstruction.getSubInstructions().keySet().iterator();
                            while (iterator.hasNext()) {
                                String element = iterator.next();
                                dynamischContentContext.put(element, thenInstruction.getSubInstructions().get(element));
                            }
                        }
                        // hasResult records that an IfThen in this list has already fired; only
                        // IfThen rules set it.
                        if (thenInstruction.hasOnlyErrorMessage()) {
                            hasResult = true;
                            result = false;
                        } else {
                            result = !thenInstruction.invisible();
                            hasResult = true;
                        }

                    } else {
                        result = true;
                        hasResult = true;
                    }
                } else {
                    // Eliminate the thenDynamicObject
                    if (thenInstruction != null) {
                        if (thenInstruction.getSubInstructions() != null) {
                            // Once an earlier IfThen fired, later failing ones keep their keys.
                            // Example: with [if x then {g1:true}, if y then {g1:false}], x true
                            // and y false, the first rule sets g1=true and the second leaves it,
                            // so g1 stays true.
                            if (!hasResult) {
                                Iterator<String> iterator = thenInstruction.getSubInstructions().keySet().iterator();
                                while (iterator.hasNext()) {
                                    String element = iterator.next();
                                    dynamischContentContext.remove(element);
                                }
                            }
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * The editText field has to be set and must carry a Pruefungen as its tag before text changes
     * arrive.
     */
    private class QDSTextWatcher implements TextWatcher {
        EditText editText;

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is stored on the to-do before validation, so invalid input stays in
            // memory but is written to the database only when accepted.
            String currentText = s.toString().trim();
            Pruefungen pruefungen = (Pruefungen) editText.getTag();
            pruefungen.setBemerkung(currentText);
            Katalog catalog = pruefungen.getCatalog();
            if (catalog != null) {
                CatalogParser parser = catalog.getParser();
                if (parser != null) {

                    result = parser.validate(currentText);
                    // NULL_VALUE and VALIDATED_VALUE are accepted. Every other code shows an
                    // inline error with the error icon, and the catalog's Bestand text serves as
                    // the message for codes not named here.
                    if (result != CatalogParser.NULL_VALUE && result != CatalogParser.VALIDATED_VALUE) {
                        if (result == CatalogParser.MAX_LENGTH_NOT_ALLOWED) {
                            editText.setError("Die maximal Länge der Eingabezeichen erreicht.");
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_indicator_input_error, 0);

                        } else if (result == CatalogParser.PATTERN_NOT_ALLOWED) {
                            editText.setError("Keine zulässige Eingabe. Format: " + parser.getPattern().pattern());
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_indicator_input_error, 0);
                        } else {
                            editText.setError(pruefungen.getCatalog().getKatalogBestand());
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.custom_indicator_input_error, 0);
                        }
                    } else {
                        editText.setError(null);

                        // On acceptance the end time is stamped, the remark is saved, and the
                        // value is published under the catalog field name for the rule evaluation.
                        pruefungen.setObjEndZeit(getTime());
                        pruefungenSQL.saveBemerkung(pruefungen);
                        if (validationContext != null)
                            validationContext.put(pruefungen.getCatalog().getFeld(),
                                    pruefungen.getBemerkung());
                        currentValidatingCatalog = pruefungen.getCatalog().getFeld();
                        // Only catalogs without a pattern trigger the delayed refresh.
                        if (parser.getPattern() == null) {
                            handler.removeMessages(TRIGGER_REFRESH);
                            handler.sendEmptyMessageDelayed(TRIGGER_REFRESH,
                                    REFRESH_DELAY_IN_MS);
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    protected boolean checkValues() {
        try {
            // Returns true early when group is null or the object is a garage. If objektDaten is
            // null, isGaragen throws, the exception is caught and printed, and full validation
            // follows.
            boolean isfinish = objektDaten.isGaragen();
            if (group == null || (objektDaten != null && isfinish))
                return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Checks to-dos in order and stops at the first failure, showing its dialog and returning
        // false.
        for (int i = 0; i < toDoList.size(); i++) {
            Pruefungen pruefungen = this.toDoList.get(i);
            ScriptValidator validator = new ScriptValidator(pruefungen);
            Katalog catalog = pruefungen.getCatalog();
            if (catalog != null) {
                if (catalog.noValidation())
                    continue;
                // A date catalog whose value is "true" needs a non-empty remark.
                if (catalog.isDatum() && "true".equalsIgnoreCase(catalog.getWert()) && Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                    showDialog("Fehler", pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getUnterkatalog() + "\n" + "Keine zulässige Eingabe. Format: " + catalog.getInhalt(), "OK", null);
                    return false;
                }
                CatalogParser parser = catalog.getParser();
                if (parser != null) {
                    if(catalog.getId().equals("23")){
                        Log.d("Evvenix ", " test" );
                    }
                    result = parser.validate(pruefungen.getBemerkung());
                    // Same accept and reject split as in QDSTextWatcher, reported as a dialog
                    // instead of an inline error.
                    if (result != CatalogParser.NULL_VALUE && result != CatalogParser.VALIDATED_VALUE) {
                        if (result == CatalogParser.MAX_LENGTH_NOT_ALLOWED) {
                            showDialog(getString(R.string.error), pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getUnterkatalog() + "\n" + "Die maximal Länge der Eingabezeichen erreicht.", getString(R.string.ok), null);
                            return false;
                        } else if (result == CatalogParser.PATTERN_NOT_ALLOWED) {
                            showDialog(getString(R.string.error), pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getUnterkatalog() + "\n" + "Keine zulässige Eingabe. Format: " + parser.getPattern().pattern(), getString(R.string.ok), null);
                            return false;
                        } else {
                            showDialog(getString(R.string.error), pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getUnterkatalog() + "\n" + pruefungen.getCatalog().getKatalogBestand(), getString(R.string.ok), null);
                            return false;
                        }
                    }
                }
            }
            // The script validator runs even for to-dos without a catalog. The executor check
            // after it is skipped when there is no catalog.
            if (!validate(validator, pruefungen, validationContext))
                return false;
            else if (catalog != null && catalog.getAusfuehrender().equalsIgnoreCase("ALG")) {
                // For ALG catalogs, a table string containing "foto;true" means at least one photo
                // must exist in the to-do's image folder.
                if (catalog.getTabelle().contains("foto;true") && !hasFoto(pruefungen)) {
                    showErrorAlert("Sie müssen ein Foto für " + catalog.getUnterkatalog() + " machen.");
                    return false;
                }
            }

        }
        return true;
    }

    private boolean hasFoto(Pruefungen pruefungen) {
        // Counts files under the to-do's image path; a count of zero means no photo.
        String pathName = getImagesPath(pruefungen);
        File fotoPath = new File(pathName);
        return FunctionUtility.getPhotoCount(fotoPath)!=0;
    }

    /**
     * Returns true for skipped catalogs and for END_GROUP. VALUE_REQUIRED and VALUE_ERROR show a
     * dialog and return false, and every other code passes.
     */
    protected boolean validate(ScriptValidator validator, Pruefungen pruefungen, HashMap<String, Object> context) {
        Katalog catalog = pruefungen.getCatalog();
        if (catalog != null && catalog.noValidation())
            return true;
        int result = validator.validate(context);
        if (result == ScriptValidator.END_GROUP)
            return true;
        else if (result == ScriptValidator.VALUE_REQUIRED) {
            showDialog(getString(R.string.error), pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getUnterkatalog() + "\n" + getString(R.string.value_required), getString(R.string.ok), null);
            return false;
        } else if (result == ScriptValidator.VALUE_ERROR) {
            showDialog(getString(R.string.error), pruefungen.getCatalog().getKatalogGefahr() + "\n" + pruefungen.getCatalog().getKatalogBestand(), getString(R.string.ok), null);
            return false;
        }
        return true;

    }

    /**
     * Does nothing in this class; close and the debounce handler call it with null.
     */
    protected void refreshDynamischContent(Object currentItem) {

    }

}
