package de.evvenix.qds;

import static de.evvenix.qds.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        File photo = takePhoto(foto, R.id.btn_foto_bestandsfotos, true);

        assertEquals("Bestandsfotos", photo.getParentFile().getName());
        Bitmap upright = BitmapFactory.decodeFile(photo.getAbsolutePath());
        assertTrue(upright.getHeight() > upright.getWidth());
        List<Picture> rows = DataBaseManager.getInstance(null).getPictureSQL().getAllPicture();
        assertEquals(1, rows.size());
        assertEquals(photo.getAbsolutePath(), rows.get(0).getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(foto).getResultCode());
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Presses the button and answers as the camera app: a landscape JPEG (marked as turned when
     * asked) at EXTRA_OUTPUT, then RESULT_OK. Returns the file.
     */
    static File takePhoto(Activity foto, int button, boolean turned) throws Exception {
        click(foto, button);
        Intent camera = shadowOf(foto).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(foto.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (OutputStream out = new FileOutputStream(target)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (turned) {
            ExifInterface exif = new ExifInterface(target.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        shadowOf(foto).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return target;
    }

    static Activity openObject(Activity main, String street) {
        ListView list = (ListView) main.findViewById(R.id.section_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(street)) {
                list.getChildAt(i).performClick();
                return next(main);
            }
        }
        throw new AssertionError("no row " + street);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
