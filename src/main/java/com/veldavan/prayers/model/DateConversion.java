package com.veldavan.prayers.model;

import java.util.Date;

/**
 * Gregorian and Hijri dates by the tabular (arithmetical) Islamic calendar: a 30-year cycle with
 * leap years 2, 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29, counted from 1 Muharram 1 AH, which is
 * 16 July 622 (Julian). Conversions go through the Julian day number of the local day.
 */
public class DateConversion
{
	/**
	 * Julian day number of 1 Muharram 1 AH.
	 */
	private static final long ISLAMIC_EPOCH = 1948440;
	private static final double SYNODIC_MONTH = 29.530588853;
	/**
	 * A new moon: 6 January 2000, 18:14 UTC, in milliseconds since 1970.
	 */
	private static final long KNOWN_NEW_MOON = 947182440000L;
	private static final int MOON_PHASES = 8;

	/**
	 * The Hijri date of the local day of greg, moved by offset days (the user's Hijri adjustment).
	 */
	public static ModelDate GregToIsl(Date greg, int offset)
	{
		// Date's getters give the local day, so the result follows the default time zone.
		long jd = gregorianToJulianDay(greg.getYear() + 1900, greg.getMonth() + 1, greg.getDate()) + offset;
		// A 30-year cycle is 30 × 354 + 11 = 10631 days. On the epoch itself jd − ISLAMIC_EPOCH =
		// 0 gives ⌊10646 / 10631⌋ = 1, year 1.
		int year = (int) Math.floorDiv(30 * (jd - ISLAMIC_EPOCH) + 10646, 10631);
		// Estimates the month from days into the year. On 1 Muharram: (−29 + 1 − 1) / 29.5 ≈
		// −0.95, ceil 0, month 1. The cap keeps 30 Dhu al-Hijja of a leap year in month 12.
		int month = (int) Math.min(12, (long) Math.ceil((jd - 29 - islamicToJulianDay(year, 1, 1)) / 29.5) + 1);
		int day = (int) (jd - islamicToJulianDay(year, month, 1)) + 1;
		return new ModelDate(day, month, year);
	}

	/**
	 * The local Gregorian day, at midday, of the given Hijri date; the inverse of GregToIsl with
	 * the same offset.
	 */
	public static Date IslToGreg(ModelDate hijri, int offset)
	{
		long jd = islamicToJulianDay(hijri.getYear(), hijri.getMonth(), hijri.getDay()) - offset;
		// Richards' algorithm for the Gregorian date of a Julian day number.
		long f = jd + 1401 + (((4 * jd + 274277) / 146097) * 3) / 4 - 38;
		long e = 4 * f + 3;
		long h = 5 * ((e % 1461) / 4) + 2;
		int day = (int) ((h % 153) / 5) + 1;
		int month = (int) ((h / 153 + 2) % 12) + 1;
		int year = (int) (e / 1461 - 4716 + (14 - month) / 12);
		// Midday keeps the moment inside the same local day when a clock change shifts the time by
		// an hour.
		return new Date(year - 1900, month - 1, day, 12, 0, 0);
	}

	/**
	 * "day monthName year" of the local day of greg; monthNames holds the twelve month names.
	 */
	public static String formatGreg(Date greg, String[] monthNames)
	{
		return new ModelDate(greg).formatString(monthNames);
	}

	/**
	 * The moon's phase at the given moment as an index into the eight moon_phases names: 0 new
	 * moon, 2 first quarter, 4 full moon, 6 last quarter, the odd ones in between.
	 */
	public static int moonPhase(Date date)
	{
		double days = (date.getTime() - KNOWN_NEW_MOON) / 86400000.0;
		// The age stays in [0, SYNODIC_MONTH), including for dates before KNOWN_NEW_MOON, where
		// days is negative.
		double age = days - Math.floor(days / SYNODIC_MONTH) * SYNODIC_MONTH;
		// Rounds to the nearest eighth. Age 29 days: 29 / 29.53 × 8 + 0.5 ≈ 8.36, floor 8, % 8 = 0
		// (new moon again).
		return (int) Math.floor(age / SYNODIC_MONTH * MOON_PHASES + 0.5) % MOON_PHASES;
	}

	private static long gregorianToJulianDay(int year, int month, int day)
	{
		// a is 1 for January and February, which count as months 10 and 11 of a year starting in
		// March. 1 January 2000 gives 2451545.
		long a = (14 - month) / 12;
		long y = year + 4800 - a;
		long m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	/**
	 * ceil(29.5 × (month − 1)) gives 0, 30, 59, 89, … days before each month. Year 1, month 1, day
	 * 1 yields ISLAMIC_EPOCH.
	 */
	private static long islamicToJulianDay(int year, int month, int day)
	{
		// Odd months have 30 days and even ones 29; (3 + 11 * year) / 30 counts the leap years
		// before this one.
		return day + (long) Math.ceil(29.5 * (month - 1)) + (year - 1) * 354L
				+ Math.floorDiv(3 + 11L * year, 30) + ISLAMIC_EPOCH - 1;
	}
}
