package com.veldavan.prayers;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;

/**
 * Shown once per version: what the app does and which version this is.
 */
public class WhatNewDialog extends Dialog implements View.OnClickListener {

	public WhatNewDialog(Context context) {
		super(context);
		setContentView(R.layout.what_new);
		String title = context.getString(R.string.app_name);
		try {
			// On NameNotFoundException the title is the app name with no trailing space.
			title += " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// the title stays without a version
		}
		setTitle(title);
		// Back also closes the dialog, not only the OK button.
		setCancelable(true);
		findViewById(R.id.new_ok).setOnClickListener(this);
	}

	/**
	 * The OK button is the only view with this listener.
	 */
	public void onClick(View v) {
		dismiss();
	}
}
