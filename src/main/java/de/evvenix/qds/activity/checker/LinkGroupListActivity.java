/*
 * Lists the groups defined by a check's catalog script and opens CheckerListActivity for the group
 * the user taps. onCreate loads the check named by the intent's pruefungen_id and its object, then
 * initGUI fills the header, buildContext maps each catalog field of the object's checks to its
 * remark, and buildGroupsContent runs the catalog script against that map to decide which groups
 * appear. buildContext must run before buildGroupsContent, since checkIfThenElse evaluates its
 * conditions against validationContext. Groups without an entry in the finished-groups preferences
 * get a red marker, and onActivityResult rebuilds the screen so the markers are current after
 * returning from a group.
 */
package de.evvenix.qds.activity.checker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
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
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LinkGroupListActivity extends BaseActivity {

	private ObjektDatenSQL objektDatenSQL;
	private PruefungenSQL pruefungenSQL;
	private ObjektDaten objektDaten;
	private Pruefungen pruefungen;

	/**
	 * Starts empty, so onCreate always reads the id from the intent.
	 */
	private String pruefungenID = "";

	private TextView tvCompanyName, tvPlace, tvPruefer;
	private LinearLayout scrollViewLayout;

	/**
	 * Group name to whether a row is shown, filled from the script's instructions.
	 */
	private HashMap<String, Boolean> dynamischContentContext;
	/**
	 * Catalog field to the remark of the check, the input for the script's conditions.
	 */
	private HashMap<String, Object> validationContext;

	private String ausfuehrender;

	/**
	 * Set true when an applied plain if-then instruction carries a link.
	 */
	boolean hasLink;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The layout is inflated again so the rebuild starts from an empty list instead of
		// appending every row a second time; request code, result code and data are not used.
		setContentView(R.layout.checker_link_group_list);

		initGUI();
		buildContext();
		buildGroupsContent();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// The theme is loaded before super.onCreate and before any view is inflated.
		ThemeUtility.loadCurrentTheme(this);
		super.onCreate(arg0);

		setContentView(R.layout.checker_link_group_list);

		ausfuehrender = getStringFromIntent("ausfuehrender");

		pruefungenSQL = getDataBaseManager().getPruefungenSQL();

		if (Utility.isNullOrEmpty(pruefungenID))
			pruefungenID = getStringFromIntent("pruefungen_id");

		pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext()
				.getCompanyId());

		// An exception anywhere in this block stops the build and leaves the bare layout on
		// screen.
		try {
			objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
			objektDaten = objektDatenSQL.getById(
					String.valueOf(pruefungen.getObjektID()),
					getServiceContext().getCompanyId(), getServiceContext()
							.getUsername());

			initGUI();

			buildContext();
			buildGroupsContent();

		} catch (Exception e) {
		}
	}

	protected void initGUI() {
		tvCompanyName = (TextView) findViewById(R.id.tVCompany);

		try {
			// If the service context throws, the header shows "QDS" instead.
			tvCompanyName.setText(getServiceContext().getCompanyName());
		} catch (Exception ex) {
			tvCompanyName.setText("QDS");
		}

		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvPlace.setText(objektDaten.getAddress());

		tvPruefer = (TextView) findViewById(R.id.tvPruefer);
		tvPruefer.setText(getServiceContext().getLoginInfo().getName());

		scrollViewLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);

		TextView tvGroup = (TextView) findViewById(R.id.tv_groupName);
		// The header shows the sub-catalog of the check's catalog.
		tvGroup.setText(getResources().getString(R.string.group) + " "
				+ pruefungen.getCatalog().getUnterkatalog());

		setColorByTheme();
	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[] { R.id.tVCompany,
				R.id.tvPruefer });
		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
		ThemeUtility.setMainViewBackground(this, R.id.background_id);
		ThemeUtility.setMainViewBackground(this, R.id.background_id2);
		ThemeUtility.setMainViewBackground(this, R.id.llCommands);
	}

	private void buildGroupsContent() {
		View groupRow;
		String group;

		Katalog catalog = pruefungen.getCatalog();

		// Parser and catalog are linked both ways before the script is parsed.
		CatalogParser parser = new CatalogParser();
		parser.setCatalog(catalog);
		catalog.setParser(parser);

		ScriptParse parse = new ScriptParse();
		parse.parse(catalog.getScript());

		dynamischContentContext = new HashMap<String, Boolean>();
		Instruction instruction = parse.getInstruction();

		// Without a top-level instruction only the conditions can add groups; with neither, no
		// rows are built.
		if (instruction == null) {
			if (!Utility.isNullOrEmpty(parse.getIfThenConditions())) {
				checkIfThenElse(parse);
			}
		} else {
			// The top-level instruction's sub-instructions give the base set of groups and their
			// visibility.
			if (instruction.getSubInstructions() != null) {
				Iterator<String> keys = instruction.getSubInstructions()
						.keySet().iterator();

				while (keys.hasNext()) {
					group = keys.next();
					dynamischContentContext.put(group, instruction
							.getSubInstructions().get(group));
				}
			}

			// Conditions run after the base set, so they can add groups or overwrite a group's
			// visibility.
			if (!Utility.isNullOrEmpty(parse.getIfThenConditions())) {
				checkIfThenElse(parse);
			}
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Rows follow the HashMap's iteration order, not the order in the script.
		final Iterator<String> entries = dynamischContentContext.keySet()
				.iterator();

		SharedPreferences preferences = getSharedPreferences(
				getFinishedGroupSharedPreferencesName(),
				Context.MODE_PRIVATE);

		while (entries.hasNext()) {
			group = entries.next();

			// Only groups mapped to true get a row, each preceded by a separator tagged
			// "group_separator".
			if (dynamischContentContext.get(group)) {
				View sl = getSeparatorLine(0, 10, 0, 10);
				sl.setTag("group_separator");
				addDynamicContent(sl);
				groupRow = inflater.inflate(R.layout.text_element, null);
				groupRow.setTag("group");
				TextView tv = (TextView) groupRow.findViewById(R.id.textView);
				tv.setText(group);

				ThemeUtility.setListViewItemBackground(groupRow,
						R.id.mainView);

				ThemeUtility.setTextColor(this, new TextView[] { tv });

				// The group "VERKEHRSSICHERHEIT", in any letter case, is shown in red.
				if ("VERKEHRSSICHERHEIT".equalsIgnoreCase(group))
					tv.setTextColor(getResources().getColor(R.color.red1));

				// Copied into a final local so the click listener can use it.
				final String name = group;
				groupRow.findViewById(R.id.mainView).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										LinkGroupListActivity.this,
										CheckerListActivity.class);
								intent.putExtra("id", objektDaten.getId());
								intent.putExtra("group", name);
								intent.putExtra("ausfuehrender",
										ausfuehrender);

								// When CheckerListActivity returns, onActivityResult rebuilds this
								// list.
								startActivityForResult(intent, CODE);
							}
						});
				try {
					ImageView iv = (ImageView) groupRow
							.findViewById(R.id.imageView);

					// groups not yet finished get a red marker
					if (!preferences.contains(name))
						iv.setImageResource(R.drawable.disclosure_marker_red);
				} catch (Exception ee) {
				}
				addDynamicContent(groupRow);
			}
		}
	}

	protected boolean checkIfThenElse(ScriptParse parse) {
		// Reset on every call, so it reflects only the last evaluation.
		hasLink = false;

		// Conditions are applied in list order; a later instruction's put overwrites an earlier
		// value for the same group.
		for (Object oi : parse.getIfThenConditions()) {
			// IfThenElse extends IfThen, so it is excluded here to reach its own branch below
			if (oi instanceof IfThen && !(oi instanceof IfThenElse)) {
				IfThen ifThen = (IfThen) oi;
				Condition condition = ifThen.getIfCondition();
				Instruction thenInstruction = ifThen.getThenInstruction();

				// Only then-instructions marked with a link contribute groups; the condition's
				// result is cast to Boolean.
				if ((Boolean) condition.eval(validationContext)) {
					if (thenInstruction != null) {
						if (thenInstruction.hasLink()) {
							hasLink = true;

							if (thenInstruction.getSubInstructions() != null) {
								Iterator<String> keys = thenInstruction
										.getSubInstructions().keySet()
										.iterator();

								String g;
								while (keys.hasNext()) {
									g = keys.next();
									dynamischContentContext.put(
											g,
											thenInstruction
													.getSubInstructions().get(g));
								}
							}
						}
					}
				}
			} else if (oi instanceof IfThenElse) {
				IfThenElse ifThenElse = (IfThenElse) oi;
				Condition condition = ifThenElse.getIfCondition();
				Instruction thenInstruction = ifThenElse.getThenInstruction();
				Instruction elseInstruction = ifThenElse.getElseInstruction();

				if ((Boolean) condition.eval(validationContext)) {
					if (thenInstruction != null) {
						if (thenInstruction.hasLink()) {
							if (thenInstruction.getSubInstructions() != null) {
								Iterator<String> keys = thenInstruction
										.getSubInstructions().keySet()
										.iterator();

								String g;
								while (keys.hasNext()) {
									g = keys.next();
									dynamischContentContext.put(
											g,
											thenInstruction
													.getSubInstructions().get(g));
								}
							}
						}
					}
				} else {
					// When the condition is false, the else-instruction's groups are applied under
					// the same link rule.
					if (elseInstruction != null) {
						if (elseInstruction.hasLink() && elseInstruction.getSubInstructions() != null) {
								Iterator<String> keys = elseInstruction.getSubInstructions().keySet().iterator();

								String g;
								while (keys.hasNext()) {
									g = keys.next();
									dynamischContentContext.put(
											g,
											elseInstruction
													.getSubInstructions().get(g));
								}
						}
					}
				}
			}
		}

		// Always returns false; the callers here ignore the result.
		return false;
	}

	protected void buildContext() {
		validationContext = new HashMap<String, Object>();

		// A null group name requests the object's checks for this performer without restricting
		// them to one group.
		List<Pruefungen> pruefungenList = pruefungenSQL
				.getListByCatalogGroupName(objektDaten, null, ausfuehrender);

		for (Pruefungen p : pruefungenList) {
			// If two checks share a field, the one later in the list wins.
			validationContext.put(p.getCatalog().getFeld(), p.getBemerkung());
		}
	}

	protected void addDynamicContent(View view) {
		scrollViewLayout.addView(view);
	}

	protected String getSharedPreferencesName() {
		// E.g. user path "a/b" and object 7 give "a.b.objektdaten_7".
		return getUserRelativePath().replace("/", ".") + ".objektdaten_"
				+ pruefungen.getObjektID();
	}

	protected String getFinishedGroupSharedPreferencesName() {
		// E.g. "a.b.objektdaten_7" becomes "a.b.objektdaten_7_groups", the file read for the red
		// markers.
		return getSharedPreferencesName() + "_groups";
	}
}
