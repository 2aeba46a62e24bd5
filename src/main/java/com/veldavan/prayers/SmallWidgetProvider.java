/*
 * Renders a home-screen widget with today's five prayer times, their labels, and the Gregorian and
 * Hijri dates, then highlights the next prayer. Each redraw builds a fresh RemoteViews from cached
 * values and replaces the widget's whole view. Both the system callback and the static update
 * entry points funnel into updateAppWidget, one call per placed widget id. That method always
 * finishes by calling the private updateNextPrayer on the same views before pushing them.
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
import android.widget.RemoteViews;

import com.veldavan.prayers.model.ModelDate;
import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.Time;

import java.util.Date;

/**
 * Small widget in home screen
 */
public class SmallWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Nothing is drawn or scheduled until a saved location exists; with none, the system's
        // update request passes without effect.
        if(PrayersConfig.getSavedLocation(context)!=null){
            for (int appWidgetId : appWidgetIds) {
            	updateAppWidget(context, appWidgetManager, appWidgetId);
            }
            // Called once after all widgets are drawn, not once per widget.
            OnBootReceiver.schedule(context);
        }
    }
    
    /**
     * Update all widgets in the home sreen
     * @param context 
     */
    public static void update(Context context) {
        // Finds every placed instance of this provider, so a refresh outside the system's update
        // cycle reaches all of them; with none placed the loop does nothing.
        ComponentName thisWidget=new ComponentName(SmallWidgetProvider.class.getPackage().getName(), SmallWidgetProvider.class.getName());
        AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(context);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Update a specific widget
     * @param context
     * @param appWidgetManager
     * @param appWidgetId 
     */
    public static void updateAppWidget(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId) {
        // Called first, before today's times are read and before the locale-dependent layout and
        // strings are chosen.
        PrayersTimesCache.updateLocale(context);
        PrayersDay pd=PrayersTimesCache.getTodayPrayers(context);
        //Update time texts
        String fajrTime = pd.getFajr().getString();
        String douhrTime = pd.getDouhr().getString();
        String asrTime = pd.getAsr().getString();
        String maghribTime = pd.getMaghrib().getString();
        String ishaaTime = pd.getIshaa().getString();
        //Get correct layout for current locale
        int layout = PrayersConfig.getLocale(context).equals("ar")?R.layout.smallwidget_ar:R.layout.smallwidget;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        //Set onclick listener
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction("LAUNCH_ACTIVITY");
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
       	views.setOnClickPendingIntent(R.id.prayersBody, pendingLaunchIntent);
        views.setTextViewText(R.id.fajrText, fajrTime);
        views.setTextViewText(R.id.douhrText, douhrTime);
        views.setTextViewText(R.id.asrText, asrTime);
        views.setTextViewText(R.id.maghribText, maghribTime);
        views.setTextViewText(R.id.ishaaText, ishaaTime);
        //Get prayers names
        views.setTextViewText(R.id.fajrLabel, context.getResources().getText(R.string.fajr));
        views.setTextViewText(R.id.dhouhrLabel, context.getResources().getText(R.string.dhouhr));
        views.setTextViewText(R.id.asrLabel, context.getResources().getText(R.string.asr));
        views.setTextViewText(R.id.maghribLabel, context.getResources().getText(R.string.maghrib));
        views.setTextViewText(R.id.ishaaLabel, context.getResources().getText(R.string.ishaa));
        //Get dates
	    Date greg=new Date();
	    ModelDate hijri = PrayersTimesCache.getTodayToHijri(context);
		// getDate is the day of the month and getMonth is zero-based, so it indexes greg_months
		// directly; getYear counts from 1900, hence the addition. For day 5 with month index 2,
		// the text is "5", then the third month name, then the year.
		String gregDate = greg.getDate()+" "+
		context.getResources().getStringArray(R.array.greg_months)[greg.getMonth()]+" "+
		(greg.getYear()+1900);
		// Hijri months are numbered from 1, so 1 is subtracted before indexing: month 9 reads
		// entry 8 of hijri_months.
		String hijriDate = hijri.getDay()+" "+ 
		context.getResources().getStringArray(R.array.hijri_months)[hijri.getMonth()-1]+ 
		" "+hijri.getYear();
		views.setTextViewText(R.id.gergText, gregDate);
		views.setTextViewText(R.id.hijriText,hijriDate);
		//Update next prayer
		updateNextPrayer(views,context);
       	// The highlight is applied to these same views before they are pushed, so one update
       	// carries both the texts and the styling.
       	appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void updateNextPrayer(Context context){
    	// Builds default-layout views carrying the highlight, then redraws each widget through
    	// updateAppWidget, which builds its own views and applies the highlight to them again.
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.smallwidget);
    	updateNextPrayer(views,context);
    	ComponentName thisWidget=new ComponentName(SmallWidgetProvider.class.getPackage().getName(), SmallWidgetProvider.class.getName());
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
        }
    }

    /**
     * Make the next prayer prominent
     * @param views
     * @param context 
     */
    private static void updateNextPrayer(RemoteViews views, Context context) {
        // getPrayerIndex is compared with positions 0 to 4 of the arrays below, so all of them
        // must keep the order Fajr, Dhuhr, Asr, Maghrib, Ishaa. An index outside that range
        // highlights nothing.
        Time nextPrayer = PrayersTimesCache.getNextPrayer(context);
        //Get ids for all prayer's views
        int[] prayersText = {R.id.fajrText, R.id.douhrText, R.id.asrText, R.id.maghribText, R.id.ishaaText};
        int[] prayersLabels ={R.id.fajrLabel,R.id.dhouhrLabel,R.id.asrLabel,R.id.maghribLabel,R.id.ishaaLabel};
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){ //Only supported >= API10
	        //Get layouts IDs for each prayer
	        int[] prayers = {R.id.fajrLayout, R.id.douhrLayout, R.id.asrLayout, R.id.maghribLayout, R.id.ishaaLayout};
	        //Loop on prayers' layouts
	        for(int i=0;i<prayers.length;i++){
	        	//If prayer is next, set special background, unset old one otherwise
	        	if(i==nextPrayer.getPrayerIndex()){
	        		views.setInt(prayers[i], "setBackgroundResource", R.drawable.nextprayerbackground);
	        	} else {
	        		// Resource id 0 clears the background, so a highlight left over from an
	        		// earlier update is removed.
	        		views.setInt(prayers[i], "setBackgroundResource", 0);
	        	}
	        }
        }
        //Loop through prayer times views to set text color
        for(int i=0;i<prayersText.length;i++){
        	//If prayer is next, set text color to white, to gray otherwise
        	if(i==nextPrayer.getPrayerIndex()){
        		views.setTextColor(prayersText[i],Color.WHITE);
        		views.setTextColor(prayersLabels[i],Color.WHITE);
        	} else {
        		views.setTextColor(prayersText[i],0xFFACAAAF);
        		views.setTextColor(prayersLabels[i],0xFFACAAAF);
        	}
        }
    }
    

}
