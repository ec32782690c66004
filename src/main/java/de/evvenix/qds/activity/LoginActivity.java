package de.evvenix.qds.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import de.evvenix.qds.R;
import de.evvenix.qds.database.NFCPruefungenSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.AbstractTask;
import de.evvenix.qds.service.KeepAppaliveService;
import de.evvenix.qds.service.LoginInfo;
import de.evvenix.qds.service.LoginMultiInfo;
import de.evvenix.qds.service.ws.CompanyTask;
import de.evvenix.qds.service.ws.LoginTask;
import de.evvenix.qds.service.ws.SendNFCAnwesenheitTask;
import de.evvenix.qds.service.ws.VersionTask;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.Constants;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.ThemeUtility;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class LoginActivity extends BaseActivity {


    /**
     * Request code passed with the permission request; a result callback would have to compare
     * against this value to recognise the answer.
     */
    private static final int PERMISSION_REQUEST_CAPTURE = 1993;
     /**
      * The same four permissions are checked one by one in requestPermissions(), so adding one
      * here also needs a matching check there, or it is only requested when another one is
      * missing.
      */
     final String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.ACCESS_FINE_LOCATION };

    EditText eT_username;
    EditText eT_password;
    CheckBox cb_save_login;
    Button btn_login;
    Button btn_impressum;
    RelativeLayout rlMain;
    ImageView iv_down;

    /**
     * Filled only by login(); until the first login in this instance both stay empty strings.
     */
    String username = "";
    String password = "";
    String loginDate = "";

    LoginTask loginTask;

    SharedPreferences login_value;
    PruefungenSQL pruefungenSQL;
    /**
     * Reloaded in every onResume; the login click and VersionTask completion both read it, and
     * onResume always runs before the user can click.
     */
    private List<Pruefungen> finishedTodoList;
    private NFCPruefungenSQL nfcPruefungenSQL;
    private List<Pruefungen> nfcPruefungenList;

    @Override
    public void onBackPressed() {

        // An existing keep-alive intent is stopped. Without one, an intent is built and the
        // service is started and then stopped right away, before the normal back handling finishes
        // the activity.
        if(longrunningService != null){
            stopService(longrunningService);
        }else{
            if (longrunningService == null) {
                longrunningService = new Intent(this, KeepAppaliveService.class);
            }
            startService(longrunningService);
            stopService(longrunningService);
        }
        super.onBackPressed();
    }

    CompanyTask companyTask;

    /**
     * Runs only after a successful login; its completion listener decides whether the app stops
     * for an update or goes on to the company task.
     */
    private void doVersionTask(){

        VersionTask versionTask = new VersionTask(getServiceContext());
        versionTask.setOnStartListner(new VersionTaskOnStartListner());
        versionTask.setOnCompletedListner(new VersionTaskOnCompletedListner());
        versionTask.setOnFailedListner(new VersionTaskOnFailedListner());
        versionTask.setOnProcessOneItemCompleted(new VersionTaskOnProcessItemCompleted());
        versionTask.execute(this);
    }

    /**
     * Returns null when the package manager cannot find this app's own package name; the exception
     * is only printed.
     */
    private android.content.pm.PackageInfo versionNumber()
    {
        android.content.pm.PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch(android.content.pm.PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return pInfo;
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        pruefungenSQL = getDataBaseManager().getPruefungenSQL();
        nfcPruefungenSQL = getDataBaseManager().getNfcPruefungenSQL();
        pruefungenSQL.deleteKWJOffenToDo();
        initGUI();
        super.onCreate(savedInstanceState);
        setColorByTheme();
        Fabric.with(this, new Crashlytics());
        requestPermissions();
    }


    public void requestPermissions() {
        try {
            // Runtime permissions exist only from API 23, hence the check for more than 22. If any
            // one of the four is missing, all four are requested together; any exception is only
            // printed.
            if (Build.VERSION.SDK_INT > 22 && (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, PERMISSION_REQUEST_CAPTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    protected void onResume() {

        // Refreshing on every resume means that checks sent or finished on another screen are
        // counted when the user comes back here.
        finishedTodoList = pruefungenSQL.getFinishedList();

        try {
            getServiceContext().setUrlaubsvertretung(null);
            LoadPreferences();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Hides the soft keyboard through the window token of the given view, so any view in this
     * window will do.
     */
    public void hideKeybord(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends nfcPruefungenList in the background, so the caller must load that list first; the
     * login click does this just before calling.
     */
    private void sendNFCStatus() {
        SendNFCAnwesenheitTask sendNFCAnwesenheitTask = new SendNFCAnwesenheitTask(getServiceContext());

        sendNFCAnwesenheitTask.setOnStartListner(new AbstractTask.OnStartListner() {
            @Override
            public void onStart() {

            }
        });

        sendNFCAnwesenheitTask.setOnCompletedListner(new AbstractTask.OnCompletedListner() {
            @Override
            public void onCompleted() {
                // Local NFC rows are removed only after a successful send; on failure the empty
                // listener leaves them to be sent again on the next login click.
                nfcPruefungenSQL.deleteAllData();
            }
        });

        sendNFCAnwesenheitTask.setOnFailedListner(new AbstractTask.OnFailedListner() {
            @Override
            public void onFailed(Object params) {

            }
        });
        sendNFCAnwesenheitTask.execute(this,nfcPruefungenList);
    }



    private void initGUI() {
        eT_username = (EditText) findViewById(R.id.eT_username);
        eT_password = (EditText) findViewById(R.id.eT_password);
        cb_save_login = (CheckBox) findViewById(R.id.cB_save_login);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        iv_down = (ImageView) findViewById(R.id.iv_down);
        // Touching either field hides the header (rlMain) and shows iv_down, which brings it back.
        // Returning false passes the touch on to the EditText, so focus and the keyboard still
        // work.
        eT_username.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                rlMain.setVisibility(View.GONE);
                iv_down.setVisibility(View.VISIBLE);

                return false;
            }
        });
        eT_password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                rlMain.setVisibility(View.GONE);
                iv_down.setVisibility(View.VISIBLE);
                return false;
            }
        });
        iv_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlMain.setVisibility(View.VISIBLE);
                iv_down.setVisibility(View.GONE);
            }
        });
        // Save Login Checkbox

        //Click Listener für CB
        cb_save_login.setOnClickListener(new View.OnClickListener() {


            // Saves the username and password fields, which hold the values from the last login()
            // call, not the text now in the inputs; before any login they are empty strings.
            public void onClick(View v) {
                hideKeybord(v);

                SavePreferences("username", username);
                SavePreferences("password", password);
            }
        });


        // END Save Login Checkbox
        btn_impressum = (Button) findViewById(R.id.btn_impressum);
        btn_impressum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtility.dispImpressum(LoginActivity.this);
            }
        });

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The NFC check value is reset on every click, before any branch runs.
                getServiceContext().setNfcCheck("");
                try{

                    // Only this exact, untrimmed username opens the NFC edit screen; it needs no
                    // network and no server login.
                    if (eT_username.getText().toString().equals("6666")) {
                        ActivityUtility.dispNfcEditActivity(LoginActivity.this);

                    } else {


                        // Without a network connection only a toast is shown and nothing else
                        // happens.
                        if (FunctionUtility.netWorkAvailable(LoginActivity.this)) {

                            nfcPruefungenList = nfcPruefungenSQL.getNFCList();

                            // Already-sent rows are deleted and the rest are sent in the
                            // background; login continues at once and does not wait for that send.
                            if (nfcPruefungenList.size() > 0) {
                                nfcPruefungenSQL.deleteAllsentData();
                                sendNFCStatus();
                            }

                            // Only the first finished entry's tester is compared. Example: its
                            // tester is "user1"; typing "user2" shows the warning and no login
                            // runs, while typing " user1 " is trimmed, matches, and logs in.
                            if (finishedTodoList.size() == 0) {
                                login();
                            } else {

                                Pruefungen pruefer = finishedTodoList.get(0);

                                if (!pruefer.getPruefer().equals(eT_username.getText().toString().trim())) {

                                    Toast.makeText(LoginActivity.this, "Achtung Sie haben noch fertige Aufgaben zu versenden. " + "Sie k\u00f6nnen Sich noch nicht ummelden. Bitte melden Sie sich nochmals mit " + pruefer.getPruefer() + " an um Ihre Pr\u00fcfungen zu verschicken.", Toast.LENGTH_LONG).show();

                                } else {
                                    login();
                                }

                            }

                        }else{

                            Toast.makeText (LoginActivity.this, getResources().getString( R.string.no_connection_login), Toast.LENGTH_LONG).show();

                        }

                    }

                }catch (Exception e){

                    // Exceptions are only printed; the button stays enabled because only login()
                    // disables it.
                    e.printStackTrace();

                }

            }
        });

        // This layout may not contain a cancel button. Its dialog's OK skips the server login and
        // continues with the identity stored from an earlier login.
        View cancel=findViewById(R.id.btn_cancel);

        if (null != cancel) {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCancelDialog (getResources().getString(R.string.attention_header), getResources().getString(R.string.login_warning),
                            getResources().getString(R.string.ok),
                            null);


                }
            });
        }

        /* Init Settings Button */
        Button btnSetting = (Button )findViewById(R.id.btnSetting);
        // Marks the start of theme editing so that onActivityResult can later ask whether the
        // theme changed.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeUtility.beginEdittingTheme();
                ActivityUtility.dispSetting(LoginActivity.this);
            }
        });

        /*This is where progressdialog is initialized and ready to make changes*/
        initProgressDialog();

    }

    /*This is where theme color can be set*/
    private void setColorByTheme(){
       /* text view Theme */
        ThemeUtility.setTextColor(this, new int[]{
                R.id.textView3,
                R.id.textView4,
                R.id.textView5,
                R.id.tv_unternehmen,
                R.id.tv_tagView,
                R.id.cB_save_login
        });

        /* header background theme */
        ThemeUtility.setHeaderBackground(this, R.id.rlMain);

        /* header divider theme */
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);

        /* middle background theme */
        ThemeUtility.setMainViewBackground(this, R.id.background_id );


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After settings change the theme, the screen restarts itself without animation. The typed
        // username and password go along as extras, and LoadPreferences shows them in place of the
        // saved values.
        if (requestCode == Constants.RequestCode.SETTING) {
            if (ThemeUtility.isThemeChanged()) {
                overridePendingTransition (0, 0);
                finish();
                Intent i = new Intent(this, getClass());
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("currentUsername", eT_username.getText().toString());
                i.putExtra("currentPassword", eT_password.getText().toString());
                overridePendingTransition(0, 0);
                startActivity(i);
            }
        }
    }


    /**
     * Builds the login info from saved preferences without contacting the server; the saved
     * username is used as the uuid. If nothing was saved, both values are empty strings.
     */
    private void loadandStart() {


        SharedPreferences sp = getSharedPreferences("qds_pref", Context.MODE_PRIVATE);
        String uuid = sp.getString("username", "");
        String name = sp.getString("name", "");

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUuid(uuid);
        loginInfo.setName(name);

        LoginMultiInfo loginMultiInfo = new LoginMultiInfo();
        loginMultiInfo.setUuid(uuid);
        loginMultiInfo.setName(name);

        getServiceContext().setLoginInfo(loginInfo);
        getServiceContext().setLoginMultiInfo(loginMultiInfo);
        getServiceContext().setUsername(uuid);

        ActivityUtility.dispToDoGroupList(LoginActivity.this);

    }

    /**
     * Built and shown through runOnUiThread; the single button starts loadandStart before it
     * dismisses the dialog.
     */
    private void showCancelDialog(final String title, final String message, final String btn_name, final Drawable icon) {
        this.runOnUiThread(new Runnable() {


            public void run() {

                final AlertDialog al = new AlertDialog.Builder(
                        ThemeUtility.getAlertDialogThemeContext(LoginActivity.this)).create();
                al.setTitle(title);
                al.setMessage(message);
                al.setButton(btn_name, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        loadandStart();

                        al.dismiss();


                    }
                });
                if (icon != null)
                    al.setIcon(icon);
                al.show();
            }
        });
    }

    /**
     * The dialog theme is fixed when this runs (at the end of initGUI), so a theme change only
     * takes effect through the restart in onActivityResult.
     */
    private void initProgressDialog() {
        if (ThemeUtility.isBlackTheme())
            progressDialog = new ProgressDialog(LoginActivity.this,ProgressDialog.THEME_HOLO_DARK);
        else progressDialog = new ProgressDialog(LoginActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
    }

    /**
     * The button stays disabled until enableLogin runs from the completion or failure listener.
     * The username is trimmed but the password is kept as typed. The checkbox state is saved right
     * after the task starts, whatever the outcome.
     */
    private void login() {

        btn_login.setEnabled(false);
        username = eT_username.getText().toString().trim();
        password = eT_password.getText().toString();

        loginTask = new LoginTask(getServiceContext());
        loginTask.setOnCompletedListner(new LoginTaskOnCompletedListner());
        loginTask.setOnFailedListner(new LoginTaskOnFailedListner());
        loginTask.setOnStartListner(new LoginTaskOnStartListner());

        loginTask.execute(username, password);

        SavePreferences("save_login", cb_save_login.isChecked());
    }

    /**
     * A general message dialog whose only button closes it; the given context supplies the dialog
     * theme.
     */
    private void showDialog(final Context context,final String title, final String message,
                            final String btn_name, final Drawable icon) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialog al = new AlertDialog.Builder(
                        ThemeUtility.getAlertDialogThemeContext(context)).create();
                al.setTitle(title);
                al.setMessage(message);
                al.setButton(btn_name, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        al.dismiss();
                    }
                });
                if (icon != null)
                    al.setIcon(icon);
                al.show();
            }
        });
    }

    /**
     * runOnUiThread lets any task listener call this, whichever thread that listener runs on.
     */
    private void enableLogin(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_login.setEnabled(true);
            }
        });
    }

    private class LoginTaskOnCompletedListner implements AbstractTask.OnCompletedListner {

        @Override
        public void onCompleted() {

            try {

                // The progress dialog stays open here; the version and company callbacks dismiss
                // it later.
                enableLogin();


                SavePreferences("logged_in", true);

                // The name comes from the login info stored on the service context. If any call in
                // this block throws, the remaining saves and doVersionTask are skipped.
                SavePreferences("name", getServiceContext().getLoginInfo().getName());


                SavePreferences("username", username);


                SavePreferences("password", password);


                doVersionTask();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    private class LoginTaskOnFailedListner implements AbstractTask.OnFailedListner {

        @Override
        public void onFailed(Object params) {

            // Dismisses the dialog shown by the start listener, then reports the failure with a
            // single-button dialog.
            enableLogin();
            progressDialog.dismiss();
            showDialog(LoginActivity.this,getResources().getString(R.string.dialog_login_failure_title), getResources().getString(R.string.dialog_login_failure_message), getResources().getString(R.string.ok), null);
        }

    }

    private class LoginTaskOnStartListner implements AbstractTask.OnStartListner {

        @Override
        public void onStart() {
            // Only this listener sets the title and shows the dialog; later tasks just change its
            // message.
            progressDialog.setTitle(R.string.loading_data_from_server);

            progressDialog.setMessage(getString(R.string.login));

            progressDialog.show();

        }

    }

    /**
     * Protected, unlike the other task launchers; both of its end listeners open the company list.
     */
    protected void doCompanyTask(){

        companyTask = new CompanyTask(getServiceContext());
        companyTask.setOnStartListner(new CompanyTaskOnStartListner());
        companyTask.setOnCompletedListner(new CompanyTaskOnCompletedListner());
        companyTask.setOnFailedListner(new CompanyTaskOnFailedListner());
        companyTask.setOnProcessOneItemCompleted(new CompanyTaskOnProcessItemCompleted());
        companyTask.execute(this);

    }

    /**
     * The "WE" preferences are cleared completely on every resume.
     */
    private void LoadPreferences() {

        SharedPreferences sp = getSharedPreferences("WE", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            e.clear();
            e.commit();
        }


        SharedPreferences sp1 = getSharedPreferences("qds_pref", Context.MODE_PRIVATE);
        String username = sp1.getString("username", "");
        String password = sp1.getString("password", "");
        String company = sp1.getString("company", "");
        String companyname = sp1.getString("companyname", "");
        // Company id and name are pushed onto the service context before any login, so later
        // screens see the last chosen company.
        getServiceContext().setCompanyId(company);
        getServiceContext().setCompanyName(companyname);

        boolean save_login = sp1.getBoolean("save_login", false);

        // Both extras must be present. They only exist after the theme restart, and they win over
        // the saved credentials, which are used only when save_login is true.
        if (getIntent().getStringExtra("currentUsername") != null && getIntent().getStringExtra("currentPassword") != null) {
            String currentUsername = getIntent().getStringExtra("currentUsername");
            String currentPassword = getIntent().getStringExtra("currentPassword");
            eT_username.setText(currentUsername);
            eT_password.setText(currentPassword);
        } else if (save_login) {
            eT_username.setText(username);
            eT_password.setText(password);
        }
        cb_save_login.setChecked(save_login);

    }


    private class CompanyTaskOnStartListner implements AbstractTask.OnStartListner {

        @Override
        public void onStart() {
            progressDialog.setMessage(getString(R.string.loading_company_list));

        }

    }
    /**
     * No work per processed item; the message set at start stays until the end.
     */
    private class CompanyTaskOnProcessItemCompleted implements AbstractTask.OnProcessItemCompleted {

        @Override
        public void onCompleted(Object... params) {


        }

    }


    /**
     * Dismisses the shared dialog and opens the company list.
     */
    private class CompanyTaskOnCompletedListner implements AbstractTask.OnCompletedListner {

        @Override
        public void onCompleted() {

            progressDialog.dismiss();

            ActivityUtility.dispCompanyList(LoginActivity.this);

        }

    }

    /**
     * Failure takes the same path as success, so the user reaches the company list without being
     * told of an error.
     */
    private class CompanyTaskOnFailedListner implements AbstractTask.OnFailedListner {

        @Override
        public void onFailed(Object params) {
            progressDialog.dismiss();

            ActivityUtility.dispCompanyList(LoginActivity.this);

        }

    }


    private class VersionTaskOnStartListner implements AbstractTask.OnStartListner {

        @Override
        public void onStart() {
            // Reuses the company-list message while the version is being checked.
            progressDialog.setMessage(getString(R.string.loading_company_list));

        }

    }

    private class VersionTaskOnProcessItemCompleted implements AbstractTask.OnProcessItemCompleted {

        @Override
        public void onCompleted(Object... params) {

            // The dialog can be dismissed already when the first item is processed; the later
            // dismiss calls make no further change.
            progressDialog.dismiss();

        }

    }


    private class VersionTaskOnCompletedListner implements AbstractTask.OnCompletedListner {

        @Override
        public void onCompleted() {

            // Decides what follows a successful login: update stop or company task.
            progressDialog.dismiss();

            String version = getServiceContext().getVersion();

            // Pending finished checks skip the update check entirely, so the user can still go on
            // and send them.
            if (finishedTodoList.size() > 0) {
                doCompanyTask();

            } else {
                // The update rule applies only when the server version differs from the installed
                // versionName and the update count is not "0". A count of "1" stops at once with a
                // toast and finish().
                if (!version.equals(versionNumber().versionName) && !getServiceContext().getUpdatecount().equals("0")) {

                    if (getServiceContext().getUpdatecount().equals("1")) {
                        Toast.makeText(getApplicationContext(), "F\u00fcr die QDS Applikation existiert ein Update.", Toast.LENGTH_LONG).show();

                        finish();


                    } else if (!getServiceContext().getUpdatecount().equals("1")) {

                        // Any other count is the number of logins still allowed. Example: the
                        // server says "3" and the stored count defaults to 1. The first login
                        // saves 2 and continues, the second saves 3 and continues, and the third
                        // finds 3 < 3 false and closes.
                        int updatecount_server = Integer.valueOf(getServiceContext().getUpdatecount());

                        SharedPreferences settings = getSharedPreferences("qds_pref", Context.MODE_PRIVATE);

                        int loginCount = settings.getInt("updatecount", 1);

                        if (loginCount < updatecount_server) {
                            SavePreferences("updatecount", loginCount + 1);

                            doCompanyTask();


                        } else {
                            Toast.makeText(getApplicationContext(), "F\u00fcr die QDS Applikation existiert ein Update.", Toast.LENGTH_LONG).show();

                            finish();

                        }

                    }

                } else {
                    doCompanyTask();

                }
            }

        }

    }

    /**
     * Only dismisses the dialog; no company task follows, and the login button was already
     * re-enabled by the login success listener.
     */
    private class VersionTaskOnFailedListner implements AbstractTask.OnFailedListner {

        @Override
        public void onFailed(Object params) {
            progressDialog.dismiss();


        }

    }


}
