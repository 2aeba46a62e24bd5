package com.veldavan.prayers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldavan.prayers.model.Location;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * What the tests do as a user would: a place saved through the Settings screen, the phone's clock
 * put at a local time of day by its time zone, a screen opened, read and swiped.
 */
class TestSettings {
	/**
	 * Read when the class is first used, which is before any clockAt can change the default, so
	 * tests can put the device's zone back afterwards.
	 */
	static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

	/**
	 * Cairo, saved through Settings with its defaults (Muslim World League, Shafii).
	 */
	static void saveCairo() {
		savePlace("Cairo", 30.0444, 31.2357, 2);
	}

	static void savePlace(String city, double latitude, double longitude, double timeZone) {
		PrayersConfig config = Robolectric.buildActivity(PrayersConfig.class).setup().get();
		Location place = new Location(latitude, longitude, timeZone);
		place.setCityName(city);
		config.location = place;
		config.findViewById(R.id.okconfig).performClick();
	}

	/**
	 * Picks the phone's time zone so that its clock reads hour:minute now.
	 */
	static void clockAt(int hour, int minute) {
		long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
		// Java's % keeps the sign, so 1440 is added before wrapping into -720..719 minutes. For
		// example, at 23:50 UTC with 00:10 wanted: (10 - 1430) gives -1420, then 740 after the
		// wrap, then +20 minutes.
		long offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "Test"));
	}

	static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Runs the work the screen posted on the main looper, so its views are filled in before
		// the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Opens the screen, then leaves it for another and comes back, as after a visit to Settings.
	 */
	static <T extends Activity> T openAndComeBack(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().pause().resume().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static void fling(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		// All three events share one down time, so they make one gesture. Only x changes, so the
		// swipe is horizontal.
		screen.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 400, 0));
	}
}
