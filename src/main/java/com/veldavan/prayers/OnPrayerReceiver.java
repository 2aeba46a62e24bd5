package com.veldavan.prayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class OnPrayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// no prayer name means the day rolled over, so the cached times are stale
    	String nextPrayer = intent.getExtras().getString(OnBootReceiver.NEXT_PRAYER);
    	if(nextPrayer == null){
    		// The cached day must be rebuilt before schedule reads today's prayers.
    		PrayersTimesCache.invalidate();
    	}
        // re-schedule for a new prayer
    	OnBootReceiver.clearSchedule(context);
        OnBootReceiver.schedule(context);
        // Add a new silence receiver if required
        int silenceTime = intent.getExtras().getInt(OnBootReceiver.SILENCE_TIME, -1);
        int silencePeriod = intent.getExtras().getInt(OnBootReceiver.SILENCE_PERIOD, -1);
        
        // -1 in either value means silencing was off for this prayer.
        if(silenceTime != -1 && silencePeriod != -1){
	    	Intent silenceIntent = new Intent(context,  OnSilenceAlarmReceiver.class); 
	    	silenceIntent.putExtra(OnBootReceiver.SILENCE_PERIOD, silencePeriod);
	    	PendingIntent pending = PendingIntent.getBroadcast(context, 0, silenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    	long now = System.currentTimeMillis();
	        // Silencing starts silenceTime minutes after the prayer, e.g. 5 gives 300000 ms.
	        mgr.set(AlarmManager.RTC_WAKEUP,  now + silenceTime * 60 * 1000, pending);
        }
        if(nextPrayer != null){

        	// update next prayer readers
        	PrayersTimesProvider.updateNextPrayer(context);
        	SmallWidgetProvider.updateNextPrayer(context);
        	
        	// schedule the notification activity or alarm only if the it is enabled.
        	if(AlarmConfig.isNotificationScreenEnabled(context) || AlarmConfig.isAzanEnabled(context, Prayer.fromString(nextPrayer)) ){
	            // Acquire the lock
	        	WakefulIntentService.acquireStaticLock(context);
	        	
	        	Intent scheduledIntent = new Intent(context,PrayerTimeProxyActivity.class);
	        	// Launch the activity with a new task
	        	scheduledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        	scheduledIntent.putExtra(OnBootReceiver.NEXT_PRAYER, nextPrayer);
	        	context.startActivity(scheduledIntent);
	            // Release the lock
	            WakeLocker.release();
        	}
        	
    		try{
    			// The default notification sound only plays when the azan is not going to play.
    			if(AlarmConfig.isNotificationEnabled(context) && !AlarmConfig.isAzanEnabled(context, Prayer.fromString(nextPrayer))){
    		    	Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		    	Ringtone r = RingtoneManager.getRingtone(context, notification);
    		    	r.play();
        		}
    		}catch(Exception e){
    			// do nothing to keep service alive
    		}
        	
    		// vibrate if enabled
    		if(AlarmConfig.isVibrationNotificationEnabled(context)){
    	        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	        v.vibrate(1000);
    	        v.vibrate(new long[]{0, 500, 300, 500}, -1);
    		}
        }else{
        	PrayersTimesProvider.update(context);
        	SmallWidgetProvider.update(context);
        }
    }
}
