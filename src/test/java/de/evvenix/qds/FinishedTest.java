package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.server.QdsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FinishedTest {

    /**
     * From the main screen's gate (change project) to the list of every unsent finished check:
     * open a defect, put one back to open, send the rest with their photos; the gate then opens.
     */
    @Test
    public void groupListSendsStatusAndPhotosAndOpensTheGate() throws Exception {
        QdsServer server = fresh();
        Activity main = pickCompany(login(USER, PASSWORD), "Wohnbau Nord GmbH");
        BaseActivity base = (BaseActivity) main;
        PruefungenSQL sql = DataBaseManager.getInstance(null).getPruefungenSQL();
        List<Pruefungen> open101 = sql.getOffenListByObjectAndPruefer("101", USER, "WBN-01", "Reiniger");
        List<Pruefungen> open104 = sql.getOffenListByObjectAndPruefer("104", USER, "WBN-01", "Reiniger");
        Pruefungen back = finish(open101.get(0), "Mangel", "Tür klemmt");
        Pruefungen ok = finish(open101.get(1), "OK", "");
        Pruefungen defect = finish(open104.get(2), "Mangel", "Fenster gesprungen");
        File backPhoto = jpeg(new File(base.getImagesPath(back), "a.jpg"));
        File defectPhoto = jpeg(new File(base.getImagesPath(defect), "b.jpg"));
        Pruefungen unfinished = sql.getOffenListByObjectAndPruefer("102", USER, "WBN-01", "Prüfer").get(0);
        File unsentPhoto = jpeg(new File(base.getImagesPath(unfinished), "c.jpg"));

        shadowOf(main).clickMenuItem(0);
        AlertDialog gate = latest();
        assertEquals("Es sind noch Prüfungen zu versenden. Bitte jetzt versenden.", shadowOf(gate).getMessage());
        press(gate, AlertDialog.BUTTON_NEGATIVE);
        Activity finished = next(main);
        ListView list = (ListView) finished.findViewById(R.id.section_list_view);
        String shown = Start.show(finished);
        System.out.println(shown);

        row(list, defect).findViewById(R.id.btn_details).performClick();
        Activity detail = next(finished);
        assertEquals("ToDoDetailActivity", detail.getClass().getSimpleName());
        assertEquals(defect.getId(), detail.getIntent().getStringExtra("id"));

        row(list, back).findViewById(R.id.btn_remove).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("offen", sql.getById(back.getId(), "WBN-01").getStatus());
        assertTrue(!backPhoto.exists());
        System.out.println(Start.show(finished));

        click(finished, R.id.btn_send_status);
        AlertDialog confirm = latest();
        assertEquals("Es werden 2 Prüfungen und 2 Fotos versendet.", shadowOf(confirm).getMessage());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> !defectPhoto.exists() && list.getAdapter().getCount() == 0);

        assertEquals(1, server.rows("SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND status = 'OK'",
                ok.getId()).size());
        assertEquals(1, server.rows("SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1 AND status = 'Mangel'"
                + " AND bemerkung = 'Fenster gesprungen'", defect.getId()).size());
        assertEquals(0, server.rows("SELECT Id FROM pruefung WHERE Id = ? AND geliefert = 1", back.getId()).size());
        String place = server.rows("SELECT ablage FROM upload WHERE art = 'fotos'").get(0).get("ablage");
        assertTrue(new File(place, "dateien/objektdaten_104/" + defect.getId() + "/b.jpg").exists());
        assertTrue(unsentPhoto.exists());
        assertEquals(0, sql.getFinishedList().size());

        shadowOf(main).clickMenuItem(0);
        assertTrue(!"Es sind noch Prüfungen zu versenden. Bitte jetzt versenden."
                .equals(String.valueOf(shadowOf(latest()).getMessage())));
    }

    private static Pruefungen finish(Pruefungen p, String status, String remark) {
        p.setStatus(status);
        p.setBemerkung(remark);
        DataBaseManager.getInstance(null).getPruefungenSQL().saveStatus(p);
        return p;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The list row of the check (found by its catalogue text), made by the list's adapter. */
    private static android.view.View row(ListView list, Pruefungen p) {
        String name = DataBaseManager.getInstance(null).getCatalogSQL()
                .getByKennung(p.getKatalogkennung(), p.getCompany(), p.getPruefer()).getUnterkatalog();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView tv = (android.widget.TextView) row.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0,
                    (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }
}
