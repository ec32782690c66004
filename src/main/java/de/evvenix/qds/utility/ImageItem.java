/*
 * Value holder whose only state is the file path given to the constructor; getPath hands it back
 * unchanged to the grid.
 */
package de.evvenix.qds.utility;

import android.graphics.Bitmap;

/**
 * One picture of a gallery grid. The caller recycles the bitmap right after building the item
 * and the grid loads each picture from its path, so only the path is kept.
 */
public class ImageItem {

	private String path;

	public ImageItem(Bitmap image, String title, String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
