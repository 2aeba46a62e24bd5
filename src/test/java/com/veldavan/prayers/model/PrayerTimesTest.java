/*
 * Builds a PrayersDay for a place, a date and a PrayerConfig, and compares its times with
 * published times or with equinox geometry at the equator. There the sun turns 15 degrees an hour,
 * so an angle gives a time directly. Further tests cover the two Asr rules, the per-prayer minute
 * shifts, QiblaCalculator's bearing in radians and LocationDifference's distance in kilometres.
 */
package com.veldavan.prayers.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Prayer times against known times and against the geometry of the sun, the Asr mathab, the
 * minute adjustments, the Qibla bearing and the distance between places.
 */
public class PrayerTimesTest {

	/**
	 * The date and place must be set before calculatePrayers; the getters read its results.
	 */
	private static PrayersDay day(Location place, int day, int month, int year, PrayerConfig config) {
		PrayersDay pd = new PrayersDay(config);
		pd.setDate(new ModelDate(day, month, year));
		pd.setLocation(place);
		pd.calculatePrayers();
		return pd;
	}

	private static void assertMinutes(double expectedHours, Time actual) {
		// getTime is hours as a fraction, so both sides are compared in minutes, within one
		// minute.
		assertEquals(expectedHours * 60, actual.getTime() * 60, 1.0);
	}

	@Test
	public void londonOnMidsummerDayWithDaylightSaving() {
		// sunrise 04:43, noon 13:02 and sunset 21:21 British summer time
		PrayersDay london = day(new Location(51.5074, -0.1278, 0), 21, 6, 2024, new PrayerConfig(PrayerConfig.MWL, 1, null, true));
		// The place's zone is 0, yet the expected times are British summer time, so the final true
		// in the config adds the hour.
		assertEquals("04:43 AM", london.getShrook().getString());
		assertMinutes(13 + 2 / 60.0, london.getDouhr());
		assertMinutes(21 + 21 / 60.0, london.getMaghrib());
	}

	@Test
	public void atTheEquatorOnTheEquinoxTheAnglesGiveTheHours() {
		// the sun crosses the meridian 7.5 minutes late on 20 March
		Location equator = new Location(0, 0, 0);
		// 12 hours plus 7.5 minutes, that is 12:07:30.
		double noon = 12 + 7.5 / 60;
		PrayersDay mwl = day(equator, 20, 3, 2024, new PrayerConfig(PrayerConfig.MWL, PrayerConfig.SHAFII, null, false));
		assertMinutes(noon, mwl.getDouhr());
		// An angle from the zenith divided by 15 gives hours from noon. For MWL, Fajr at 18
		// degrees below the horizon is 90 + 18 = 108 degrees, or 7.2 hours before noon; Isha at 17
		// degrees gives 107. Sunrise and sunset use 90.8333 degrees.
		assertMinutes(noon - 108 / 15.0, mwl.getFajr());
		assertMinutes(noon - 90.8333 / 15, mwl.getShrook());
		assertMinutes(noon + 90.8333 / 15, mwl.getMaghrib());
		assertMinutes(noon + 107 / 15.0, mwl.getIshaa());
		// Shafii: the shadow equals the height at 45 degrees; Hanafi: twice it
		assertMinutes(noon + 3, mwl.getAsr());
		PrayersDay hanafi = day(equator, 20, 3, 2024, new PrayerConfig(PrayerConfig.MWL, PrayerConfig.HANAFII, null, false));
		assertMinutes(noon + Math.toDegrees(Math.atan(2)) / 15, hanafi.getAsr());
		// Asr carries index 2.
		assertEquals(2, hanafi.getAsr().getPrayerIndex());
	}

	@Test
	public void southOfTheEquatorAsrFollowsTheShadowRuleForBothMathabs() {
		// Jakarta on 12 December 2026: Asr at 15:13 (Shafii) and 16:15 (Hanafi)
		Location jakarta = new Location(-6.2088, 106.8456, 7);
		assertMinutes(15 + 13 / 60.0, day(jakarta, 12, 12, 2026, new PrayerConfig(PrayerConfig.MWL, PrayerConfig.SHAFII, null, false)).getAsr());
		assertMinutes(16 + 15 / 60.0, day(jakarta, 12, 12, 2026, new PrayerConfig(PrayerConfig.MWL, PrayerConfig.HANAFII, null, false)).getAsr());
	}

	@Test
	public void eachMethodUsesItsAnglesAndUmmAlQuraPutsIshaNinetyMinutesAfterMaghrib() {
		Location equator = new Location(0, 0, 0);
		double noon = 12 + 7.5 / 60;
		PrayersDay isna = day(equator, 20, 3, 2024, new PrayerConfig(PrayerConfig.ISNA, 1, null, false));
		// ISNA uses 15 degrees for both (105); Egypt uses 19.5 for Fajr and 17.5 for Isha.
		assertMinutes(noon - 105 / 15.0, isna.getFajr());
		assertMinutes(noon + 105 / 15.0, isna.getIshaa());
		PrayersDay egypt = day(equator, 20, 3, 2024, new PrayerConfig(PrayerConfig.EGAS, 1, null, false));
		assertMinutes(noon - 109.5 / 15, egypt.getFajr());
		assertMinutes(noon + 107.5 / 15, egypt.getIshaa());
		PrayersDay mecca = day(new Location(21.3891, 39.8579, 3), 20, 3, 2024, new PrayerConfig(PrayerConfig.UAQ, 1, null, false));
		// The 1e-6 tolerance shows that Umm al-Qura's Isha is a fixed interval after Maghrib, not
		// an angle.
		assertEquals(90, (mecca.getIshaa().getTime() - mecca.getMaghrib().getTime()) * 60, 1e-6);
	}

	@Test
	public void minuteAdjustmentsMoveEachPrayerButNotSunrise() {
		Location cairo = new Location(30.0444, 31.2357, 2);
		PrayersDay plain = day(cairo, 1, 10, 2024, new PrayerConfig(PrayerConfig.UAQ, 1, null, false));
		// The array's entries shift Fajr, Dhuhr, Asr, Maghrib and Isha in that order, by exactly
		// that many minutes; sunrise is left unchanged.
		PrayersDay moved = day(cairo, 1, 10, 2024, new PrayerConfig(PrayerConfig.UAQ, 1, new int[] { 2, -3, 4, -5, 6 }, false));
		assertEquals(2, (moved.getFajr().getTime() - plain.getFajr().getTime()) * 60, 1e-6);
		assertEquals(-3, (moved.getDouhr().getTime() - plain.getDouhr().getTime()) * 60, 1e-6);
		assertEquals(4, (moved.getAsr().getTime() - plain.getAsr().getTime()) * 60, 1e-6);
		assertEquals(-5, (moved.getMaghrib().getTime() - plain.getMaghrib().getTime()) * 60, 1e-6);
		assertEquals(6, (moved.getIshaa().getTime() - plain.getIshaa().getTime()) * 60, 1e-6);
		assertEquals(plain.getShrook().getTime(), moved.getShrook().getTime(), 1e-9);
	}

	@Test
	public void qiblaBearingFromKnownPlaces() {
		// calculate takes latitude, longitude and returns radians.
		assertEquals(119.0, Math.toDegrees(QiblaCalculator.calculate(51.5074, -0.1278)), 0.5);
		assertEquals(58.5, Math.toDegrees(QiblaCalculator.calculate(40.7128, -74.0060)), 0.5);
		// Jakarta faces west-north-west: a negative bearing
		assertEquals(295.2 - 360, Math.toDegrees(QiblaCalculator.calculate(-6.2088, 106.8456)), 0.5);
		// At Mecca's own coordinates the bearing is exactly 0.
		assertEquals(0.0, QiblaCalculator.calculate(21.4, 39.8), 0);
	}

	@Test
	public void distanceBetweenPlacesInKilometres() {
		// London to Paris is about 343.5 km; the same point gives 0, and two Cairo points less
		// than 50.
		assertEquals(343.5, LocationDifference.getDifference(51.5074, -0.1278, 48.8566, 2.3522), 1);
		assertEquals(0.0, LocationDifference.getDifference(30, 31, 30, 31), 1e-9);
		assertTrue(LocationDifference.getDifference(30.0444, 31.2357, 30.0131, 31.2089) < 50);
	}
}
