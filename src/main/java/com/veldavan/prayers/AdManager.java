/*
 * Shows a banner ad until the user has counted enough ad clicks, then stops showing ads. The click
 * count, the time of the last counted click and the time of the last ad request are all kept in
 * the PrayersConfig.PREFS_NAME preferences. addAd checks that state, builds and loads a banner,
 * and gives each banner a new AdManager as its listener. When the user leaves the app through an
 * ad, onLeaveApplication counts at most one click per AD_PERIOD and shows a toast with either the
 * time left until the next click counts or the clicks still needed.
 */
package com.veldavan.prayers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdManager implements AdListener {

	private static final String CLICK_COUNT = "CLICK_COUNT";
	private static final String CLICK_TIME = "CLICK_TIME";
	private static final String ADREQUEST_TIME = "ADREQUEST_TIME";
	/**
	 * Number of counted clicks that stops ads; addAd stops creating banners once the stored count
	 * reaches it.
	 */
	static int UNLOCK_COUNT = 10; // 10 clicks
	/**
	 * Minimum time between counted clicks, in milliseconds: 86,400,000, which still fits in an
	 * int.
	 */
	static int AD_PERIOD =  1000 * 60 * 60 * 24;// 1 days
	
	private Activity context;

	public AdManager(Activity context) {
		this.context = context;
	}

	public static AdView addAd(Activity context, ViewGroup parent) {
		AdView adView = null;
		int count = getAdClickCount(context);
		// The first two clicks never throttle requests; after that a new banner needs at least 60
		// seconds since the last request. For example, count 5 with the last request 30 s ago
		// skips the ad, and count 10 always skips it.
		if (count < UNLOCK_COUNT && (count < 2 || System.currentTimeMillis() -  AdManager.getLastAdRequestTime(context) >= 60000)) {
			adView = new AdView(context, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			parent.addView(adView);
			adView.setAdListener(new AdManager(context));
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
			// Stamps the request time that the 60-second check above reads on the next call.
			AdManager.saveLastAdRequestTime(context);
		}
		// Null when no ad was added, so callers must allow for a missing view.
		return adView;
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	public void onLeaveApplication(Ad ad) {
		int adCount = getAdClickCount(context);
		long lastTime = getLastAdTime(context);
		long now = System.currentTimeMillis();
		// -1 means no click has been counted yet. Inside the window the click is not counted; for
		// example, a click 20 h after the last counted one reports 24 − 20 = 4 hours.
		if(lastTime != -1 && now - lastTime <= AD_PERIOD){
			int hours = (int) (((AD_PERIOD + lastTime - now) / 1000) / 60 / 60);
			// With under an hour left the hour figure truncates to 0, so the minutes are shown
			// instead; for example, 30 minutes left shows 30.
			if(hours != 0)
				Toast.makeText(context,
					"Next Ad will be counted in " + hours + " hours!", Toast.LENGTH_LONG).show();				
			else {
				int minutes = (int) (((AD_PERIOD + lastTime - now) / 1000) / 60);
				Toast.makeText(context,
						"Next Ad will be counted in " + minutes + " minutes!", Toast.LENGTH_LONG).show();				
			}
		} else {
			// Outside the window the click counts: the new time and the incremented count are both
			// written before the message is chosen.
			AdManager.saveLastAdTime(context);
			AdManager.saveAdClickCount(context, adCount + 1);
			// adCount is the value before the increment, so with UNLOCK_COUNT 10, adCount 9 means
			// this was the tenth click; adCount 3 reports 6 remaining.
			if (AdManager.UNLOCK_COUNT - 1 - adCount == 0) {
				Toast.makeText(context,
						"Congratulations! Prayers times unlocked! no more Ads!",
						Toast.LENGTH_LONG).show();
			} else {
			Toast.makeText(context,
					"Remaining " + (AdManager.UNLOCK_COUNT - 1 - adCount)
							+ " clicks in " + ( AdManager.UNLOCK_COUNT - 1 - adCount) 
							+ " days",
					Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onReceiveAd(Ad ad) {
	}
	
	public static int getAdClickCount(Context context) {
		// Mode 0 is MODE_PRIVATE. An unset count reads as 0; -1 is returned only when no
		// preferences object comes back.
		SharedPreferences settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0);
		if (settings != null) {
			return settings.getInt(CLICK_COUNT, 0);
		}
		return -1;
	}
	
	public static void saveAdClickCount(Context context, int count) {
		SharedPreferences.Editor settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0).edit();
		settings.putInt(CLICK_COUNT, count);
		settings.commit();
	}


	public static long getLastAdTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0);
		if (settings != null) {
			return settings.getLong(CLICK_TIME, -1);
		}
		return -1;
	}
	
	public static void saveLastAdTime(Context context) {
		SharedPreferences.Editor settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0).edit();
		settings.putLong(CLICK_TIME, System.currentTimeMillis());
		settings.commit();
	}

	public static long getLastAdRequestTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0);
		if (settings != null) {
			return settings.getLong(ADREQUEST_TIME, -1);
		}
		return -1;
	}
	
	public static void saveLastAdRequestTime(Context context) {
		SharedPreferences.Editor settings = context.getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0).edit();
		settings.putLong(ADREQUEST_TIME, System.currentTimeMillis());
		settings.commit();
	}

}
