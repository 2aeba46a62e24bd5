/*
 * Checks the Hijri conversion against fixed date pairs in both directions and the day offset. It
 * also runs a ten-year round trip for every offset from -2 to 2, then checks moonPhase and date
 * formatting. Dates use the java.util.Date constructor, so years count from 1900 and months from
 * 0.
 */
package com.veldavan.prayers.model;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * The tabular Hijri calendar both ways, across year ends, with the day offset, and the moon's
 * phase.
 */
public class DateConversionTest {

	private static String hijri(int year, int month, int day, int offset) {
		// The Gregorian day starts at 09:30 local time.
		ModelDate h = DateConversion.GregToIsl(new Date(year - 1900, month - 1, day, 9, 30), offset);
		return h.getDay() + "/" + h.getMonth() + "/" + h.getYear();
	}

	private static String greg(int day, int month, int year, int offset) {
		Date d = DateConversion.IslToGreg(new ModelDate(day, month, year), offset);
		// getMonth counts from 0 and getYear from 1900, so both are shifted back.
		return d.getDate() + "/" + (d.getMonth() + 1) + "/" + (d.getYear() + 1900);
	}

	@Test
	public void gregorianDaysGiveTheirHijriDates() {
		assertEquals("1/9/1445", hijri(2024, 3, 11, 0));
		assertEquals("18/6/1445", hijri(2023, 12, 31, 0));
		assertEquals("19/6/1445", hijri(2024, 1, 1, 0));
		// 1445 is a leap year, its last month has 30 days; 1446 is not
		assertEquals("30/12/1445", hijri(2024, 7, 7, 0));
		assertEquals("1/1/1446", hijri(2024, 7, 8, 0));
		assertEquals("29/12/1446", hijri(2025, 6, 26, 0));
		assertEquals("1/1/1447", hijri(2025, 6, 27, 0));
	}

	@Test
	public void hijriDatesGiveTheirGregorianDaysAtMidday() {
		assertEquals("11/3/2024", greg(1, 9, 1445, 0));
		assertEquals("7/7/2024", greg(30, 12, 1445, 0));
		assertEquals("27/6/2025", greg(1, 1, 1447, 0));
		// IslToGreg sets the time to midday.
		assertEquals(12, DateConversion.IslToGreg(new ModelDate(1, 1, 1447), 0).getHours());
	}

	@Test
	public void theOffsetMovesTheHijriDayBothWays() {
		// On 8 July 2024, offset 0 gives 1/1/1446; +1 moves the Hijri day forward to 2/1, and -2
		// moves it back to 29/12/1445. Converting the other way, +1 gives the Gregorian day before
		// and -2 two days after.
		assertEquals("2/1/1446", hijri(2024, 7, 8, 1));
		assertEquals("29/12/1445", hijri(2024, 7, 8, -2));
		assertEquals("10/3/2024", greg(1, 9, 1445, 1));
		assertEquals("13/3/2024", greg(1, 9, 1445, -2));
	}

	@Test
	public void everyDayOfTenYearsComesBackFromItsHijriDate() {
		Date day = new Date(2020 - 1900, 0, 1, 12, 0);
		// 3653 days span 2020 to 2029, with three leap days.
		for (int i = 0; i < 3653; i++) {
			for (int offset = -2; offset <= 2; offset++) {
				Date back = DateConversion.IslToGreg(DateConversion.GregToIsl(day, offset), offset);
				assertEquals(day.toString(), day.getDate() + "/" + day.getMonth() + "/" + day.getYear(),
						back.getDate() + "/" + back.getMonth() + "/" + back.getYear());
			}
			// Starting at noon, a daylight-saving hour never changes the calendar date.
			day = new Date(day.getTime() + 24 * 60 * 60 * 1000L);
		}
	}

	@Test
	public void moonPhaseFollowsTheMoonsAge() {
		// new moon (total eclipse) 8 April 2024 18:21 UTC, full moon 23 April 2024 23:49 UTC
		assertEquals(0, DateConversion.moonPhase(new Date(1712600460000L)));
		// 7 days 9 hours after the new moon gives phase 2, the full moon gives 4, and 2 days
		// before the new moon gives 7.
		assertEquals(2, DateConversion.moonPhase(new Date(1712600460000L + 7L * 86400000 + 9 * 3600000)));
		assertEquals(4, DateConversion.moonPhase(new Date(1713916140000L)));
		assertEquals(7, DateConversion.moonPhase(new Date(1712600460000L - 2L * 86400000)));
	}

	@Test
	public void datesAreFormattedDayMonthYear() {
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		// At 23:59 the date still formats as 8: the time of day does not count.
		assertEquals("8 Jul 2024", DateConversion.formatGreg(new Date(124, 6, 8, 23, 59), months));
		assertEquals("9 Sep 1445", new ModelDate(9, 9, 1445).formatString(months));
	}
}
