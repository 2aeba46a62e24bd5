/*
 * Schedules the next prayer alarm with AlarmManager, on any broadcast received once a location is
 * saved and whenever another receiver calls schedule. getNextTime picks the next prayer from
 * today's cached times, or midnight after Ishaa, together with its silence and reminder settings.
 * schedule then sets the prayer alarm, an optional reminder and a display-update alarm. The static
 * pending handles make schedule do nothing until clearSchedule or resetSchedule sets them to null.
 */
package com.veldavan.prayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavan.prayers.model.PrayersDay;
import com.veldavan.prayers.model.Time;

import java.util.Date;

public class OnBootReceiver extends BroadcastReceiver {
	/**
	 * Result of getNextTime: time is the delay in milliseconds from now, and prayer is null when
	 * the target is midnight.
	 */
	private static class PrayerTimePref{
		public long time;
		public SilenceSettingDialog.SilenceSetting silenceSetting;
		public ReminderSettingDialog.ReminderSetting reminder;
		public Prayer prayer;
		
		public PrayerTimePref(Prayer prayer, long time, SilenceSettingDialog.SilenceSetting setting, ReminderSettingDialog.ReminderSetting reminder){
			this.time = time;
			this.silenceSetting = setting;
			this.reminder = reminder;
			this.prayer = prayer;
		}
	}
	public final static String NEXT_PRAYER = "NEXT_PRAYER";
	public final static String NEXT_TIME = "NEXT_PRAYER";
	public final static String SILENCE_PERIOD = "SILENCE_PERIOD";
	public final static String SILENCE_TIME = "SILENCE_TIME";
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(PrayersConfig.getSavedLocation(context) != null)
    		schedule(context);
    }
    /**
     * Process-wide handles: while one is non-null its alarm counts as set and schedule skips.
     * Being static, they are lost if the process ends.
     */
    private static PendingIntent pending = null;
    private static PendingIntent alarmPending = null;
    
	/**
	 * Cancels both the prayer alarm and the reminder alarm and forgets them, so the next schedule
	 * call starts fresh. The update alarm is left alone.
	 */
	public static void resetSchedule(Context context){
		if(pending != null){
	    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	mgr.cancel(pending);
	    	pending = null;
		}
		if(alarmPending != null){
	    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	mgr.cancel(alarmPending);
	    	alarmPending = null;
		}
	}
	/**
	 * Only forgets the handle after its alarm has fired; nothing is cancelled.
	 */
	public static void clearSchedule(Context context){
		pending = null;
	}
	public static void clearAlarm(Context context){
		alarmPending = null;
	}
	public static void schedule(Context context){
		if(pending == null){
	    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	PrayerTimePref pref = getNextTime(context);
	    	// The extra second puts the firing just past the prayer time, so the strict
	    	// comparisons in getNextTime then select the following prayer.
	    	long nextPrayerTime = pref.time + 1000;
	    	long now = System.currentTimeMillis();
	    	// Set the alarm
	    	Intent prayerIntent = new Intent(context, OnPrayerReceiver.class); 
	    	// OnPrayerReceiver reads -1 as "no silencing".
	    	if(pref.silenceSetting != null && pref.silenceSetting.enabled){
	    		prayerIntent.putExtra(SILENCE_PERIOD, pref.silenceSetting.period);
	    		prayerIntent.putExtra(SILENCE_TIME, pref.silenceSetting.time);
	    	}else{
	    		// use invalid value
	    		prayerIntent.putExtra(SILENCE_PERIOD, -1);
	    		prayerIntent.putExtra(SILENCE_TIME, -1);
	    	}
    		// With no prayer, as when the target is midnight, the extra is left out and
    		// OnPrayerReceiver treats the broadcast as a day rollover.
    		if(pref.prayer != null)
    			prayerIntent.putExtra(NEXT_PRAYER, pref.prayer.val());
	    	pending = PendingIntent.getBroadcast(context, 0, prayerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        mgr.set(AlarmManager.RTC_WAKEUP, now + nextPrayerTime, pending);

			
	        // The reminder fires reminder.time minutes early, but only if that moment is still
	        // ahead. With the prayer 10 minutes away and a 15-minute reminder, 600,000 - 900,000
	        // is negative, so no reminder is set.
	        if(pref.reminder != null && pref.reminder.enabled && 
	        		nextPrayerTime - pref.reminder.time * 60 * 1000 > 0)
	        {
		    	Intent alarmIntent = new Intent(context, OnPrayerAlarmReceiver.class); 
		    	alarmPending = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        mgr.set(AlarmManager.RTC_WAKEUP,  now + nextPrayerTime - pref.reminder.time * 60 * 1000, alarmPending);
	        }

	        // ADD UPDATE ALARM
	    	Intent updateIntent = new Intent(context,  OnPrayerUpdateReceiver.class); 
	    	updateIntent.putExtra(NEXT_TIME, now + nextPrayerTime);
	    	PendingIntent updatePending = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	// If the prayer is more than an hour away, updates start 59 minutes before it;
	    	// otherwise the first update comes after one second.
	    	if(nextPrayerTime > 3600000)
		        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + nextPrayerTime - 3600000 + 60000, updatePending);
	    	else
		        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, updatePending);
		}
	}
	/**
	 * The current time is built as fractional hours like the prayer times, so 13:30:36 is about
	 * 13.51. Checks run from the latest prayer back, and the first prayer already passed decides
	 * the next one; before Fajr the next is Fajr. Sunrise is never a target.
	 */
	private static PrayerTimePref getNextTime(Context context){
    	PrayersDay pd = PrayersTimesCache.getTodayPrayers(context);
    	Date today = new Date();
    	double time = today.getHours() + today.getMinutes()/60.0 + today.getSeconds()/60.0/60.0; 
    	long timeP;
    	SilenceSettingDialog.SilenceSetting setting = null;
    	ReminderSettingDialog.ReminderSetting reminder = null;
    	Prayer prayer = null;
    	Time nextPrayerTime;
    	if(time > pd.getIshaa().getTime()){
    		// After Ishaa the target is 24.0, which is midnight, with no prayer and no settings.
    		nextPrayerTime = new Time(24);
    	}else if(time > pd.getMaghrib().getTime()){
    		nextPrayerTime = pd.getIshaa();
    		setting = SilenceSettingDialog.load(Prayer.ISHAA, context);
    		reminder = ReminderSettingDialog.load(Prayer.ISHAA, context);
    		prayer = Prayer.ISHAA;
    	}else if(time > pd.getAsr().getTime()){
    		nextPrayerTime = pd.getMaghrib();
    		setting = SilenceSettingDialog.load(Prayer.MAGHRIB, context);
    		reminder = ReminderSettingDialog.load(Prayer.MAGHRIB, context);
    		prayer = Prayer.MAGHRIB;
    	}else if(time > pd.getDouhr().getTime()){
    		nextPrayerTime = pd.getAsr();
    		setting = SilenceSettingDialog.load(Prayer.ASR, context);
    		reminder = ReminderSettingDialog.load(Prayer.ASR, context);
    		prayer = Prayer.ASR;
    	}else if(time > pd.getFajr().getTime()){
    		nextPrayerTime = pd.getDouhr();
    		setting = SilenceSettingDialog.load(Prayer.DOUHR, context);
    		reminder = ReminderSettingDialog.load(Prayer.DOUHR, context);
    		prayer = Prayer.DOUHR;
    	}else{
    		nextPrayerTime = pd.getFajr();
    		setting = SilenceSettingDialog.load(Prayer.FAJR, context);
    		reminder = ReminderSettingDialog.load(Prayer.FAJR, context);
    		prayer = Prayer.FAJR;
    	}
    	// For example, at 13.5 with Asr at 15.25: 1.75 h × 3,600,000 = 6,300,000 ms.
    	timeP = (long) ((nextPrayerTime.getTime() - time) * 60.0 * 60.0 * 1000.0);
    	return new PrayerTimePref(prayer, timeP, setting, reminder);
    }
}
