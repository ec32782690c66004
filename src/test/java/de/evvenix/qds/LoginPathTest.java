/*
 * Drives the login path end to end under Robolectric: each test starts from the state fresh() sets
 * up, types into the login screen, taps its buttons and follows each started activity with next().
 * A correct login leads to the company spinner and then to the main list. A wrong password must
 * stop at an alert with no new screen. The remembered-login test calls ServiceManager.dispose()
 * between two launches, so the second launch sees only what the first one stored.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import de.evvenix.qds.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins from fresh(), so saved credentials or data from an earlier test do not
        // carry into the next one.
        fresh();
    }

    @Test
    public void logsInAndListsTheUsersCompanies() throws Exception {
        Spinner companies = (Spinner) login(USER, PASSWORD).findViewById(R.id.sP_userList);
        // The user's account offers exactly two companies here, and the spinner keeps the order in
        // which they are given.
        assertEquals(2, companies.getCount());
        assertEquals("Wohnbau Nord GmbH", companies.getItemAtPosition(0));
    }

    @Test
    public void wrongPasswordShowsTheFailureDialog() throws Exception {
        Activity login = Start.launch();
        type(login, R.id.eT_username, USER);
        type(login, R.id.eT_password, "falsch");
        click(login, R.id.btn_login);
        // The test waits until the alert exists, because only after the failure is shown does the
        // absence of a started activity prove the login was refused.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aRememberedLoginIsFilledInAndStartsOfflineAsThatUser() throws Exception {
        Activity login = Start.launch();
        type(login, R.id.eT_username, USER);
        type(login, R.id.eT_password, PASSWORD);
        // Ticking the save-login box before logging in is what makes the second launch prefill
        // both fields.
        click(login, R.id.cB_save_login);
        click(login, R.id.btn_login);
        pickCompany(next(login), "Wohnbau Nord GmbH");

        ServiceManager.dispose(); // the app starts anew
        Activity again = Start.launch();
        assertEquals(USER, ((EditText) again.findViewById(R.id.eT_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.eT_password)).getText().toString());
        // Cancelling on the prefilled screen asks through an alert; idling the main looper lets it
        // show before its positive button is pressed, which continues as the remembered user.
        click(again, R.id.btn_cancel);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity main = next(again);
        assertEquals("ToDoGroupListActivity", main.getClass().getSimpleName());
        // The main list still shows the objects downloaded in the first session, although only the
        // second launch's stored data was used.
        assertTrue(Start.show(main).contains("Berlin"));
    }

    @Test
    public void pickingACompanyDownloadsItsOpenObjects() throws Exception {
        Activity main = pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        assertEquals("ToDoGroupListActivity", main.getClass().getSimpleName());
        String shown = Start.show(main);
        assertTrue(shown, shown.contains("Berlin"));
    }
}
