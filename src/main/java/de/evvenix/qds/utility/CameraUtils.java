/*
 * Photo file helpers. autoRotateImage reads a file's EXIF orientation, maps it to degrees and
 * hands it to rotateImage, which decodes the bitmap, may turn it, and rewrites the same file in
 * place; both return the path they were given. The other static helpers build a .jpg target file,
 * check the external storage state, match permission grant results and write density bytes into a
 * byte array.
 */
package de.evvenix.qds.utility;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtils {
    /*
    * Reading the exif data from image
    * and setting the image in correct position.
    */
    public static String autoRotateImage(String filename) {
        String newphotoname = filename;
        int degree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(filename);
            // A missing tag reads as ORIENTATION_NORMAL, which maps to 0, so rotateImage returns
            // at once and the file is not rewritten.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Mirrored values such as FLIP_HORIZONTAL or TRANSPOSE land here and are handled
                // as a 90 degree turn.
                default:
                    degree = 90;
                    break;
            }
            newphotoname = rotateImage(degree, filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newphotoname;
    }

    public static String rotateImage(int degree, String filename) {
        if (degree <= 0) {
            return filename;
        }
        try {
            Bitmap b = BitmapFactory.decodeFile(filename);
            Matrix matrix = new Matrix();
            // Only landscape pixel data is turned: a 4000x3000 image tagged 90 becomes 3000x4000,
            // while a 3000x4000 image with the same tag is written back unturned.
            if (b.getWidth() > b.getHeight()) {
                matrix.setRotate(degree);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        matrix, true);
            }

            String name = filename.substring(filename.lastIndexOf("/") + 1);
            // With no dot in the name, lastIndexOf gives -1, so type becomes the whole name and
            // fails the extension check below.
            String type = name.substring(name.lastIndexOf(".") + 1);
            if (!type.equalsIgnoreCase("png") && !type.equalsIgnoreCase("jpeg")
                    && !type.equalsIgnoreCase("jpg")) {
                b.recycle();
                return filename;
            }

            // Overwrites the source file. Bitmap.compress writes no EXIF, so the orientation tag
            // is gone afterwards and a second call leaves the image as it is.
            FileOutputStream out = new FileOutputStream(filename);
            // Only png, jpg and jpeg extensions reach this point; they are re-encoded at quality
            // 100.
            if (type.equalsIgnoreCase("png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else if (type.equalsIgnoreCase("jpeg")
                    || type.equalsIgnoreCase("jpg")) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            out.flush();
            out.close();
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Creates the image file to which the image must be saved.
     */
    public static File createImageFile(String path, String filename) throws IOException {
        File file = new File(path, "");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The directory is created if missing, but the returned file itself is not; for example,
        // path "/x" and filename "a" give /x/a.jpg.
        return new File(file, filename + ".jpg");
    }

    private static boolean isExternalStorageAvailable() {
        // True only for read-write mounted storage; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Walks the arrays in parallel and returns the grant result at the first index where
     * strings[i] equals permissions[i]. For example, permissions {A,B}, strings {X,B} and grants
     * {0,-1} give false. strings needs at least permissions.length entries, and empty or unmatched
     * arrays give false.
     */
    public static boolean isPermissionLocationGranted(String[] permissions, int[] grantResults, String[] strings) {
        for (int i = 0; i < permissions.length; i++) {
            if (strings[i].equals(permissions[i])) {
                return (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        return false;
    }

    /**
     * Stores dpi high byte first, so 300 becomes 0x01 and 0x2C, and copies the same pair into the
     * y field. data must hold at least 18 bytes, and values above 65535 lose their upper bits.
     */
    public static void setDpi(byte[] data, int dpi) {
        data[13] = (byte) 1; //1-> dpi, 2-> dpcm
        data[14] = (byte) (dpi >> 8); //xDensity
        data[15] = (byte) (dpi & 0xff);
        data[16] = data[14]; //yDensity
        data[17] = data[15];
    }
}
