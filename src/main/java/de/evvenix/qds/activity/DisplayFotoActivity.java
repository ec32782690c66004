/*
 * Shows one image file full screen on black, scaled to fit inside the screen with its aspect ratio
 * kept.
 */
package de.evvenix.qds.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows one photo full screen. "image_dir" is the path of the image file itself (the gallery's
 * thumbnail path), not a folder. Back closes it.
 */
public class DisplayFotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// decoded at about screen size, so a large camera photo does not run out of memory
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		imageView.setImageBitmap(PruefungenFotoGalleryActivity.decodeSampledBitmapFromResource(
				getStringFromIntent("image_dir"), metrics.widthPixels, metrics.heightPixels));

		// The image view is the whole content; no layout file is used.
		setContentView(imageView);
	}
}
