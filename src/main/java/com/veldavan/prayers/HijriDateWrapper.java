/*
 * Walks a calendar grid for one Hijri month day by day, in Gregorian dates. The constructor finds
 * the Hijri month holding the given date and starts at the Sunday on or before its first day. Each
 * increment moves one day forward and recomputes the Hijri date, recording which Gregorian months
 * and years hold days of that month.
 */
package com.veldavan.prayers;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HijriDateWrapper {
	private Date currentDate;
	private ModelDate hijriDate;
	private int offset;
	private int currentMonth;
	private int currentYear;
	// in the order the month's days reach them, so December comes before January
	private HashMap<Integer, Integer> months = new LinkedHashMap<Integer, Integer>();

	public HijriDateWrapper(Date currentDate, int offset) {
		super();
		this.offset = offset;

		ModelDate m = DateConversion.GregToIsl(currentDate, offset);
		m.setDay(1);
		currentMonth = m.getMonth();
		currentYear = m.getYear();

		Date dateBegin = DateConversion.IslToGreg(m, offset);
		int dayOfWeek = dateBegin.getDay();

		// Date.getDay gives 0 for Sunday, so if the 1st falls on a Wednesday (3) the start moves
		// back three days, and a Sunday start stays put.
		this.currentDate = new Date(dateBegin.getTime() - (dayOfWeek * 24 * 60 * 60 * 1000L));
		hijriDate = DateConversion.GregToIsl(this.currentDate, offset);
	}

	public ModelDate getHijriDate() {
		return hijriDate;
	}

	public Date getGregDay() {
		return currentDate;
	}

	public int getGregMonth() {
		return currentDate.getMonth();
	}

	public boolean isCurrentMonth() {
		return hijriDate.getMonth() == currentMonth;
	}

	public boolean isToday() {
		Date now = new Date();
		return currentDate.getDate() == now.getDate() && currentDate.getMonth() == now.getMonth()
				&& currentDate.getYear() == now.getYear();
	}

	public void increment() {
		if (isCurrentMonth()) {
			// Only days inside the Hijri month are recorded, and putting an existing month key
			// again keeps its first position.
			months.put(currentDate.getMonth(), currentDate.getYear() + 1900);
		}
		currentDate = new Date(currentDate.getTime() + 24 * 60 * 60 * 1000L);
		hijriDate = DateConversion.GregToIsl(currentDate, offset);
	}

	public HashMap<Integer, Integer> getGregorianMonths() {
		return months;
	}

	public int getCurrentMonth() {
		return currentMonth;
	}

	public int getCurrentYear() {
		return currentYear;
	}
}
