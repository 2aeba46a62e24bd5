/*
 * Shows the Islamic events of one Hijri year under an ad banner, with that year and the Gregorian
 * year or years it spans as headers. onResume wires the two arrow buttons and draws for
 * currentDate. Each click moves the stored date by one Hijri year and redraws through
 * drawEventsForDay. currentDate is the only state kept between draws, so the chosen year survives
 * a pause and resume.
 */
package com.veldavan.prayers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.IslamicEvents;
import com.veldavan.prayers.model.ModelDate;
import com.google.ads.AdView;

import java.util.Date;
import java.util.List;

public class EventsActivity extends BaseActivity implements View.OnClickListener {

	private Date currentDate = new Date();
	private TextView hijriYeartext;
	private TextView gregYeartext;
	private AdView adView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.events);
	}

	@Override
	protected void onResume() {
		PrayersTimesCache.updateLocale(this);
		super.onResume();
		// Kept so onDestroy can release the ad.
		adView = AdManager.addAd(this, (FrameLayout) findViewById(R.id.calendarAd));
		// The layout may have been inflated again by BaseActivity, so its views are looked up here.
		// Register as a click listener for the button directly.
		findViewById(R.id.next_month).setOnClickListener(this);
		findViewById(R.id.prev_month).setOnClickListener(this);
		hijriYeartext = (TextView) findViewById(R.id.hijriYear);
		gregYeartext = (TextView) findViewById(R.id.gregYear);
		drawEventsForDay(currentDate);
	}

	/**
	 * Needs the header fields that onResume looks up first; rebuilds both headers and the whole
	 * event list from date.
	 */
	private void drawEventsForDay(Date date) {

		currentDate = date;
		ModelDate hijriDate = DateConversion.GregToIsl(currentDate, PrayersConfig.getHijriOffset(this));
		int hYear = hijriDate.getYear();
		hijriYeartext.setText(hYear + " " + getResources().getText(R.string.hijri));

		// first year, from 1 Muharram
		int firstGregYear = DateConversion.IslToGreg(new ModelDate(1, 1, hYear), PrayersConfig.getHijriOffset(this))
				.getYear() + 1900;
		// last year, from 29 Dhu al-Hijjah, a day every year has
		int lastGregYear = DateConversion.IslToGreg(new ModelDate(29, 12, hYear), PrayersConfig.getHijriOffset(this))
				.getYear() + 1900;

		// Date.getYear counts from 1900, hence the added 1900. A Hijri year that starts in
		// Gregorian year Y and ends in Y + 1 shows "Y - Y+1", and one wholly inside Y shows "Y".
		if (firstGregYear == lastGregYear) {
			gregYeartext.setText(firstGregYear + " " + getResources().getText(R.string.greg));
		} else {
			gregYeartext.setText(firstGregYear + " - " + lastGregYear + " " + getResources().getText(R.string.greg));
		}

		// The old rows are removed before each redraw, so repeated draws do not stack duplicate
		// events.
		List<IslamicEvents.EventDay> eventsList = IslamicEvents.getAllEvents();
		((LinearLayout) findViewById(R.id.eventsLayout)).removeAllViews();

		for (IslamicEvents.EventDay eventDay : eventsList) {
			EventLayout lay = new EventLayout(this);
			lay.setEventDay(eventDay, hYear);
			((LinearLayout) findViewById(R.id.eventsLayout)).addView(lay);
		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// For the "ar" locale the two ids are swapped before the switch, so prev_month moves
		// forward and next_month moves back.
		int id = v.getId();

		// Right to Left for Arabic
		if (PrayersConfig.getLocale(this).equals("ar") && id == R.id.prev_month) {
			id = R.id.next_month;

		} else if (PrayersConfig.getLocale(this).equals("ar") && id == R.id.next_month) {
			id = R.id.prev_month;
		}

		switch (id) {
		case R.id.prev_month:
			// Each button moves a whole Hijri year with day and month kept: day 10 of month 3 of
			// year H becomes day 10 of month 3 of year H - 1, then is converted back to Gregorian.
			ModelDate hDate = DateConversion.GregToIsl(currentDate, PrayersConfig.getHijriOffset(this));
			hDate.setYear(hDate.getYear() - 1);
			drawEventsForDay(DateConversion.IslToGreg(hDate, PrayersConfig.getHijriOffset(this)));
			break;
		case R.id.next_month:
			hDate = DateConversion.GregToIsl(currentDate, PrayersConfig.getHijriOffset(this));
			hDate.setYear(hDate.getYear() + 1);
			drawEventsForDay(DateConversion.IslToGreg(hDate, PrayersConfig.getHijriOffset(this)));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected String getViewName() {
		return "/eventsScreen";
	}

}
