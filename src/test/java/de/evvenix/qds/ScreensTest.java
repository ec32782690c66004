/*
 * Sets up a logged-in session and a small database before each test, then checks that the launcher
 * opens the login form and that every activity in the manifest survives create, start and resume
 * with the extras its callers pass. Setup writes the session singleton and the tables, and the
 * screens read both. The big test first compares the manifest's activities with its own list, so a
 * newly declared screen fails until it is added. It then starts each screen in list order and
 * collects every failure into one message instead of stopping at the first.
 */
package de.evvenix.qds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import de.evvenix.qds.activity.CompanyListActivity;
import de.evvenix.qds.activity.DisplayFotoActivity;
import de.evvenix.qds.activity.DoubleLoginObjectListActivity;
import de.evvenix.qds.activity.FinishedToDoGroupListActivity;
import de.evvenix.qds.activity.FinishedToDoListActivity;
import de.evvenix.qds.activity.FotoActivity;
import de.evvenix.qds.activity.GalleryViewActivity;
import de.evvenix.qds.activity.Impressum;
import de.evvenix.qds.activity.LVLoginObjectListActivity;
import de.evvenix.qds.activity.LVPruefungSearch;
import de.evvenix.qds.activity.LoginActivity;
import de.evvenix.qds.activity.MapAddLatLongActivity;
import de.evvenix.qds.activity.MapAdressActivity;
import de.evvenix.qds.activity.NFCAnwesenheitActivity;
import de.evvenix.qds.activity.NfcActivity;
import de.evvenix.qds.activity.NfcEditActivity;
import de.evvenix.qds.activity.ObjektdatenSofortPruefungObjectlistActivity;
import de.evvenix.qds.activity.ProblemDetailsActivity;
import de.evvenix.qds.activity.PruefungenFotoGalleryActivity;
import de.evvenix.qds.activity.SettingActivity;
import de.evvenix.qds.activity.Signature2Activity;
import de.evvenix.qds.activity.SignatureActivity;
import de.evvenix.qds.activity.SofortFinishedToDoGroupListActivity;
import de.evvenix.qds.activity.SofortPruefungCreateActivity;
import de.evvenix.qds.activity.Sofortpruefungsearch;
import de.evvenix.qds.activity.StapelListActivity;
import de.evvenix.qds.activity.StapelPruefungenActivity;
import de.evvenix.qds.activity.ToDoDetailActivity;
import de.evvenix.qds.activity.ToDoGroupListActivity;
import de.evvenix.qds.activity.ToDoListActivity;
import de.evvenix.qds.activity.VertretungListActivity;
import de.evvenix.qds.activity.checker.CheckerAllgMasterListActivity;
import de.evvenix.qds.activity.checker.CheckerListActivity;
import de.evvenix.qds.activity.checker.CheckerMasterListActivity;
import de.evvenix.qds.activity.checker.LinkGroupListActivity;
import de.evvenix.qds.activity.vs.VSToDoDetailActivity;
import de.evvenix.qds.activity.vs.VSToDoGroupListActivity;
import de.evvenix.qds.activity.vs.VSToDoListActivity;
import de.evvenix.qds.database.DBHelper;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Company;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.ObjektDatenSofortpruefung;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.quick_response_code.CaptureActivity;
import de.evvenix.qds.service.LoginInfo;
import de.evvenix.qds.service.LoginMultiInfo;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.service.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The app starts at its launcher, and every screen of the manifest opens with the extras that the
 * screen starting it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * OBJEKT is the object id shared by the object row and every check. REINIGER, PRUEFER and VS
	 * are the ids that the setup loop gives to the checks whose executor is at index 0, 1 and 2 of
	 * its array.
	 */
	private static final String OBJEKT = "4711", REINIGER = "1", PRUEFER = "2", VS = "3", COMPANY = "C1", USER = "hans";

	/**
	 * Reassigned in each setup; the Robolectric application, whose database and files the screens
	 * use.
	 */
	private Application app;
	/**
	 * The photo folder of the Prüfer check, created in setup and passed as the image_dir extra to
	 * the photo and gallery screens.
	 */
	private String imageDir;

	/**
	 * A logged-in user with a company chosen, an object with open checks and an object found by
	 * the immediate-check search, as login and the downloads leave them.
	 */
	@Before
	public void logInWithOneObject() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppRun.fresh(); // the app talks to the server stand-in
		// The session singleton; the login info, user name and company id set here are what the
		// screens read as the logged-in state.
		ServiceContext session = ServiceManager.getInstance().getServiceContext();
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setSid("s1");
		loginInfo.setUuid(USER);
		loginInfo.setName("Hans Prüfer");
		LoginMultiInfo loginMultiInfo = new LoginMultiInfo();
		loginMultiInfo.setUuid(USER);
		loginMultiInfo.setName("Hans Prüfer");
		session.setLoginInfo(loginInfo);
		session.setLoginMultiInfo(loginMultiInfo);
		session.setUsername(USER);
		session.setCompanyId(COMPANY);
		session.setCompanyName("Hausverwaltung");

		// Rows go through the app's own table helpers, so they are stored exactly as the screens
		// will query them.
		DataBaseManager db = DataBaseManager.getInstance(app);
		Company company = new Company();
		company.setUuid(COMPANY);
		company.setName("Hausverwaltung");
		company.setBemerkung("");
		db.getCompanySQL().insert(company);

		// the control row of every catalog download: groups to hide, group order
		Katalog blind = new Katalog();
		// Any id works here as long as it does not clash with the catalog ids "11" to "15" that
		// the loop below creates.
		blind.setId("10");
		blind.setHauptkatalog("blind");
		blind.setScript("");
		blind.setKatalogBestand("master;Treppenhaus");
		blind.setCompany(COMPANY);
		db.getCatalogSQL().insert(blind);

		ObjektDaten objekt = new ObjektDaten();
		objekt.setId(OBJEKT);
		objekt.setOrt("Berlin");
		objekt.setStrasse("Hauptstr.");
		objekt.setHsnr("5");
		objekt.setArt("Wohnhaus");
		objekt.setCompany(COMPANY);
		objekt.setAppUser(USER);
		db.getObjektDatenSQL().insert(objekt);

		// open checks of the object for each executor: ids 1 Reiniger, 2 Prüfer, 3 and 5 VS, 4 ALG
		String[] ausfuehrende = { "Reiniger", "Prüfer", "VS", "ALG", "VS" };
		// Runs for i = 1 to 5 and gives each check the id i, the catalog id "1" + i and the code
		// "100-20" + i. For example, i = 2 yields check "2" (PRUEFER) with catalog "12", code
		// "100-202" and executor Prüfer. The check names its catalog by both id and code, so both
		// must match the catalog row made in the same pass.
		for (int i = 1; i <= ausfuehrende.length; i++) {
			Katalog katalog = new Katalog();
			katalog.setId("1" + i);
			katalog.setKatalogkennung("100-20" + i);
			katalog.setHauptkatalog("Treppenhaus");
			katalog.setUnterkatalog("Geländer");
			katalog.setAusfuehrender(ausfuehrende[i - 1]);
			katalog.setCompany(COMPANY);
			katalog.setPruefer(USER);
			db.getCatalogSQL().insert(katalog);

			Pruefungen pruefung = new Pruefungen();
			pruefung.setId(String.valueOf(i));
			pruefung.setObjektID(OBJEKT);
			pruefung.setKatalogkennung("100-20" + i);
			pruefung.setKatalogID("1" + i);
			// "3" is the same interval that the VS list and photo gallery intents pass as their
			// intervall extra.
			pruefung.setIntervallID("3");
			pruefung.setStatus("offen");
			pruefung.setStartKW("9");
			pruefung.setStartJahr("2024");
			// The map screens are expected to start a geo URI beginning "geo:52.52,13.4". The
			// double 13.40 prints as 13.4, which is why the expected text has no trailing zero.
			pruefung.setGeo_B("52.52");
			pruefung.setGeo_L("13.40");
			pruefung.setCompany(COMPANY);
			pruefung.setPruefer(USER);
			db.getPruefungenSQL().insert(pruefung);
		}

		// found by the immediate-check search
		ObjektDatenSofortpruefung sofort = new ObjektDatenSofortpruefung();
		// "815" is the objektid extra that SofortPruefungCreateActivity is started with.
		sofort.setId("815");
		sofort.setOrt("Berlin");
		sofort.setStrasse("Nebenstr.");
		sofort.setHsnr("1");
		sofort.setArt("Spielplatz");
		sofort.setCompany(COMPANY);
		sofort.setAppUser(USER);
		db.getObjektDatenSofortPruefungSQL().insert(sofort);

		// the photo folder of the Prüfer check (BaseActivity.getImagesPath(Pruefungen))
		imageDir = app.getExternalFilesDir(null) + "/images/user/" + USER + "/" + COMPANY + "/objektdaten_" + OBJEKT
				+ "/" + PRUEFER;
		// The folder must exist before the test writes a photo into it; mkdirs also creates the
		// parent folders.
		new File(imageDir).mkdirs();
	}

	@Test
	public void launcherShowsLoginForm() throws Exception {
		// Start.launch resolves the launcher from the manifest, so this test also fails if the
		// launcher entry points to another activity.
		Activity login = Start.launch();

		assertTrue(login instanceof LoginActivity);
		assertTrue(login.findViewById(R.id.eT_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.eT_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.btn_login) instanceof Button);
		// A screen that is finishing right after setup has closed itself or redirected, so the
		// form would not stay visible.
		assertFalse(login.isFinishing());
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() throws Exception {
		// a photo of the check, as the camera app leaves it
		File photo = new File(imageDir, "1700000000.jpg");
		// A real JPEG is written because the display and gallery screens decode the file; a 40 by
		// 30 bitmap keeps it small.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// the object whose position the main screen shows on the map
		ToDoGroupListActivity.obj_lat = 52.52;
		ToDoGroupListActivity.obj_long = 13.40;
		ToDoGroupListActivity.obj_adress = "Hauptstr. 5, Berlin";
		// the NFC screens are for devices with NFC
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

		// A LinkedHashMap keeps insertion order, so screens start, and failures are reported, in
		// the order listed here.
		Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<Class<? extends Activity>, Intent>();
		screens.put(LoginActivity.class, intent());
		screens.put(CompanyListActivity.class, intent());
		screens.put(SettingActivity.class, intent());
		screens.put(Impressum.class, intent());
		screens.put(VertretungListActivity.class, intent());
		screens.put(DoubleLoginObjectListActivity.class, intent());
		screens.put(LVLoginObjectListActivity.class, intent("lv", "lv"));
		screens.put(LVPruefungSearch.class, intent("lv", "lv"));
		screens.put(Sofortpruefungsearch.class, intent("qid", "qid", "qid_number", "1000-1000-0000-0001"));
		screens.put(ObjektdatenSofortPruefungObjectlistActivity.class, intent("qidlist", "qid", "qid_number", "1000-1000-0000-0001"));
		screens.put(SofortPruefungCreateActivity.class, intent("objektid", "815"));
		screens.put(SofortFinishedToDoGroupListActivity.class, intent());
		screens.put(StapelListActivity.class, intent());
		screens.put(StapelPruefungenActivity.class, intent());
		screens.put(ToDoGroupListActivity.class, intent());
		screens.put(ToDoListActivity.class, intent("id", OBJEKT, "ausfuehrender", "Reiniger"));
		screens.put(ToDoDetailActivity.class, intent("id", REINIGER));
		screens.put(ProblemDetailsActivity.class, intent("id", REINIGER, "status", "mangel"));
		screens.put(FinishedToDoListActivity.class, intent("id", OBJEKT, "adress", "Hauptstr. 5"));
		screens.put(FinishedToDoGroupListActivity.class, intent());
		screens.put(CheckerMasterListActivity.class, intent("id", OBJEKT, "ausfuehrender", "Prüfer"));
		screens.put(CheckerAllgMasterListActivity.class, intent("id", OBJEKT, "ausfuehrender", "ALG"));
		screens.put(CheckerListActivity.class, intent("id", OBJEKT, "group", "Treppenhaus", "ausfuehrender", "Prüfer"));
		screens.put(LinkGroupListActivity.class, intent("pruefungen_id", PRUEFER, "id", OBJEKT, "ausfuehrender", "Prüfer"));
		screens.put(VSToDoGroupListActivity.class, intent("id", OBJEKT, "1", "1", "ausfuehrender", "VS"));
		screens.put(VSToDoListActivity.class, intent("id", OBJEKT, "group", "Treppenhaus", "intervall", "3", "ausfuehrender", "VS"));
		screens.put(VSToDoDetailActivity.class, intent("id", VS));
		// The boolean checker extra is added afterwards, because intent() only takes string pairs.
		screens.put(FotoActivity.class, intent("parentID", PRUEFER, "image_dir", imageDir).putExtra("checker", true));
		screens.put(DisplayFotoActivity.class, intent("image_dir", photo.getAbsolutePath()));
		screens.put(GalleryViewActivity.class, intent("image_dir", imageDir, "parentID", PRUEFER).putExtra("checker", true));
		screens.put(PruefungenFotoGalleryActivity.class, intent("object_id", OBJEKT, "intervall", "3", "group", "Treppenhaus", "ausfuehrender", "VS"));
		screens.put(SignatureActivity.class, intent("id", REINIGER));
		screens.put(Signature2Activity.class, intent("id", REINIGER).putExtra("sigcount", 1));
		screens.put(MapAdressActivity.class, intent());
		screens.put(MapAddLatLongActivity.class, intent("pruefungen_id", PRUEFER));
		screens.put(NfcActivity.class, intent("companyid", COMPANY));
		screens.put(NfcEditActivity.class, intent());
		screens.put(NFCAnwesenheitActivity.class, intent("objektID", OBJEKT, "Checkmodus", "Check1"));
		screens.put(CaptureActivity.class, intent("companyid", COMPANY));

		// every screen of the manifest is in the list
		Set<String> declared = new HashSet<String>();
		// GET_ACTIVITIES fills the activities array with every declared activity, and info.name is
		// its fully qualified class name.
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			declared.add(info.name);
		}
		Set<String> listed = new HashSet<String>();
		for (Class<? extends Activity> cls : screens.keySet()) {
			listed.add(cls.getName());
		}
		// Set equality fails both for a declared screen missing from the map and for a listed
		// class that the manifest does not declare.
		assertEquals(declared, listed);

		List<String> failures = new ArrayList<String>();
		for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
			// Clearing the queue makes getNextStartedActivity below return only what the current
			// screen started.
			shadowOf(app).clearNextStartedActivities();
			try {
				// setup() drives the activity through create, start, postCreate, resume and
				// visible, so errors in any of those callbacks land in the catch.
				Activity activity = Robolectric.buildActivity(screen.getKey(),
						screen.getValue().setClass(app, screen.getKey())).setup().get();
				Intent next = shadowOf(activity).getNextStartedActivity();
				boolean fine;
				// The map and capture screens are checked by the intent they start instead of
				// simply staying open.
				if (activity instanceof MapAdressActivity || activity instanceof MapAddLatLongActivity) {
					// hands the position on to the maps app and closes
					fine = activity.isFinishing() && next != null && Intent.ACTION_VIEW.equals(next.getAction())
							&& next.getData().toString().startsWith("geo:52.52,13.4");
				} else if (activity instanceof CaptureActivity) {
					// has the camera app take the picture and waits for it
					fine = !activity.isFinishing() && next != null
							&& MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction());
				} else {
					fine = !activity.isFinishing();
				}
				if (!fine) {
					failures.add(screen.getKey().getSimpleName() + ": finishing " + activity.isFinishing()
							+ ", started " + next);
				}
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				failures.add(screen.getKey().getSimpleName() + ": " + trace.toString().substring(0,
						Math.min(1500, trace.toString().length())));
			}
		}
		// The failure list is the assertion message, so one run names every screen that broke.
		assertTrue(failures.toString(), failures.isEmpty());
	}

	/**
	 * Takes alternating key and value pairs, so intent("id", OBJEKT) puts one string extra. An odd
	 * count throws ArrayIndexOutOfBoundsException when it reads the missing value, and no
	 * arguments give an empty intent.
	 */
	private static Intent intent(String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}
}
