/*
 * Base for the app's screens. It applies the stored theme and locale, starts an analytics session
 * on create and stops it on destroy, logs a page view on each resume, and handles the shared
 * options menu. Theme and locale can change while a screen is in the background, so after a pause
 * onResume inflates again the last layout passed to setContentView. Subclasses therefore set their
 * layout through that method and bind their views again in onResume.
 */
package com.veldavan.prayers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class BaseActivity extends Activity {

	private Integer layoutResID;
	private boolean paused = false;
	protected GoogleAnalyticsTracker tracker;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", 20, this);
		// Theme and locale are applied before super.onCreate so the first inflated views already
		// use them.
		setTheme();
		PrayersTimesCache.updateLocale(this);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Theme codes 1 to 4 pick Silver, Green, Blue and Brown; any other value gives Black.
	 */
	private void setTheme(){	
		int theme = PrayersConfig.getTheme(this);
		if(theme == 1){
			setTheme(R.style.Theme_Silver);
		} else if(theme == 2){
			setTheme(R.style.Theme_Green);
		} else if(theme == 3){
			setTheme(R.style.Theme_Blue);			
		} else if(theme == 4){
			setTheme(R.style.Theme_Brown);
		} else {
			setTheme(R.style.Theme_Black);
		}
	}
	
	abstract protected String getViewName();	
	
	@Override
	protected void onResume() {
		tracker.trackPageView(getViewName());
		PrayersTimesCache.updateLocale(this);
		setTheme();
		super.onResume();
		// The layout is inflated again only after a real pause; on the first resume the layout
		// from onCreate is kept.
		if( paused && layoutResID != null)
			setContentView(layoutResID);
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Remembered so onResume can inflate the same layout again.
		this.layoutResID = layoutResID;
		super.setContentView(layoutResID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// Settings, info and reminder open above this screen, while the other screens replace it
		// through finish. Unknown items return false so the framework keeps looking for a handler.
		switch(item.getItemId()){
			case R.id.menu_settings:
				Intent pref = new Intent( this, PrayersConfig.class);
				startActivity(pref);
				break;
	
			case R.id.menu_prayers:
				startActivity(new Intent( this, MainActivity.class));
				finish();
				break;
	
			case R.id.menu_quibla:
				startActivity(new Intent( this, PrayerQuibla.class));
				finish();
				break;
			
			case R.id.menu_calendar:
				startActivity(new Intent( this, CalendarActivity.class));
				finish();
				break;
			
			case R.id.menu_info:
				startActivity(new Intent( this, PrayersInfo.class));
				break;
			
			case R.id.menu_more:
				startActivity(new Intent(this, MoreActivity.class));
				finish();
				break;
				
			case R.id.menu_reminder:					
				Intent reminder = new Intent( this, AlarmConfig.class);
				startActivity(reminder);
				break;
			
			default:
				handled = false;			
		}
		
		return handled;
	}
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}
	
}
