/*
 * Robolectric tests of the home screen. Each saves a Cairo location through TestSettings, and
 * several fix the clock first. They cover prayer times compared with a separate PrayersDay
 * calculation, dates, moon phase, countdown visibility, day-stepping arrows, swipes, a
 * far-location warning, the what's-new and rating dialogs, and the ad banner with its click
 * counting. startUntilTheRaterAsks backdates the stored first start instead of waiting a week, and
 * restoreClock puts back the device time zone after each test.
 */
package com.veldavan.prayers;

import static com.veldavan.prayers.TestSettings.fling;
import static com.veldavan.prayers.TestSettings.open;
import static com.veldavan.prayers.TestSettings.openAndComeBack;
import static com.veldavan.prayers.TestSettings.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.veldavan.prayers.model.PrayerConfig;
import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen and its ad banner.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Tests preset RATE_FIRST_START and the ad click keys through this file.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("PrayerConfig", 0);

	@After
	public void restoreClock() {
		TimeZone.setDefault(TestSettings.DEVICE_ZONE);
	}

	@Test
	public void homeShowsTheDayForTheSavedPlaceAndCountsDownToTheNextPrayer() {
		TestSettings.clockAt(10, 0);
		TestSettings.saveCairo();
		MainActivity home = open(MainActivity.class);

		// The expected times come from a separate PrayersDay with MWL and Shafii settings, so the
		// test passes only if the screen uses the same method for the saved place.
		PrayersDay day = new PrayersDay(new PrayerConfig(PrayerConfig.MWL, PrayerConfig.SHAFII, null, false));
		day.setDate(new ModelDate(new Date()));
		day.setLocation(PrayersConfig.getSavedLocation(context));
		day.calculatePrayers();
		assertEquals("Cairo", text(home, R.id.cityName));
		assertEquals(day.getFajr().getString(), text(home, R.id.fajrText));
		assertEquals(day.getShrook().getString(), text(home, R.id.shrookText));
		assertEquals(day.getDouhr().getString(), text(home, R.id.douhrText));
		assertEquals(day.getAsr().getString(), text(home, R.id.asrText));
		assertEquals(day.getMaghrib().getString(), text(home, R.id.maghribText));
		assertEquals(day.getIshaa().getString(), text(home, R.id.ishaaText));
		// At 10:00 in Cairo Dhuhr comes before 13:00, so its 12-hour text starts with 11 or 12.
		assertTrue(text(home, R.id.douhrText).matches("1[12]:\\d\\d [AP]M"));

		Date today = new Date();
		String[] months = context.getResources().getStringArray(R.array.greg_months);
		assertEquals(today.getDate() + " " + months[today.getMonth()] + " " + (today.getYear() + 1900), text(home, R.id.gregDateText));
		// The Hijri line must be a one- or two-digit day, a Latin month name and a year in the
		// 1400s.
		assertTrue(text(home, R.id.hijriDateText).matches("\\d{1,2} [A-Za-z -]+ 14\\d\\d"));
		assertNotNull(((ImageView) home.findViewById(R.id.moonPhase)).getDrawable());
		assertFalse(text(home, R.id.moonPhaseName).isEmpty());

		assertEquals(View.VISIBLE, home.findViewById(R.id.remainingArea).getVisibility());
		assertEquals("Dhuhr", text(home, R.id.nextPrayer));
		// At 10:00 the next prayer is Dhuhr, one to two hours away, as the pattern expects.
		assertTrue(text(home, R.id.nextPrayerTime).matches("[12] hours \\d\\d? minutes"));
	}

	@Test
	public void afterIshaTheCountdownIsHidden() {
		// At 23:30 Isha has passed, so no prayer is left today to count down to.
		TestSettings.clockAt(23, 30);
		TestSettings.saveCairo();
		MainActivity home = open(MainActivity.class);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.remainingArea).getVisibility());
	}

	@Test
	public void arrowsStepADayAndHideTheCountdownOffToday() {
		TestSettings.clockAt(12, 0);
		TestSettings.saveCairo();
		MainActivity home = openAndComeBack(MainActivity.class);
		String[] months = context.getResources().getStringArray(R.array.greg_months);
		// Tomorrow is now plus 24 hours; with the clock at noon this lands on the next calendar
		// day.
		Date tomorrow = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		String todayFajr = text(home, R.id.fajrText);

		home.findViewById(R.id.next_month).performClick();
		assertEquals(tomorrow.getDate() + " " + months[tomorrow.getMonth()] + " " + (tomorrow.getYear() + 1900),
				text(home, R.id.gregDateText));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.remainingArea).getVisibility());

		home.findViewById(R.id.prev_month).performClick();
		// Stepping back returns to today's Fajr and shows the countdown again.
		assertEquals(todayFajr, text(home, R.id.fajrText));
		assertEquals(View.VISIBLE, home.findViewById(R.id.remainingArea).getVisibility());
	}

	@Test
	public void swipesOpenCalendarToTheLeftAndQiblaToTheRight() {
		TestSettings.saveCairo();
		MainActivity home = open(MainActivity.class);
		fling(home, 400, 60);
		assertEquals(CalendarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		// A new home screen is opened because the first fling finished the previous one.
		MainActivity other = open(MainActivity.class);
		fling(other, 60, 400);
		assertEquals(PrayerQuibla.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFarCurrentPlaceIsWarnedAbout() {
		TestSettings.saveCairo();
		// London lies thousands of kilometres from the saved Cairo, so this last known network
		// location is expected to raise the warning on open.
		android.location.Location london = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		london.setLatitude(51.5074);
		london.setLongitude(-0.1278);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, london);
		open(MainActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Seems your location changed"));
	}

	/**
	 * Starts Home until the rater has asked: five starts after the what's-new one, a week after
	 * the first of them.
	 */
	private AlertDialog startUntilTheRaterAsks() {
		// All five starts fall within a week of the first, so none of them may show the rater even
		// though the start count is reached.
		for (int start = 1; start <= 5; start++) {
			open(MainActivity.class);
		}
		assertFalse("not within a week", ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Moving RATE_FIRST_START back eight days meets the week's wait without sleeping, and the
		// next open shows the dialog.
		prefs.edit().putLong("RATE_FIRST_START", System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L).commit();
		open(MainActivity.class);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void whatsNewShowsOncePerVersionThenTheRaterAsksAfterFiveStartsAndAWeek() {
		TestSettings.saveCairo();
		open(MainActivity.class);
		WhatNewDialog whatsNew = (WhatNewDialog) ShadowDialog.getLatestDialog();
		assertTrue(whatsNew.isShowing());
		whatsNew.findViewById(R.id.new_ok).performClick();
		assertFalse(whatsNew.isShowing());

		AlertDialog rater = startUntilTheRaterAsks();
		assertTrue(rater.isShowing());
		rater.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper lets the button's handling and dismissal run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rater.isShowing());
		MainActivity home = open(MainActivity.class);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Later stores nothing, so the very next start asks again with a new dialog.
		assertTrue("later, so asked on the next start", again != rater && again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI carries the app's package name.
		assertEquals("market://details?id=com.veldavan.prayers", market.getDataString());

		open(MainActivity.class);
		// The latest dialog is still the answered one, so no new rater was made.
		assertEquals("rated, so never asked again", again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void declinedTheRaterNeverAsksAgain() {
		TestSettings.saveCairo();
		open(MainActivity.class);
		AlertDialog rater = startUntilTheRaterAsks();
		rater.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		open(MainActivity.class);
		// Never also sets the answered flag, so no newer dialog appears.
		assertEquals(rater, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static AdView banner(MainActivity home) {
		LinearLayout container = (LinearLayout) home.findViewById(R.id.adContainer);
		// An empty container means no banner was added.
		return container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
	}

	@Test
	public void adClicksCountOnceADayAndTheTenthUnlocksTheApp() {
		TestSettings.saveCairo();
		// back from another screen, the banner stands in the layout inflated again
		MainActivity home = openAndComeBack(MainActivity.class);
		AdView ad = banner(home);
		assertEquals("Ad", ad.getText().toString());

		ad.performClick();
		// The first counted click leaves 9 of the 10 needed, at most one counted per day.
		assertEquals("Remaining 9 clicks in 9 days", ShadowToast.getTextOfLatestToast());
		ad.performClick();
		// A second click on the same day is not counted, and the wait shown is 23 hours.
		assertEquals("Next Ad will be counted in 23 hours!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AdManager.getAdClickCount(context));

		// Nine clicks with the last one 25 hours ago make the next click the counted tenth.
		prefs.edit().putInt("CLICK_COUNT", 9).putLong("CLICK_TIME", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
		ad.performClick();
		assertEquals("Congratulations! Prayers times unlocked! no more Ads!", ShadowToast.getTextOfLatestToast());
		// After the unlock, a fresh home screen adds no banner.
		assertEquals(null, banner(open(MainActivity.class)));
	}

	@Test
	public void afterTwoCountedClicksABannerWaitsAMinuteBetweenRequests() {
		TestSettings.saveCairo();
		// With two counted clicks, the first open shows a banner but an open right after it gets
		// none, because the next request must wait a minute.
		AdManager.saveAdClickCount(context, 2);
		assertNotNull(banner(open(MainActivity.class)));
		assertEquals(null, banner(open(MainActivity.class)));
	}
}
