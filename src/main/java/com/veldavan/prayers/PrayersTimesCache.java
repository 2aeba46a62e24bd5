/*
 * Keeps today's calculated prayer times and today's hijri date in static fields, so repeated calls
 * reuse them until the day changes or invalidate() clears them. Both are rebuilt lazily from the
 * settings and location that PrayersConfig reads from preferences. Any other date is calculated
 * fresh on each call and never stored.
 */
package com.veldavan.prayers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.ModelDate;
import com.veldavan.prayers.model.PrayerConfig;
import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.Time;

import java.util.Date;
import java.util.Locale;

public class PrayersTimesCache {

	private static PrayersDay day;
	private static Date currentDate;	
	private static ModelDate hijri;
	// date the cached hijri date was computed for
	private static Date hijriDate;
	
	
	public static PrayersDay calculatePrayers(Date date, Context context)
	{
		PrayersDay prayersDay;
		if (isToday(date))
		{
			prayersDay = getTodayPrayers(context);
		}
		else
		{
			// first retrieve the configuration saved by the user
	    	PrayerConfig config = PrayersConfig.getCalculationConfig(context);
	    	prayersDay = new PrayersDay(config);
	    	prayersDay.setDate(new ModelDate(date));
	    	Location location = PrayersConfig.getSavedLocation(context);
	    	prayersDay.setLocation(location);    	

	    	prayersDay.calculatePrayers();
		}
		return prayersDay;
	}

	public static PrayersDay getTodayPrayers(Context context)
	{
		// Recalculates on first use, after invalidate() sets currentDate to null, or once the
		// cached day is no longer today.
		if (currentDate == null || !isToday(currentDate))
		{
			// first retrieve the configuration saved by the user
	    	PrayerConfig config = PrayersConfig.getCalculationConfig(context);
	    	day = new PrayersDay(config);
	    	Date date = new Date();
	    	day.setDate(new ModelDate(date));
	    	Location location = PrayersConfig.getSavedLocation(context);
	    	day.setLocation(location);
	    	day.calculatePrayers();
	    	currentDate = date;
		}
		
		return day;
	}

	public static Time getNextPrayer(Context context)
	{
		Date currentTime = new Date();
		// Converts the time to fractional hours, so 14:30:36 gives 14 + 0.5 + 0.01 = 14.51.
		double currentHour = currentTime.getHours() + currentTime.getMinutes()/60.0 + (currentTime.getSeconds()/60.0)/60.0;
		
		PrayersDay nextPrayerDay = getTodayPrayers(context);
		
		Time nextPrayer = null;
		// Checks from the latest prayer backwards using strict comparisons, so at exactly a
		// prayer's time that prayer is still returned. After Ishaa it returns a Time at 24.0
		// rather than tomorrow's Fajr.
		if (currentHour>nextPrayerDay.getIshaa().getTime())
		{
			nextPrayer = new Time(24.0,-1);
		}
		else if (currentHour>nextPrayerDay.getMaghrib().getTime())
		{
			nextPrayer = nextPrayerDay.getIshaa();
		}
		else if (currentHour>nextPrayerDay.getAsr().getTime())
		{
			nextPrayer = nextPrayerDay.getMaghrib();
		}
		else if (currentHour>nextPrayerDay.getDouhr().getTime())
		{
			nextPrayer = nextPrayerDay.getAsr();
		}
		else if (currentHour>nextPrayerDay.getFajr().getTime())
		{
			nextPrayer = nextPrayerDay.getDouhr();
		}
		else
		{
			nextPrayer = nextPrayerDay.getFajr();
		}
		return nextPrayer;
	}

	public static ModelDate getTodayToHijri(Context context) {
		// hijri is null after invalidate(), which forces a recalculation with the current saved
		// offset.
		if (hijriDate == null || !isToday(hijriDate) || hijri==null)
		{
			hijriDate = new Date();
			hijri = DateConversion.GregToIsl(hijriDate, PrayersConfig.getHijriOffset(context));
		}
		return hijri;
	}	

	public static boolean isToday(Date date)
	{
    	Date today = new Date();
    	// Compares day of month, month and year in the device's local time zone, ignoring the time
    	// of day.
    	if (date.getDate() == today.getDate() &&
    			date.getMonth() == today.getMonth() &&
    			date.getYear() == today.getYear())
    	{
    		return true;
    	}
    	else
    		return false;
	}

	public static void invalidate()
	{
		// The old PrayersDay object is left in place, but getTodayPrayers ignores it while
		// currentDate is null.
		currentDate = null;
		hijri = null;
	}

	public static void updateLocale(Context context)
	{
		// set the language
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics(); 
		Configuration conf = res.getConfiguration();
		// The result is "en", "ar" or the device language, depending on the saved choice.
		conf.locale = new Locale(PrayersConfig.getLocale(context));
		res.updateConfiguration(conf, dm);
	}
}
