/*
 * Refreshes the next-prayer display. While the prayer time in NEXT_TIME is less than an hour
 * ahead, it sets itself to run again at the start of the next minute.
 */
package com.veldavan.prayers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnPrayerUpdateReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	PrayersTimesProvider.updateNextPrayer(context);
    	long nextTime = intent.getExtras().getLong(OnBootReceiver.NEXT_TIME);
     	// schedule if required
    	long now = System.currentTimeMillis();
    	if( nextTime - now < 3600000 && nextTime - now > 0){
			AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			Intent updateIntent = new Intent(context,  OnPrayerUpdateReceiver.class); 
			updateIntent.putExtra(OnBootReceiver.NEXT_TIME, nextTime);
			PendingIntent updatePending = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
			// Rounds down to the start of the next minute: now 90,500 ms gives 150,500 / 60000 =
			// 2, so 120,000.
			mgr.set(AlarmManager.RTC, ((now + 60000) / 60000) * 60 * 1000, updatePending);
    	}	
    }
}
