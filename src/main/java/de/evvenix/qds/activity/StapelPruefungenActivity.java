package de.evvenix.qds.activity;

import android.os.Bundle;

import de.evvenix.qds.R;

public class StapelPruefungenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base class's onCreate runs.
		setContentView(R.layout.todogrouplistview);
		super.onCreate(savedInstanceState);

	}

}
