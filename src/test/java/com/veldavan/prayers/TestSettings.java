package com.veldavan.prayers;

import com.veldavan.prayers.model.Location;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * What the tests set up as a user would: a place saved through the Settings screen, and the
 * phone's clock put at a local time of day by its time zone.
 */
class TestSettings {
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
		long offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "Test"));
	}
}
