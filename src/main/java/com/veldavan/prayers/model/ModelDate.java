package com.veldavan.prayers.model;

import java.util.Date;

/**
 * A calendar day: day of month, month from 1 to 12 and year, in whichever calendar the caller
 * uses it for (Gregorian or Hijri).
 */
public class ModelDate
{
	private int day;
	private int month;
	private int year;

	/**
	 * Nothing is checked; any values are stored, and formatString needs month 1..12.
	 */
	public ModelDate(int day, int month, int year)
	{
		this.day = day;
		this.month = month;
		this.year = year;
	}

	/**
	 * The local Gregorian day of the given date.
	 */
	public ModelDate(Date date)
	{
		// Date's month counts from 0 and its year from 1900.
		this(date.getDate(), date.getMonth() + 1, date.getYear() + 1900);
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * "day monthName year", e.g. "9 Ramadan 1445"; monthNames holds the twelve month names.
	 */
	public String formatString(String[] monthNames)
	{
		// A month outside 1..12 throws ArrayIndexOutOfBoundsException.
		return day + " " + monthNames[month - 1] + " " + year;
	}
}
