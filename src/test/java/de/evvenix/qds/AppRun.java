/*
 * Shared steps for the UI tests. fresh resets the local server and the app's process-wide state,
 * open and next turn started intents into live activities, and waitFor pumps the main looper until
 * a condition holds. Tests call fresh first, directly or through mainScreen; login, pickCompany
 * and mainScreen then chain the other helpers from the launch screen to the main screen. The
 * server sits in a static field, so each fresh stops the previous server and starts another on the
 * same port.
 */
package de.evvenix.qds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.evvenix.qds.database.DBHelper;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.server.QdsServer;
import de.evvenix.qds.service.ServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a user would, against the server stand-in: one server for the test JVM, and for
 * each test a fresh app (its database copied anew from the asset, no logged-in user).
 */
public final class AppRun {

    /**
     * The seed data's inspector account, sent through login by mainScreen.
     */
    public static final String USER = "mmuster";
    public static final String PASSWORD = "geheim123";

    /**
     * Static, so it lives on from one test to the next in the same JVM; only fresh replaces it.
     */
    private static QdsServer server;

    private AppRun() {
    }

    /** Gives the server a fresh store (on one port) and the app a fresh database; call first in each test. */
    public static QdsServer fresh() throws Exception {
        // 0 on the first call; later calls keep the running server's port, read before stop so the
        // new server can bind it again.
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        // Each call starts from a new empty temporary folder and the same seed SQL file, so one
        // test never sees another's uploads.
        server = QdsServer.start(port, Files.createTempDirectory("qds-server").toFile(),
                new File("stubs/server/seed.sql"));
        // The loopback address and the server's actual port, published as system properties for
        // the code running in this JVM.
        System.setProperty("qds.server", "127.0.0.1");
        System.setProperty("qds.port", String.valueOf(server.port()));
        ServiceManager.dispose();
        // the support library's FileProvider keeps the folders of the first app it saw
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection opens it; emptying it makes the next
        // FileProvider lookup read the current test's application.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // the user granted what the login screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        if (DataBaseManager.getInstance(null) != null) {
            new DBHelper(app).close();
        }
        // where DBHelper keeps it, also when this sandbox has not made a DBHelper yet
        new File("/data/data/" + app.getPackageName() + "/databases/" + DBHelper.DB_NAME).delete();
        DataBaseManager.reloadInstance(app);
        return server;
    }

    /** The server that the last fresh() started. */
    public static QdsServer server() {
        return server;
    }

    /** Lets the main looper run until the condition holds (background tasks go on meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        // A 30-second wall-clock deadline; the condition is checked after each looper pass, so it
        // can succeed on the first pass without sleeping.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs every task queued on the main looper, including results that background
            // threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep gives background threads time to post work before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another, then opens that one as Android would. */
    public static Activity next(Activity from) {
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the value is kept as soon as it
        // is seen.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Opens the activity that the intent names, through create, start and resume. */
    public static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity; a
            // missing class becomes an AssertionError below.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, post-create and resume and makes the window visible, so
            // views can be found and clicked at once.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the text directly; TextWatchers on the field still fire, so validation runs as it would
     * on input.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A wrong id fails here with an assertion instead of a NullPointerException.
        assertNotNull(view);
        // performClick runs the listener synchronously; work it queues needs a later idle or
        // waitFor.
        view.performClick();
    }

    /** From the launcher: logs in and returns the company list. */
    public static Activity login(String user, String password) throws Exception {
        Activity login = Start.launch();
        type(login, R.id.eT_username, user);
        type(login, R.id.eT_password, password);
        click(login, R.id.btn_login);
        Activity companies = next(login);
        // Compared by simple name, so the test needs no reference to the activity class.
        assertEquals("CompanyListActivity", companies.getClass().getSimpleName());
        return companies;
    }

    /** On the company list: picks the company and downloads its data; returns the main screen. */
    public static Activity pickCompany(Activity companies, String name) {
        Spinner spinner = (Spinner) companies.findViewById(R.id.sP_userList);
        for (int i = 0; i < spinner.getCount(); i++) {
            // There is no break: when several entries match, the last one is selected, and with no
            // match the current selection stays.
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Runs the selection's queued callbacks before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(companies, R.id.btn_login);
        Activity main = next(companies);
        // the main screen's list task has bound its objects
        waitFor(() -> ((ListView) main.findViewById(R.id.section_list_view)).getAdapter() != null);
        return main;
    }

    /** Logs in as the seed's inspector and opens the main screen of the first company. */
    public static Activity mainScreen() throws Exception {
        // fresh comes first, so every test that uses this helper starts from the seed data.
        fresh();
        return pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
    }
}
