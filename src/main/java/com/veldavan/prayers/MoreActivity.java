/*
 * A menu screen whose four entries each open another screen of the app. Each entry also finishes
 * this activity, so Back from the new screen does not return here.
 */
package com.veldavan.prayers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class MoreActivity extends BaseActivity  implements  OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The layout may have been inflated again by BaseActivity, so the choices are bound here.
		findViewById(R.id.prayersScreen).setOnClickListener(this);
		findViewById(R.id.qiblaScreen).setOnClickListener(this);
		findViewById(R.id.calendarScreen).setOnClickListener(this);
		findViewById(R.id.islamicEventsScreen).setOnClickListener(this);
	}
	/**
	 * Every case starts its target and then finishes this activity; an id outside the four cases
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.prayersScreen:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.calendarScreen:
			startActivity(new Intent(this, CalendarActivity.class));
			finish();
			break;
		case R.id.qiblaScreen:
			startActivity(new Intent(this, PrayerQuibla.class));
			finish();
			break;
		case R.id.islamicEventsScreen:
			startActivity(new Intent(this, EventsActivity.class));
			finish();
			break;
		}
		
	}
	@Override
	protected String getViewName() {
		return "/moreScreen";
	}
}
