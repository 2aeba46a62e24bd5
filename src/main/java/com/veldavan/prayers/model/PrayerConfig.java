/*
 * Bundles one prayer calculation's settings: a convention code that setConvention turns into Fajr
 * and Isha sun depression angles, a mathab value, optional per-prayer minute offsets and a
 * daylight-saving flag. PrayersDay reads them through the getters.
 */
package com.veldavan.prayers.model;

public class PrayerConfig
{	
	public static final int LRI=0;
	
	public static final int UIS=1;
	
	public static final int ISNA=2;
	
	public static final int MWL=3;
	
	public static final int UAQ=4;
	
	public static final int EGAS=5;
	
	/**
	 * Offsets in minutes, read by PrayersDay at indexes 0 to 4 for Fajr, Dhuhr, Asr, Maghrib and
	 * Isha; null means no offsets, and the array is kept by reference.
	 */
	private int[] minuteAdjustments;
	
	/**
	 * 1 means Shafii Mathab, Else means Hanafii Mathab
	 */
	private int mathab;
	
	private int method;
	
	private double fajrAngle;
	
	private double ishaAngle;
	
	public static final int SHAFII = 1;
	
	public static final int HANAFII = 2;

	private boolean dayLight = false;
	
	
	public PrayerConfig(int convention,int mathab,int minuteAdjustments[], boolean dayLight)
	{
		setConvention(convention);
		setMathab(mathab);
		this.minuteAdjustments = minuteAdjustments;
		this.dayLight = dayLight;
	}
	
	private void setConvention(int convention)
	{
		method = convention;
		switch(convention)
		{
		case LRI:
			this.fajrAngle=16;
			this.ishaAngle=14;
			break;
		case UIS:
			this.fajrAngle=18;
			this.ishaAngle=18;
			break;
		case ISNA:
			this.fajrAngle=15;
			this.ishaAngle=15;
			break;
		case MWL:
			this.fajrAngle=18;
			this.ishaAngle=17;
		    break;
		case UAQ:
			this.fajrAngle=19;
			// An Isha angle of 0 makes PrayersDay place Isha a fixed 90 minutes after Maghrib
			// instead of using a twilight angle.
			this.ishaAngle=0;
			break;
		// EGAS and any unlisted code take these angles.
		default:
			this.fajrAngle=19.5;
			this.ishaAngle=17.5;
			break;
		}	
	}
	
	void setMathab(int mathab)
	{
		this.mathab = mathab;
	}
	
	double getFajrAngle()
	{
		return this.fajrAngle;
	}
	
	double getIshaAngle()
	{
		return this.ishaAngle;
	}

	public int getMathab() {
		return mathab;
	}

	public int getMethod() {
		return method;
	}

	public int[] getMinuteAdjustments() {
		return minuteAdjustments;
	}

	public boolean isDayLight() {
		return dayLight;
	}

	public void setDayLight(boolean dayLight) {
		this.dayLight = dayLight;
	}
}
