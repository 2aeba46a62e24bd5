/*
 * Keeps a start count, the moment of the first start and an answered flag in the app's shared
 * preferences. appLaunched shows a three-button dialog once both limits are met. Rate now and
 * Never set the flag, so later calls return at once. Later stores nothing, so the dialog comes
 * back on the next call.
 */
package com.veldavan.prayers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the starts of the home screen; once there were STARTS_BEFORE_ASKING of them and a week
 * has passed since the first, asks on each start whether to rate the app, until it is rated or
 * declined.
 */
public class AppRater {
	private static final String RATE_STARTS = "RATE_STARTS";
	private static final String RATE_FIRST_START = "RATE_FIRST_START";
	private static final String RATE_ANSWERED = "RATE_ANSWERED";
	static final int STARTS_BEFORE_ASKING = 5;
	static final long WAIT_BEFORE_ASKING = 1000L * 60 * 60 * 24 * 7; // 1 week

	public static void appLaunched(final Context context) {
		final SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings.getBoolean(RATE_ANSWERED, false))
			return;
		long now = System.currentTimeMillis();
		int starts = settings.getInt(RATE_STARTS, 0) + 1;
		// getLong falls back to now only when no first start is stored, so the first call fixes it
		// and later calls keep it.
		long firstStart = settings.getLong(RATE_FIRST_START, now);
		// The count is saved before the limits are tested, so a call that shows nothing still
		// counts.
		settings.edit().putInt(RATE_STARTS, starts).putLong(RATE_FIRST_START, firstStart).commit();
		// Example: the fifth call three days after the first has starts 5 but a gap under a week,
		// so nothing shows; a call eight days after the first shows the dialog.
		if (starts < STARTS_BEFORE_ASKING || now - firstStart < WAIT_BEFORE_ASKING)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do the prayer times serve you well?\nA rating on the market helps others find them.")
		       .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   settings.edit().putBoolean(RATE_ANSWERED, true).commit();
		        	   context.startActivity(new Intent(Intent.ACTION_VIEW,
		        			   Uri.parse("market://details?id=" + context.getPackageName())));
		           }
		       })
		       .setNeutralButton("Later", null)
		       .setNegativeButton("Never", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   settings.edit().putBoolean(RATE_ANSWERED, true).commit();
		           }
		       });
		builder.create().show();
	}
}
