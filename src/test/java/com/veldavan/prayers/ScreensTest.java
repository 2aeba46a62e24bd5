/*
 * Drives the Qibla, Calendar, Islamic events and More screens under Robolectric and checks what
 * they show and where they lead. Each test stores a place with TestSettings.saveCairo and starts a
 * screen through the TestSettings helpers. It then feeds the screen fake compass readings, clicks,
 * a held touch or a fling. Finally it reads back view texts, drawable resource ids, private fields
 * through reflection, or the class of the next activity started. Calendar tests redraw a chosen
 * Hijri month by calling the activity's private drawing method with a converted Gregorian date, so
 * their dates do not depend on the day the tests run.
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

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.ads.AdView;
import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.ModelDate;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Qibla, Calendar, Islamic events, More and the menus, with the banners of the first three.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The Robolectric application, used here for the sensor service and the Hijri month names.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
	 * start after the one already checked. If nothing was started, the null intent makes the call
	 * throw and the test fails.
	 */
	private static String next(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Passes only if the first child of the given frame is an AdView. An empty frame gives null
	 * from getChildAt, which is not an instance, so the check fails.
	 */
	private static void assertBanner(Activity screen, int frame) {
		assertTrue(((ViewGroup) screen.findViewById(frame)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void qiblaShowsTheAngleForTheSavedPlaceAndTurnsWithTheCompass() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager starts with no sensors, so an orientation sensor is added
		// before the screen opens. Without it the later getDefaultSensor lookup would find nothing
		// to send events from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		TestSettings.saveCairo();
		assertEquals("one compass", 1, ((ViewGroup) open(PrayerQuibla.class).findViewById(R.id.quibla)).getChildCount());
		PrayerQuibla qibla = openAndComeBack(PrayerQuibla.class);
		assertEquals("Cairo", text(qibla, R.id.cityName));
		// The minutes are matched with \d+, so only the whole degrees, 136, are fixed for the
		// saved place.
		assertTrue(text(qibla, R.id.quiblaAngle).matches("Qibla angle : 136\u00B0 \\d+'"));
		assertBanner(qibla, R.id.quiblaAd);

		Sensor compass = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The first value of an orientation event is the azimuth. A reading of 90 must end up in
		// the private sensorAngle field.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90, 0, 0 }).build());
		assertEquals(90f, (float) ReflectionHelpers.getField(qibla, "sensorAngle"), 0);
		// 90.5 differs from the stored 90 by half a degree and the field must stay at 90, so
		// changes under one degree are ignored.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90.5f, 0, 0 }).build());
		assertEquals("under a degree is not redrawn", 90f, (float) ReflectionHelpers.getField(qibla, "sensorAngle"), 0);

		fling(qibla, 400, 60);
		assertEquals(MainActivity.class.getName(), next(qibla));
	}

	/**
	 * Converts the Hijri day, month and year to a Gregorian Date and hands it to the private
	 * drawCalendarForDay, so any month can be shown. ClassParameter fixes the parameter type to
	 * Date for the reflective lookup.
	 */
	private static void drawMonthOf(CalendarActivity calendar, int day, int month, int year) {
		ReflectionHelpers.callInstanceMethod(calendar, "drawCalendarForDay",
				ClassParameter.from(Date.class, DateConversion.IslToGreg(new ModelDate(day, month, year), 0)));
	}

	/**
	 * Rows come from the activity's weeks array of view ids, with week 0 as the top row. Each row
	 * holds seven containers whose first child is the CalendarDay, so cell(calendar, 0, 5) is the
	 * sixth cell of the top row.
	 */
	private static CalendarDay cell(CalendarActivity calendar, int week, int day) {
		ViewGroup row = (ViewGroup) calendar.findViewById(calendar.weeks[week]);
		return (CalendarDay) ((ViewGroup) row.getChildAt(day)).getChildAt(0);
	}

	@Test
	public void calendarShowsSixWeeksFromSundayWithTodayAndEventsMarked() {
		TestSettings.saveCairo();
		CalendarActivity calendar = openAndComeBack(CalendarActivity.class);
		ModelDate today = DateConversion.GregToIsl(new Date(), 0);
		String[] months = context.getResources().getStringArray(R.array.hijri_months);
		assertEquals(months[today.getMonth() - 1] + " " + today.getYear(), text(calendar, R.id.hijriMonthYear));
		assertBanner(calendar, R.id.calendarAd);
		// Counts the cells whose background was built from widgetbottombg. Every such cell must
		// show today's Hijri day, and exactly one of the 6 × 7 = 42 cells may have it.
		int marked = 0;
		for (int week = 0; week < 6; week++) {
			for (int day = 0; day < 7; day++) {
				View back = cell(calendar, week, day).findViewById(R.id.mainLayout);
				// The null check comes first because shadowOf cannot read a missing background.
				// Cells without one are simply skipped.
				if (back.getBackground() != null && shadowOf(back.getBackground()).getCreatedFromResId() == R.drawable.widgetbottombg) {
					marked++;
					assertEquals(Integer.toString(today.getDay()), text(back, R.id.hijriDay));
				}
			}
		}
		assertEquals("today", 1, marked);

		// Rajab 1448 begins on Friday 11 December 2026 and ends in January
		drawMonthOf(calendar, 12, 7, 1448);
		// 1 Rajab falls on Friday 11 December, which is column 5. The row therefore starts five
		// days earlier on Sunday 6 December, which is the 25th of the previous Hijri month.
		assertEquals("25", text(cell(calendar, 0, 0), R.id.hijriDay));
		assertEquals("6 Dec", text(cell(calendar, 0, 0), R.id.gregDate));
		assertEquals("1", text(cell(calendar, 0, 5), R.id.hijriDay));
		assertEquals("December 2026 / January 2027", text(calendar, R.id.gregMonthYear));
		// 27 Rajab, Al-Isra wal-Miraj, on Wednesday 6 January 2027
		View event = cell(calendar, 4, 3).findViewById(R.id.mainLayout);
		assertEquals("27", text(event, R.id.hijriDay));
		assertEquals(R.drawable.event_day, shadowOf(event.getBackground()).getCreatedFromResId());
	}

	@Test
	public void monthArrowsCrossTheYearsEndsAndDayThirtyStepsToATwentyNineDayMonth() {
		TestSettings.saveCairo();
		CalendarActivity calendar = openAndComeBack(CalendarActivity.class);
		View screen = calendar.getWindow().getDecorView();
		// Starting in month 12 of 1447, Next must wrap to month 1 of 1448. Two Prev clicks must
		// then wrap back across the year to month 11 of 1447.
		drawMonthOf(calendar, 20, 12, 1447);
		calendar.findViewById(R.id.next_month).performClick();
		assertEquals("Muharram 1448", text(screen, R.id.hijriMonthYear));
		calendar.findViewById(R.id.prev_month).performClick();
		calendar.findViewById(R.id.prev_month).performClick();
		assertEquals("Dhu al-Qadah 1447", text(screen, R.id.hijriMonthYear));

		// From day 30 of month 9, Next must land on Shawwal itself, even as a 29-day month. The
		// 30th must not spill over into the month after.
		drawMonthOf(calendar, 30, 9, 1447);
		calendar.findViewById(R.id.next_month).performClick();
		assertEquals("Shawwal 1447", text(screen, R.id.hijriMonthYear));
		// The same check runs backwards: from 30 Muharram 1448, Prev must cross the year boundary
		// to Dhu al-Hijjah 1447.
		drawMonthOf(calendar, 30, 1, 1448);
		calendar.findViewById(R.id.prev_month).performClick();
		assertEquals("Dhu al-Hijjah 1447", text(screen, R.id.hijriMonthYear));
	}

	private static void press(CalendarDay day) {
		// Only ACTION_DOWN is sent, with no ACTION_UP, so the press stays held. The long press
		// fires once the main looper clock is moved past its delay.
		long t = SystemClock.uptimeMillis();
		day.findViewById(R.id.mainLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void aLongPressOnADayOpensItsDetails() {
		TestSettings.saveCairo();
		CalendarActivity calendar = open(CalendarActivity.class);
		drawMonthOf(calendar, 1, 1, 1448);
		// 10 Muharram 1448, Ashura, is Friday 26 June 2026
		press(cell(calendar, 1, 5));
		// Advancing the paused main looper by 600 ms runs the long-press callback that the held
		// touch scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		CalendarDayDialog details = (CalendarDayDialog) ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		View dialog = details.getWindow().getDecorView();
		assertEquals("Friday", text(dialog, R.id.dayOfWeek));
		assertEquals("10 Muharram 1448", text(dialog, R.id.widgetHijriDay) + " " + text(dialog, R.id.widgetHijriMonth) + " " + text(dialog, R.id.widgetHijriYear));
		assertEquals("26 June 2026", text(dialog, R.id.widgetGregDay) + " " + text(dialog, R.id.widgetGregMonth) + " " + text(dialog, R.id.widgetGregYear));
		assertEquals("Ashura", text(dialog, R.id.islamicEvent));
		// Day 10 of the month must show the moon5 image together with the name "Waxing gibbous".
		assertEquals(R.drawable.moon5, shadowOf(((ImageView) dialog.findViewById(R.id.moonPhase)).getDrawable()).getCreatedFromResId());
		assertEquals("Waxing gibbous", text(dialog, R.id.moonPhaseName));

		details.dismiss();
		// A second press is started and the activity finished before the delay runs out. Whichever
		// dialog is latest must then not be showing, so a pending long press on a finishing screen
		// shows nothing.
		press(cell(calendar, 2, 0));
		calendar.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse("no details once the screen is left", ShadowDialog.getLatestDialog().isShowing());

		fling(calendar, 400, 60);
		assertEquals(PrayerQuibla.class.getName(), next(calendar));
	}

	@Test
	public void eventsListTheYearsEightEventsAndTheArrowsMoveAYear() {
		TestSettings.saveCairo();
		EventsActivity events = openAndComeBack(EventsActivity.class);
		View screen = events.getWindow().getDecorView();
		// The expected year comes from the same converter and today's date, so the check holds on
		// any run day.
		int year = DateConversion.GregToIsl(new Date(), 0).getYear();
		assertEquals(year + " AH", text(screen, R.id.hijriYear));
		ViewGroup list = (ViewGroup) events.findViewById(R.id.eventsLayout);
		assertEquals(8, list.getChildCount());
		assertBanner(events, R.id.calendarAd);

		// On this screen the next_month and prev_month buttons step a whole Hijri year.
		events.findViewById(R.id.next_month).performClick();
		assertEquals((year + 1) + " AH", text(screen, R.id.hijriYear));
		events.findViewById(R.id.prev_month).performClick();
		events.findViewById(R.id.prev_month).performClick();
		// 1447 began on Friday 27 June 2025 and ends in 2026
		while (!text(screen, R.id.hijriYear).equals("1447 AH")) {
			// Steps towards 1447 from wherever the screen ended up. Plain string comparison orders
			// these years correctly because they all have four digits and the same " AH" suffix.
			events.findViewById(text(screen, R.id.hijriYear).compareTo("1447 AH") > 0 ? R.id.prev_month : R.id.next_month).performClick();
		}
		assertEquals("2025 - 2026 AD", text(screen, R.id.gregYear));
		// The list starts with 1 Muharram's event, and the eighth row, index 7, is Eid al-Adha.
		View newYear = list.getChildAt(0);
		assertEquals("Islamic New Year", text(newYear, R.id.eventName));
		assertEquals("Friday", text(newYear, R.id.eventDay));
		assertEquals("27 June 2025", text(newYear, R.id.eventDateGreg));
		assertEquals("1 Muharram", text(newYear, R.id.eventDateHijri));
		assertEquals("Eid al-Adha", text(list.getChildAt(7), R.id.eventName));
	}

	@Test
	public void moreAndTheMenusMoveBetweenAllScreens() {
		TestSettings.saveCairo();
		// choices and screens are parallel: the button at index i must start the class at the same
		// index.
		int[] choices = { R.id.prayersScreen, R.id.qiblaScreen, R.id.calendarScreen, R.id.islamicEventsScreen };
		Class<?>[] screens = { MainActivity.class, PrayerQuibla.class, CalendarActivity.class, EventsActivity.class };
		for (int i = 0; i < choices.length; i++) {
			// A fresh More screen is needed for each choice, because every click finishes the
			// current one, as isFinishing confirms.
			MoreActivity more = openAndComeBack(MoreActivity.class);
			more.findViewById(choices[i]).performClick();
			assertEquals(screens[i].getName(), next(more));
			assertTrue(more.isFinishing());
		}

		// items and opened are parallel: the seven menu items map to the seven classes at the same
		// positions.
		int[] items = { R.id.menu_prayers, R.id.menu_quibla, R.id.menu_calendar, R.id.menu_more, R.id.menu_settings,
				R.id.menu_reminder, R.id.menu_info };
		Class<?>[] opened = { MainActivity.class, PrayerQuibla.class, CalendarActivity.class, MoreActivity.class,
				PrayersConfig.class, AlarmConfig.class, PrayersInfo.class };
		for (Class<? extends Activity> type : new Class[] { MainActivity.class, CalendarActivity.class, PrayerQuibla.class, EventsActivity.class }) {
			Activity screen = open(type);
			// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill, so each
			// item can be found by id.
			Menu menu = new PopupMenu(screen, null).getMenu();
			screen.onCreateOptionsMenu(menu);
			for (int i = 0; i < items.length; i++) {
				assertNotNull(type.getSimpleName() + " menu", menu.findItem(items[i]));
				// Each click must start its class. next consumes that start, so the following item
				// is checked against its own intent.
				shadowOf(screen).clickMenuItem(items[i]);
				assertEquals(opened[i].getName(), next(screen));
			}
		}

		PrayersInfo info = open(PrayersInfo.class);
		assertEquals("1.0", text(info, R.id.version));
		Menu menu = new PopupMenu(info, null).getMenu();
		info.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_prayers));
	}
}
