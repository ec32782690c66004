/*
 * ThemeUtility keeps the chosen theme in one static field shared by every caller, stores it in
 * private SharedPreferences under a single key, and maps it to style and color resources.
 * loadCurrentTheme should run before any styling call, or the default black value is used. An
 * activity calls setTextThemeOnActivityCreate, then the setters recolor views looked up by id,
 * skipping ids that are not found. beginEdittingTheme and isThemeChanged bracket a settings edit
 * to detect whether the theme was switched.
 */
package de.evvenix.qds.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;

public class ThemeUtility {

	private static final String THEME_PREF = "PREF_QDS_THEME";
	private static final String CURRENT_THEME_KEY = "CURRENT_THEME";
	/**
	 * BLACK_THEME is a compile-time constant, so this field gets 1 even though the constant is
	 * declared below it.
	 */
	private static int currentTheme = ThemeUtility.BLACK_THEME;
	private static final int BLACK_THEME = 1;
	private static final int WHITE_THEME = 2;
	private static int beforeEdittingTheme = currentTheme;

	public static void loadCurrentTheme(Context context) {
		SharedPreferences themePref = context.getSharedPreferences(THEME_PREF,
				Context.MODE_PRIVATE);
		// Falls back to black when nothing is stored; a stored value other than 1 or 2 makes
		// isBlackTheme false, so views get white-theme colors while setTextThemeOnActivityCreate
		// applies no style.
		currentTheme = themePref.getInt(CURRENT_THEME_KEY, BLACK_THEME);
	}

	public static void applyNewTheme(Context context, int theme) {
		currentTheme = theme;
		SharedPreferences themePref = context.getSharedPreferences(THEME_PREF,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so a later loadCurrentTheme in the same process reads the
		// new value.
		themePref.edit().putInt(CURRENT_THEME_KEY, currentTheme).commit();
	}

	public static void applyBlackTheme(Context context) {
		applyNewTheme(context, BLACK_THEME);
	}

	public static void applyWhiteTheme(Context context) {
		applyNewTheme(context, WHITE_THEME);
	}

	public static void beginEdittingTheme() {
		// Snapshot taken so isThemeChanged can compare against it; for example, begin while black,
		// then applyWhiteTheme gives true, and switching back to black gives false again.
		beforeEdittingTheme = currentTheme;
	}

	public static boolean isThemeChanged() {
		return beforeEdittingTheme != currentTheme;
	}

	/**
	 * Activity.setTheme only affects views created afterwards, so this must run before the content
	 * view is inflated.
	 */
	public static void setTextThemeOnActivityCreate(Activity activity) {
		if (currentTheme == BLACK_THEME) {
			activity.setTheme(R.style.BlackTheme);
		}
		if (currentTheme == WHITE_THEME) {
			activity.setTheme(R.style.WhiteTheme);
		}
	}

	public static boolean isBlackTheme() {
		return currentTheme == BLACK_THEME;
	}

	/**
	 * Each id must refer to a TextView, since the cast would throw otherwise; ids with no view are
	 * skipped.
	 */
	public static void setTextColor(Activity activity, int... viewIds) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.white;
		} else {
			colorId = R.color.black;
		}
		int color = activity.getResources().getColor(colorId);

		for (int id : viewIds) {
			TextView tv = (TextView) activity.findViewById(id);
			if (tv != null) {
				tv.setTextColor(color);
			}
		}
	}

	public static void setHeaderBackground(Activity activity, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.header_background_black_theme;
		} else {
			colorId = R.color.header_background_white_theme;
		}
		int color = activity.getResources().getColor(colorId);

		View view = activity.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * Uses the opposite header color so the divider contrasts with the header drawn by
	 * setHeaderBackground.
	 */
	public static void setHeaderDividerColor(Activity activity, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.header_background_white_theme;
		} else {
			colorId = R.color.header_background_black_theme;
		}
		int color = activity.getResources().getColor(colorId);

		View view = activity.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}

	}

	public static void setListViewDividerColor(ListView listView) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.background;
		} else {
			colorId = R.color.header_background_white_theme;
		}
		int color = listView.getResources().getColor(colorId);

		if (listView != null) {
			listView.setDivider(new ColorDrawable(color));
			// The height is set in pixels, giving a one-pixel line in the themed color.
			listView.setDividerHeight(1);
		}
	}

	public static void setMainViewBackground(Activity activity, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.background;
		} else {
			colorId = R.color.background_white_theme;
		}
		int color = activity.getResources().getColor(colorId);

		View view = activity.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	public static void setSpinnerBackground(Activity activity, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.header_background_black_theme;
		} else {
			colorId = R.color.header_background_white_theme;
		}
		int color = activity.getResources().getColor(colorId);

		View view = activity.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	public static ContextThemeWrapper getAlertDialogThemeContext(Context context) {
		if (isBlackTheme()) {
			// API level 11 is the first with Holo dialog themes, so older devices get the plain
			// no-title themes.
			if (Build.VERSION.SDK_INT >= 11) {
				return new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
			} else {
				return new ContextThemeWrapper(context,
						android.R.style.Theme_NoTitleBar);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 11) {
				return new ContextThemeWrapper(context,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			} else {
				return new ContextThemeWrapper(context,
						android.R.style.Theme_Light_NoTitleBar);
			}
		}
	}

	public static void setListViewItemBackground(View convertView, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.background;
		} else {
			colorId = R.color.background_white_theme;
		}
		int color = convertView.getResources().getColor(colorId);

		View view = convertView.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * Inverts the item background colors from setListViewItemBackground so the divider view stands
	 * out against each row.
	 */
	public static void setListViewFakeDividerColor(View convertView, int id) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.background_white_theme;
		} else {
			colorId = R.color.background;
		}
		int color = convertView.getResources().getColor(colorId);

		View view = convertView.findViewById(id);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/**
	 * Overload for TextViews already in hand, such as list rows; null entries are skipped.
	 */
	public static void setTextColor(Context context, TextView... tvs) {
		int colorId;
		if (isBlackTheme()) {
			colorId = R.color.white;
		} else {
			colorId = R.color.black;
		}
		int color = context.getResources().getColor(colorId);
		for (TextView tv : tvs) {
			if (tv != null) {
				tv.setTextColor(color);
			}
		}
	}

}
