package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    @Test
    public void logsInAndListsTheUsersCompanies() throws Exception {
        Spinner companies = (Spinner) login(USER, PASSWORD).findViewById(R.id.sP_userList);
        assertEquals(2, companies.getCount());
        assertEquals("Wohnbau Nord GmbH", companies.getItemAtPosition(0));
    }

    @Test
    public void wrongPasswordShowsTheFailureDialog() throws Exception {
        Activity login = Start.launch();
        type(login, R.id.eT_username, USER);
        type(login, R.id.eT_password, "falsch");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pickingACompanyDownloadsItsOpenObjects() throws Exception {
        Activity main = pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        assertEquals("ToDoGroupListActivity", main.getClass().getSimpleName());
        String shown = Start.show(main);
        assertTrue(shown, shown.contains("Berlin"));
    }
}
