/*
 * Shows one check record, found by the intent's "id", together with its catalog entry, builds
 * input controls from the catalog's format, and writes every answer straight to the database. The
 * "finished" extra decides where answers go: to status through saveStatus, or to tempStatus
 * through saveTempStatus. onCreate loads the record, then initGUI finds the views and calls
 * buildDynamicContent. Picking a new answer runs initGUI again on a fresh layout.
 * buildDynamicContent sets static need flags, and finishValidation reads them before the screen
 * may close. The position button runs a SmartLocation search behind a countdown dialog that
 * retries.
 */
package de.evvenix.qds.activity.vs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import de.evvenix.qds.R;
import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.FotoActivity;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VSToDoDetailActivity extends BaseActivity {
    /**
     * Static, so the anonymous listeners and later calls all reach the same helpers and record.
     * Each onCreate overwrites them, so a second instance of this screen replaces what the first
     * one holds.
     */
    public static PruefungenSQL pruefungenSQL;
    public static ObjektDatenSQL objektDatenSQL;
    public static CatalogSQL katalogSQL;
    /**
     * pruefungen is the record that every listener changes and saves, objektDaten supplies the
     * address line, and catalog supplies the format and option strings. All three are set in
     * onCreate, and saveStatus reloads catalog by its kennung after rebuilding the screen.
     */
    public static Pruefungen pruefungen;
    public static ObjektDaten objektDaten;
    public static Katalog catalog;
    /**
     * Copied from the catalog once in onCreate. format picks the controls: "foto", "datum",
     * "radio", "combi", plus "geo" for the position button. inhalt holds the option labels with
     * their flags, or the date pattern for "datum", and is also passed to showPriorDialog. wert
     * holds the status values, matched to inhalt entries by index.
     */
    private String format;
    private String inhalt;
    private String wert;
    /**
     * Raw list of predefined texts. onCreate splits it into katalogBestandList, which feeds the
     * spinner shown above the remark box.
     */
    private String katalogBestand;
    /**
     * Looked up again on every initGUI run. btn_foto is null-checked before most uses because the
     * layout may not contain it.
     */
    Button btn_position, btn_info, btn_foto;
    /**
     * These flags are static, so they are shared by every instance and keep their value after the
     * activity closes; buildDynamicContent resets them for the check on screen.
     */
    static boolean needPrior;
    static boolean needGeo;
    static boolean needImage;
    static boolean needBemerkung;
    /**
     * Empty container appended after the generated controls. addDynamicContent adds the controls
     * themselves straight to scrollViewLayout.
     */
    protected LinearLayout dynamicContentView;
    protected String pruefungenID;
    /**
     * The status value of the last radio button clicked, passed to FotoActivity as "status". It
     * stays null until the user clicks an option.
     */
    private String status;
    protected DatePicker datePicker;
    /**
     * Working values for the date picker: dateValue is a day/month/year string and date is its
     * parsed form, which is then written out with the catalog's pattern.
     */
    private String dateValue;
    private Date date;
    /**
     * Photo folder handed to FotoActivity. It starts as the record's images path, and then gets a
     * subfolder: the first wert entry for foto format, "Bestand" for an "OK" answer, or the
     * answer's status value otherwise.
     */
    private String directoryPath;
    /**
     * Decides, at every save in this class, whether status with saveStatus or tempStatus with
     * saveTempStatus is written.
     */
    private boolean isFinished;
    /**
     * Starts at 2, so the first info click passes an even number and shows the info text, the
     * second hides it, and so on.
     */
    private int counter = 2;
    /**
     * Replaced on each build by the buttons of the current options; selectRadioButton walks it to
     * uncheck the others.
     */
    protected ArrayList<RadioButton> radioButtonList = new ArrayList<>();
    /**
     * Keeps views in the order they were added to the screen. The spinner handler relies on its
     * EditText being the very next entry.
     */
    protected ArrayList<View> dynamicContentViewList = new ArrayList<>();
    /**
     * Empty unless katalogBestand has text. For every format except foto, its first entry is an
     * empty string.
     */
    private ArrayList<String> katalogBestandList;
    protected LinearLayout scrollViewLayout;

    TextView tvName, tvHauptkatalog, tvTodoTitle, tv_todoDetailInfo, tv_countdown, tv_message;
    private TextView tvplace, tvCompanyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CODE = 1200;
        super.onCreate(savedInstanceState);
        // A missing extra is read as not finished here, so answers go to tempStatus.
        isFinished = getBooleanFromIntent("finished");
        pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        objektDatenSQL = getDataBaseManager().getObjektDatenSQL();
        katalogSQL = getDataBaseManager().getCatalogSQL();
        pruefungenID = getStringFromIntent("id");
        // Looked up by id and company id. If nothing is found, no layout is set and only
        // setColorByTheme runs.
        pruefungen = pruefungenSQL.getById(pruefungenID, getServiceContext().getCompanyId());
        if (pruefungen != null) {
            directoryPath = getImagesPath(pruefungen);
            catalog = pruefungen.getCatalog();
            // Without a catalog there is nothing to build, so only an error alert is shown and no
            // content view is set.
            if (catalog == null) {
                showErrorAlert("Keine Information von Katalog " + pruefungen.getKatalogkennung());
            } else {
                objektDaten = objektDatenSQL.getById(pruefungen.getObjektID(), getServiceContext().getCompanyId(), getServiceContext().getUsername());
                format = catalog.getFormat();
                inhalt = catalog.getInhalt();
                wert = catalog.getWert();

                // Split on semicolons if any are present, otherwise on commas. For example, "A;B"
                // gives ["", "A", "B"] for non-foto formats; the blank first item gives the
                // spinner an empty starting choice that onItemSelected ignores.
                katalogBestand = catalog.getKatalogBestand();
                katalogBestandList = new ArrayList<>();
                if (!Utility.isNullOrEmpty(katalogBestand)) {
                    String[] splitKatalog;
                    if (katalogBestand.contains(";")) {
                        splitKatalog = katalogBestand.split(";");
                    } else {
                        splitKatalog = katalogBestand.split(",");
                    }
                    if (!"foto".equalsIgnoreCase(catalog.getFormat())) {
                        katalogBestandList.add("");
                    }
                    for (int i = 0; i < splitKatalog.length; i++) {
                        katalogBestandList.add(splitKatalog[i]);
                    }
                }

                // For foto format the first wert entry names the photo subfolder. For example,
                // wert "Bilder;true" gives the images path plus "/Bilder", and its ";true" part
                // later makes a photo mandatory in finishValidation.
                if (("foto".equalsIgnoreCase(catalog.getFormat()) && !Utility.isNullOrEmpty(wert))) {
                    String[] splitWert;
                    if (wert.contains(";")) {
                        splitWert = wert.split(";");
                    } else {
                        splitWert = wert.split(",");
                    }
                    directoryPath = getImagesPath(pruefungen) + "/" + splitWert[0];
                }
                // The layout must be set before initGUI, because initGUI looks up every view by
                // id. The start time is stamped each time the screen opens with a valid record.
                setContentView(R.layout.vs_tododetail);
                pruefungen.setObjStartZeit(getTime());
                initGUI();
            }
        }

        // Runs on every path, including when no record or catalog was found and no layout was set.
        setColorByTheme();
    }

    /**
     * Applies the current theme to the header, text views and backgrounds by id. It is called
     * again from initGUI after each layout swap.
     */
    private void setColorByTheme() {
        ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tv_pruefer, R.id.tV_ObjectDetail, R.id.tV_todoTitle, R.id.tV_todoDetailInfo, R.id.btn_info,
                R.id.radioButton, R.id.tvPlace, R.id.btn_info, R.id.btn_menu});

        ThemeUtility.setHeaderBackground(this, R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);
        ThemeUtility.setMainViewBackground(this, R.id.background_id);

        ThemeUtility.setMainViewBackground(this, R.id.background_id2);
        ThemeUtility.setMainViewBackground(this, R.id.llBackTopLayout);
    }

    /**
     * Back goes through the same checks as the back button, so the screen closes only when
     * finishValidation allows it.
     */
    @Override
    public void onBackPressed() {
        finishValidation();
    }

    /**
     * Checks run in a fixed order: position, remark, photos, then photo-folder cleanup, then the
     * group choice. Each failed check shows a dialog and returns, leaving the screen open.
     */
    private void finishValidation() {
        String fotoDirectory = getImagesPath(pruefungen);
        // Spaces are stripped so the path matches the space-free folder form that the subfolder
        // comparison below also uses.
        fotoDirectory = fotoDirectory.replace(" ", "");
        File folder = new File(fotoDirectory);
        // Photos are counted across the record's folder, with signature images left out.
        int imageCount = FunctionUtility.getPhotoCountWithoutSignature(folder);

        // A position is required when needGeo is set and either coordinate is still empty.
        if (needGeo && (TextUtils.isEmpty(pruefungen.getGeo_B()) || TextUtils.isEmpty(pruefungen.getGeo_L()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
            builder.setTitle(getResources().getString(R.string.info));
            builder.setMessage(getResources().getString(R.string.geo_required));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return;
        }

        // needBemerkung comes from an "edit,true" flag on the selected option; any non-empty
        // remark passes.
        if (needBemerkung && Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
            builder.setTitle(getResources().getString(R.string.info));
            builder.setMessage(getResources().getString(R.string.bemerkung_required));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return;
        }

        // With no photos, a photo is required either when a foto-format catalog's wert contains
        // ";true" or when the selected option set needImage. If neither applies, the empty photo
        // folder is removed.
        if (imageCount == 0) {
            if ((catalog != null && "foto".equalsIgnoreCase(catalog.getFormat()) && !Utility.isNullOrEmpty(wert) && wert.contains(";true")) || needImage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
                builder.setTitle(getResources().getString(R.string.info));
                builder.setMessage(getResources().getString(R.string.photo_required));
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return;
            }
            deleteRecursive(folder);
        } else {
            // Photos exist and this is a photo-only catalog, so the check is completed with status
            // "Foto" and an end time.
            if (catalog != null && "foto".equalsIgnoreCase(catalog.getFormat())) {
                pruefungen.setObjEndZeit(getTime());
                if (isFinished) {
                    pruefungen.setStatus("Foto");
                    pruefungenSQL.saveStatus(pruefungen);
                } else {
                    pruefungen.setTempStatus("Foto");
                    pruefungenSQL.saveTempStatus(pruefungen);
                }
                setResult(RESULT_OK);
            }

            // Only the subfolder of the current answer (directoryPath, without spaces as the photo
            // screen writes it) is kept. Photo folders left over from answers chosen earlier are
            // deleted.
            File[] folders = folder.listFiles(new FunctionUtility.DirFilter());
            if (!Utility.isNullOrEmpty(folders)) {
                for (File deletedFolder : folders) {
                    if (!deletedFolder.getAbsolutePath().equals(directoryPath.replace(" ", ""))) {
                        deleteRecursive(deletedFolder);
                    }
                }
            }
        }

        // The group dialog opens only after the user confirms this message. The screen does not
        // finish here: once a group is chosen, needPrior is false, and the next back press passes.
        if (needPrior) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this));
            builder.setTitle(getResources().getString(R.string.info));
            builder.setMessage(getResources().getString(R.string.prior_required));
            builder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // inhalt is passed as the list of allowed group digits.
                            showPriorDialog(inhalt, pruefungen, pruefungenSQL);
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            finish();
        }

    }

    /**
     * The wert parameter receives inhalt from finishValidation. Each of the six buttons is shown
     * only if that string contains its digit. For example, "1,3" shows rb1 and rb3, and "12" shows
     * rb1 and rb2.
     */
    private void showPriorDialog(String wert, final Pruefungen pruefung, final PruefungenSQL pruefungenSQL) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.prior_dialog);
        dialog.setTitle(R.string.info);

        RadioButton rb1 = (RadioButton) dialog.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) dialog.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) dialog.findViewById(R.id.rb3);
        RadioButton rb4 = (RadioButton) dialog.findViewById(R.id.rb4);
        RadioButton rb5 = (RadioButton) dialog.findViewById(R.id.rb5);
        RadioButton rb6 = (RadioButton) dialog.findViewById(R.id.rb6);


        if (wert.contains("1")) {
            rb1.setVisibility(View.VISIBLE);
        } else {
            rb1.setVisibility(View.GONE);
        }

        if (wert.contains("2")) {
            rb2.setVisibility(View.VISIBLE);
        } else {
            rb2.setVisibility(View.GONE);
        }


        if (wert.contains("3")) {
            rb3.setVisibility(View.VISIBLE);
        } else {
            rb3.setVisibility(View.GONE);
        }


        if (wert.contains("4")) {
            rb4.setVisibility(View.VISIBLE);
        } else {
            rb4.setVisibility(View.GONE);
        }

        if (wert.contains("5")) {
            rb5.setVisibility(View.VISIBLE);
        } else {
            rb5.setVisibility(View.GONE);
        }


        if (wert.contains("6")) {
            rb6.setVisibility(View.VISIBLE);
        } else {
            rb6.setVisibility(View.GONE);
        }


        // Any change in checked state saves the digit as gruppe through saveStatus, whether or not
        // the check is finished, clears needPrior and closes the dialog.
        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("1");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("2");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("3");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("4");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        rb5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("5");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        rb6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pruefung.setGruppe("6");
                pruefungenSQL.saveStatus(pruefung);
                needPrior = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs from onCreate and again after each saveStatus swaps in a fresh layout, so every view
     * lookup and listener here is redone each time.
     */
    private void initGUI() {
        ThemeUtility.loadCurrentTheme(this);

        setColorByTheme();

        try {
            // The back button is optional in the layout. Any exception while wiring it is only
            // logged.
            final Button btn_back = (Button) findViewById(R.id.btn_back);
            if (btn_back != null) {
                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishValidation();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be found before buildDynamicContent, because addDynamicContent adds every control
        // into this layout.
        scrollViewLayout = (LinearLayout) findViewById(R.id.scrollViewLayout);

        // Each rebuild resets the position button to its search icon and text, even if a position
        // was already found.
        btn_position = (Button) findViewById(R.id.btn_position);
        Drawable left = getResources().getDrawable(R.drawable.ic_searchposition);
        btn_position.setCompoundDrawablesRelativeWithIntrinsicBounds(null, left, null, null);
        btn_position.setText("Position suchen");

        tvplace = (TextView) findViewById(R.id.tvPlace);
        btn_info = (Button) findViewById(R.id.btn_info);
        btn_foto = (Button) findViewById(R.id.btn_menu);

        // A ParseException from the date branch stops the build. Controls added before it stay on
        // screen.
        try {
            buildDynamicContent();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvCompanyName = ((TextView) findViewById(R.id.tVCompany));
        // Any exception while reading the company name leaves the fixed text "QDS".
        try {
            tvCompanyName.setText(getServiceContext().getCompanyName());
        } catch (Exception e) {
            tvCompanyName.setText("QDS");
        }
        tvHauptkatalog = ((TextView) findViewById(R.id.tV_ObjectDetail));
        tvName = (TextView) findViewById(R.id.tv_pruefer);
        tv_todoDetailInfo = (TextView) findViewById(R.id.tV_todoDetailInfo);
        tvTodoTitle = (TextView) findViewById(R.id.tV_todoTitle);
        // The info text falls back to a fixed message when the catalog has no info.
        if (catalog != null) {
            if (Utility.isNullOrEmpty(catalog.getKatalogInfo())) {
                tv_todoDetailInfo.setText("Es liegen keine Information vor.");
            } else {
                tv_todoDetailInfo.setText(catalog.getKatalogInfo());
            }
            tvTodoTitle.setText(catalog.getUnterkatalog());
            tvName.setText(getServiceContext().getLoginInfo().getName());
        } else {
            tv_todoDetailInfo.setText("");
            tvTodoTitle.setText("");
        }
        // The address and main catalog title are shown only when the object data was loaded.
        if (objektDaten != null) {
            tvplace.setText(objektDaten.getAddress());
            tvHauptkatalog.setText(pruefungen.getCatalog().getHauptkatalog());
        } else {
            tvHauptkatalog.setText("");
        }


        // Each click toggles the info text through the even/odd counter.
        btn_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                disptodoDetail(counter);
                counter++;
            }
        });

        if (btn_foto != null) {
            // Passes the current photo folder, record id and last clicked status. The flags bring
            // an existing FotoActivity to the front instead of stacking a new one.
            btn_foto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent cameraIntent = new Intent(VSToDoDetailActivity.this, FotoActivity.class);
                    cameraIntent.putExtra("image_dir", directoryPath);
                    cameraIntent.putExtra("1", "1");
                    cameraIntent.putExtra("type", "pruefung");
                    cameraIntent.putExtra("parentID", pruefungenID);
                    cameraIntent.putExtra("status", status);
                    cameraIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(cameraIntent);
                }
            });
        }

        // Starts a position search for the current record.
        btn_position.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getPositionAndSave(pruefungen);
            }
        });
    }

    /**
     * Even values show the info text and odd values hide it.
     */
    private void disptodoDetail(int i) {
        if (i % 2 == 0)
            tv_todoDetailInfo.setVisibility(View.VISIBLE);
        else
            tv_todoDetailInfo.setVisibility(View.GONE);

    }

    /**
     * Used by the date picker: choosing a date counts as answer "OK" in status or tempStatus,
     * depending on isFinished.
     */
    private void saveDateStatus() {
        if (isFinished) {
            pruefungen.setStatus("OK");
            pruefungenSQL.saveStatus(pruefungen);
        } else {
            pruefungen.setTempStatus("OK");
            pruefungenSQL.saveTempStatus(pruefungen);
        }
    }

    /**
     * The photo button shows for foto format, or when the stored answer is "mangel" or "gefahr".
     * Status is read when finished, tempStatus otherwise, and the button is hidden in every other
     * case.
     */
    private void checkPhotoButton() {
        if (btn_foto != null) {
            if (("foto".equalsIgnoreCase(format) || "mangel".equalsIgnoreCase(pruefungen.getStatus()) || "gefahr".equalsIgnoreCase(pruefungen.getStatus())) && isFinished) {
                btn_foto.setVisibility(View.VISIBLE);
            } else if (("foto".equalsIgnoreCase(format) || "mangel".equalsIgnoreCase(pruefungen.getTempStatus()) || "gefahr".equalsIgnoreCase(pruefungen.getTempStatus()))
                    && !isFinished) {
                btn_foto.setVisibility(View.VISIBLE);
            } else {
                btn_foto.setVisibility(View.GONE);
            }
        }
        checkGeoButton();
    }

    /**
     * Shows the position button and sets needGeo only when the answer is "mangel" or "gefahr" and
     * the format is "geo". With those answers but another format, visibility is left unchanged. It
     * must run after buildDynamicContent resets needGeo, or the flag would be lost.
     */
    private void checkGeoButton() {
        if (btn_position != null) {
            if (("mangel".equalsIgnoreCase(pruefungen.getStatus()) || "gefahr".equalsIgnoreCase(pruefungen.getStatus())) && isFinished) {
                if ("geo".equalsIgnoreCase(format)) {
                    btn_position.setVisibility(View.VISIBLE);
                    needGeo = true;
                }
            } else if (("mangel".equalsIgnoreCase(pruefungen.getTempStatus()) || "gefahr".equalsIgnoreCase(pruefungen.getTempStatus()))
                    && !isFinished) {
                if ("geo".equalsIgnoreCase(format)) {
                    btn_position.setVisibility(View.VISIBLE);
                    needGeo = true;
                }
            } else {
                btn_position.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Build dynamic content depending on catalog content
     *
     * @throws ParseException
     */
    protected void buildDynamicContent() throws ParseException {
        // Resets all need flags, then sets them again from the stored answer, so finishValidation
        // always sees the requirements of the current answer.
        LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
        needImage = false;
        needBemerkung = false;
        needGeo = false;
        needPrior = false;
        checkPhotoButton();

        // Photo-only catalogs need no controls beyond the photo button, so the build ends here.
        if ("foto".equalsIgnoreCase(format)) {
            return;
        }
        dynamicContentView = new LinearLayout(this);
        dynamicContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dynamicContentView.setOrientation(LinearLayout.VERTICAL);

        if ("foto".equalsIgnoreCase(format)) {
            ImageButton imageButton = new ImageButton(this);
            imageButton.setImageResource(R.drawable.icon_camera);
            addDynamicContent(imageButton);
        }

        // For "datum", inhalt is a SimpleDateFormat pattern used to read and write the date kept
        // in the Bemerkung field.
        if ("datum".equalsIgnoreCase(format) && !Utility.isNullOrEmpty(inhalt) && !Utility.isNullOrEmpty(wert)) {

            final SimpleDateFormat sd = new SimpleDateFormat(inhalt);
            DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyy");
            final Calendar cal = Calendar.getInstance();

            datePicker = new DatePicker(this);
            // Formatting today and parsing it back gives today's date with the time of day
            // dropped. This is the default when no date is stored.
            dateValue = dateFormatter.format(cal.getTime());
            date = new SimpleDateFormat("dd/MM/yyy").parse(dateValue);
            // A stored Bemerkung is parsed with the catalog pattern, and the picker starts on that
            // date. If parsing fails, the exception reaches initGUI and no picker is added.
            if (!Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                date = sd.parse(pruefungen.getBemerkung());
                cal.setTime(date);
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Months are zero-based in the callback, hence the +1. For example, day 5
                        // and month index 2 give "5/3/" followed by the year.
                        dateValue = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        Log.d("PickedDate", dateValue);
                        try {
                            date = new SimpleDateFormat("dd/MM/yyy").parse(dateValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("FormatedDate", sd.format(date));

                        // Every change rewrites the date in the catalog pattern and saves the
                        // answer as "OK".
                        pruefungen.setBemerkung(sd.format(date));
                        saveDateStatus();
                        setResult(RESULT_OK);
                    }
                });
            } else {
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateValue = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        Log.d("PickedDate", dateValue);
                        try {
                            date = new SimpleDateFormat("dd/MM/yyy").parse(dateValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("FormatedDate", sd.format(date));

                        pruefungen.setBemerkung(sd.format(date));
                        saveDateStatus();
                        setResult(RESULT_OK);
                    }
                });
            }
            // The date shown is stored as status "OK" as soon as the widget is built,
            // even if the user never changes it.
            pruefungen.setBemerkung(sd.format(date));
            saveDateStatus();
            setResult(RESULT_OK);
            addDynamicContent(datePicker);
        }

        // inhalt entries are option labels with flags, and wert entries are the matching status
        // values. A label such as "Defekt{edit,true}" must use semicolon separators, because a
        // comma split would cut it at "edit,".
        if ("radio".equalsIgnoreCase(format) && !Utility.isNullOrEmpty(inhalt) && !Utility.isNullOrEmpty(wert)) {
            String[] splitInhalt;
            if (inhalt.contains(";")) {
                splitInhalt = inhalt.split(";");
            } else {
                splitInhalt = inhalt.split(",");
            }

            String[] splitWert;
            if (wert.contains(";")) {
                splitWert = wert.split(";");
            } else {
                splitWert = wert.split(",");
            }

            // A fresh list on each build, so buttons from an earlier layout are not unchecked or
            // kept.
            radioButtonList = new ArrayList<>();
            for (int i = 0; i < splitInhalt.length; i++) {
                final String inhaltElement = splitInhalt[i];
                // An option with no matching wert entry gets an empty status value.
                final String wertElement = splitWert != null && i < splitWert.length ? splitWert[i] : "";
                final View separator = getSeparatorLine();
                addDynamicContent(separator);

                View element = inflater.inflate(R.layout.radio_element, null, false);
                final RadioButton radioButton = (RadioButton) element.findViewById(R.id.radioButton);
                ThemeUtility.setTextColor(this, new TextView[]{radioButton});

                // The tag keeps the label and status value together; saveStatus reads the value at
                // index 1.
                radioButton.setTag(new String[]{inhaltElement, wertElement});
                // Clicking unchecks the other buttons and saves the answer. saveStatus may rebuild
                // the whole screen or finish it before status is set.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRadioButton(radioButton);
                        saveStatus(radioButton);
                        status = wertElement;
                    }
                });

                // Preselects the stored answer. When finished, status is compared; otherwise
                // tempStatus is compared, after a null check. The matching option's flags turn on
                // buttons and set the need flags that finishValidation enforces.
                if (isFinished) {
                    if (pruefungen.getStatus().equalsIgnoreCase(wertElement)) {
                        if (btn_foto.getVisibility() != View.VISIBLE && inhaltElement.contains("foto")) {
                            btn_foto.setVisibility(View.VISIBLE);
                        }

                        if (btn_position.getVisibility() != View.VISIBLE && inhaltElement.contains("geo")) {
                            btn_position.setVisibility(View.VISIBLE);
                        }

                        if (inhaltElement.contains("geo")) {
                            needGeo = true;
                        }

                        if (inhaltElement.contains("edit,true")) {
                            needBemerkung = true;
                        }

                        if (inhaltElement.contains("foto,true")) {
                            needImage = true;
                        }

                        if (inhaltElement.contains("prior")) {
                            needPrior = true;
                        }

                        radioButton.setChecked(true);
                        // Photos for an "OK" answer go to a "Bestand" subfolder; any other answer
                        // uses its status value. For example, "Mangel" gives the images path plus
                        // "/Mangel".
                        if ("OK".equalsIgnoreCase(wertElement)) {
                            directoryPath = getImagesPath(pruefungen) + "/Bestand";
                        } else {
                            directoryPath = getImagesPath(pruefungen) + "/" + wertElement;
                        }
                    }
                } else if (pruefungen.getTempStatus() != null && pruefungen.getTempStatus().equalsIgnoreCase(wertElement)) {
                    // Same preselection for an unfinished check, based on tempStatus. Here needGeo
                    // is left to checkGeoButton.
                    radioButton.setChecked(true);
                    if (btn_foto.getVisibility() != View.VISIBLE && inhaltElement.contains("foto")) {
                        btn_foto.setVisibility(View.VISIBLE);
                    }
                    if (btn_position.getVisibility() != View.VISIBLE && inhaltElement.contains("geo")) {
                        btn_position.setVisibility(View.VISIBLE);
                    }
                    if (inhaltElement.contains("edit,true")) {
                        needBemerkung = true;
                    }

                    if (inhaltElement.contains("foto,true")) {
                        needImage = true;
                    }

                    if (inhaltElement.contains("prior")) {
                        needPrior = true;
                    }

                    if ("OK".equalsIgnoreCase(wertElement)) {
                        directoryPath = getImagesPath(pruefungen) + "/Bestand";
                    } else {
                        directoryPath = getImagesPath(pruefungen) + "/" + wertElement;
                    }
                }

                // Only the text before "{" is shown, so "Defekt{edit,true}" reads "Defekt".
                int index = inhaltElement.indexOf("{");
                if (index > -1) {
                    radioButton.setText(inhaltElement.substring(0, index));
                } else {
                    radioButton.setText(inhaltElement);
                }

                addDynamicContent(element);


                // The remark area appears only under the selected option, and only if its label
                // contains "edit". The spinner, when present, is added right before its EditText,
                // and onItemSelected depends on that order.
                if (inhaltElement.contains("edit") && wertElement.equalsIgnoreCase(pruefungen.getStatus()) && isFinished || inhaltElement.contains("edit") && wertElement.equalsIgnoreCase(pruefungen.getTempStatus()) && !isFinished) {
                    if (!Utility.isNullOrEmpty(katalogBestandList)) {
                        final Spinner spinner = new Spinner(this);
                        spinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_dropdown_item, katalogBestandList));
                        addDynamicContent(spinner);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The blank first item is skipped. This also ignores the automatic
                                // selection of position 0 when the spinner is set up.
                                String bestandText = ((TextView) view).getText().toString();
                                if (Utility.isNullOrEmpty(bestandText)) {
                                    return;
                                }

                                // The chosen text is appended as a new line. For example, an
                                // existing "A" plus a chosen "B" becomes "A\nB".
                                int index = dynamicContentViewList.indexOf(spinner) + 1;
                                final EditText editText = (EditText) dynamicContentViewList.get(index);
                                String text = editText.getText().toString();
                                if (!Utility.isNullOrEmpty(text)) {
                                    text += "\n";
                                }
                                text += bestandText;
                                final String finalText = text;
                                // Posting defers the update until after the spinner callback.
                                // setText also fires the remark watcher, which saves the same text
                                // again.
                                editText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setText(finalText);
                                        pruefungen.setBemerkung(finalText);
                                        pruefungen.setObjEndZeit(getTime());
                                        pruefungenSQL.saveStatus(pruefungen);

                                        setResult(RESULT_OK);
                                    }
                                });
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    // The stored remark is filled in before the watcher is added, so showing it
                    // does not trigger a save.
                    EditText bemerkungText = new EditText(this);
                    bemerkungText.setSingleLine(false);
                    bemerkungText.setMinLines(3);
                    if (!Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                        bemerkungText.setText(pruefungen.getBemerkung());
                    }
                    bemerkungText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Every edit stores the trimmed text with a new end time through
                            // saveStatus, whether or not the check is finished.
                            String text = editable.toString().trim();
                            pruefungen.setBemerkung(text);
                            pruefungen.setObjEndZeit(getTime());
                            pruefungenSQL.saveStatus(pruefungen);
                            setResult(RESULT_OK);
                        }
                    });
                    addDynamicContent(bemerkungText);
                }
                radioButtonList.add(radioButton);
            }
            // Closes the option list with a separator under the last option.
            if (!Utility.isNullOrEmpty(radioButtonList)) {
                final View separator = getSeparatorLine();
                addDynamicContent(separator);
            }
        }

        // Builds the same controls as "radio". Differences: wert entries are read by index without
        // a length check, the unfinished branch does not touch the position button or needGeo, and
        // saveStatus keeps a combi screen open after "OK" or "nv".
        if ("combi".equalsIgnoreCase(format) && !Utility.isNullOrEmpty(inhalt) && !Utility.isNullOrEmpty(wert)) {
            String[] splitInhalt;
            if (inhalt.contains(";")) {
                splitInhalt = inhalt.split(";");
            } else {
                splitInhalt = inhalt.split(",");
            }

            String[] splitWert;
            if (wert.contains(";")) {
                splitWert = wert.split(";");
            } else {
                splitWert = wert.split(",");
            }

            radioButtonList = new ArrayList<>();
            for (int i = 0; i < splitInhalt.length; i++) {
                final String inhaltElement = splitInhalt[i];
                final String wertElement = splitWert[i];
                final View separator = getSeparatorLine();
                addDynamicContent(separator);

                View element = inflater.inflate(R.layout.radio_element, null, false);
                final RadioButton radioButton = (RadioButton) element.findViewById(R.id.radioButton);
                ThemeUtility.setTextColor(this, new TextView[]{radioButton});

                radioButton.setTag(new String[]{inhaltElement, wertElement});
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRadioButton(radioButton);
                        saveStatus(radioButton);
                        status = wertElement;
                    }
                });

                // Same preselection rules as the radio branch: status when finished, tempStatus
                // otherwise.
                if (isFinished) {
                    if (pruefungen.getStatus().equalsIgnoreCase(wertElement)) {
                        if (btn_foto.getVisibility() != View.VISIBLE && inhaltElement.contains("foto")) {
                            btn_foto.setVisibility(View.VISIBLE);
                        }

                        if (btn_position.getVisibility() != View.VISIBLE && inhaltElement.contains("geo")) {
                            btn_position.setVisibility(View.VISIBLE);
                        }

                        if (inhaltElement.contains("edit,true")) {
                            needBemerkung = true;
                        }

                        if (inhaltElement.contains("foto,true")) {
                            needImage = true;
                        }

                        if (inhaltElement.contains("prior")) {
                            needPrior = true;
                        }

                        radioButton.setChecked(true);
                        if ("OK".equalsIgnoreCase(wertElement)) {
                            directoryPath = getImagesPath(pruefungen) + "/Bestand";
                        } else {
                            directoryPath = getImagesPath(pruefungen) + "/" + wertElement;
                        }
                    }
                } else if (pruefungen.getTempStatus() != null && pruefungen.getTempStatus().equalsIgnoreCase(wertElement)) {
                    // For an unfinished combi check, only the photo button and the edit, foto and
                    // prior flags follow the stored answer.
                    radioButton.setChecked(true);
                    if (btn_foto.getVisibility() != View.VISIBLE && inhaltElement.contains("foto")) {
                        btn_foto.setVisibility(View.VISIBLE);
                    }
                    if (inhaltElement.contains("edit,true")) {
                        needBemerkung = true;
                    }

                    if (inhaltElement.contains("foto,true")) {
                        needImage = true;
                    }

                    if (inhaltElement.contains("prior")) {
                        needPrior = true;
                    }

                    if ("OK".equalsIgnoreCase(wertElement)) {
                        directoryPath = getImagesPath(pruefungen) + "/Bestand";
                    } else {
                        directoryPath = getImagesPath(pruefungen) + "/" + wertElement;
                    }
                }

                int index = inhaltElement.indexOf("{");
                if (index > -1) {
                    radioButton.setText(inhaltElement.substring(0, index));
                } else {
                    radioButton.setText(inhaltElement);
                }

                addDynamicContent(element);


                // Same spinner-and-remark block as the radio branch, shown only under the selected
                // option containing "edit".
                if (inhaltElement.contains("edit") && wertElement.equalsIgnoreCase(pruefungen.getStatus()) && isFinished || inhaltElement.contains("edit") && wertElement.equalsIgnoreCase(pruefungen.getTempStatus()) && !isFinished) {
                    if (!Utility.isNullOrEmpty(katalogBestandList)) {
                        final Spinner spinner = new Spinner(this);
                        spinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_dropdown_item, katalogBestandList));
                        addDynamicContent(spinner);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String bestandText = ((TextView) view).getText().toString();
                                if (Utility.isNullOrEmpty(bestandText)) {
                                    return;
                                }

                                int index = dynamicContentViewList.indexOf(spinner) + 1;
                                final EditText editText = (EditText) dynamicContentViewList.get(index);
                                String text = editText.getText().toString();
                                if (!Utility.isNullOrEmpty(text)) {
                                    text += "\n";
                                }
                                text += bestandText;
                                final String finalText = text;
                                editText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.setText(finalText);
                                        pruefungen.setBemerkung(finalText);
                                        pruefungen.setObjEndZeit(getTime());
                                        pruefungenSQL.saveStatus(pruefungen);

                                        setResult(RESULT_OK);
                                    }
                                });
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }

                    EditText bemerkungText = new EditText(this);
                    bemerkungText.setSingleLine(false);
                    bemerkungText.setMinLines(3);
                    if (!Utility.isNullOrEmpty(pruefungen.getBemerkung())) {
                        bemerkungText.setText(pruefungen.getBemerkung());
                    }
                    bemerkungText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String text = editable.toString().trim();
                            pruefungen.setBemerkung(text);
                            pruefungen.setObjEndZeit(getTime());
                            pruefungenSQL.saveStatus(pruefungen);
                            setResult(RESULT_OK);
                        }
                    });
                    addDynamicContent(bemerkungText);
                }
                radioButtonList.add(radioButton);
            }
            if (!Utility.isNullOrEmpty(radioButtonList)) {
                final View separator = getSeparatorLine();
                addDynamicContent(separator);
            }
        }


        // Appended after all the controls; the controls were already placed in scrollViewLayout by
        // addDynamicContent.
        scrollViewLayout.addView(dynamicContentView);
    }

    /**
     * Add dynamic content to the scroll view layout and keep track of it
     *
     * @param view View that needs to be added
     */
    @SuppressWarnings("ConstantConditions")
    protected void addDynamicContent(View view) {
        // The list is created on first use if missing. Its order matches the on-screen order in
        // scrollViewLayout.
        if (dynamicContentViewList == null) {
            dynamicContentViewList = new ArrayList<View>();
        }
        scrollViewLayout.addView(view);
        dynamicContentViewList.add(view);
    }

    /**
     * Save status after element has been clicked
     *
     * @param radioButton Clicked radio button
     */
    protected void saveStatus(RadioButton radioButton) {
        // Index 1 of the tag is the status value set when the button was built.
        String[] tagArray = (String[]) radioButton.getTag();
        String newStatus = tagArray[1];

        // Picking the answer that is already stored does nothing, so the remark and end time stay
        // as they are.
        if (isFinished && newStatus.equalsIgnoreCase(pruefungen.getStatus())) {
            return;
        }
        if (!isFinished && newStatus.equalsIgnoreCase(pruefungen.getTempStatus())) {
            return;
        }

        pruefungen.setObjEndZeit(getTime());
        // A new answer discards the remark of the previous one and records the current user as the
        // checker.
        pruefungen.setBemerkung("");
        pruefungen.setGeprDurch(getServiceContext().getUsername());
        if (isFinished) {
            pruefungen.setStatus(newStatus);
            pruefungenSQL.saveStatus(pruefungen);
        } else {
            pruefungen.setTempStatus(newStatus);
            pruefungenSQL.saveTempStatus(pruefungen);
        }
        setResult(RESULT_OK);


        // Rebuilding the layout redraws the options with the new answer preselected, along with
        // its remark box, buttons and need flags.
        setContentView(R.layout.vs_tododetail);
        initGUI();
        // Reloaded after initGUI, so the rebuild above still used the previous catalog object.
        catalog = katalogSQL.getByKennung(pruefungen.getKatalogkennung());

        // An "OK" or "nv" answer closes the screen at once without finishValidation, except for
        // combi catalogs.
        if (("OK".equalsIgnoreCase(newStatus) || "nv".equalsIgnoreCase(newStatus)) && !"combi".equalsIgnoreCase(catalog.getFormat())) {
            finish();
        }
    }

    /**
     * Used by the on click listener, unchecks all radio buttons except the selected one
     *
     * @param selectedRadioButton Selected radio button
     */
    protected void selectRadioButton(RadioButton selectedRadioButton) {
        // Each button is inflated on its own and does not share a RadioGroup, so exclusive
        // selection is done by hand here.
        for (RadioButton radioButton : radioButtonList) {
            if (selectedRadioButton != radioButton) {
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * Timer and last fix of the position search. locationCounter is a field, so retry counts carry
     * over between searches while the screen lives.
     */
    CountDownTimer locationCountDownTimer;
    private Location location_;
    Drawable top_found;
    int locationCounter = 0;
    private void countdown(final int timer, final Pruefungen pruefungen) {
        // Counts down in one-second steps, writing the seconds left into the dialog. For example,
        // 30000 ms shows 29 after the first tick.
        locationCountDownTimer = new CountDownTimer(timer , 1000) {
            @Override
            public void onTick(long l) {
                tv_countdown.setText("" + l / 1000);
            }

            @Override
            public void onFinish() {
                // String.valueOf of a double is never empty, so this test holds exactly when no
                // location has arrived yet.
                if (location_ == null || TextUtils.isEmpty(String.valueOf(location_.getLatitude())) || TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
                   locationCounter++;
                   if (locationCounter==1) {
                       Log.d("CountdownVersuch", "" + locationCounter);
                       if (location_ != null && !TextUtils.isEmpty(String.valueOf(location_.getLatitude())) && !TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
                           pruefungen.setGeo_L(String.valueOf(location_.getLongitude()));
                           pruefungen.setGeo_B(String.valueOf(location_.getLatitude()));
                           satelliteAlert.dismiss();
                       } else {
                           // Retries with ten more seconds than this attempt, so the waits run 30,
                           // 40 and 50 seconds.
                           countdown(timer + 10000, pruefungen);
                           if (tv_message!=null) {
                               tv_message.setText("Bitte Position ändern.");
                           }
                       }
                   }  else if (locationCounter==2) {
                       Log.d("CountdownVersuch", "" + locationCounter);
                       if (location_ != null && !TextUtils.isEmpty(String.valueOf(location_.getLatitude())) && !TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
                           pruefungen.setGeo_L(String.valueOf(location_.getLongitude()));
                           pruefungen.setGeo_B(String.valueOf(location_.getLatitude()));
                           satelliteAlert.dismiss();
                       } else {
                           countdown(timer + 10000, pruefungen);
                           if (tv_message!=null) {
                               tv_message.setText("Bitte Position ändern.");
                           }
                       }
                   } else if (locationCounter>2) {
                       Log.d("CountdownVersuch", "" + locationCounter);
                       if (location_ != null && !TextUtils.isEmpty(String.valueOf(location_.getLatitude())) && !TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
                           pruefungen.setGeo_L(String.valueOf(location_.getLongitude()));
                           pruefungen.setGeo_B(String.valueOf(location_.getLatitude()));
                           satelliteAlert.dismiss();
                       } else {
                           Toast.makeText(getContext(), "Es wurde keine Position gefunden.", Toast.LENGTH_SHORT).show();
                           // After the third failed wait, both coordinates are set to 0.0, which
                           // fills them for the geo check in finishValidation, and updates stop.
                           pruefungen.setGeo_L(String.valueOf(0.0));
                           pruefungen.setGeo_B(String.valueOf(0.0));
                           satelliteAlert.dismiss();
                           SmartLocation.with(getActivityContext()).location().stop();
                       }
                   }
                }

            }
        }.start();
    }

    /**
     * The countdown dialog. Its reference is kept so the timer and the location listener can
     * dismiss it.
     */
    AlertDialog.Builder satelliteDialog;
    AlertDialog satelliteAlert;
    private void getPositionAndSave(final Pruefungen pruefungen) {
        // With no provider available, only the settings alert is shown and no countdown starts;
        // location updates are still requested below.
        if(!SmartLocation.with(getActivityContext()).location().state().isAnyProviderAvailable()) {
            showSettingsAlert();
        } else {
            showSatelliteDialog();
            // The dialog must exist before the countdown starts, because onTick writes into its
            // countdown text.
            final int timer = 30000;
            countdown(timer, pruefungen);
        }


        // Google Play Services is tried first, with a fallback provider. The first fix saves
        // coordinates, marks the button as found, closes the dialog, cancels the timer and stops
        // updates.
        SmartLocation.with(getActivityContext()).location(new LocationGooglePlayServicesWithFallbackProvider(getActivityContext())).start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                location_ = location;

                Log.d("Location", "Long: " + location_.getLongitude() + " Lat: " + location_.getLatitude());
                if(location_!=null || !TextUtils.isEmpty(String.valueOf(location_.getLatitude())) && !TextUtils.isEmpty(String.valueOf(location_.getLongitude()))) {
                    pruefungen.setGeo_L(String.valueOf(location_.getLongitude()));
                    pruefungen.setGeo_B(String.valueOf(location_.getLatitude()));
                    // Coordinates are saved through saveTempStatus even when the check is
                    // finished.
                    pruefungenSQL.saveTempStatus(pruefungen);
                    top_found=getResources().getDrawable(R.drawable.ic_searchpositionfound);
                    btn_position.setCompoundDrawablesRelativeWithIntrinsicBounds(null, top_found, null, null);
                    btn_position.setText("Position gefunden");
                    if(satelliteAlert!=null) {
                        satelliteAlert.dismiss();
                    }
                    if(locationCountDownTimer!=null) {
                        locationCountDownTimer.cancel();
                    }
                    SmartLocation.with(getActivityContext()).location().stop();
                }

            }
        });
    }


    /**
     * Inflates the search dialog, keeps its countdown and message views for countdown, and
     * animates the satellite image with Glide.
     */
    private void showSatelliteDialog() {
        View view = LayoutInflater.from(getActivityContext()).inflate(R.layout.progress_loading, null);
        ImageView iv_satelliteSearch=(ImageView)view.findViewById(R.id.iv_frame_loading);
        tv_countdown = (TextView) view.findViewById(R.id.tv_countdown);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        GlideDrawableImageViewTarget target=new GlideDrawableImageViewTarget(iv_satelliteSearch);
        Glide.with(getActivityContext()).load(R.drawable.ic_satellite2).into(target);
        satelliteDialog = new AlertDialog.Builder(getActivityContext());
        satelliteDialog.setView(view);
        // Not cancelable by the user, so only a found position or the last timer run closes it.
        satelliteDialog.setCancelable(false);
        satelliteAlert=satelliteDialog.create();
        satelliteAlert.show();

    }


}
