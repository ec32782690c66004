/*
 * Looks up one stored check by its id and the current company and opens its latitude and longitude
 * as a geo link in whichever app handles it. The screen never sets a layout, so it only passes
 * through.
 */
package de.evvenix.qds.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Constants;
import de.evvenix.qds.utility.Utility;

/**
 * Shows the position stored on a check (Geo_B = latitude, Geo_L = longitude) in the device's
 * maps app and closes. Extra "pruefungen_id": the check, saved with its position just before
 * (BaseCheckerListActivity).
 */
public class MapAddLatLongActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Pruefungen pruefung = getDataBaseManager().getPruefungenSQL().getById(
				getStringFromIntent(Constants.PRUEFUNGEN_ID), getServiceContext().getCompanyId());
		// A missing check, or either coordinate being empty, leads to the message and no map. The
		// screen still closes below.
		if (pruefung == null || Utility.isNullOrEmpty(pruefung.getGeo_B()) || Utility.isNullOrEmpty(pruefung.getGeo_L())) {
			Toast.makeText(this, R.string.screens_keine_position, Toast.LENGTH_LONG).show();
		} else {
			// Latitude "52.5" and longitude "13.4" give "52.5,13.4". It serves as both the map
			// centre and the query, so a pin is placed on that spot.
			String position = pruefung.getGeo_B() + "," + pruefung.getGeo_L();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.screens_keine_karten_app, Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
}
