/*
 * Switches the app to Arabic through the settings screen's language dialog, then checks the home,
 * calendar and events screens and both widget providers for Arabic texts, mirrored layouts and
 * arrows that step the other way. It then switches back to English and checks the same points
 * again. chooseLanguage also sets a Cairo location before saving, and gregorian builds the date
 * string expected on the Arabic home screen.
 */
package com.veldavan.prayers;

import static com.veldavan.prayers.TestSettings.open;
import static com.veldavan.prayers.TestSettings.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Arabic text, right-to-left layouts and swapped arrows, and back to English.
 */
@RunWith(RobolectricTestRunner.class)
public class ArabicTest {
	/**
	 * Indexed by Date.getMonth, which counts from 0.
	 */
	private static final String[] ARABIC_MONTHS = { "يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو", "يوليو", "أغسطس",
			"سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر" };
	private final Context context = RuntimeEnvironment.getApplication();

	private static void chooseLanguage(int language) {
		// Item 1 is picked for Arabic and item 0 for English by the test below, and the Cairo
		// location is set on the screen before OK is pressed.
		PrayersConfig settings = Robolectric.buildActivity(PrayersConfig.class).setup().get();
		settings.location = new Location(30.0444, 31.2357, 2);
		settings.location.setCityName("Cairo");
		settings.findViewById(R.id.languageMenu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
		settings.findViewById(R.id.okconfig).performClick();
	}

	private static String gregorian(Date day) {
		// getYear counts from 1900 and getMonth from 0, so a March day picks ARABIC_MONTHS[2].
		return day.getDate() + " " + ARABIC_MONTHS[day.getMonth()] + " " + (day.getYear() + 1900);
	}

	@Test
	public void arabicShowsArabicRightToLeftAndSwapsTheArrowsUntilEnglishIsChosenAgain() {
		chooseLanguage(1);
		MainActivity home = open(MainActivity.class);
		assertNotNull(home.findViewById(R.id.fragment_ar));
		assertEquals("الفجر", text(home, R.id.fajrLabel));
		assertEquals(gregorian(new Date()), text(home, R.id.gregDateText));
		home.findViewById(R.id.prev_month).performClick();
		// In the mirrored layout prev_month stands on the left and is expected to step to now plus
		// 24 hours.
		assertEquals("the left arrow goes forward", gregorian(new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000)), text(home, R.id.gregDateText));

		CalendarActivity calendar = open(CalendarActivity.class);
		// Today's Hijri month with no offset is the reference for the calendar and events screens.
		ModelDate month = DateConversion.GregToIsl(new Date(), 0);
		String[] hijriMonths = context.getResources().getStringArray(R.array.hijri_months);
		assertEquals("محرم", hijriMonths[0]);
		calendar.findViewById(R.id.prev_month).performClick();
		// getMonth runs 1 to 12, so mod 12 it is the 0-based index of the following month: month
		// 12 wraps to 0, Muharram, and the year goes up by one.
		int next = month.getMonth() % 12;
		assertEquals(hijriMonths[next] + " " + (month.getYear() + (next == 0 ? 1 : 0)), text(calendar, R.id.hijriMonthYear));

		EventsActivity events = open(EventsActivity.class);
		// The events screen opens on the current Hijri year, and the mirrored arrow moves it on to
		// the next.
		assertEquals(month.getYear() + " هـ", text(events, R.id.hijriYear));
		assertEquals("رأس السنة الهجرية", text(((ViewGroup) events.findViewById(R.id.eventsLayout)).getChildAt(0), R.id.eventName));
		events.findViewById(R.id.prev_month).performClick();
		assertEquals((month.getYear() + 1) + " هـ", text(events, R.id.hijriYear));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Both providers are created with the large layout and must show the Arabic Isha label,
		// with the time as the first child of its row.
		for (Class<? extends android.appwidget.AppWidgetProvider> provider : new Class[] { PrayersTimesProvider.class, SmallWidgetProvider.class }) {
			View widget = widgets.getViewFor(widgets.createWidget(provider, R.layout.widget));
			assertEquals("العشاء", text(widget, R.id.ishaaLabel));
			assertEquals("time on the left, name on the right", R.id.ishaaText, ((ViewGroup) widget.findViewById(R.id.ishaaLayout)).getChildAt(0).getId());
		}
		View large = widgets.getViewFor(widgets.createWidget(PrayersTimesProvider.class, R.layout.widget));
		assertEquals("sunrise is never next", 0xFFACAAAF, ((TextView) large.findViewById(R.id.sunriseLabel)).getCurrentTextColor());
		assertEquals(0xFFACAAAF, ((TextView) large.findViewById(R.id.shrookText)).getCurrentTextColor());

		chooseLanguage(0);
		home = open(MainActivity.class);
		// Back in English the Arabic fragment is gone and prev_month steps back to now minus 24
		// hours.
		assertNull(home.findViewById(R.id.fragment_ar));
		assertEquals("Fajr", text(home, R.id.fajrLabel));
		home.findViewById(R.id.prev_month).performClick();
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		assertEquals(yesterday.getDate() + " " + context.getResources().getStringArray(R.array.greg_months)[yesterday.getMonth()]
				+ " " + (yesterday.getYear() + 1900), text(home, R.id.gregDateText));
		View widget = widgets.getViewFor(widgets.createWidget(SmallWidgetProvider.class, R.layout.smallwidget));
		assertEquals("Isha", text(widget, R.id.ishaaLabel));
		// In English the small widget's row puts the label first.
		assertEquals(R.id.ishaaLabel, ((ViewGroup) widget.findViewById(R.id.ishaaLayout)).getChildAt(0).getId());
	}
}
