/*
 * Tests both home-screen widgets under Robolectric's shadow AppWidgetManager. Each test saves
 * Cairo through Settings, sets the phone's clock relative to today's Dhuhr by swapping the default
 * time zone, creates widgets, then reads the views the providers pushed. The default time zone is
 * JVM-wide state, so restoreClock puts it back after every test. marked() turns the row
 * backgrounds into digits, so a test can state which prayer the widget shows as next.
 */
package com.veldavan.prayers;

import static com.veldavan.prayers.TestSettings.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.ModelDate;
import com.veldavan.prayers.model.PrayersDay;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The large and the small home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * The index in this array is the digit marked() reports, from 0 for the fajrLayout row to 4
	 * for ishaaLayout. Sunrise has no entry, so it can never be reported as marked.
	 */
	private static final int[] ROWS = { R.id.fajrLayout, R.id.douhrLayout, R.id.asrLayout, R.id.maghribLayout, R.id.ishaaLayout };
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	@After
	public void restoreClock() {
		// clockAt replaces the default zone for the whole JVM; without this reset the next test
		// would start with a shifted clock.
		TimeZone.setDefault(TestSettings.DEVICE_ZONE);
	}

	/**
	 * The rows whose background marks them as the next prayer's.
	 */
	private static String marked(View widget) {
		// The indexes of all marked rows are concatenated, so a marked Dhuhr row gives "1" and no
		// marked row gives "".
		String rows = "";
		for (int i = 0; i < ROWS.length; i++) {
			// A row with no background is skipped by the null check rather than failing.
			Drawable back = widget.findViewById(ROWS[i]).getBackground();
			if (back != null && shadowOf(back).getCreatedFromResId() == R.drawable.nextprayerbackground) {
				rows += i;
			}
		}
		return rows;
	}

	/**
	 * Puts the phone's clock the given minutes before today's Dhuhr in Cairo.
	 */
	private void clockBeforeDhuhr(int minutes) {
		// getTime is hours as a fraction, and this needs a saved place. For example, Dhuhr at
		// 11.95 (11:57) and 30 minutes gives 11.45, so clockAt(11, 27). A negative count sets the
		// clock after Dhuhr. The minute is truncated, so the clock can run up to a minute off.
		double dhuhr = PrayersTimesCache.getTodayPrayers(context).getDouhr().getTime() - minutes / 60.0;
		TestSettings.clockAt((int) dhuhr, (int) ((dhuhr - Math.floor(dhuhr)) * 60));
	}

	@Test
	public void placingTheLargeWidgetConfiguresAPlaceAndShowsItsDay() {
		TestSettings.saveCairo();
		clockBeforeDhuhr(30);
		context.getSharedPreferences("PrayerConfig", 0).edit().clear().commit();
		int id = widgets.createWidget(PrayersTimesProvider.class, R.layout.widget);
		PrayersConfig configure = Robolectric.buildActivity(PrayersConfig.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		assertEquals("no place yet, so the widget shows nothing", "", text(widgets.getViewFor(id), R.id.fajrText));
		configure.location = new Location(30.0444, 31.2357, 2);
		configure.location.setCityName("Cairo");
		configure.findViewById(R.id.okconfig).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		View widget = widgets.getViewFor(id);
		PrayersDay day = PrayersTimesCache.getTodayPrayers(context);
		assertEquals("Cairo", text(widget, R.id.cityNameWidget));
		assertEquals(day.getFajr().getString(), text(widget, R.id.fajrText));
		assertEquals(day.getShrook().getString(), text(widget, R.id.shrookText));
		assertEquals(day.getIshaa().getString(), text(widget, R.id.ishaaText));
		assertEquals("Dhuhr", text(widget, R.id.dhouhrLabel));
		Date today = new Date();
		// Date.getDate uses the default zone that clockAt set, so it gives the same day the widget
		// uses.
		assertEquals(Integer.toString(today.getDate()), text(widget, R.id.widgetGregDay));
		assertEquals(Integer.toString(PrayersTimesCache.getTodayToHijri(context).getYear()), text(widget, R.id.widgetHijriYear));
		// With 30 minutes left, only Dhuhr's row (index 1) has the next-prayer background.
		assertEquals("1", marked(widget));
		assertEquals(0xFFFFFFFF, ((TextView) widget.findViewById(R.id.douhrText)).getCurrentTextColor());
		assertEquals(0xFFACAAAF, ((TextView) widget.findViewById(R.id.asrText)).getCurrentTextColor());
		assertEquals("sunrise is never next", 0xFFACAAAF, ((TextView) widget.findViewById(R.id.sunriseLabel)).getCurrentTextColor());
		assertEquals(0xFFACAAAF, ((TextView) widget.findViewById(R.id.shrookText)).getCurrentTextColor());
		assertEquals("the last hour counts down", View.VISIBLE, widget.findViewById(R.id.nextPrayerLayoutCount).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.nextPrayerLayout).getVisibility());
		// The delta of 1 absorbs the minute truncation in clockBeforeDhuhr.
		assertEquals(30, Integer.parseInt(text(widget, R.id.remainingMinutes)), 1);
		assertEquals("Dhuhr", text(widget, R.id.nextPrayerWidgetC));

		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// activity started by the click just before it.
		widget.findViewById(R.id.prayersBody).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.launchQuibla).performClick();
		assertEquals(PrayerQuibla.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.calendarContainer).performClick();
		assertEquals(CalendarActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSmallWidgetShowsTheTimesAndDatesAndThePrayersBroadcastMovesTheMark() {
		TestSettings.saveCairo();
		clockBeforeDhuhr(120);
		int small = widgets.createWidget(SmallWidgetProvider.class, R.layout.smallwidget);
		// A large widget is created too, so the broadcast below can be checked against both
		// layouts.
		int large = widgets.createWidget(PrayersTimesProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(small);
		PrayersDay day = PrayersTimesCache.getTodayPrayers(context);
		assertEquals(day.getMaghrib().getString(), text(widget, R.id.maghribText));
		assertEquals("Isha", text(widget, R.id.ishaaLabel));
		assertEquals(PrayersTimesCache.getTodayToHijri(context).formatString(context.getResources().getStringArray(R.array.hijri_months)),
				text(widget, R.id.hijriText));
		assertEquals(new ModelDate(new Date()).formatString(context.getResources().getStringArray(R.array.greg_months)),
				text(widget, R.id.gergText));
		assertEquals("1", marked(widget));
		assertEquals("beyond the last hour", View.VISIBLE, widgets.getViewFor(large).findViewById(R.id.nextPrayerLayout).getVisibility());
		assertEquals("Next prayer", text(widgets.getViewFor(large), R.id.nextPrayerLabel));

		// Minus 60 puts the clock an hour after Dhuhr. The receiver is called directly, and both
		// widgets move their mark to row 2.
		clockBeforeDhuhr(-60);
		new OnPrayerReceiver().onReceive(context, new Intent().putExtra(OnBootReceiver.NEXT_PRAYER, "DR"));
		assertEquals("2", marked(widgets.getViewFor(small)));
		assertEquals("2", marked(widgets.getViewFor(large)));

		// At 23:30 in Cairo no row is marked, and the large widget switches to "Last prayer" with
		// no countdown.
		TestSettings.clockAt(23, 30);
		new OnPrayerReceiver().onReceive(context, new Intent().putExtra(OnBootReceiver.NEXT_PRAYER, "IS"));
		View after = widgets.getViewFor(large);
		assertEquals("", marked(after));
		assertEquals("Last prayer", text(after, R.id.nextPrayerLabel));
		assertEquals("Isha", text(after, R.id.nextPrayerWidget));
		assertEquals(View.INVISIBLE, after.findViewById(R.id.nextPrayerLayoutCount).getVisibility());
	}
}
