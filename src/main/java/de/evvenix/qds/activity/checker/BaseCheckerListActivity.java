/*
 * Base screen for working through the checks (Pruefungen) of one object. onCreate loads the object
 * and the database helpers, and buildMasterContent builds one block of input views per check; each
 * answer is written to the database as soon as it is entered. Catalog scripts are evaluated
 * against validationContext, a map from each catalog field to its current Bemerkung. Their results
 * switch follow-up content on or off through dynamischContentContext, which can be kept per object
 * in SharedPreferences. close runs checkValues and, when it passes, marks the group finished and
 * ends the activity. For ALG checks, a Mangel or Gefahr answer starts a location fix with a
 * countdown dialog, and a check can be duplicated together with its linked checks.
 */
package de.evvenix.qds.activity.checker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.MapAddLatLongActivity;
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
import de.evvenix.qds.parse.ScriptParse;
import de.evvenix.qds.parse.ScriptValidator;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.QDSRadioButton;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-screen state lives in instance fields. The object, its id and the SQL helpers are static, so
 * every instance of this class and its subclasses shares them until the next onCreate overwrites
 * them.
 */
public class BaseCheckerListActivity extends BaseActivity {
	/**
	 * Index of the last choice in the duplicate dialog (0 = Mangel, 1 = Gefahr). It starts at 0
	 * and keeps its value between dialogs, so the dialog reopens with the previous choice
	 * preselected.
	 */
	private int checkedItem;
	/**
	 * Scratch values shared by the date-picker code. date holds the last parsed date, and that
	 * date is what gets formatted into the Bemerkung.
	 */
	private Date date;
	private String dateValue;
	private String timeValue;
	/**
	 * Name of the check group on screen. close stores the group's finished flag under this key,
	 * and the value "master" also sets RESULT_OK.
	 */
	protected String group = "";
	public static String objektDatenID;
	public static PruefungenSQL pruefungenSQL;
	protected static HashMap<String, HashMap<String, Boolean>> objectDynamicContent;
	/**
	 * Keys switched on or off by script sub-instructions. checkIfThenElse and buildMasterContent
	 * put and remove entries, and the save and load methods mirror the map into the per-object
	 * preferences.
	 */
	protected static HashMap<String, Boolean> dynamischContentContext;
	public static ObjektDaten objektDaten;
	public static ObjektDatenSQL objektDatenSQL;
	public static CatalogSQL catalogSQL;
	/**
	 * Map from catalog field (Feld) to the check's current Bemerkung; script conditions are
	 * evaluated against it. null means it has not been built yet, and buildMasterContent builds it
	 * on demand.
	 */
	protected HashMap<String, Object> validationContext;

	/**
	 * Last code returned by CatalogParser.validate. checkValues and QDSTextWatcher both write it.
	 */
	protected int result = -1;
	/**
	 * The numeric EditText that last gained focus. closeKeyBoard hides the keyboard for it and
	 * then resets this field to null.
	 */
	protected EditText currentSelectedText;

	private TextView tvCompanyName;

	protected TextView tvPlace;
	protected TextView tvPruefer;

	protected ScrollView scrollView;
	protected LinearLayout scrollViewLayout;

	protected List<Pruefungen> toDoList;
	protected DatePicker datePicker;
	protected TimePicker timePicker;

	/**
	 * Message code for the debounced refresh and the delay that each valid keystroke starts over.
	 */
	private final int TRIGGER_REFRESH = 1;
	private final long REFRESH_DELAY_IN_MS = 1200;
	/**
	 * Combi radio buttons sit in separately inflated layouts rather than in one RadioGroup, so
	 * selectRadioButton walks this list to keep only one of them checked.
	 */
	protected ArrayList<RadioButton> radioButtonList = new ArrayList<RadioButton>();
	QDSRadioButton empty_radiobutton;

	protected String ausfuehrender;
	protected boolean needfoto;
	
	/**
	 * Output flags of checkIfThenElse, reset at its start and read by buildMasterContent right
	 * after the call. hasLink adds the group-link button, and endgroup records that a branch ended
	 * the group.
	 */
	boolean hasLink;
	boolean endgroup;

	private ArrayList<String> katalogBestandList;
	/**
	 * Running total for getFileCount, which adds to this field instead of a local variable, so
	 * callers must reset it to 0 before counting.
	 */
	private int fileCount = 0;
	/**
	 * Number of countdown rounds that ended without a location. countdown uses it to choose
	 * between retrying and giving up.
	 */
	int locationCounter = 0;
	TextView tv_countdown, tv_message;
	/**
	 * Most recent fix from the location listener, read by countdown when a round ends.
	 */
	private Location location_;
	
	private boolean hasError;
	
	/**
	 * Feld of the check whose text last validated. When the content is rebuilt, the numeric field
	 * with this Feld asks for focus again so typing can continue.
	 */
	protected String currentValidatingCatalog;
	CountDownTimer locationCountDownTimer;
	AlertDialog satelliteAlert;
	AlertDialog.Builder satelliteDialog;
	Drawable top_found;
	/**
	 * Default value set by the last true then-branch in checkIfThenElse. The radio builder
	 * preselects and stores it when the check has no Bemerkung yet.
	 */
	String defaulValue;
	private boolean needPrior;

	/**
	 * Runs the debounced refresh on the main thread. QDSTextWatcher posts TRIGGER_REFRESH with a
	 * delay and removes any pending message first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == TRIGGER_REFRESH) {

				refreshDynamischContent(null);
			}
		}
	};

	/**
	 * Loads the theme, reads the object id and the executor (ausfuehrender) from the intent, and
	 * fills the static SQL helpers and objektDaten. The object is first looked up for the current
	 * company and user; if that returns null, it is looked up for the company alone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtility.loadCurrentTheme(this);

		objektDatenID = getStringFromIntent("id");

		PruefungenSQL pruefungenSQL = getDataBaseManager().getPruefungenSQL();
		// The helpers are stored in static fields, so the anonymous listeners below and any other
		// instance reach the same objects.
		BaseCheckerListActivity.pruefungenSQL = pruefungenSQL;

		ObjektDatenSQL objektDatenSQL = getDataBaseManager()
				.getObjektDatenSQL();
		BaseCheckerListActivity.objektDatenSQL = objektDatenSQL;

		CatalogSQL catalogSQL = getDataBaseManager().getCatalogSQL();
		BaseCheckerListActivity.catalogSQL = catalogSQL;

		objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID),
				getServiceContext().getCompanyId(), getServiceContext()
				.getUsername());

		if (objektDaten == null)
			objektDaten = objektDatenSQL.getById(String.valueOf(objektDatenID),
					getServiceContext().getCompanyId());

		ausfuehrender = getStringFromIntent("ausfuehrender");
	}

	/**
	 * Reapplies the theme colours to the header, the dividers and the backgrounds. It is called
	 * again after rebuilds, dialogs and failed checks throughout this class.
	 */
	private void setColorByTheme() {
		ThemeUtility
				.setTextColor(
						this,
						R.id.tVCompany,
						R.id.tvPruefer);
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);

		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);

		ThemeUtility.setMainViewBackground(this, R.id.scrollView1);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);

		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	/**
	 * Binds the header texts and the scroll container, and wires the finish and cancel buttons;
	 * the null checks let a layout leave either button out. If the company name lookup throws, the
	 * text falls back to "QDS". scrollViewLayout must be set here before buildMasterContent adds
	 * any view.
	 */
	protected void initGUI() {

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

		View view = findViewById(R.id.btn_finishtodos);
		if (view != null)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					finishTodo();
				}
			});

		view = findViewById(R.id.btn_cancel);
		if (view != null)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					close();
				}
			});
	}

	/**
	 * Same as initGUI, except that the finish button also calls tonisValidation after finishTodo.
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

		View view = findViewById(R.id.btn_finishtodos);
		if (view != null)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					finishTodo();
					tonisValidation();

				}
			});

		view = findViewById(R.id.btn_cancel);
		if (view != null)
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard(v);
					close();
				}
			});
	}

	/**
	 * In this class, finishing only reapplies the theme colours.
	 */
	protected void finishTodo() {
		setColorByTheme();
	}

	/**
	 * Closes the group only when checkValues passes. The group is then recorded as finished in the
	 * per-object finished-group preferences and the activity ends; a master group also returns
	 * RESULT_OK. On failure the finished flag is removed again, so a group that passed earlier and
	 * fails now no longer counts as finished, and the content is refreshed.
	 */
	protected void close() {

		SharedPreferences preferences = getSharedPreferences(
				getFinishedGroupSharedPreferencesName(objektDatenID), 0);
		SharedPreferences.Editor editor = preferences.edit();

		// check values
		if (checkValues()) {
			// gruppe done
			if (!Utility.isNullOrEmpty(group)) {
				// commit writes synchronously, so the flag is stored before finish runs.
				editor.putBoolean(group, true);
				editor.commit();

			}

			if ("master".equalsIgnoreCase(group)) {
				// update master list
				setResult(RESULT_OK);
			}
			closeKeyBoard();

			finish();

		} else {

			// clear finished state of the group
			if (!Utility.isNullOrEmpty(group)) {
				editor.remove(group);
				editor.commit();

				refreshDynamischContent(null);
				setColorByTheme();

			}
		}
	}

	/**
	 * Does nothing when no numeric field has taken focus since the last call.
	 */
	protected void closeKeyBoard() {
		if (currentSelectedText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentSelectedText.getWindowToken(), 0);
			currentSelectedText.setFocusableInTouchMode(false);
			currentSelectedText = null;

		}
	}

	/**
	 * Writes every key of dynamischContentContext as a boolean into the per-object preferences. It
	 * only puts values; entries leave the file only through clearDynamischContentContext.
	 */
	protected void saveDynamischContentContext() {
		SharedPreferences preferences = getSharedPreferences(
				getSharedPreferencesName(objektDatenID), 0);
		SharedPreferences.Editor editor = preferences.edit();

		Set<String> keys = dynamischContentContext.keySet();
		for (String key : keys) {

			editor.putBoolean(key, dynamischContentContext.get(key).booleanValue());
		}

		editor.commit();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void loadDynamischContentContext() {

		SharedPreferences preferences = getSharedPreferences(
				getSharedPreferencesName(objektDatenID), 0);

		dynamischContentContext = new HashMap<String, Boolean>();
		Map<String, ?> allEntries = preferences.getAll();

		if (!allEntries.isEmpty()) {
			Iterator<? extends Map.Entry<String, ?>> iterator = allEntries.entrySet().iterator();

			Map.Entry<String, ?> entry;
			while (iterator.hasNext()) {
				entry = iterator.next();

				// stored values are taken over unchanged
				((HashMap) dynamischContentContext).put(entry.getKey(),
						entry.getValue());
			}

		}
	}

	protected void clearDynamischContentContext() {

		SharedPreferences preferences = getSharedPreferences(
				getSharedPreferencesName(objektDatenID), 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	protected void clearAll() {
		validationContext = null;
		clearDynamischContentContext();
		if (dynamischContentContext != null) {
			dynamischContentContext.clear();
		}

		clearFinishedGroup();
		toDoList = null;
	}

	protected void clearFinishedGroup() {
		SharedPreferences preferences = getSharedPreferences(
				getFinishedGroupSharedPreferencesName(objektDatenID), 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Evaluates a catalog's script entries in order against validationContext and returns whether
	 * the check should be shown. Each entry may overwrite result, so the last entry that sets it
	 * decides. Side effects are edits of dynamischContentContext and of the flags hasLink,
	 * endgroup and defaulValue, which are reset here first. A true condition puts its
	 * then-branch's sub-instruction keys into the dynamic context; a false one removes them again.
	 */
	protected boolean checkIfThenElse(ArrayList<Object> conditions,
			Katalog katalog) {
		Condition ifCondition;
		Instruction thenInstruction;
		hasLink = false;
		endgroup = false;
		defaulValue = null;
        
		// result starts false, so an empty list hides the check. So does a list whose conditions
		// are all false and that has no else-branch to change result.
		boolean result = false;
		boolean isThenInstruction = false;

		for (Object o : conditions) {

			if (o instanceof IfThenElse) {
				IfThenElse ifThenElse = (IfThenElse) o;

				ifCondition = ifThenElse.getIfCondition();

				thenInstruction = ifThenElse.getThenInstruction();
				Instruction elseInstruction = ifThenElse.getElseInstruction();

				// True IfThenElse condition: a then-branch that has only an error message hides
				// the check, an invisible one hides it too, and any other shows it. A null
				// then-branch shows it.
				if ((Boolean)(ifCondition.eval(validationContext))) {
					if (thenInstruction != null) {

						if (!(Utility.isNullOrEmpty(thenInstruction.getDefaultValue()))) {
							defaulValue = thenInstruction.getDefaultValue();
						}

						if (thenInstruction.isEnd())
							endgroup = true;

						if (!(thenInstruction.hasLink())) {
							// add dynamic field
							if (thenInstruction.getSubInstructions() != null) {
								Set<String> keys = thenInstruction
										.getSubInstructions().keySet();
								for (String key : keys) {

									dynamischContentContext
											.put(key,
													(Boolean) thenInstruction
															.getSubInstructions()
															.get(key));
								}
							}

							// Example: entries [A true, then-branch visible] and [B false,
							// else-branch without error message] end with result true, because
							// that else-branch keeps the value left by the earlier entry.
							result = thenInstruction.hasOnlyErrorMessage() ? false
									: !thenInstruction.invisible();

						} else {
							// A linked then-branch of an if/then/else always shows the content
							// with its link button.
							hasLink = true;
							result = true;
						}
					} else {
						result = true;
					}

				} else {

					// False condition: the then-branch's keys are removed, so the content they
					// enabled disappears once the answer changes.
					if (thenInstruction != null) {

						// clean dynamicField
						if (thenInstruction.getSubInstructions() != null) {
							Set<String> keys = thenInstruction
									.getSubInstructions().keySet();
							for (String key : keys) {
								dynamischContentContext.remove(key);
										
							}
						}
					}

					if (elseInstruction != null) {
						
						if (elseInstruction.isEnd())
							endgroup = true;
					
						// A linked else-branch only sets hasLink; result keeps its earlier value.
						if (elseInstruction.hasLink()) {
							
							hasLink = true;
						} else {
							// add dynamic field
							if (elseInstruction.getSubInstructions() != null) {
								Set<String> keys = elseInstruction
										.getSubInstructions().keySet();
								for (String key : keys) {
									
									dynamischContentContext
									.put(key, 
											elseInstruction.getSubInstructions()
											.get(key));

								}
							}

							// An else-branch with only an error message makes the check visible;
							// otherwise the earlier result is kept.
							result = elseInstruction.hasOnlyErrorMessage() ? true
									: result;
						}
					}

				}

			} else if (o instanceof IfThen) {

				IfThen ifThen = (IfThen) o;

				ifCondition = ifThen.getIfCondition();

				thenInstruction = ifThen.getThenInstruction();

				if ((Boolean)(ifCondition.eval(validationContext))) {
					if (thenInstruction != null) {
						
						if (!(Utility.isNullOrEmpty(thenInstruction.getDefaultValue()))) {
							defaulValue = thenInstruction.getDefaultValue();
						}

						if (thenInstruction.isEnd())
							endgroup = true;
	
						if (thenInstruction.hasLink()) {
						
							hasLink = true;
							// isThenInstruction records that an earlier IfThen entry in this list
							// was true. From then on, false entries no longer remove their keys:
							// for [X true, sets key K] followed by [Y false, also lists K], K
							// stays in the dynamic context.
							isThenInstruction = true;
							
						} else {

							// add dynamic field
							if (thenInstruction.getSubInstructions() != null) {
								Set<String> keys = thenInstruction
										.getSubInstructions().keySet();

								for (String key : keys) {

									dynamischContentContext
											.put(key,
													(Boolean) thenInstruction
															.getSubInstructions()
															.get(key));
								}
							}

							result = thenInstruction.hasOnlyErrorMessage() ? false
									: !thenInstruction.invisible();
							isThenInstruction = true;

						}

					} else {
						result = true;
						isThenInstruction = true;
					}
				} else {

					if (thenInstruction != null) {

						// clean dynamicField
						if (thenInstruction.getSubInstructions() != null
								&& !isThenInstruction) {
							Set<String> keys = thenInstruction
									.getSubInstructions().keySet();
							for (String key : keys) {
								dynamischContentContext.remove(key);
							}
						}
					}

				}

			}

		}

		return result;
	}

	/**
	 * Finds the catalog with the given kennung and inserts a new check for each catalog that
	 * getKatalogListLinked returns for that catalog's Feld followed by "=". Ids are the current
	 * time in seconds plus a counter: with a base of 1000 the copies get 1001, 1002 and so on.
	 * Within the same second, they sit above the id showDuplicateChooseDialog gives the duplicate
	 * itself. A failing copy is logged and the loop continues.
	 */
	private void getKennungAndCopyPruefung(String kennung) {

		// copy every linked check with a new id
		Katalog sourceCatalog = catalogSQL.getByKennung(kennung);

		List<Katalog> alleKatalogeList = catalogSQL.getKatalogListLinked(sourceCatalog.getFeld()+"=", kennung);
		long currentTimeMillis = System.currentTimeMillis() / 1000;
		for(Katalog katalog :alleKatalogeList){
			currentTimeMillis ++;

			try {
				copyPruefung(String.valueOf(currentTimeMillis),katalog.getKatalogkennung());
				Log.d("PruefungenID", String.valueOf(currentTimeMillis));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

	}

	/**
	 * Looks up this object's check for the given kennung. It sets the new id on that same
	 * instance, resets the status to "offen", clears the Bemerkung and inserts it, so the returned
	 * object is the one the lookup produced.
	 */
	private Pruefungen copyPruefung(String  NewId, String kennung)  {
		Pruefungen oldPruefung = pruefungenSQL.getPruefungByKatalogKennung(objektDatenID, kennung);
		
		Pruefungen clone = oldPruefung;
		clone.setId(NewId);
        clone.setStatus("offen");
        clone.setBemerkung("");

        pruefungenSQL.insert(clone);

        return clone;
    }
	
	
	protected void buildMasterContent(boolean validate) {

		if (!Utility.isNullOrEmpty(toDoList)) {
			TextView tv;
			// One timestamp for the whole pass, written as both start and end time of every check;
			// later edits update only the end time.
			String timeStamp = getTime();
			QDSRadioButton rbt;

			// Creates the map if no load has happened, so sub-instructions always have a map to
			// write to.
			dynamischContentContext = (dynamischContentContext == null) ? new HashMap<String, Boolean>()
					: dynamischContentContext;

			// ALG with a non-empty interval from CheckerAllgMasterListActivity uses the interval
			// overload; every other case uses the plain one.
			if (validationContext == null) {
				if (ausfuehrender != null) {
					if (ausfuehrender.equals("ALG")) {
						if (CheckerAllgMasterListActivity.intervall.equals(""))
							buildContext();
						else
							buildContext(CheckerAllgMasterListActivity.intervall);
					} else
						buildContext();
				} else
					buildContext();
			}

			for (int i = 0; i < toDoList.size(); i++) {
				boolean showContent = false;
				Pruefungen pruefung = toDoList.get(i);

				pruefung.setObjStartZeit(timeStamp);
				pruefung.setObjEndZeit(timeStamp);
				pruefung.setGeprDurch(getServiceContext().getUsername());
				Katalog katalog = pruefung.getCatalog();

			
				// A new parser is attached to each catalog on every pass. The focus listener,
				// QDSTextWatcher and checkValues later reach it through catalog.getParser().
				CatalogParser parser = new CatalogParser();
				parser.setCatalog(katalog);
				katalog.setParser(parser);

				boolean isMaster = katalog.isMaster();

				ScriptParse scriptParser = new ScriptParse();
				if(katalog.getId().equalsIgnoreCase("225")){
					Log.d("evvenix ", "");
				}
				scriptParser.setKatalog(katalog);

				// Non-master checks: a direct instruction always shows the check. Otherwise
				// pre-if-then conditions take precedence over if-then conditions, and a script
				// with neither shows the check.
				if (!isMaster) {

					Instruction instruction = scriptParser.getInstruction(); 
					// The first check of the list is always shown when its Gefahr is "DG-Dämmung",
					// without evaluating its script.
					if(i== 0 && "DG-Dämmung".equalsIgnoreCase(katalog.getKatalogGefahr()))
					{
						showContent = true;
					} else if (instruction == null) {
						// schemeIfThenElse ValidationPart
						if (!(Utility.isNullOrEmpty(scriptParser
								.getPreIfThenConditions()))) {

							// check
							showContent = checkIfThenElse(
									scriptParser.getPreIfThenConditions(),
									scriptParser.getKatalog());

						} else if (!(Utility.isNullOrEmpty(scriptParser
								.getIfThenConditions()))) {

							// schemeIfThen ValidationPart
							showContent = checkIfThenElse(
									scriptParser.getIfThenConditions(),
									scriptParser.getKatalog());

							// A script with a post condition is shown whatever the evaluation
							// returned; the evaluation still runs for its effect on the dynamic
							// context and the flags.
							if (scriptParser.hasPostCondition()) {
								showContent = true;
							}

						} else {
							// normal Case
							showContent = true;

						}

					} else {
						// A direct instruction's sub-instructions are applied first. The if-then
						// evaluation afterwards runs only for its side effects, and its return
						// value is discarded.
						if (instruction.getSubInstructions() != null) {
							Set<String> keys = instruction.getSubInstructions()
									.keySet();
							for (String key : keys) {
								dynamischContentContext.put(key, (Boolean) instruction
										.getSubInstructions().get(key));

							}
						}
						
						if (!(Utility.isNullOrEmpty(scriptParser
								.getIfThenConditions()))) {

							checkIfThenElse(
									scriptParser.getIfThenConditions(),
									scriptParser.getKatalog());

						}
						
						if (instruction.isEnd())
							endgroup = true;

						showContent = true;
					
					}

				} else { // check Master Condition

					// Master checks are always shown. Their instruction and if-then conditions are
					// applied only for their effect on the dynamic context and the flags.
					Instruction instruction = scriptParser.getInstruction();
					if (instruction != null) {
						// display sub content and continue
						if (instruction.getSubInstructions() != null) {
							Set<String> keys = instruction.getSubInstructions()
									.keySet();
							for (String key : keys) {
								dynamischContentContext.put(key, (Boolean) instruction
										.getSubInstructions().get(key));

							}
						}

					}
					// schemeIfThen ValidationPart at Master Level
					
					if (!(Utility.isNullOrEmpty(scriptParser
							.getIfThenConditions()))) {

						checkIfThenElse(
								scriptParser.getIfThenConditions(),
								scriptParser.getKatalog());

					}
					// content for master
					showContent = true;
				}

				// A hidden check loses its stored Bemerkung, and its Feld is removed from
				// validationContext, so later conditions that refer to it no longer see an answer.
				if (!showContent) {
					// clean Context
					if (!Utility.isNullOrEmpty(pruefung.getBemerkung())) {
						pruefung.setBemerkung("");
						pruefungenSQL.saveBemerkung(pruefung);
					}

					if (pruefung.getCatalog().getFeld() != null) {
						validationContext.remove(pruefung.getCatalog()
								.getFeld());
					}

				} else {

					// Each shown check gets a separator, a bold title from its Unterkatalog, and
					// then input views chosen by catalog type in this order: edit with a
					// KatalogInfo list, plain edit, radio, combi, date.
					if (validate) {

						addDynamicContent(getSeparatorLine(0, 10, 0, 10));
					
						tv = new TextView(this);
						LinearLayout.LayoutParams lpbutton = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lpbutton.setMargins(10, 0, 0, 0);
						tv.setLayoutParams(lpbutton);

						tv.setText(katalog.getUnterkatalog());
						tv.setTextSize(17.0f);
						tv.setTextColor(getResources().getColor(
								android.R.color.white));
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						ThemeUtility.setTextColor(this, tv); // set theme
																// color
						addDynamicContent(tv);

						// add Editfelder, if necessary
						if (katalog.isEdit() && (!(Utility.isNullOrEmpty(katalog.getKatalogInfo())))) {
							
							// Free text with suggestions: KatalogInfo is split on ';' into a
							// spinner whose first entry is empty. A KatalogInfo without ';' leaves
							// the suggestion list empty.
							String katalogBestand = katalog.getKatalogInfo();

							katalogBestandList = new ArrayList<>();
							if (!(Utility.isNullOrEmpty(katalogBestand))
									&& katalogBestand.contains(";")) {
								String[] katalogBestandArray = katalogBestand.split(";");
                                
								// Android reports the spinner's initial selection of position 0 to
								// the listener; the leading empty entry makes that call return
								// early instead of appending text.
								katalogBestandList.add("");
								
								for(int i1 = 0; i1< katalogBestandArray.length; i1++)
								{
										katalogBestandList.add(katalogBestandArray[i1]);
										
								}
								
							}
							
							Spinner spinner = new Spinner(this);

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									this,
									R.layout.spinner_dropdown_item,
									katalogBestandList
								);

							spinner.setAdapter(adapter);

							addDynamicContent(spinner);
							
							spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									
									if (view == null)
										return;
										
									String text = ((TextView)view).getText().toString();
                                        
									if( Utility.isNullOrEmpty(text))	 return;
										
									// The EditText is taken as the view added directly after the
									// spinner in dynamicContentViewList, so the spinner and its
									// EditText must stay adjacent there.
									int index = dynamicContentViewList.indexOf(spinner);
									Log.d("dynamicContent", " "+ index);
									final EditText editText = (EditText) dynamicContentViewList.get(index+1);

									editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
										public void onFocusChange(View v, boolean hasFocus) {
											if (!hasFocus) {
												hideKeyboard(v);
											}
										}
									});
							
									editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
									editText.setImeActionLabel("Fertig", EditorInfo.IME_ACTION_DONE);
									editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		 
									String preText = editText.getText().toString();
									if (!Utility.isNullOrEmpty(preText)) {
										preText += "\n";
									}
                                       
									// A chosen suggestion goes on a new line: existing text "a"
									// and the choice "b" give "a\nb"; with an empty field the
									// result is just "b".
									final String finalText = preText + text;
										
									// The text is set in a posted Runnable, which runs after the
									// current selection callback has returned.
									editText.post(new Runnable() {
											
										@Override
										public void run() {
											editText.setText(finalText);
												
										}
									});
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {

								}
							});

							final EditText et = new EditText(this);
							et.setSingleLine(false);
							et.setMinLines(3);

							if (!Utility.isNullOrEmpty(pruefung
									.getBemerkung())) {
								et.setText(pruefung.getBemerkung());
							}

							QDSTextWatcher watcher = new QDSTextWatcher();
							watcher.editText = et;

							// Every change stores the trimmed text as the Bemerkung, saves it
							// without parser validation and sets RESULT_OK for the caller.
							et.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {
									String value = s.toString().trim();

									pruefung.setBemerkung(value);
									
									pruefung.setObjEndZeit(getTime());
									pruefungenSQL.saveStatus(pruefung);
									setResult(RESULT_OK);
								
								}
							});
			
							addDynamicContent(et);

							// A KatalogMangel containing "prior" adds a row of priority buttons.
							// Their values are the text after the first ':' split on commas, with
							// spaces around each comma dropped, so "prior:A , B,C" gives A, B and
							// C. Without a ':', indexOf gives -1 and the whole string is split.
							if (!Utility.isNullOrEmpty(katalog
									.getKatalogMangel())
							&& katalog
									.getKatalogMangel()
									.contains("prior")) {
								
								String priorInhalt = katalog
										.getKatalogMangel();
								String priorInhaltundWert = priorInhalt
										.substring(priorInhalt.indexOf(':') + 1);
								Log.d("priorInhaltundWert", priorInhaltundWert);
								List<String> priorWert = Arrays
										.asList(priorInhaltundWert.split("\\s*,\\s*"));
								Log.d("priorWert", priorWert.toString());
								RadioGroup priorgroup = new RadioGroup(this);

								TextView tv1 = new TextView(this);
								tv1.setTextColor(getResources().getColor(
										R.color.red1));
								tv1.setTypeface(null, Typeface.BOLD);
								tv1.setText("PRIORITÄT");
								priorgroup.setOrientation(RadioGroup.HORIZONTAL);
								String status;
								// With a null Gruppe, status.toString() throws inside the try
								// below; the exception is logged and the button is still added,
								// just unchecked.
								status = pruefung.getGruppe();
								 
								for (int a= 0; a < priorWert.size(); a++) {

									QDSRadioButton priorrb = new QDSRadioButton(this);
									// Button ids are the positions 0 to n-1 within the group; the
									// change listener looks the button up by this id.
									priorrb.setId(a);
									// A stored Gruppe is preselected when it equals the button's
									// text value, which is what a change stores.
									priorValue = priorWert.get(a);
									ThemeUtility.setTextColor(this,
											priorrb);

									try {
										priorrb.setText(priorWert.get(a));
										priorrb.setValue(priorWert.get(a));
										if (status
												.toString()
												.equalsIgnoreCase(
														priorValue)) {
											priorrb.setChecked(true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									priorrb.setTag(pruefung);
								
									priorgroup.addView(priorrb);

								}

								try {

									priorgroup.setTag(pruefung);
									priorgroup
											.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(
														RadioGroup group,
														int checkedId) {

													// The tapped button's value becomes the check's
													// Gruppe and is stored with saveStatus.
													QDSRadioButton rb = (QDSRadioButton) group
															.findViewById(checkedId);
													Pruefungen pruefung2 = (Pruefungen) rb
															.getTag();
													pruefung2.setGruppe(rb.getValue());
													pruefungenSQL.saveStatus(pruefung2);
													Log.d("Prüfung Gruppe Wert",
															pruefung.getGruppe());

												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}

								addDynamicContent(tv1);
								addDynamicContent(priorgroup);

							}

						} else if (katalog.isEdit()) {
							// check EditTextType

							ViewGroup.LayoutParams ls = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							EditText et = new EditText(this);
							et.setLayoutParams(ls);

							// With a parser pattern, only a length filter is added, and only when
							// MaxLength is positive. Without a pattern the field takes numbers:
							// digits and comma, plus '.' and '-' when Inhalt contains "0-9 .-".
							if (parser.getPattern() != null) {
								if (parser.getMaxLength() > 0) {
									InputFilter[] arraysOfFilters = new InputFilter[] { new InputFilter.LengthFilter(
											parser.getMaxLength()) };
									et.setFilters(arraysOfFilters);
								}
							} else {

								et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
								if ((katalog.getInhalt()).contains("0-9 .-")) {
									et.setKeyListener(DigitsKeyListener
											.getInstance("0123456789,.-"));
								} else {
									et.setKeyListener(DigitsKeyListener
											.getInstance("0123456789,"));
								}
							}

							et.setTag(pruefung);
							et.setTextSize(17.0f);
							et.setText(pruefung.getBemerkung());

							final EditText selectedEditText = et;

							QDSTextWatcher watcher = new QDSTextWatcher();
							watcher.editText = et;
							
							// After a rebuild, the field takes focus again when it belongs to the
							// catalog whose text last validated, except for ALG catalogs. A
							// missing Feld or Ausfuehrender throws, the exception is ignored and
							// focus is left alone.
							try {
								String id = pruefung.getCatalog().getFeld();
								if(id.equals(currentValidatingCatalog) && !(pruefung.getCatalog().getAusfuehrender().equals("ALG"))){
									et.requestFocus();
								}
							} catch (Exception e) {
								
							}

							// QDSTextWatcher validates and saves on every keystroke and schedules
							// the debounced refresh.
							et.addTextChangedListener(watcher);

							et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {

									EditText fieldValue = (EditText) v;

									// Gaining focus stores the field for closeKeyBoard. Losing
									// focus validates the trimmed text with the catalog's parser.
									// An invalid value sets hasError and posts code that shows the
									// KatalogBestand text as the error, adds the error icon and
									// requests focus back for the field.
									if (hasFocus) {
										currentSelectedText = fieldValue;
									}

									if (!hasFocus) {

										final String value = fieldValue.getText()
												.toString().trim();
										
										final Pruefungen pruefungen = (Pruefungen) fieldValue.getTag();

										Katalog catalog = pruefungen.getCatalog();

										if (catalog != null) {

											CatalogParser parser = catalog
													.getParser();

											if (parser != null) {

												int val = parser.validate(value);

												if (val == CatalogParser.NULL_VALUE || val == CatalogParser.VALIDATED_VALUE)
													hasError = false;
												else {
													hasError = true;

													fieldValue
															.post(new Runnable() {

																@Override
																public void run() {

																	selectedEditText
																			.setError(pruefungen.getCatalog().getKatalogBestand());
																	selectedEditText
																			.setCompoundDrawablesWithIntrinsicBounds(
																					0,
																					0,
																					R.drawable.custom_indicator_input_error,
																					0);
																	selectedEditText
																			.requestFocus();
																}

															});
												}
											}

										} else {

											// This branch runs only when the check has no catalog;
											// it hides the keyboard if the last validation failed.
											if (hasError) {

												// close keyboard
												InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(
														fieldValue.getWindowToken(),
														0);
												fieldValue
														.setFocusableInTouchMode(false);
												setColorByTheme();
											}
										}

									}
								}
							});

							// add editField to the contentView
							addDynamicContent(et);

							if (!Utility.isNullOrEmpty(katalog
									.getKatalogMangel())
									&& katalog.getKatalogMangel()
											.contains("prior")) {

								String priorInhalt = katalog
										.getKatalogMangel();
								String priorInhaltundWert = priorInhalt
										.substring(priorInhalt.indexOf(':') + 1);
								Log.d("priorInhaltundWert", priorInhaltundWert);
								List<String> priorWert = Arrays
										.asList(priorInhaltundWert.split("\\s*,\\s*"));
								Log.d("priorWert", priorWert.toString());
								RadioGroup priorgroup = new RadioGroup(this);

								TextView tv1 = new TextView(this);
								tv1.setTextColor(getResources().getColor(
										R.color.red1));
								tv1.setTypeface(null, Typeface.BOLD);
								tv1.setText("PRIORITÄT");
								priorgroup.setOrientation(RadioGroup.HORIZONTAL);
								String status;
								status = pruefung.getGruppe();

								for (int b = 0; b < priorWert.size(); b++) {

									QDSRadioButton priorrb = new QDSRadioButton(
											this);
									priorrb.setId(b);
									priorValue = priorWert.get(b);
									ThemeUtility.setTextColor(this,
											priorrb);

									try {
										priorrb.setText(priorWert.get(b));
										priorrb.setValue(priorWert.get(b));
										if (status
												.toString()
												.equalsIgnoreCase(
														priorValue)) {
											priorrb.setChecked(true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									priorrb.setTag(pruefung);
								
									priorgroup.addView(priorrb);

								}

								try {

									priorgroup.setTag(pruefung);
									priorgroup
											.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(
														RadioGroup group,
														int checkedId) {

													QDSRadioButton rb = (QDSRadioButton) group
															.findViewById(checkedId);
													Pruefungen pruefung2 = (Pruefungen) rb
															.getTag();
													pruefung2.setGruppe(rb.getValue());
													pruefungenSQL.saveStatus(pruefung2);
													Log.d("Prüfung Gruppe Wert",
															pruefung.getGruppe());

												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}

								addDynamicContent(tv1);
								addDynamicContent(priorgroup);

							}

						} else if (katalog.isRadio()) { // RadioButton
							// case

							RadioGroup rg = new RadioGroup(this);

							// add radios, if necessary
							for (int j = 0; j < parser.getInhaltValues()
									.size(); j++) {

								// Radio case: one button per Inhalt value, with its stored value
								// taken from Wert at the same index, so Inhalt and Wert need the
								// same number of entries. If Wert is shorter, get throws inside
								// the try and the button keeps no value. Ids are the positions 0
								// to n-1.
								rbt = new QDSRadioButton(this);
								rbt.setId(j);

								ThemeUtility.setTextColor(this, rbt);

								try {
									rbt.setText(parser.getInhaltValues()
											.get(j));
									rbt.setValue(parser.getWertValues().get(
											j));
								} catch (Exception e) {
									e.printStackTrace();
								}

								rbt.setTag(pruefung);

								// check current Value,

								try {

									// Preselection order: first the button whose Wert equals the
									// Bemerkung. If the Bemerkung is empty, the button matching
									// defaulValue from checkIfThenElse, otherwise the one matching
									// the direct instruction's default. An applied default is also
									// written to the database and to validationContext, just like
									// a user choice.
									if (parser.getWertValues().get(j)
											.equalsIgnoreCase(
													pruefung.getBemerkung())) {
										rbt.setChecked(true);
									} else {

										if (Utility
												.isNullOrEmpty(pruefung
														.getBemerkung())) {
											// readScheme defaultValue
											if (
													defaulValue != null &&
													parser.getWertValues().get(j).equalsIgnoreCase(defaulValue)
													) {
												rbt.setChecked(true);
												pruefung.setBemerkung(defaulValue);
												pruefung.setObjEndZeit(timeStamp);
												Log.d("DefaultValue", "Prüfung: "+ pruefung.getKatalogkennung() + " Bemerkung: "+   defaulValue);
												pruefungenSQL.saveBemerkung(pruefung);
												if (validationContext != null)
													validationContext.put(pruefung.getCatalog().getFeld(),pruefung.getBemerkung());

											} else if (scriptParser.getInstruction() != null
													&& (scriptParser.getInstruction().getDefaultValue()!= null)
													&& parser.getWertValues().get(j).equalsIgnoreCase(scriptParser.getInstruction().getDefaultValue())){

												rbt.setChecked(true);
												pruefung.setBemerkung(scriptParser.getInstruction().getDefaultValue());
												pruefung.setObjEndZeit(timeStamp);
												Log.d("ParserDefaultValue", "Prüfung: "+ pruefung.getKatalogkennung() + ", Bemerkung = " +    scriptParser.getInstruction().getDefaultValue());
												pruefungenSQL.saveBemerkung(pruefung);
												if (validationContext != null)
													validationContext.put(pruefung
															.getCatalog().getFeld(),
															pruefung.getBemerkung());

											}

										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								rg.addView(rbt);

							}

							// The "leer" button with an empty value is added only when no default
							// applies. Its id is the number of values plus one, so with three
							// values the ids are 0, 1, 2 and 4; it is checked when the Bemerkung
							// is empty.
							if (defaulValue == null && (scriptParser.getInstruction() == null 
									|| scriptParser.getInstruction().getDefaultValue() == null)) {
								rbt = new QDSRadioButton(this);
								rbt.setId((parser.getInhaltValues()
										.size() + 1));
								rbt.setText("leer");
								rbt.setValue("");
								empty_radiobutton = rbt;
								ThemeUtility.setTextColor(this, rbt);

								if (Utility.isNullOrEmpty(pruefung.getBemerkung()))
									rbt.setChecked(true);

								rbt.setTag(pruefung);
								rg.addView(rbt);
							} 

							rg.setTag(pruefung);

							rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										RadioGroup group, int checkedId) {

									final QDSRadioButton rb = (QDSRadioButton) group
											.findViewById(checkedId);
									final Pruefungen pruefungen = (Pruefungen) rb
											.getTag();

									// Three outcomes on a change. A master Anbauart catalog asks
									// before restarting the whole run when any answer exists. A
									// VERKEHRSSICHERHEIT catalog asks before replacing an existing
									// answer. Anything else is saved at once.
									Katalog checkedCatalog = pruefungen.getCatalog();
									
									boolean remarkEntered = false;
									// The flag is true as soon as any check in the list has a
									// non-empty Bemerkung, meaning something was already entered.
									for(Pruefungen p : toDoList)
									{
										if (!Utility.isNullOrEmpty(p.getBemerkung()))
										{
											remarkEntered = true;
										}
									}
									
									if (checkedCatalog != null
											&& checkedCatalog
													.isMaster()
											&& checkedCatalog.getUnterkatalog().contains("Anbauart")
											&& remarkEntered) {

										// AlertDialog

										AlertDialog.Builder builder = new AlertDialog.Builder(
												ThemeUtility.getAlertDialogThemeContext(BaseCheckerListActivity.this));
										builder.setTitle(getResources()
												.getString(R.string.info));
										builder.setMessage(getResources()
												.getString(
														R.string.change_master_question));
										builder.setPositiveButton(
												getResources().getString(
														R.string.yes),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// Yes: the new value is taken over, the object's
														// checks for this executor are cleaned and the
														// object's image folder is deleted, with a failing
														// delete ignored. The answer is then saved and
														// clearAll wipes all derived state.
														pruefungen.setBemerkung(rb.getValue());

														String timeStamp_ = getTime();
														pruefungen
																.setObjEndZeit(timeStamp_);

														// remove old
														// Prüfungen
														pruefungenSQL
																.clean(objektDaten,
																		ausfuehrender);

														// delete Folder
														File folder = new File(
																getImagesPath(objektDaten));
														try {
															FunctionUtility
																	.delete(folder);
														} catch (IOException e) {

														}

														pruefungenSQL.saveBemerkung(pruefungen);

														clearAll();

														// Reloaded for the same group, so the rebuild posted
														// below works on fresh rows.
														toDoList = pruefungenSQL.getListByCatalogGroupName(
																objektDaten,
																BaseCheckerListActivity.this.group,
																ausfuehrender);
														// rebuild
														rb.post(new Runnable() {

															@Override
															public void run() {

																refreshDynamischContent(rb);
																ThemeUtility
																		.setTextColor(
																				BaseCheckerListActivity.this,
																				rb);
																setColorByTheme();
															}
														});

													}
												});

										builder.setNegativeButton(
												getResources().getString(
														R.string.no),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// refresh dynamic
														// content
														refreshDynamischContent(rb);

														ThemeUtility
																.setTextColor(
																		BaseCheckerListActivity.this,
																		rb);
														setColorByTheme();

													}
												});

										builder.show();
									} else if(checkedCatalog!= null && "VERKEHRSSICHERHEIT".equalsIgnoreCase(checkedCatalog.getKatalogGefahr())&& (!(Utility.isNullOrEmpty(
											pruefung.getBemerkung())))){
										
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ThemeUtility.getAlertDialogThemeContext(BaseCheckerListActivity.this));
										builder.setTitle(getResources()
												.getString(R.string.info));
										builder.setMessage(getResources()
												.getString(
														R.string.change_question));
										builder.setPositiveButton(
												getResources().getString(
														R.string.yes),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														pruefungen.setBemerkung(rb.getValue());
														String timeStamp = getTime();
														pruefungen.setObjEndZeit(timeStamp);
														pruefungenSQL.saveBemerkung(pruefungen);

														if (validationContext != null)
															validationContext.put(pruefungen
																	.getCatalog().getFeld(),
																	pruefungen.getBemerkung());

														// refresh dynamic
														// content
														refreshDynamischContent(rb);
														ThemeUtility
																.setTextColor(
																		BaseCheckerListActivity.this,
																		rb);
														setColorByTheme();

													}
												});

										builder.setNegativeButton(
												getResources().getString(
														R.string.no),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// refresh dynamic
														// content
														refreshDynamischContent(rb);

														ThemeUtility
																.setTextColor(
																		BaseCheckerListActivity.this,
																		rb);
														setColorByTheme();

													}
												});

										builder.show();

									} else {
										// Direct save: for ALG checks, an answer whose place in
										// Wert matches "Mangel" or "Gefahr" in Inhalt first starts
										// the location request. The answer is then stored and put
										// into validationContext before the refresh, so conditions
										// see it.
										pruefungen.setBemerkung(rb.getValue());
										String timeStamp = getTime();
										pruefungen.setObjEndZeit(timeStamp);

										if (ausfuehrender.equalsIgnoreCase("ALG") )
										{

											String catalogInhalt = checkedCatalog.getInhalt();
											ArrayList<String> catalogearraylist = new ArrayList<String>(Arrays.asList(catalogInhalt.split(";")));
											ArrayList<String> wertarraylist = new ArrayList<String>(Arrays.asList(checkedCatalog.getWert().split(";")));
											for (String element : catalogearraylist) {

												// An empty answer, such as the "leer" button, never
												// requests a position.
												if (TextUtils.isEmpty(pruefungen.getBemerkung()) == true) {

												} else if (element.equalsIgnoreCase("Mangel")) {

													// The stored Bemerkung is the option's value from Wert.
													// A position is requested when the value's place in
													// Wert split on ';' is the place of "Mangel" or
													// "Gefahr" in Inhalt. For example, with "OK;Mangel"
													// and the values "1;5", the Bemerkung "5" triggers
													// getPositionAndSave.
													if(wertarraylist.indexOf(pruefungen.getBemerkung()) == catalogearraylist.indexOf(element))
													{
														getPositionAndSave(
																pruefungen, false);
													}
													Log.d("RadioButton" , "Bemerkung: " + pruefung.getBemerkung() + " cataloginhalt: " + element);

												}
												else if (element.equalsIgnoreCase("Gefahr")) {
													if(wertarraylist.indexOf(pruefungen.getBemerkung()) == catalogearraylist.indexOf(element))
													{
														getPositionAndSave(
																pruefungen, false);
													}
													Log.d("RadioButton" , "Bemerkung: " + pruefung.getBemerkung() + " cataloginhalt: " + element);
												}
											} 

										}

										pruefungenSQL.saveBemerkung(pruefungen);

										if (validationContext != null)
											validationContext.put(pruefungen
													.getCatalog().getFeld(),
													pruefungen.getBemerkung());

										// refresh dynamic content
										refreshDynamischContent(rb);
										ThemeUtility
												.setTextColor(
														BaseCheckerListActivity.this,
														rb);
										setColorByTheme();

									}
								}
							});

							addDynamicContent(rg);

							if (!Utility.isNullOrEmpty(katalog
									.getKatalogMangel())
							&& katalog
									.getKatalogMangel()
									.contains("prior")) {

								String priorInhalt = katalog
										.getKatalogMangel();
								String priorInhaltundWert = priorInhalt
										.substring(priorInhalt.indexOf(':') + 1);
								Log.d("priorInhaltundWert", priorInhaltundWert);
								List<String> priorWert = Arrays
										.asList(priorInhaltundWert.split("\\s*,\\s*"));
								Log.d("priorWert", priorWert.toString());
								RadioGroup priorgroup = new RadioGroup(this);

								TextView tv1 = new TextView(this);
								tv1.setTextColor(getResources().getColor(
										R.color.red1));
								tv1.setTypeface(null, Typeface.BOLD);
								tv1.setText("PRIORITÄT");
								priorgroup.setOrientation(RadioGroup.HORIZONTAL);
								String status;
								status = pruefung.getGruppe();

								for (int j = 0; j < priorWert.size(); j++) {

									QDSRadioButton priorrb = new QDSRadioButton(this);
									priorrb.setId(j);
									priorValue = priorWert.get(j);
									ThemeUtility.setTextColor(this,
											priorrb);

									try {
										priorrb.setText(priorWert.get(j));
										priorrb.setValue(priorWert.get(j));
										if (status
												.toString()
												.equalsIgnoreCase(
														priorValue)) {
											priorrb.setChecked(true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									priorrb.setTag(pruefung);
								
									priorgroup.addView(priorrb);

								}

								try {

									priorgroup.setTag(pruefung);
									priorgroup
											.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(
														RadioGroup group,
														int checkedId) {

													QDSRadioButton rb = (QDSRadioButton) group
															.findViewById(checkedId);
													Pruefungen pruefung2 = (Pruefungen) rb
															.getTag();
													pruefung2.setGruppe(rb.getValue());
													pruefungenSQL.saveStatus(pruefung2);
													Log.d("Prüfung Gruppe Wert",
															pruefung.getGruppe());

												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}

								addDynamicContent(tv1);
								addDynamicContent(priorgroup);
							}

						} else if (katalog.isCombi()) {

							// Combi case: each Inhalt value gets its own inflated radio element
							// after a separator; the button's tag holds the Inhalt and Wert pair.
							LayoutInflater vi = (LayoutInflater) BaseCheckerListActivity.this
									.getSystemService(LAYOUT_INFLATER_SERVICE);

							for (int j = 0; j < parser.getInhaltValues()
									.size(); j++) {

								String inhaltValue = parser
										.getInhaltValues().get(j);
								String wertValue = parser
										.getWertValues().get(j);

								// add separator
								addDynamicContent(getSeparatorLine());

								View view = vi.inflate(
										R.layout.radio_element_alg, null);

								final RadioButton rb = (RadioButton) view
										.findViewById(R.id.radioButton);
								ThemeUtility.setTextColor(this, rb);

								rb.setTag(new String[] { inhaltValue,
										wertValue });

								rb.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// A click unchecks the other combi buttons, saves the Wert
										// as TempStatus and rebuilds the whole list, so the edit
										// field of an "edit" option appears or disappears at once.
										selectRadioButton(rb);
										pruefung.setTempStatus(wertValue);
										pruefungenSQL
												.saveTempStatus(pruefung);

										scrollViewLayout
												.removeAllViews();
										dynamicContentViewList.clear();

										// rebuild
										buildMasterContent(true);
									}
								});

								// check current Status
								try {
									if (!Utility.isNullOrEmpty(pruefung
											.getTempStatus())
											&& pruefung
													.getTempStatus()
													.equalsIgnoreCase(
															wertValue)) {
										rb.setChecked(true);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								// add value
								int index = inhaltValue.indexOf("{");
								// Only the label before '{' is shown: "X{edit,true}" shows as "X".
								if (index > -1) {
									rb.setText(inhaltValue.substring(0,
											index));
								} else
									rb.setText(inhaltValue);

								// add RadioElement to the contentview
								addDynamicContent(view);

								// The extra spinner and text field follow only the option that is
								// currently chosen and whose Inhalt contains "edit".
								if (inhaltValue.contains("edit")
										&& wertValue
												.equalsIgnoreCase(pruefung
														.getTempStatus())) {
									addEditTextCombi2(katalog, pruefung);
								}
								radioButtonList.add(rb);
							}
						}

						else if (katalog.isDatum()) {

							// Date case: each Inhalt value is a SimpleDateFormat pattern. A stored
							// Bemerkung is parsed with it; otherwise, or when parsing fails, the
							// calendar keeps the current time.
							for (int j = 0; j < parser.getInhaltValues()
									.size(); j++) {

								final String inhaltValue = parser
										.getInhaltValues().get(j);

								final SimpleDateFormat sdf = new SimpleDateFormat(
										inhaltValue);
								Calendar calendar = Calendar.getInstance();
								SimpleDateFormat sd = new SimpleDateFormat(
										"dd/MM/yyy");

								datePicker = new DatePicker(this);

								if (!Utility.isNullOrEmpty(pruefung
										.getBemerkung())) {
									try {
										date = sdf.parse(pruefung
												.getBemerkung());
										calendar.setTime(date);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								// Formatting with "dd/MM/yyy" and parsing back drops the time of
								// day before the picker is initialised.
								dateValue = sd.format(calendar.getTime());
								try {
									date = new SimpleDateFormat(
											"dd/MM/yyy").parse(dateValue);
									calendar.setTime(date);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								datePicker = new DatePicker(this);

								if (!Utility.isNullOrEmpty(pruefung
										.getBemerkung()))
									datePicker.init(
											calendar.get(Calendar.YEAR),
											calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DATE),
											new DatePicker.OnDateChangedListener() {

												@Override
												public void onDateChanged(
														DatePicker view,
														int year,
														int monthOfYear,
														int dayOfMonth) {

													// monthOfYear is zero-based, hence the +1. The
													// lenient parse with "dd/MM/yyyy" accepts a
													// single-digit day and month, and the date is stored
													// in the catalog's own format with TempStatus "OK".
													dateValue = dayOfMonth
															+ "/"
															+ (monthOfYear + 1)
															+ "/" + year;
													try {
														date = new SimpleDateFormat(
																"dd/MM/yyyy")
																.parse(dateValue);
														Log.d("PickedDate", sdf.format(date));
													} catch (Exception e) {
														e.printStackTrace();
													}
													Log.d("FormatedDate", sdf.format(date));

													pruefung.setTempStatus("OK");
													pruefung.setBemerkung(sdf
															.format(date));
													pruefungenSQL
															.saveTempStatus(pruefung);
													setResult(RESULT_OK);

												}
											});
								else
									datePicker.init(
											calendar.get(Calendar.YEAR),
											calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DATE),
											new DatePicker.OnDateChangedListener() {

												@Override
												public void onDateChanged(
														DatePicker view,
														int year,
														int monthOfYear,
														int dayOfMonth) {

													dateValue = dayOfMonth
															+ "/"
															+ (monthOfYear + 1)
															+ "/" + year;
													try {
														date = new SimpleDateFormat(
																"dd/MM/yyyy")
																.parse(dateValue);
														Log.d("PickedDate1", sdf.format(date));
													} catch (Exception e) {
														e.printStackTrace();
													}
													Log.d("FormatedDate1", sdf.format(date));

													pruefung.setTempStatus("OK");
													pruefung.setBemerkung(sdf
															.format(date));
													pruefungenSQL
															.saveTempStatus(pruefung);
													setResult(RESULT_OK);

												}
											});

								// Building the view already stores a date: the parsed Bemerkung
								// reformatted, or the current day when there was none.
								pruefung.setTempStatus("OK");
								pruefung.setBemerkung(sdf.format(date));
								pruefungenSQL.saveTempStatus(pruefung);
								setResult(RESULT_OK);

								addDynamicContent(datePicker);
		
							}
						}

						// hasLink comes from this check's checkIfThenElse call. It is reset after
						// use because checks whose scripts skip that call would otherwise inherit
						// the previous check's link button.
						if(hasLink){

							Button linkButton = new Button(this);
							linkButton.setText("Gruppenverlinkung");

							linkButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The link screen is started through an action string and
									// receives this check's id, the object id and the executor.
									Intent intent = new Intent(
											"de.evvenix.qds.activity.checker.LinkGroupListActivity");
									intent.putExtra("pruefungen_id", pruefung.getId());
									intent.putExtra("id", objektDatenID);
									intent.putExtra("ausfuehrender", ausfuehrender);
									startActivity(intent);
									
								}
							});

							addDynamicContent(linkButton);
							hasLink = false;
	
						}

						// ALG checks get a camera button that opens the photo capture for this
						// check's image folder; it is hidden (View.GONE) when Tabelle contains
						// "foto;0".
						if ("ALG".equalsIgnoreCase(katalog
								.getAusfuehrender())) {

							Button btn = new Button(this);
							LinearLayout.LayoutParams lpCamera = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lpCamera.setMargins(0, 20, 0, 20);
							lpCamera.gravity = Gravity.CENTER_HORIZONTAL;
							btn.setLayoutParams(lpCamera);
							btn.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.icon_camera));
							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// call Camera
									ActivityUtility
											.dispALGFoto(
													BaseCheckerListActivity.this,
													getImagesPath(pruefung),
													true, pruefung);

								}
							});
							addDynamicContent(btn);

							if (katalog.getTabelle().contains("foto;0") ){
								btn.setVisibility(8);
							}

							// Catalogs offering the full OK;Mangel;Gefahr;NV;NB set also get a
							// duplicate button and a map button, placed in two equal-weight halves
							// of one row.
							if (katalog.getInhalt().contains("OK;Mangel;Gefahr;NV;NB")){

								LinearLayout ll = new LinearLayout(this);
								ll.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								ll.setLayoutParams(layoutParam);

								RelativeLayout leftRelativLayout = new RelativeLayout(this);
								LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
								leftRelativLayout.setLayoutParams(layoutParam2);
								
								RelativeLayout rightRelativLayout = new RelativeLayout(this);
								LinearLayout.LayoutParams layoutParam3 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);

								rightRelativLayout.setLayoutParams(layoutParam3);

								Button duplicate_btn = new Button(this);
								RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								imageViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								duplicate_btn.setLayoutParams(imageViewParam);
								duplicate_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_copy_green));
								duplicate_btn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											showDuplicateChooseDialog(katalog,pruefung);
										} catch (Error e) {
											e.printStackTrace();
										}
										
									}
								}
										);
								
								Button map_btn = new Button(this);
								map_btn.setLayoutParams(imageViewParam);
								map_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mapactive));
								map_btn.setOnClickListener(
										
										new View.OnClickListener(){
										
										@Override
										public void onClick(View v){
											Intent intentMapActivity = new Intent(
													BaseCheckerListActivity.this,
													MapAddLatLongActivity.class);
											intentMapActivity.putExtra("pruefungen_id", pruefung.getId());

											startActivity(intentMapActivity);

											Log.d("btn_map","pressed");
										}
										
								});

								leftRelativLayout.addView(duplicate_btn);
								rightRelativLayout.addView(map_btn);
								ll.addView(leftRelativLayout);
								ll.addView(rightRelativLayout);
								addDynamicContent(ll);
							}

						}
					}
				}
			}
		}
	}
	
	/**
	 * Asks whether the duplicate is a Mangel or a Gefahr. OK gives the passed check a new id
	 * (current time in seconds), sets TempStatus "OK" and the Bemerkung "1" for Mangel or "2" for
	 * Gefahr, then inserts it as a new row and saves the answer. The passed instance itself is
	 * changed.
	 */
	private void showDuplicateChooseDialog(final Katalog katalog,final Pruefungen pruefung) {
		
		String[] singleChoiceItems = {"Mangel" , "Gefahr"}; 
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(katalog.getUnterkatalog());
        builder.setSingleChoiceItems(singleChoiceItems, checkedItem,
                new DialogInterface.OnClickListener() {
            @Override
        
            public void onClick(DialogInterface dialog,
                    int which) {
             // The choice is only remembered here; it takes effect when OK is pressed.
             checkedItem = which;
             Log.d("Checked", ""+checkedItem);
              
            }
        });
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

                        Pruefungen clone = pruefung;
                        clone.setId(String.valueOf(System
                                .currentTimeMillis() / 1000));
                        if(checkedItem == 0)
                        {
                        	clone.setTempStatus("OK");
                        	clone.setBemerkung("1");
                        	
                        }
                        else {
                        	clone.setTempStatus("OK");
                        	clone.setBemerkung("2");
                        	
                        }
                        	
                        pruefungenSQL.insert(clone);

                        pruefungenSQL.saveBemerkung(clone);

                        // With cloned set, the list screen is reloaded once a fix arrives. The
                        // location request is asynchronous, so the linked checks are copied before
                        // any fix comes in.
                        getPositionAndSave(clone,true);
                        getKennungAndCopyPruefung(clone.getKatalogkennung());

						dialog.cancel();
					}
				});

		builder.setNegativeButton("Abbrechen",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		
	}
	/**
	 * Restarts the list for the same object, group and executor: this activity is finished and
	 * CheckerListActivity is started with the same extras.
	 */
	private void reloadCheckerList(){
		Intent intent = new Intent(this, CheckerListActivity.class);
        intent.putExtra("id", objektDatenID);
        intent.putExtra("group", this.group);
        intent.putExtra("ausfuehrender", ausfuehrender);

		finish();
		startActivity(intent);
		
	}
     
	/**
	 * Adds the suggestion spinner and the multi-line remark field for the chosen combi option. It
	 * behaves like the edit-with-list case of buildMasterContent: a selected suggestion is
	 * appended as a new line to the field added right after the spinner, and every text change is
	 * saved as the Bemerkung without parser validation.
	 */
	private void addEditTextCombi2(Katalog katalog,	final Pruefungen pruefung) {

		String katalogBestand = katalog.getKatalogInfo();

		katalogBestandList = new ArrayList<>();
		if (!(Utility.isNullOrEmpty(katalogBestand))
				&& katalogBestand.contains(";")) {
			String[] katalogBestandArray = katalogBestand.split(";");
            
			// The empty first entry absorbs the spinner's initial selection.
			katalogBestandList.add("");
			
			for(int i1 = 0; i1< katalogBestandArray.length; i1++)
			{
					katalogBestandList.add(katalogBestandArray[i1]);
					
			}
			
		}
		
		Spinner spinner = new Spinner(this);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				R.layout.spinner_dropdown_item,
				katalogBestandList
			);

		spinner.setAdapter(adapter);

		addDynamicContent(spinner);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				if (view == null)
					return;
				
				String text = ((TextView)view).getText().toString();
                
				if( Utility.isNullOrEmpty(text))	 return;

				// Relies on the spinner and the text field being added one after the other, which
				// the order of the addDynamicContent calls in this method keeps.
				int index = dynamicContentViewList.indexOf(spinner);
				Log.d("dynamicContent", " "+ index);
				final EditText editText = (EditText) dynamicContentViewList.get(index+1);

				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							hideKeyboard(v);
						}
					}
				});
					
				editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
				editText.setImeActionLabel("Fertig", EditorInfo.IME_ACTION_DONE);
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			 
				String preText = editText.getText().toString();
				if (!Utility.isNullOrEmpty(preText)) {
					preText += "\n";
				}
                               
				final String finalText = preText + text;

				editText.post(new Runnable() {
					
					@Override
					public void run() {
						editText.setText(finalText);
						
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		final EditText et = new EditText(this);
		et.setSingleLine(false);
		et.setMinLines(3);

		if (!Utility.isNullOrEmpty(pruefung
				.getBemerkung())) {
			et.setText(pruefung.getBemerkung());
		}

		QDSTextWatcher watcher = new QDSTextWatcher();
		watcher.editText = et;

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString().trim();

				pruefung.setBemerkung(value);
				
				pruefung.setObjEndZeit(getTime());
				pruefungenSQL.saveStatus(pruefung);
				setResult(RESULT_OK);
			}
		});
	
		addDynamicContent(et);

	}

	/**
	 * Builds a remark field like the plain edit case of buildMasterContent, but without a pattern
	 * it takes free text instead of numbers. It validates while typing through QDSTextWatcher and
	 * again when focus leaves.
	 */
	private void addEditTextCombi(
			CatalogParser parser,
			final Pruefungen pruefung) {
		ViewGroup.LayoutParams ls = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		EditText et = new EditText(this);
		et.setLayoutParams(ls);

		if (parser.getPattern() != null) {
			if (parser.getMaxLength() > 0) {
				InputFilter[] arraysOfFilters = new InputFilter[] { new InputFilter.LengthFilter(
						parser.getMaxLength()) };
				et.setFilters(arraysOfFilters);
			}
		} else {
			et.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}

		et.setTag(pruefung);
		et.setTextSize(17.0f);
		et.setText(pruefung.getBemerkung());

		final EditText selectedEditText = et;
		QDSTextWatcher watcher = new QDSTextWatcher();
		watcher.editText = et;
		try {
			String id = pruefung.getCatalog().getFeld();
			if(id.equals(currentValidatingCatalog) && !(pruefung.getCatalog().getAusfuehrender().equals("ALG"))){
				et.requestFocus();
			}
		} catch (Exception e) {
		}

		et.addTextChangedListener(watcher);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText fieldValue = (EditText) v;

				if (hasFocus) {
					currentSelectedText = fieldValue;
				}

				if (!hasFocus) {

					final String value = fieldValue.getText()
							.toString().trim();
					
					final Pruefungen pruefungen = (Pruefungen) fieldValue.getTag();

					Katalog catalog = pruefungen.getCatalog();

					if (catalog != null) {

						CatalogParser parser = catalog
								.getParser();

						if (parser != null) {

							int val = parser.validate(value);

							if (val == CatalogParser.NULL_VALUE || val == CatalogParser.VALIDATED_VALUE)
								hasError = false;
							else {
								hasError = true;
								
								fieldValue
										.post(new Runnable() {

											@Override
											public void run() {

												selectedEditText
														.setError(pruefungen.getCatalog().getKatalogBestand());
												selectedEditText
														.setCompoundDrawablesWithIntrinsicBounds(
																0,
																0,
																R.drawable.custom_indicator_input_error,
																0);
												selectedEditText
														.requestFocus();
											}
										});
							}
						}

					} else {

						if (hasError) {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									fieldValue.getWindowToken(),
									0);
							fieldValue
									.setFocusableInTouchMode(false);
							setColorByTheme();
						}
					}

				}
			}
		});

		addDynamicContent(et);

	}

	/**
	 * Every generated view goes through here, so dynamicContentViewList mirrors scrollViewLayout's
	 * children in order. The spinner listeners depend on that order to find their text fields,
	 * which is why the combi click clears both together.
	 */
	protected void addDynamicContent(View view) {

		dynamicContentViewList = (dynamicContentViewList == null) ? new ArrayList<View>()
				: dynamicContentViewList;

		scrollViewLayout.addView(view);
		dynamicContentViewList.add(view);
	}

	protected ArrayList<View> dynamicContentViewList;

	/**
	 * Builds validationContext from every check of the object for the current executor, passing
	 * null as the group, and maps each catalog Feld to its Bemerkung. When two checks share a
	 * Feld, the one later in the list wins.
	 */
	protected void buildContext(String intervall) {
		// collect the current values of all checks
		validationContext = new HashMap<String, Object>();
		List<Pruefungen> tempList = pruefungenSQL
				.getListByCatalogGroupName(objektDaten, null, ausfuehrender);
		for (Pruefungen p : tempList) {
	
		    validationContext.put(p.getCatalog().getFeld(), p.getBemerkung());

		}
	}

	/**
	 * Builds the same Feld-to-Bemerkung map as the interval overload.
	 */
	protected void buildContext() {
		// collect the current values of all checks
		validationContext = new HashMap<String, Object>();
		List<Pruefungen> tempList = pruefungenSQL
				.getListByCatalogGroupName(objektDaten, null, ausfuehrender);
		for (Pruefungen p : tempList) {
			
			validationContext.put(p.getCatalog().getFeld(), p.getBemerkung());

		}
	}

	protected boolean isGarage() {
		return objektDaten.isGaragen();
	}

	protected boolean checkValues() {

		try {
			// If objektDaten is null this throws NullPointerException, which is caught and logged,
			// and validation goes on.
			boolean garagen = objektDaten.isGaragen();
			if (group == null
					|| (objektDaten != null && garagen)) {
				// Garagen
				return true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < toDoList.size(); i++) {
			Pruefungen pruefung = toDoList.get(i);
			ScriptValidator v = new ScriptValidator(pruefung);

			Katalog catalog = pruefung.getCatalog();

			if (catalog != null) {
				CatalogParser parser = catalog.getParser();

				if (catalog.noValidation()) {

					continue;

				}

				// A date catalog whose Wert is "true" requires a Bemerkung.
				if (catalog.isDatum()
						&& (("true").equalsIgnoreCase(catalog.getWert())
								&& Utility.isNullOrEmpty(pruefung.getBemerkung()))) {

					showDialog(
							"Fehler",
							pruefung.getCatalog()
									.getKatalogGefahr()
									+ "\n"
									+ pruefung.getCatalog()
									.getUnterkatalog()
									+ "\nKeine zulässige Eingabe. Format: "
									+ catalog.getInhalt(), "OK", null);
					setColorByTheme();
					return false;
				}
				if (catalog.isCombi() && parser != null
						&& !Utility.isNullOrEmpty(parser.getWertValues())) {

					// Finds the Inhalt entry of the option chosen through TempStatus; the loop
					// stops at the shorter list. If nothing matches, inhalt stays empty and
					// neither rule below applies.
					String inhalt = "";
					for (int j = 0; j < parser.getWertValues().size()
							&& j < parser.getInhaltValues().size(); j++) {

						if (parser.getWertValues().get(j)
								.equalsIgnoreCase(pruefung.getTempStatus()))
							inhalt = parser.getInhaltValues().get(j);

					}

					if (inhalt.contains("edit,true")
							&& Utility.isNullOrEmpty(pruefung.getBemerkung())) {

						showDialog(
								"Fehler",
								pruefung.getCatalog()
										.getKatalogGefahr()
										+ "\n"
										+ pruefung.getCatalog()
										.getUnterkatalog()
										+ "\nDie Bemerkung darf nicht leer sein.",
								"OK", null);
						setColorByTheme();
						return false;
					}
					if (inhalt.contains("foto,true") ) {

						// fileCount is reset because getFileCount adds to the field; a missing
						// folder counts as 0.
						fileCount = 0;
						if (getFileCount(getImagesPath(pruefung))== 0) {

							showDialog(
									"Fehler",
									pruefung.getCatalog()
											.getKatalogGefahr()
											+ "\n"
											+ pruefung.getCatalog()
											.getUnterkatalog()
											+ "\nSie müssen ein Foto aufnehmen.",
									"OK", null);
							setColorByTheme();
							return false;
						}
					}

				}
				if (parser != null) {
		
					if(catalog.getId().equals("23")){
						Log.d("Evvenix ", " test");
					}
					// NULL_VALUE and VALIDATED_VALUE pass. Length and pattern failures show their
					// own message; any other code shows the catalog's KatalogBestand text.
					result = parser.validate(pruefung.getBemerkung());

					if (result == CatalogParser.NULL_VALUE || result == CatalogParser.VALIDATED_VALUE) {
						;
					} else if (result == CatalogParser.MAX_LENGTH_NOT_ALLOWED)
					{
						showDialog(
								getString(R.string.error),
								pruefung.getCatalog()
										.getKatalogGefahr()
										+ "\n"
										+ pruefung.getCatalog()
										.getUnterkatalog()
										+ "\nDie maximal Länge der Eingabezeichen erreicht.",
								getString(R.string.ok), null);
						
						return false;
					}
					
					else if (result == CatalogParser.PATTERN_NOT_ALLOWED) {
						showDialog(
								getString(R.string.error),
								pruefung.getCatalog()
										.getKatalogGefahr()
										+ "\n"
										+ pruefung.getCatalog()
										.getUnterkatalog()
										+ "\nKeine zulässige Eingabe. Format: "
										+ parser.getPattern().pattern(),
								getString(R.string.ok), null);
                           setColorByTheme();
						return false;
					} else {

						showDialog(
								getString(R.string.error),
								pruefung.getCatalog()
										.getKatalogGefahr()
										+ "\n"
										+ pruefung.getCatalog()
										.getUnterkatalog()
										+ "\n"
										+ pruefung.getCatalog()
										.getKatalogBestand(),
								getString(R.string.ok), null);
                        setColorByTheme();
						return false;
					}
				}
			}
           
			// script validator
			if (!validate(v, pruefung, validationContext))
				return false;

			// CheckCase ALG

			if (catalog != null && catalog.getAusfuehrender().equalsIgnoreCase("ALG")) {

				// ALG photo rules, first match wins. Kennung "0001" with Tabelle exactly
				// "foto;true" needs a photo. Tabelle containing "foto;1" on a full
				// OK;Mangel;Gefahr;NV;NB catalog needs one only for the answer "1" or "2". Any
				// other Tabelle containing "foto;true" always needs one.
				if (pruefung.getKatalogkennung().equals("0001") && catalog.getTabelle().equalsIgnoreCase("foto;true")) {
					
					if (!hasFoto(pruefung)) {
						showErrorAlert("Sie müssen ein Foto für "
								+ catalog.getUnterkatalog() + " machen.");
						setColorByTheme();
						return false;
					}
				}
				
				else if(catalog.getTabelle().contains("foto;1") && catalog.getInhalt().contains("OK;Mangel;Gefahr;NV;NB") && pruefung!= null && !TextUtils.isEmpty(pruefung.getBemerkung()) && (pruefung.getBemerkung().equals("1") || pruefung.getBemerkung().equals("2")))
				{  
					if(!hasFoto(pruefung)){
						showErrorAlert("Sie müssen ein Foto für "
								+ catalog.getUnterkatalog() + " machen.");
						setColorByTheme();
						return false;
					}

				}
				
				else if (catalog.getTabelle().contains("foto;true") ) {
					
					if (!hasFoto(pruefung)) {
						showErrorAlert("Sie müssen ein Foto für "
								+ catalog.getUnterkatalog() + " machen.");
						setColorByTheme();
						return false;
					}
				}

				Log.d("pruefungen_status", pruefung.getKatalogkennung()+" Status: "+pruefung.getStatus());
				// check position Mangel und Gefahr
				if(pruefung.getStatus().equalsIgnoreCase("gefahr") || pruefung.getStatus().equalsIgnoreCase("mangel"))
				{
					// A check whose status is Gefahr or Mangel needs a position. "0.0" in either
					// coordinate, which countdown stores when no fix was found, counts as missing.
					if(pruefung.getGeo_B().equals("0.0") || pruefung.getGeo_L().equals("0.0")){
						showErrorAlert("Sie müssen die Position für " +pruefung.getKatalogkennung()+ " erfassen");
						setColorByTheme();
						return false;

					}

				}

			}

		}

		return true;

	}

	/**
	 * Counts the entries of the folder and of all subfolders, directories included, into fileCount
	 * and returns the total. Two files and one subfolder holding three files give 3 for the top
	 * level plus 3 from the subfolder, 6 in all. A path that is not a readable directory returns
	 * whatever fileCount already held.
	 */
	private int getFileCount(String filePath){
	    File directoryPath = new File(filePath);
	    //List of all files and directories
	    File filesList[] = directoryPath.listFiles();
	    if (filesList != null) {
	        for(int i = 0; i<filesList.length; i++) { 
	        	fileCount++;
	            if(filesList[i].isDirectory()){
	                getFileCount(filesList[i].getAbsolutePath());
	            }
	            
	        }
	    }
	    return fileCount;
	}

	/**
	 * Unchecks every combi button except the one passed in.
	 */
	private void selectRadioButton(RadioButton selectedButton) {

		for (RadioButton rb : radioButtonList) {
			if (selectedButton != rb)
				rb.setChecked(false);
		}
	}

	/**
	 * A check has a photo when its image folder holds at least one, as counted by
	 * FunctionUtility.getPhotoCount.
	 */
	private boolean hasFoto(Pruefungen head) {
		final String path = getImagesPath(head);
		int photoCount = FunctionUtility.getPhotoCount(new File(path));

		return (photoCount != 0);
	}

	/**
	 * Watches the one field given in editText, whose tag must be its Pruefungen. Each change
	 * stores the trimmed text as the Bemerkung in memory. Only a valid value is saved to the
	 * database, put into validationContext and recorded in currentValidatingCatalog; invalid ones
	 * only get an error mark.
	 */
	private class QDSTextWatcher implements TextWatcher {

		EditText editText;

		@Override
		public void afterTextChanged(final Editable s) {

			String value = s.toString().trim();
			
			final Pruefungen pruefung = (Pruefungen) editText.getTag();
			pruefung.setBemerkung(value);

			final Katalog catalog = pruefung.getCatalog();
			
			if (catalog != null) {
				
				CatalogParser parser = catalog.getParser();
                
				if (parser != null) {

					// Writes the shared result field, which checkValues also uses.
					result = parser.validate(value);

					if (result == CatalogParser.NULL_VALUE || result == CatalogParser.VALIDATED_VALUE) {
						editText.setError(null);

						pruefung.setObjEndZeit(getTime());
						pruefungenSQL.saveBemerkung(pruefung);

						// update temp context
						if (validationContext != null)
							validationContext.put(pruefung.getCatalog()
									.getFeld(), pruefung.getBemerkung());

						currentValidatingCatalog = pruefung.getCatalog()
								.getFeld();

						// Only fields without a pattern, the numeric ones, schedule a content
						// refresh.
						if (parser.getPattern() == null) {
							// Debounce: each valid keystroke pushes the refresh back by
							// REFRESH_DELAY_IN_MS (1200 ms), so the refresh runs once
							// typing pauses.
							handler.removeMessages(TRIGGER_REFRESH);
							handler.sendEmptyMessageDelayed(
									TRIGGER_REFRESH,
									REFRESH_DELAY_IN_MS);
						}
						
					} else if (result == CatalogParser.MAX_LENGTH_NOT_ALLOWED) {
						editText.setError("Die maximal Länge der Eingabezeichen erreicht.");
						editText.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.custom_indicator_input_error,
								0);
						
					} else if (result == CatalogParser.PATTERN_NOT_ALLOWED) {
						editText.setError("Keine zulässige Eingabe. Format: "
								+ parser.getPattern().pattern());
						editText.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.custom_indicator_input_error,
								0);
						
					} else {
						editText.setError(pruefung.getCatalog()
								.getKatalogBestand());
						editText.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.custom_indicator_input_error,
								0);
						
					}
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Applies the check's script validator to context unless the catalog is marked noValidation.
	 * END_GROUP passes, as does any code other than VALUE_REQUIRED and VALUE_ERROR; those two show
	 * an error dialog and fail.
	 */
	protected boolean validate(ScriptValidator v, Pruefungen pruefung,
			HashMap<String, Object> context) {

		Katalog catalog = pruefung.getCatalog();

		if (catalog != null && catalog.noValidation()) {

			return true;

		}

		int result = v.validate(context);

		if (result == ScriptValidator.END_GROUP) {
			return true;
		} else if (result == ScriptValidator.VALUE_REQUIRED) {

			showDialog(
					getString(R.string.error),
					pruefung.getCatalog()
							.getKatalogGefahr()
							+ "\n"
							+ pruefung.getCatalog()
							.getUnterkatalog()
							+ "\n" + getString(R.string.value_required),
					getString(R.string.ok), null);

			return false;
		} else if (result == ScriptValidator.VALUE_ERROR) {

			showDialog(
					getString(R.string.error),
					pruefung.getCatalog()
							.getKatalogGefahr()
							+ "\n"
							+ pruefung.getCatalog()
							.getKatalogBestand(),
					getString(R.string.ok), null);

			return false;
		}
		return true;

	}

	/**
	 * Opens the map screen for one check, identified by its id.
	 */
	private void showMapActivity(final Pruefungen pruefung) {
		 Intent intentMapActivity = new Intent(
					BaseCheckerListActivity.this,
					MapAddLatLongActivity.class);
		 intentMapActivity.putExtra("pruefungen_id", pruefung.getId());
         startActivity(intentMapActivity);

	}
	
	/**
	 * Runs a location round of i milliseconds and shows the remaining seconds in the satellite
	 * dialog. String.valueOf of a double is never empty, so only a null location_ counts as a
	 * miss. The first two misses start a new round 10 seconds longer, giving 30, 40 and 50 seconds
	 * from getPositionAndSave, along with a hint to change position. When a fix exists at the end
	 * of a round, nothing happens here.
	 */
	private void countdown(int i, final Pruefungen pruefung) {

		 locationCountDownTimer = new CountDownTimer(i, 1000) {
		    	
			public void onTick(long millisUntilFinished) {
				tv_countdown.setText(""+millisUntilFinished / 1000L);

		    }

		    public void onFinish() {
		    	
		    	if (location_ ==null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
					locationCounter ++;
					if(locationCounter == 1){
						Log.d("CountdownVersuch", ""+locationCounter);
						if(location_ ==null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude())))
						{
							countdown(i + 10*1000,pruefung );

							if(tv_message!=null){
								tv_message.setText("Bitte Position ändern.");
							}

						}else {
							pruefung.setGeo_L(String.valueOf(location_.getLongitude()));
							pruefung.setGeo_B(String.valueOf(location_.getLatitude()));
							satelliteAlert.dismiss(); 
						}

					}else if (locationCounter == 2) { 
						Log.d("CountdownVersuch", ""+locationCounter);
						if(location_ ==null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude())))
						{
							countdown(i + 10*1000,pruefung );
							if(tv_message!=null){
								tv_message.setText("Bitte Position ändern.");
							}

						}else {
							pruefung.setGeo_L(String.valueOf(location_.getLongitude()));
							pruefung.setGeo_B(String.valueOf(location_.getLatitude()));
							satelliteAlert.dismiss(); 
						}

					} else if (locationCounter > 2) {
						Log.d("CountdownVersuch", ""+locationCounter);
						if(location_ ==null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude())))
						{
							Toast.makeText(getContext(), "Es wurde keine Position gefunden.", Toast.LENGTH_SHORT).show();

							// Storing "0.0" makes checkValues ask again for the position of a
							// Mangel or Gefahr check.
							pruefung.setGeo_L(String.valueOf(0.0));
							pruefung.setGeo_B(String.valueOf(0.0));
							satelliteAlert.dismiss(); 
							SmartLocation.with(getActivityContext()).location().stop();

						}else {
							pruefung.setGeo_L(String.valueOf(location_.getLongitude()));
							pruefung.setGeo_B(String.valueOf(location_.getLatitude()));
							satelliteAlert.dismiss(); 
						}

					}
				}
		    	
		    }

		 }.start();
		
	}
	/**
	 * Scratch value for the priority-button loops; it holds the value of the button being built.
	 */
	private String priorValue = "";
	/**
	 * Starts a location request for a check. With a provider available, the satellite dialog and a
	 * 30-second countdown start first; otherwise the settings prompt is shown, and updates start
	 * in both cases. The first fix writes longitude to Geo_L and latitude to Geo_B, saves them,
	 * closes the dialog, cancels the countdown and stops the updates. It then reloads the list for
	 * a duplicated check and opens the map.
	 */
	private void getPositionAndSave(final Pruefungen pruefung,final boolean cloned) {
		
		if (!SmartLocation.with(getActivityContext()).location().state().isAnyProviderAvailable()) {
			showSettingsAlert();
		} else {
			
			showSatelliteDialog();
			countdown(30*1000,pruefung);
			
		}
		
		SmartLocation.with(getActivityContext())
		.location(new LocationGooglePlayServicesWithFallbackProvider(getActivityContext()))
		.start(new OnLocationUpdatedListener() {
			
			@Override
			public void onLocationUpdated(Location location) {
				location_ = location;
				
				Log.d("Location", "länge: " + location_.getLongitude() + " breite: "+ location_.getLatitude() 
				);
				
				// Any non-null fix is taken, because the emptiness tests cannot be true for a
				// double's string form.
				if(location_ !=null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude())))
				{  
					pruefung.setGeo_L(String.valueOf(location_.getLongitude()));
					pruefung.setGeo_B(String.valueOf(location_.getLatitude()));
					pruefungenSQL.saveTempStatus(pruefung);
					top_found = getResources().getDrawable(R.drawable.ic_searchpositionfound);

					if(satelliteAlert!= null)
						try {
							satelliteAlert.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					if(locationCountDownTimer!= null)
						locationCountDownTimer.cancel();
					SmartLocation.with(getActivityContext()).location().stop();
					if(cloned)
						reloadCheckerList();

					showMapActivity(pruefung);

				}
			}
		});
		
	}

	/**
	 * Empty in this class. The handler, close and the radio listeners call it after answers
	 * change, passing the changed button or null.
	 */
	protected void refreshDynamischContent(Object rb) {

	}
	/**
	 * Shows a dialog that cannot be cancelled, with an animated satellite image loaded by Glide
	 * and the countdown and message views that countdown writes to. satelliteAlert keeps the
	 * dialog so the location listener or the last countdown round can dismiss it.
	 */
	private void showSatelliteDialog() {
		
		View view = LayoutInflater.from(getActivityContext()).inflate(R.layout.progress_loading, null);
		ImageView downloadLoadingFrame = (ImageView) view.findViewById(R.id.iv_frame_loading);
		tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
		tv_message = (TextView) view.findViewById(R.id.tv_message);

		GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(downloadLoadingFrame);
		Glide.with(getActivityContext()).load(R.drawable.ic_satellite2).into(gifImage);
		satelliteDialog = new AlertDialog.Builder(getActivityContext());
		
		satelliteDialog.setView(view);
		satelliteDialog.setCancelable(false);
		
		satelliteAlert = satelliteDialog.create();
		satelliteAlert.show();
	}
	/**
	 * Empty in this class; the finish button wired by initGUI2 calls it after finishTodo.
	 */
	protected void tonisValidation(){

	}
	
}
