/*
 * Writes a catalog, an object and one open check through the three accessors of the copied
 * database, then reads them back through the main-screen query and the to-do query. The rows are
 * joined only by shared values: the check's ObjektID is the object's id, and its Katalogkennung is
 * the catalog's. A change to these columns or to the query filters therefore breaks this test.
 */
package de.evvenix.qds.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Pruefungen;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accessors on the database that DBHelper copies from the shipped asset qds.s3db: an object
 * and its open check are stored the way the sync tasks store them, and read back by the queries
 * of the main screen and the to-do list.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

	/**
	 * The path is built by plain concatenation, so DB_PATH must end with a separator. The delete
	 * result is ignored, so a missing file does not fail the test.
	 */
	@After
	public void removeCopiedDatabase() {
		// the next run copies the asset again
		new File(DBHelper.DB_PATH + DBHelper.DB_NAME).delete();
	}

	@Test
	public void openCheckWrittenThroughAccessorsIsListedForItsObject() {
		Application app = RuntimeEnvironment.getApplication();
		// One manager serves all three accessors below, so every insert goes into the same
		// database file.
		DataBaseManager manager = DataBaseManager.getInstance(app);

		Katalog katalog = new Katalog();
		katalog.setId("7");
		katalog.setKatalogkennung("100-200");
		katalog.setHauptkatalog("Treppenhaus");
		katalog.setAusfuehrender("Reiniger");
		katalog.setCompany("C1");
		katalog.setPruefer("hans");
		// Ausfuehrender "Reiniger" and Pruefer "hans" are the values the to-do query filters on
		// further down.
		manager.getCatalogSQL().insert(katalog);

		ObjektDaten objekt = new ObjektDaten();
		objekt.setId("4711");
		objekt.setOrt("Berlin");
		objekt.setStrasse("Hauptstr.");
		objekt.setHsnr("5");
		objekt.setCompany("C1");
		objekt.setAppUser("hans");
		manager.getObjektDatenSQL().insert(objekt);

		Pruefungen pruefung = new Pruefungen();
		pruefung.setId("1");
		pruefung.setObjektID("4711");
		pruefung.setKatalogkennung("100-200");
		pruefung.setStatus("offen");
		pruefung.setStartKW("9");
		pruefung.setCompany("C1");
		pruefung.setPruefer("hans");
		// Company "C1" and Pruefer "hans" must match the query arguments, or both lists come back
		// empty.
		manager.getPruefungenSQL().insert(pruefung);

		// main screen: objects with open, unsent checks (insert leaves is_send to the schema)
		List<ObjektDaten> objekte = manager.getObjektDatenSQL().getOffenList("C1");
		assertEquals(1, objekte.size());
		assertEquals("4711", objekte.get(0).getId());
		assertEquals("Hauptstr.", objekte.get(0).getStrasse());

		// to-do list of that object, with its catalog
		List<Pruefungen> offen = manager.getPruefungenSQL()
				.getOffenListByObjectAndPruefer("4711", "hans", "C1", "Reiniger");
		assertEquals(1, offen.size());
		assertEquals("1", offen.get(0).getId());
		assertEquals("9", offen.get(0).getStartKW());
		assertEquals(0, offen.get(0).getIsSend());
		// The catalog reaches the check only through the matching Katalogkennung "100-200".
		assertEquals("Treppenhaus", offen.get(0).getCatalog().getHauptkatalog());
	}
}
