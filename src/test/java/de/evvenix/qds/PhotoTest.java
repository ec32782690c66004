/*
 * Drives the photo flows through the app's own screens. Each test either opens an object from the
 * main screen or starts the photo screen with extras, then presses a capture button. takePhoto
 * answers the camera request by writing a small JPEG where the app asked for it. Results are
 * checked in three places: on disk (one folder per category, whether files exist), in the picture
 * rows read back through DataBaseManager, and in the gallery screens' views. The helpers keep no
 * state of their own and idle the main looper, so the app's posted work has finished before
 * anything is asserted.
 */
package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.activity.FotoActivity;
import de.evvenix.qds.activity.GalleryViewActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Picture;
import de.evvenix.qds.model.Pruefungen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos of mmuster's checks, taken through the device's camera app (its result supplied as the
 * camera app gives it) and looked at in the galleries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Test
    public void checkerPhotoLandsUprightInItsCategoryWithAPictureRow() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        click(master, R.id.ib_foto_checker);
        Activity foto = next(master);
        // The 40×30 JPEG is written landscape but tagged as turned 90°, so the upright result
        // asserted below can only come from the app applying the EXIF orientation.
        File photo = takePhoto(foto, R.id.btn_foto_bestandsfotos, true);

        // The file lands in a folder named after the category whose button was pressed.
        assertEquals("Bestandsfotos", photo.getParentFile().getName());
        Bitmap upright = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // Turning 40×30 by 90° gives 30×40, so height must now exceed width.
        assertTrue(upright.getHeight() > upright.getWidth());
        List<Picture> rows = pictures();
        assertEquals(1, rows.size());
        assertEquals(photo.getAbsolutePath(), rows.get(0).getPath());
        // The photo screen reports success to its caller even though the test never finishes it.
        assertEquals(Activity.RESULT_OK, shadowOf(foto).getResultCode());
    }

    @Test
    public void photoGalleryShowsEachChecksPhotosOpensDeletesAndTakesMore() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        click(master, R.id.ib_foto_checker);
        // The photo screen is not kept; the gallery is reached again from the object screen.
        File first = takePhoto(next(master), R.id.btn_foto_bestandsfotos, false);
        click(master, R.id.btn_gallerie);
        Activity gallery = next(master);
        assertEquals(1, thumbnails(gallery).size());

        // tap: full screen
        thumbnails(gallery).get(0).performClick();
        Activity display = next(gallery);
        assertEquals("DisplayFotoActivity", display.getClass().getSimpleName());
        ImageView shown = (ImageView) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
        // Width 40 is the stored photo's full width, so the full-screen view shows the unturned
        // original rather than a scaled-down thumbnail.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // the photo button: another photo in another category, the list follows
        row(gallery).findViewById(R.id.btnfoto).performClick();
        Activity foto = next(gallery);
        File second = takePhoto(foto, R.id.btn_foto_schadenfotos, false);
        // Both category folders share one parent folder, the object's image folder.
        assertEquals(first.getParentFile().getParent(), second.getParentFile().getParent());
        click(foto, R.id.btn_back);
        // The result is not passed back on its own here, so the photo screen's result code is
        // handed to the gallery by hand, which makes it reload its list.
        shadowOf(gallery).receiveResult(foto.getIntent(), shadowOf(foto).getResultCode(), null);
        idle();
        assertEquals(2, thumbnails(gallery).size());

        // long press: delete, file and row
        thumbnails(gallery).get(0).performLongClick();
        // Confirms the delete dialog that the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, thumbnails(gallery).size());
        // The first thumbnail was the first photo: its file is gone while the other photo's file
        // stays.
        assertFalse(first.exists());
        assertTrue(second.exists());
        // The picture row goes with the file, so only the second photo's row remains.
        assertEquals(1, pictures().size());
    }

    @Test
    public void checkerGallerySwitchesCategoriesAndBackReturnsOnce() throws Exception {
        Activity master = openObject(mainScreen(), "Greifswalder");
        click(master, R.id.ib_foto_checker);
        Activity foto = next(master);
        // One photo goes to Bestand and two to Schaden, so the strip counts below are 1 and 2.
        File bestand = takePhoto(foto, R.id.btn_foto_bestandsfotos, false);
        takePhoto(foto, R.id.btn_foto_schadenfotos, false);
        File schaden = takePhoto(foto, R.id.btn_foto_schadenfotos, false);

        click(foto, R.id.btn_foto_galerie);
        Intent started = shadowOf(foto).getNextStartedActivity();
        // The gallery is built through a controller from the intent the photo screen started, so
        // the test can drive its lifecycle by hand.
        ActivityController<?> controller = Robolectric.buildActivity(GalleryViewActivity.class, started).setup();
        Activity gallery = controller.get();
        // Deleting is not offered in this gallery.
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_delete).getVisibility());
        click(gallery, R.id.btn_bestandsfoto);
        assertEquals(1, strip(gallery).getCount());
        click(gallery, R.id.btn_schadensfoto);
        assertEquals(2, strip(gallery).getCount());
        // an empty category: its notice and an empty strip; the gallery stays for the others
        click(gallery, R.id.btn_sonstiges);
        assertTrue(ShadowToast.showedToast(gallery.getString(R.string.no_picture_in_sonstiges)));
        assertEquals(0, strip(gallery).getCount());
        // Unlike the to-do gallery further down, this one stays open on an empty category.
        assertFalse(gallery.isFinishing());
        assertTrue(bestand.exists() && schaden.exists());

        // leaving the app (Home) does not bring the photo screen back; Back returns to it once
        controller = Robolectric.buildActivity(GalleryViewActivity.class, started).setup();
        gallery = controller.get();
        controller.pause().stop();
        // Stopping without Back, as on Home, starts nothing.
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
        controller.restart().resume();
        gallery.onBackPressed();
        controller.pause().stop();
        // After Back, the photo screen is started exactly once; the second poll below finds no
        // repeat.
        assertEquals(FotoActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void toDoPhotosGoToBestandWhoseGalleryDeletesThemAndAVsAnswerPhotoGetsARow() throws Exception {
        BaseActivity main = (BaseActivity) mainScreen();
        // the to-do detail's photos: temporary until its screen is saved, no picture row
        File dir = new File(main.getImagesPath(check("101", "90002")));
        // Passing the boolean true as "status" gives the to-do mode; the VS answer below passes a
        // string under the same key instead.
        Intent todo = new Intent(main, FotoActivity.class);
        todo.putExtra("image_dir", dir.getPath());
        todo.putExtra("status", true);
        Activity foto = open(todo);
        File other = takePhoto(foto, R.id.btn_foto_aufnehmen, false);
        File kept = takePhoto(foto, R.id.btn_foto_aufnehmen, false);
        // The file name starts with "temp_", which marks the photo as temporary.
        assertTrue(kept.getName().startsWith("temp_"));
        // Only a "Bestand" folder is created under the check's folder, even though no category
        // button was used.
        assertEquals(Arrays.asList("Bestand"), Arrays.asList(dir.list()));
        // To-do photos add no picture row.
        assertEquals(0, pictures().size());
        assertEquals(Activity.RESULT_OK, shadowOf(foto).getResultCode());

        // its gallery shows the Bestand photos; pick one and delete it
        click(foto, R.id.btn_foto_galerie);
        Activity gallery = next(foto);
        Gallery strip = strip(gallery);
        assertEquals(2, strip.getCount());
        // the strip lists the folder in its listing order; the second is picked
        if (!kept.getName().equals(kept.getParentFile().list()[1])) {
            File first = kept;
            kept = other;
            other = first;
        }
        // Selects position 1 as if it were tapped; both the position and the id passed are 1.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        click(gallery, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(kept.exists());
        assertTrue(other.exists());
        assertEquals(1, strip.getCount());
        // the last one, as previewed without a tap: the strip empties and the gallery closes
        click(gallery, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(other.exists());
        assertEquals(0, strip.getCount());
        // When its last photo is deleted, this gallery finishes.
        assertTrue(gallery.isFinishing());

        // a VS answer's photo: in the answer's folder, with a picture row that carries the answer
        Pruefungen vs = check("103", "80001");
        Intent answer = new Intent(main, FotoActivity.class);
        // Here the photo folder is named with the answer's status, "Mangel", and the photo's
        // parent folder is asserted to match below.
        answer.putExtra("image_dir", main.getImagesPath(vs) + "/Mangel");
        answer.putExtra("1", "1");
        answer.putExtra("type", "pruefung");
        answer.putExtra("parentID", vs.getId());
        answer.putExtra("status", "Mangel");
        File photo = takePhoto(open(answer), R.id.btn_foto_aufnehmen, false);
        assertEquals("Mangel", photo.getParentFile().getName());
        // The to-do photos added no rows, so this row is the only one and belongs to the answer
        // photo.
        Picture row = pictures().get(0);
        assertEquals(photo.getAbsolutePath(), row.getPath());
        assertEquals(vs.getId(), row.getParentID());
        assertEquals("Mangel", row.getStatus());
        assertEquals("pruefung", row.getType());
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Presses the button and answers as the camera app: a landscape JPEG (marked as turned when
     * asked) at EXTRA_OUTPUT, then RESULT_OK. Returns the file.
     */
    static File takePhoto(Activity foto, int button, boolean turned) throws Exception {
        // Sleeping a few milliseconds keeps two photos taken back to back in one test from getting
        // the same name.
        Thread.sleep(5); // the name is the time in milliseconds
        click(foto, button);
        Intent camera = shadowOf(foto).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT URI's path is taken to begin with "/external_files/". The rest of the
        // path is resolved under the app's external files folder.
        File target = new File(foto.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(target)) {
            // Blank 40×30 pixels, wider than tall, compressed as JPEG at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (turned) {
            ExifInterface exif = new ExifInterface(target.getAbsolutePath());
            // Only the EXIF tag says the photo is turned; the stored pixels stay 40×30.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        // As a camera app that wrote to EXTRA_OUTPUT does, the answer is RESULT_OK with no data.
        // The idle lets the app finish handling it.
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return target;
    }

    /** Taps the main screen's row of the object in that street. */
    static Activity openObject(Activity main, String street) {
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] row = new View[1];
        // Polls until the list has drawn a row mentioning the street. If several rows match, the
        // last one wins.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i)).contains(street)) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // Tapping the row opens the object screen, which is returned as the next activity.
        row[0].performClick();
        return next(main);
    }

    static Gallery strip(Activity gallery) {
        // Idling first lets queued adapter updates land before the strip is counted.
        idle();
        return (Gallery) gallery.findViewById(R.id.gallery);
    }

    static Pruefungen check(String objekt, String kennung) {
        // Looks up a check by its object and its catalogue identifier through the app's database
        // singleton.
        return DataBaseManager.getInstance(null).getPruefungenSQL().getPruefungByKatalogKennung(objekt, kennung);
    }

    static List<Picture> pictures() {
        return DataBaseManager.getInstance(null).getPictureSQL().getAllPicture();
    }

    /** The first row of the photo gallery's list. */
    static View row(Activity gallery) {
        ListView list = (ListView) gallery.findViewById(R.id.lv_fotogallery);
        // Waits until the list has built at least one row.
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** The thumbnails of the first row, once they are decoded. */
    static List<View> thumbnails(Activity gallery) {
        List<View> images = new ArrayList<View>();
        waitFor(() -> {
            // waitFor may run this several times, so each round starts from an empty list.
            images.clear();
            ViewGroup grid = (ViewGroup) row(gallery).findViewById(R.id.gridView);
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.image);
                // A thumbnail still without a drawable fails the round, so a half-decoded row is
                // never returned.
                if (image.getDrawable() == null) return false;
                images.add(image);
            }
            return true;
        });
        return images;
    }

    static void idle() {
        // Runs every task queued on the main looper, including ones those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        // Collects texts depth-first, each followed by '|'. A row holding "Greifswalder 5" and
        // "101" gives "Greifswalder 5|101|", so contains() matches any of a row's texts.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
