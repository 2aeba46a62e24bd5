/*
 * Switches the ringer for prayer silencing. A run carrying a period sets vibrate or silent mode,
 * then schedules a second run of itself that many minutes later, carrying -1. That second run
 * restores the normal ringer mode.
 */
package com.veldavan.prayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class OnSilenceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// check silence ended
    	long period = intent.getExtras().getInt(OnBootReceiver.SILENCE_PERIOD);
    	if(period != -1){
    		// re add the timeout
    		long now = System.currentTimeMillis();
	    	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

	    	Intent endIntent = new Intent(context,  OnSilenceAlarmReceiver.class); 
	    	endIntent.putExtra(OnBootReceiver.SILENCE_PERIOD, -1);
	    	// This uses the same request code and target as the PendingIntent that started the
	    	// current run, so FLAG_UPDATE_CURRENT replaces its extra with -1.
	    	PendingIntent endPending = PendingIntent.getBroadcast(context, 0, endIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	    	// -1 makes the next run restore the normal ringer
	        mgr.set(AlarmManager.RTC_WAKEUP, now + period * 60000, endPending);
	        
	        // get the audio manager and change its state
	        AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        if(AlarmConfig.isVibrationEnabled(context)){
	        	aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	        }else{
	        	aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	        }
    	}else{
    		AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        	aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    	}
    }
}
