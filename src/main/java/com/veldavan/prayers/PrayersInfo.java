/*
 * Shows the info layout, fills in the installed version name on each resume and adds the info menu
 * to the base activity's options menu. getViewName gives this screen's name to BaseActivity.
 */
package com.veldavan.prayers;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

/**
 * Help texts of the screens and the installed version.
 */
public class PrayersInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version)).setText(version);
		} catch (NameNotFoundException e) {
			// the version line stays empty
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.info_menu, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	protected String getViewName() {
		return "/infoScreen";
	}
}
