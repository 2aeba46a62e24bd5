package com.veldavan.prayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires at the reminder time before a prayer and opens the alarm screen.
 */
public class OnPrayerAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Clears the stored reminder so the next schedule can set a fresh one.
    	OnBootReceiver.clearAlarm(context);
        // Acquire the lock
    	WakefulIntentService.acquireStaticLock(context);
    	// start the alarm time activity
    	Intent scheduledIntent = new Intent(context, AlarmTimeActivity.class);
    	// Launch the activity with a new task
    	scheduledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    	context.startActivity(scheduledIntent);
        // Release the lock
        WakeLocker.release();
    }
}
