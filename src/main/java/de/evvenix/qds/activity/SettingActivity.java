/*
 * Shows a settings screen with seven radio groups that display stored options and write each
 * change back at once. initGUI finds each group and checks the button that matches the stored
 * value. Only then does it attach a change listener, so restoring the screen saves nothing. Six
 * options are stored as ints in their own SharedPreferences files through paired load and save
 * helpers. The theme option goes through ThemeUtility and restarts the activity, and
 * setColorByTheme then applies theme colours to labels and backgrounds.
 */
package de.evvenix.qds.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import de.evvenix.qds.R;
import de.evvenix.qds.utility.ThemeUtility;

public class SettingActivity extends BaseActivity {

    /**
     * Each group is bound in initGUI; rgSelectedLogin offers object or interval selection, rgTheme
     * black or white, and the rest a yes/no pair.
     */
    RadioGroup rgNFCanwesenheit;
    RadioGroup rgTheme;
    RadioGroup rgAnzahl;
    RadioGroup rgSelectedLogin;
    RadioGroup rgCoordinates;
    RadioGroup rgAutobackup;
    RadioGroup rgNavigation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme loading runs before setContentView, so whatever it sets is in place when the
        // layout is inflated; the restart done by the theme listener comes back through this path.
        ThemeUtility.loadCurrentTheme(this);
        setContentView(R.layout.setting);
        // initGUI needs the inflated layout, because every findViewById below looks up ids from
        // R.layout.setting.
        initGUI();
    }

    private void initGUI() {
        rgNFCanwesenheit = (RadioGroup)findViewById(R.id.rgNFCpresence);
        rgTheme = (RadioGroup)findViewById(R.id.rgTheme);
        rgAnzahl = (RadioGroup)findViewById(R.id.rgAnzahl);
        rgSelectedLogin = (RadioGroup)findViewById(R.id.rgSelectedLogin);
        rgCoordinates = (RadioGroup)findViewById(R.id.rgCoordinates);
        rgAutobackup= (RadioGroup)findViewById(R.id.rgAutoBackup);
        rgNavigation= (RadioGroup)findViewById(R.id.rgNavigation);

        // check() is called before the listener is attached, so restoring the stored state does
        // not call saveAutobackupSelectionMode; every group below keeps the same order. A missing
        // key reads as 0 and shows "no".
        rgAutobackup.check(loadAutobackupSelectionMode() ? R.id.rd_autobackup_yes : R.id.rd_autobackup_no);
        rgAutobackup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids write a value; any other id, such as -1 after the group
                // is cleared, saves nothing.
                if(checkedId==R.id.rd_autobackup_yes)
                    saveAutobackupSelectionMode(1);
                if(checkedId ==R.id.rd_autobackup_no)
                    saveAutobackupSelectionMode(0);
            }
        });

        // Load and save for this option both use the file "coodrinatepref" and the key
        // "coordinatemode"; renaming one side alone would stop stored choices from being read
        // back.
        rgCoordinates.check(loadCoordinatesSelectionMode() ? R.id.rd_coordinate_yes : R.id.rd_coordinates_no);
        rgCoordinates.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rd_coordinate_yes)
                    saveCoordinateSelectionMode(1);
                if(checkedId ==R.id.rd_coordinates_no)
                    saveCoordinateSelectionMode(0);
            }
        });

        rgNavigation.check(loadNavigationSelectionMode() ? R.id.rd_navigation_yes : R.id.rd_navigation_no);
        rgNavigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rd_navigation_yes)
                    saveNavigationSelectionMode(1);
                if(checkedId ==R.id.rd_navigation_no)
                    saveNavigationSelectionMode(0);
            }
        });

        rgAnzahl.check(loadAnzahlSelectionMode() ? R.id.rd_anzahlpruefungen_yes : R.id.rd_anzahlpruefungen_no);
        rgAnzahl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId==R.id.rd_anzahlpruefungen_yes)
                saveAnzahlSelectionMode(1);
            if(checkedId ==R.id.rd_anzahlpruefungen_no)
                saveAnzahlSelectionMode(0);
            }
        });

        rgNFCanwesenheit.check(loadNFCSelectionMode() ? R.id.rd_nfcanwesenheit_yes : R.id.rd_nfcanwesenheit_no);
        rgNFCanwesenheit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rd_nfcanwesenheit_yes)
                    saveNFCSelectionMode(1);
                if(checkedId ==R.id.rd_nfcanwesenheit_no)
                    saveNFCSelectionMode(0);
            }
        });

        // This group is inverted: stored 0 means object selection and 1 means interval.
        // loadSelectionMode returns true for 0, so with no stored key the object button is
        // checked.
        rgSelectedLogin.check(loadSelectionMode() ? R.id.rd_selection_object : R.id.rd_selection_intervall);
        rgSelectedLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rd_selection_object)
                    saveSelectionMode(0);
                if(checkedId ==R.id.rd_selection_intervall)
                    saveSelectionMode(1);
            }
        });
        // Checking the stored theme before the listener exists keeps the restart below from firing
        // during creation, which would otherwise recreate the screen again on every start.
        rgTheme.check(ThemeUtility.isBlackTheme() ? R.id.rbBlack : R.id.rbWhite);
        rgTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rbBlack)
                    ThemeUtility.applyBlackTheme(SettingActivity.this);
                if(checkedId ==R.id.rbWhite)
                    ThemeUtility.applyWhiteTheme(SettingActivity.this);

                // A theme change finishes this instance and starts a new one of the same class,
                // with transitions suppressed, so onCreate runs again under the chosen theme. Both
                // tests are plain ifs, so an unknown id still restarts the screen without changing
                // the theme.
                overridePendingTransition(0, 0);
                finish();

                Intent intent = new Intent(SettingActivity.this, SettingActivity.this.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        });
        setColorByTheme();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously and its boolean result is
     * ignored. Callers pass 1 for yes and 0 for no.
     */
    private void saveAutobackupSelectionMode(int nr){
        getSharedPreferences("autobackuppref", 0).edit().putInt("autobackupmode", nr).commit();
    }

    /**
     * Any nonzero stored value counts as yes, so a value such as 2 would also check the yes
     * button.
     */
    private boolean loadAutobackupSelectionMode(){
        SharedPreferences pref = getSharedPreferences("autobackuppref", 0);
        int loginmode = pref.getInt("autobackupmode", 0);
        return (loginmode!=0);
    }

    private boolean loadCoordinatesSelectionMode() {
        SharedPreferences pref = getSharedPreferences("coodrinatepref", 0);
        int loginmode = pref.getInt("coordinatemode", 0);
        return (loginmode!=0);
    }

    private void saveCoordinateSelectionMode(int nr) {
        getSharedPreferences("coodrinatepref", 0).edit().putInt("coordinatemode", nr).commit();
    }



    /**
     * Load and save share the file "navigationpref" and the key "navigatonmode"; a value stored
     * under any other spelling would not be found.
     */
    private void saveNavigationSelectionMode(int nr) {
        getSharedPreferences("navigationpref", 0).edit().putInt("navigatonmode", nr).commit();
    }

    private boolean loadNavigationSelectionMode() {
        SharedPreferences pref = getSharedPreferences("navigationpref", 0);
        int loginmode = pref.getInt("navigatonmode", 0);
        return (loginmode!=0);
    }

    private boolean loadAnzahlSelectionMode(){
        SharedPreferences pref = getSharedPreferences("anzahlpref", 0);
        int loginmode = pref.getInt("anzahlmode", 0);
        return (loginmode!=0);
    }

    private void saveAnzahlSelectionMode(int nr){
        getSharedPreferences("anzahlpref", 0).edit().putInt("anzahlmode", nr).commit();
    }

    private void saveNFCSelectionMode(int nr){
        getSharedPreferences("nfcpref", 0).edit().putInt("nfcmode", nr).commit();
    }

    private boolean loadNFCSelectionMode(){
        SharedPreferences pref = getSharedPreferences("nfcpref", 0);
        int loginmode = pref.getInt("nfcmode", 0);
        return (loginmode!=0);
    }

    private void saveSelectionMode(int nr){
        getSharedPreferences("loginpref", 0).edit().putInt("loginmode", nr).commit();
    }

    /**
     * Returns true when the stored value is 0 (object selection), the opposite test from every
     * other loader in this class.
     */
    private boolean loadSelectionMode(){
        SharedPreferences pref = getSharedPreferences("loginpref", 0);
        int loginmode = pref.getInt("loginmode", 0);
        return (loginmode==0);
    }

    private void setColorByTheme() {
        // Ids of the labels and radio buttons whose text colour follows the theme; ThemeUtility
        // receives them as one array.
        int[] textViews = new int[] {
                R.id.textView3,
                R.id.tvThemes,
                R.id.rbBlack,
                R.id.rbWhite,
                R.id.rd_selection_intervall,
                R.id.rd_selection_object,
                R.id.tv_bildschirm,
                R.id.tv_anmeldung,
                R.id.rd_nfcanwesenheit_no,
                R.id.rd_nfcanwesenheit_yes,
                R.id.tv_nfc,
                R.id.tv_anzahl,
                R.id.rd_anzahlpruefungen_no,
                R.id.rd_anzahlpruefungen_yes,
                R.id.rd_anzahlpruefungen_no,
                R.id.rd_anzahlpruefungen_yes,
                R.id.rd_autobackup_no,
                R.id.rd_autobackup_yes,
                R.id.tv_coordinates,
                R.id.tv_autobackup,
                R.id.rd_coordinate_yes,
                R.id.rd_coordinates_no,
                R.id.rd_navigation_yes,
                R.id.rd_navigation_no
        };

        ThemeUtility.setTextColor(this, textViews);
        // Header, divider and main background ids come from the setting layout and are passed one
        // per call.
        ThemeUtility.setHeaderBackground(this,R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this,R.id.llHeaderDivider);
        ThemeUtility.setMainViewBackground(this,R.id.background_id);
    }
}
