package de.evvenix.qds.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import de.evvenix.qds.R;
import de.evvenix.qds.utility.Utility;

/**
 * Shows an object's position in the device's maps app and closes. The caller
 * (ToDoGroupListActivity.displayCoordinateMode) passes no extras: it sets its static obj_lat,
 * obj_long and obj_adress just before starting this screen.
 */
public class MapAdressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String position = ToDoGroupListActivity.obj_lat + "," + ToDoGroupListActivity.obj_long;
		// Uri.encode escapes spaces, commas and other reserved characters in the address, so they
		// do not split the link. An empty address adds no label at all.
		String label = Utility.isNullOrEmpty(ToDoGroupListActivity.obj_adress) ? ""
				: "(" + Uri.encode(ToDoGroupListActivity.obj_adress) + ")";
		try {
			// e.g. geo:52.52,13.40?q=52.52,13.40(Hauptstr.%201) puts a labelled pin on the spot
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position + label)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.screens_keine_karten_app, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
