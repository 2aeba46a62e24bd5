/*
 * Renders the home-screen widget showing today's six prayer times, the Gregorian and Hijri dates,
 * and a highlight or countdown for the next prayer. The system calls onUpdate, and other code can
 * call update or updateNextPrayer to redraw every instance of this widget. All three paths end in
 * updateAppWidget, which refreshes the locale, pulls the day's times and dates from
 * PrayersTimesCache, fills a RemoteViews, and hands it to AppWidgetManager. updateAppWidget
 * applies the next-prayer highlight and countdown through the private updateNextPrayer before
 * pushing the views, so one push carries the whole widget state.
 */
package com.veldavan.prayers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.veldavan.prayers.model.ModelDate;
import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.Time;

import java.util.Date;

public class PrayersTimesProvider extends AppWidgetProvider {
	public PrayersTimesProvider() {
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Nothing is drawn or scheduled until a location has been saved; without one, the widgets
		// keep whatever they last showed.
		if(PrayersConfig.getSavedLocation(context)!=null) {
			PrayersTimesCache.updateLocale(context);
			for(int i=0; i<appWidgetIds.length; ++i) {
				updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
			}
			// Scheduling runs once, after every id in this batch has been redrawn, not once per
			// widget.
			OnBootReceiver.schedule(context);
		}
	}

	/**
	 * Finds this provider's widget ids through its ComponentName, so callers need no ids. Unlike
	 * onUpdate, it does not check for a saved location first.
	 */
	public static void update(Context context) {
		ComponentName thisWidget = new ComponentName(PrayersTimesProvider.class.getPackage().getName(), PrayersTimesProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = AppWidgetManager.getInstance(context) .getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            updateAppWidget(context, appWidgetManager, widgetId);
        }
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		PrayersTimesCache.updateLocale(context);
		// All six times come from one PrayersDay for today, and getString supplies each one's
		// display text.
		PrayersDay pd = PrayersTimesCache.getTodayPrayers(context);
		String fajrTime = pd.getFajr().getString();
		String shrookTime = pd.getShrook().getString(); 
		String douhrTime = pd.getDouhr().getString();
		String asrTime = pd.getAsr().getString();
		String maghribTime = pd.getMaghrib().getString();
		String ishaaTime = pd.getIshaa().getString();
		
		// The "ar" locale selects a separate layout. Because RemoteViews applies every setter by
		// view id, both layouts need each id used below.
		int layout = PrayersConfig.getLocale(context).equals("ar") ? R.layout.widget_ar : R.layout.widget;
        RemoteViews views = new RemoteViews(context.getPackageName(),layout);
        
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("LAUNCH_ACTIVITY");
        // All three PendingIntents share request code 0 and flags 0. They still stay distinct
        // because each intent targets a different activity class.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        views.setOnClickPendingIntent(R.id.prayersBody, pendingLaunchIntent);
        
        Intent quiblaIntent = new Intent(context, PrayerQuibla.class);
        quiblaIntent.setAction("LAUNCH_ACTIVITY");
        PendingIntent pendingQuiblaIntent = PendingIntent.getActivity(context, 0, quiblaIntent, 0);
        // The location label and the quibla button open the same screen through one PendingIntent.
        views.setOnClickPendingIntent(R.id.locationWidget,pendingQuiblaIntent);
        views.setOnClickPendingIntent(R.id.launchQuibla,pendingQuiblaIntent);
        
        Intent calendarIntent = new Intent(context, CalendarActivity.class);
        calendarIntent.setAction("LAUNCH_ACTIVITY");
        PendingIntent pendingCalendarIntent = PendingIntent.getActivity(context, 0, calendarIntent, 0);
        views.setOnClickPendingIntent(R.id.calendarContainer, pendingCalendarIntent);
        
        views.setTextViewText(R.id.cityNameWidget, PrayersConfig.getCityName(context));
        views.setTextViewText(R.id.fajrText, fajrTime);
        views.setTextViewText(R.id.shrookText, shrookTime);
        views.setTextViewText(R.id.douhrText, douhrTime);
        views.setTextViewText(R.id.asrText, asrTime);
        views.setTextViewText(R.id.maghribText, maghribTime);
        views.setTextViewText(R.id.ishaaText, ishaaTime);
        views.setTextViewText(R.id.fajrLabel, context.getResources().getText(R.string.fajr));
        views.setTextViewText(R.id.sunriseLabel, context.getResources().getText(R.string.sunrise));
        views.setTextViewText(R.id.dhouhrLabel, context.getResources().getText(R.string.dhouhr));
        views.setTextViewText(R.id.asrLabel, context.getResources().getText(R.string.asr));
        views.setTextViewText(R.id.maghribLabel, context.getResources().getText(R.string.maghrib));
        views.setTextViewText(R.id.ishaaLabel, context.getResources().getText(R.string.ishaa));
        views.setTextViewText(R.id.minutesText, context.getResources().getText(R.string.minutesBefore));
        // The Date accessors used below return the day of month from getDate, a zero-based month
        // from getMonth, and years since 1900 from getYear.
        Date greg = new Date();
        ModelDate hijri = PrayersTimesCache.getTodayToHijri(context);
        views.setTextViewText(R.id.widgetGregDay, ""+greg.getDate() );
        
        // The zero-based month indexes greg_months directly, so March gives index 2.
        views.setTextViewText(R.id.widgetGregMonth, context.getResources().getStringArray(R.array.greg_months)[greg.getMonth()] );
        views.setTextViewText(R.id.widgetGregYear, ""+ (greg.getYear()+1900) );
        
        views.setTextViewText(R.id.widgetHijriDay, ""+hijri.getDay());
        // The ModelDate month is treated as 1-based, so a month of 12 maps to array index 11.
        views.setTextViewText(R.id.widgetHijriMonth, context.getResources().getStringArray(R.array.hijri_months)[hijri.getMonth()-1]);
        views.setTextViewText(R.id.widgetHijriYear, ""+hijri.getYear());
        
        
        // Next-prayer styling goes onto the same RemoteViews before the push, so highlight and
        // times always arrive together.
        updateNextPrayer(views, context);
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Ends by running the full updateAppWidget for every instance, and that method re-applies the
	 * next-prayer styling itself.
	 */
	public static void updateNextPrayer(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		updateNextPrayer(views, context);
		ComponentName thisWidget = new ComponentName(PrayersTimesProvider.class.getPackage().getName(), PrayersTimesProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = AppWidgetManager.getInstance(context) .getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            updateAppWidget(context, appWidgetManager, widgetId);
        }
	}

	/**
	 * Highlights the next prayer among five rows; sunrise has no row here. The three arrays are
	 * parallel, so index i names the same prayer in each. getPrayerIndex is compared with i, and
	 * -1 means no prayer remains today.
	 */
	private static void updateNextPrayer( RemoteViews views, Context context) {
		int[] prayers = {R.id.fajrLayout, R.id.douhrLayout, R.id.asrLayout, R.id.maghribLayout, R.id.ishaaLayout };
		int[] prayersText = { R.id.fajrText, R.id.douhrText, R.id.asrText, R.id.maghribText, R.id.ishaaText };
		int[] prayersLabels = { R.id.fajrLabel, R.id.dhouhrLabel, R.id.asrLabel, R.id.maghribLabel, R.id.ishaaLabel};
		Time nextPrayer = PrayersTimesCache.getNextPrayer(context);
		// Backgrounds are changed through setInt only on GINGERBREAD_MR1 and later. Older versions
		// get only the text colour changes below.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) {
			for(int i=0; i<prayers.length; ++i) {
				if(i==nextPrayer.getPrayerIndex()) {
					views.setInt(prayers[i], "setBackgroundResource", R.drawable.nextprayerbackground);
				} else {
					// Resource 0 clears the background of every row that is not the next prayer.
					views.setInt(prayers[i], "setBackgroundResource", 0);
				}
			}
		}
		for(int i=0; i<prayers.length; ++i) {
			if(i==nextPrayer.getPrayerIndex()) {
				views.setTextColor(prayersText[i], Color.WHITE);
				views.setTextColor(prayersLabels[i], Color.WHITE);
			} else {
				// Rows that are not next get an opaque grey; the leading FF is full alpha.
				views.setTextColor(prayersText[i], 0xFFACAAAF);
				views.setTextColor(prayersLabels[i], 0xFFACAAAF);
			}
		}
		Date today = new Date();
		// Both values are minutes since midnight. getTime is in hours, so 13.5 (13:30) becomes
		// 810.
		double now = today.getHours()*60+today.getMinutes();
		double nexttime = nextPrayer.getTime()*60.0;
		// The countdown appears only when the next prayer is strictly within the coming hour. At
		// 12:45 (765) with the next prayer at 810, the gap is 45 and "45" is shown. A gap of
		// exactly 60, or of zero or less, shows the name view instead.
		if(nexttime-now<60.0 && nexttime -now>0 && nextPrayer.getPrayerIndex()!=-1) {
			views.setViewVisibility(R.id.nextPrayerLayoutCount,View.VISIBLE);
			views.setViewVisibility(R.id.nextPrayerLayout, View.INVISIBLE );
			views.setTextViewText(R.id.remainingMinutes, ""+(int)Math.floor(nexttime-now) );
		} else {
			views.setViewVisibility(R.id.nextPrayerLayoutCount,View.INVISIBLE);
			views.setViewVisibility(R.id.nextPrayerLayout, View.VISIBLE );
		}
		if(nextPrayer.getPrayerIndex()==-1) {
			views.setTextViewText(R.id.nextPrayerLabel, context.getResources().getString(R.string.lastPrayer));
		} else {
			views.setTextViewText(R.id.nextPrayerLabel, context.getResources().getString(R.string.nextPrayer));
		}
		// With no prayer left, the label switches to lastPrayer and the name falls back to entry
		// 4, the same position ishaa holds in the arrays above.
		int nextIndex = nextPrayer.getPrayerIndex()==-1 ? 4 : nextPrayer.getPrayerIndex();
		String nextPrayerName = context.getResources().getStringArray(R.array.azans)[nextIndex];
		// Both name views receive the same text, whichever of the two toggled layouts is visible.
		views.setTextViewText(R.id.nextPrayerWidget, nextPrayerName);
		views.setTextViewText(R.id.nextPrayerWidgetC, nextPrayerName);
		
	}
}
