/*
 * Drives the batch screen through the UI and checks the result on screen and in the database. The
 * first test picks the one offered catalogue, ticks and unticks an object, confirms, and then
 * follows the change back to the main screen and the finished list. The second uses a company
 * without such a catalogue and expects a notice that closes the screen. Each test starts from a
 * fresh server and database, so the counts asserted are those of the seed data.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Pruefungen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Batch work (Stapelverarbeitung) from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {

    /** Menu item "stapelverarbeitung" of the main screen. */
    private static final int STAPEL = 3;

    @Test
    public void tickingAnObjectFinishesItsBatchCheckAndUntickingOpensItAgain() throws Exception {
        Activity main = mainScreen();
        // Before the batch, the first object shows six open checks.
        assertTrue(Start.show(main).contains("Chausseestraße 12\nMehrfamilienhaus, EG, links Anzahl: 6"));
        shadowOf(main).clickMenuItem(STAPEL);
        // The batch screen shows its catalogue dialog as soon as it is set up.
        Activity stapel = next(main);

        // the "Auswahl" dialog offers the RP catalogue
        AlertDialog auswahl = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Auswahl", shadowOf(auswahl).getTitle());
        ListView kataloge = (ListView) shadowOf(auswahl).getView();
        // The catalogue list fills asynchronously, so the test waits for its single row before
        // reading it.
        waitFor(() -> kataloge.getChildCount() == 1);
        assertEquals("Gehwege räumen und streuen",
                ((TextView) kataloge.getChildAt(0).findViewById(R.id.tv_intervall)).getText().toString());
        // Choosing the row closes the dialog and puts the task name into the screen heading.
        kataloge.performItemClick(kataloge.getChildAt(0), 0, 0);
        assertFalse(auswahl.isShowing());
        assertEquals("Aufgabe: Gehwege räumen und streuen",
                ((TextView) stapel.findViewById(R.id.tv_intervall)).getText().toString());

        // the objects with the open batch check, under their places
        ListView objekte = (ListView) stapel.findViewById(R.id.section_list_view);
        waitFor(() -> objekte.getChildCount() > 1);
        ListAdapter rows = objekte.getAdapter();
        // Four rows: two place headers, each followed by one object, so index 1 is the first
        // object.
        assertEquals(4, rows.getCount());
        assertEquals("Berlin|Chausseestraße 12|Potsdam|Brandenburger Straße 5", rows.getItem(0) + "|"
                + rows.getItem(1) + "|" + rows.getItem(2) + "|" + rows.getItem(3));

        // getChildAt counts the shown rows, which match adapter positions here because the list
        // has not scrolled.
        CheckBox chausseestrasse = (CheckBox) objekte.getChildAt(1).findViewById(R.id.cb_done);
        // Ticking stores the finished check at once: one row with status OK for the object's
        // catalogue entry.
        chausseestrasse.performClick();
        List<Pruefungen> finished = DataBaseManager.getInstance(null).getPruefungenSQL().getFinishedList();
        assertEquals(1, finished.size());
        assertEquals("101 95001 OK", finished.get(0).getObjektID() + " " + finished.get(0).getKatalogkennung()
                + " " + finished.get(0).getStatus());

        // Unticking deletes it again, so the finished list is empty.
        chausseestrasse.performClick();
        assertTrue(DataBaseManager.getInstance(null).getPruefungenSQL().getFinishedList().isEmpty());

        // Ticked once more; the finish button then closes the screen.
        chausseestrasse.performClick();
        click(stapel, R.id.btn_finishtodos);
        assertTrue(stapel.isFinishing());

        // back on the main screen: one check of the object fewer open, and the finished list has it
        new Instrumentation().callActivityOnResume(main);
        // The main screen was paused under the batch screen; after the manual resume, waitFor lets
        // it reload until one open check fewer is shown.
        waitFor(() -> Start.show(main).contains("Chausseestraße 12\nMehrfamilienhaus, EG, links Anzahl: 5"));
        click(main, R.id.btn_finishtodos);
        // The finished list shows place and street on one line, then the task and its status.
        String fertig = Start.show(next(main));
        assertTrue(fertig, fertig.contains("Berlin, Chausseestraße 12\nGehwege räumen und streuen\nOK"));
    }

    /**
     * Without a batch catalogue a notice replaces the selection dialog, and the screen stays open
     * until the notice is confirmed.
     */
    @Test
    public void aCompanyWithoutRpCatalogueGetsTheNoticeAndTheScreenCloses() throws Exception {
        fresh();
        Activity main = pickCompany(login(USER, PASSWORD), "Hausverwaltung Süd");
        shadowOf(main).clickMenuItem(STAPEL);
        Activity stapel = next(main);

        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Es sind keine Prüfungen für die Stapelverarbeitung hinterlegt.",
                shadowOf(notice).getMessage().toString());
        assertFalse(stapel.isFinishing());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the dialog's click handling, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stapel.isFinishing());
    }
}
