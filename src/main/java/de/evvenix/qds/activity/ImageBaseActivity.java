/*
 * Base activity that reads the picture folder from the "image_dir" intent extra, removes every
 * space from it, creates the folder when it is missing and keeps the result in directoryPath for
 * subclasses. onCreate does this through setupImageFolder, so the path is set before subclass code
 * that runs after super.onCreate.
 */
package de.evvenix.qds.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;

public class ImageBaseActivity extends BaseActivity {

	protected String directoryPath;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupImageFolder();
	}

	protected void setupBestandImageFolder() {
		directoryPath = getStringFromIntent("image_dir");

		directoryPath = directoryPath.replace(" ", "");

		// Creates the Bestand subfolder, but directoryPath itself stays the base folder.
		File directory = new File(directoryPath + "/Bestand");
		if (directory.exists() == false) {
			directory.mkdirs();
		}
	}

	protected void setupImageFolder() {
		directoryPath = getStringFromIntent("image_dir");

		directoryPath = directoryPath.replace(" ", "");

		File directory = new File(directoryPath);
		if (directory.exists() == false) {
			directory.mkdirs();
		}
	}

	protected void setupCheckerSubFolder() {
		directoryPath = getStringFromIntent("image_dir");

		directoryPath = directoryPath.replace(" ", "");

		File directory = new File(directoryPath);
		if (directory.exists() == false) {
			directory.mkdirs();
		}
	}

	protected void clearBitmap(Bitmap myBitmap) {
		// After recycle the bitmap must not be drawn or read again.
		myBitmap.recycle();
		System.gc();
	}
}
