/*
 * Shows the prayer times, Hijri and Gregorian dates and moon phase for one day, starting with
 * today. When no calculation settings or saved location exist, onResume opens PrayersConfig.
 * Otherwise it fills the screen through updateView, shows the what's-new dialog or the rating
 * prompt, and compares the current position with the saved one. The date field is the shared
 * state: the arrow buttons change it, onDateChanged rereads it, and each then calls updateView
 * again. The countdown to the next prayer appears only while that date is today.
 */
package com.veldavan.prayers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.LocationDifference;
import com.veldavan.prayers.model.ModelDate;
import com.veldavan.prayers.model.PrayerConfig;
import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.Time;
import com.google.ads.AdView;

import java.util.Date;

public class MainActivity  extends BaseActivity  implements OnDateChangedListener, OnClickListener {

	private GestureDetector gestureDetector;
	/**
	 * The day on display. It starts at the moment of creation and onClick moves it in whole days.
	 */
	private Date date;
	/**
	 * Preference key holding the versionName for which the what's-new dialog was last shown.
	 */
	private static final String VERSION = "VERSION";
	private AdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
			gestureDetector = SwypeManager.AddSwypeHandler(this, PrayerQuibla.class, CalendarActivity.class);
		}
		date = new Date();
	}
	@Override
	protected void onResume(){
		super.onResume();
		adView = AdManager.addAd(this, (LinearLayout) findViewById(R.id.adContainer));
		// The layout may have been inflated again by BaseActivity, so the arrows are bound here.
		findViewById(R.id.next_month).setOnClickListener(this);
		findViewById(R.id.prev_month).setOnClickListener(this);
		// Nothing can be calculated without both settings, so the screen is left unfilled and the
		// settings screen opens instead.
		if(PrayersConfig.getCalculationConfig(this) == null || PrayersConfig.getSavedLocation(this) == null){
			Intent intent = new Intent(this, PrayersConfig.class );
			startActivity(intent);
		}else{
			// location
			String cityName = PrayersConfig.getCityName(this);
			((TextView) findViewById(R.id.cityName)).setText(cityName);
			// times
			updateView();
			showFeaturesIfFirst();
			tryDetectLocation(PrayersConfig.getSavedLocation(this));
		}
	}
	/**
	 * On the first resume after an install or a version change, this records the version and shows
	 * WhatNewDialog; on later resumes it calls AppRater instead. If the package info lookup fails,
	 * neither happens.
	 */
	private void showFeaturesIfFirst(){
		try {
			if(!isFirstRun(this) ){
				AppRater.appLaunched(this);
				return;
			}else{
				clearFirstRun(this);
			}
		} catch (NameNotFoundException e) {
			return;
		}
		final WhatNewDialog dialog = new WhatNewDialog(this);
		dialog.show();
	}
	/**
	 * Shows a warning, without changing any setting, when a freshly read location is more than 50
	 * away from the saved one as measured by LocationDifference.getDifference. Any failure, such
	 * as having no current location, is swallowed so the screen still shows.
	 */
	private void tryDetectLocation(Location saved){
		try {
			Location newLoc = PrayersConfig.getLocation(this, false);
			if(LocationDifference.getDifference(newLoc.getLatitude(), newLoc.getLongitude(), saved.getLatitude(), saved.getLongitude()) > 50){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Seems your location changed from the saved one\n" +
						"Prayers times still use saved location\n" +
						"to change your location press menu then Settings then change your location")
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.dismiss();
				           }
				       });
				builder.create().show();
			}
			
		} catch (Exception e) {
			// do nothing
		}
	}
	/**
	 * Recomputes all six times for the displayed date and saved location with the current
	 * calculation settings, then rewrites every text field. It can be called again after any date
	 * change.
	 */
	private void updateView(){
		PrayerConfig config = PrayersConfig.getCalculationConfig(this);
		PrayersDay pd = new PrayersDay(config);
		pd.setDate(new ModelDate(date));
		pd.setLocation(PrayersConfig.getSavedLocation(this));
		pd.calculatePrayers();
		String fajrTime = pd.getFajr().getString();
		String shrookTime = pd.getShrook().getString();
		String douhrTime = pd.getDouhr().getString();
		String asrTime = pd.getAsr().getString();
		String maghribTime = pd.getMaghrib().getString();
		String ishaaTime = pd.getIshaa().getString();
		((TextView) findViewById(R.id.fajrText)).setText(fajrTime);
		((TextView) findViewById(R.id.shrookText)).setText(shrookTime);
		((TextView) findViewById(R.id.douhrText)).setText(douhrTime);
		((TextView) findViewById(R.id.asrText)).setText(asrTime);
		((TextView) findViewById(R.id.maghribText)).setText(maghribTime);
		((TextView) findViewById(R.id.ishaaText)).setText(ishaaTime);
		
		// The user's Hijri offset is passed in, so the Hijri day shown can differ from a plain
		// conversion.
		ModelDate hijri = DateConversion.GregToIsl(date, PrayersConfig.getHijriOffset(this));
		((TextView) findViewById(R.id.hijriDateText)).setText(hijri.formatString(getResources().getStringArray(R.array.hijri_months)));
		((TextView) findViewById(R.id.gregDateText)).setText(DateConversion.formatGreg(date, getResources().getStringArray(R.array.greg_months)));
		
		if(PrayersTimesCache.isToday(date)){
			findViewById(R.id.remainingArea).setVisibility(View.VISIBLE);
			updateNextPrayer();
		}else{
			findViewById(R.id.remainingArea).setVisibility(View.INVISIBLE);
		}

		// Each pair of Hijri days shares one moon picture: days 1 and 2 give index 0, day 15 gives
		// 7, and day 30 gives 14.
		int index = (hijri.getDay()-1) / 2 ;
		((ImageView) findViewById(R.id.moonPhase)).setImageResource(CalendarDayDialog.moons[index]);
		int phase = DateConversion.moonPhase(date);
		((TextView) findViewById(R.id.moonPhaseName)).setText(getResources().getStringArray(R.array.moon_phases)[phase]);
	}
	/**
	 * Clears all six highlight backgrounds, then shows the name of the next prayer and the time
	 * left until it. An index of -1 from PrayersTimesCache hides the countdown area.
	 */
	private void updateNextPrayer(){
		int[] prayers = new int[] {R.id.fajrLayout, R.id.sunriseLayout, R.id.douhrLayout, R.id.asrLayout, R.id.maghribLayout, R.id.ishaaLayout};
		for(int i = 0; i < prayers.length; i++){
			findViewById(prayers[i]).setBackgroundResource(R.drawable.prayer_back);
		}
		Time nextTime = PrayersTimesCache.getNextPrayer(this);
		if(nextTime.getPrayerIndex() == -1){
			findViewById(R.id.remainingArea).setVisibility(View.INVISIBLE);
		}else{
			String nextPrayerName = getResources().getStringArray(R.array.azans)[nextTime.getPrayerIndex()];
			((TextView) findViewById(R.id.nextPrayer)).setText(nextPrayerName);
			Date today = new Date();
			// Hours are fractions, so 13:30 is 13.5. With the next prayer at 15.25 the gap is
			// 1.75, which gives 1 hour and (int)105 % 60 = 45 minutes; seconds are ignored.
			double now = today.getHours() + today.getMinutes() / 60.0;
			int hours = (int) (nextTime.getTime() - now);
			int minutes = (int) ((nextTime.getTime() - now) * 60) % 60;
			((TextView) findViewById(R.id.nextPrayerTime)).setText(hours + " " + getResources().getString(R.string.hours) + " " + minutes +" " + getResources().getString(R.string.minutes));
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// onCreate creates the gesture detector only under this same API check, so the check keeps
		// this method from using a null field.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}
	@Override
	public void onDateChanged(DatePicker picker, int year, int month,
			int day) {
		updateView();
	}
	@Override
	protected String getViewName() {
		return "/homeScreen";
	}
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Returns true when the stored version differs from the installed versionName, including when
	 * no version is stored yet. Throws if the package cannot be found.
	 */
	public static boolean isFirstRun(Context ctx) throws NameNotFoundException {

		SharedPreferences pref = ctx.getSharedPreferences(PrayersConfig.PREFS_NAME,
				Context.MODE_PRIVATE);

		if (pref != null) {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String version = pInfo.versionName;

			String prefVersion = pref.getString(VERSION, null);

			if (!version.equals(prefVersion))
				return true;
		}
		return false;
	}

	/**
	 * Stores the installed versionName, so isFirstRun returns false until the version changes;
	 * commit writes synchronously.
	 */
	public static void clearFirstRun(Context ctx) throws NameNotFoundException {

		SharedPreferences pref = ctx.getSharedPreferences(PrayersConfig.PREFS_NAME,
				Context.MODE_PRIVATE);

		Editor editor = pref.edit();

		PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		String version = pInfo.versionName;

		editor.putString(VERSION, version);

		editor.commit();
	}
	@Override
	public void onClick(View v) {
		int which = v.getId();
		// With the "ar" locale the two arrows swap roles: prev_month moves forward and next_month
		// moves back.
		if(PrayersConfig.getLocale(this).equals("ar") && which == R.id.prev_month){
			which = R.id.next_month;
		}else if(PrayersConfig.getLocale(this).equals("ar") && which == R.id.next_month){
			which = R.id.prev_month;
		}
		switch(which){
		case R.id.prev_month:
			// Each step moves exactly 24 hours (86,400,000 ms) from the displayed moment.
			date = new Date(date.getTime() - 24 * 60 * 60 * 1000);
			updateView();
			break;
		case R.id.next_month:
			date = new Date(date.getTime() + 24 * 60 * 60 * 1000);
			updateView();
			break;
		}
	}
}
