/*
 * Shows a legal notice page bundled in the app's assets in a WebView with zoom controls, under the
 * current theme. A mail button opens the system chooser for a send intent with a fixed recipient
 * and an empty subject.
 */
package de.evvenix.qds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.evvenix.qds.R;
import de.evvenix.qds.utility.ThemeUtility;

public class Impressum extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtility.loadCurrentTheme(this);
		setContentView(R.layout.impressum);
		setColorByTheme();

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("file:///android_asset/Impressum.html");

		Button btn_email = (Button) findViewById(R.id.btn_email);
		btn_email.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("application/octet-stream");
				sendIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "contact@mailhost.example" });
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				sendIntent.setType("image/jpeg");
				startActivity(Intent.createChooser(sendIntent, "Send Mail"));
			}
		});

	}

	private void setColorByTheme() {
		ThemeUtility.setTextColor(this, new int[]{R.id.textView3});

		ThemeUtility.setHeaderBackground(this, R.id.rlMain);
		ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
	}
}
