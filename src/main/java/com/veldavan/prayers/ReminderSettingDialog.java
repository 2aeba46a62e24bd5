/*
 * Dialog for editing, per prayer, whether a reminder is on and its minute value. Values live in
 * the PrayersConfig preferences under keys formed from the prayer's val() plus a suffix. The
 * constructor fills the checkbox and SliderItem of each of the five prayers. Save writes all five
 * back in one commit, and other code reads one prayer through the static load without opening the
 * dialog.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

public class ReminderSettingDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Each prayer gets its own pair of keys, its val() followed by one of these suffixes.
	 */
	private static final String REMINDER_ENABLE = "REMINDER_ENABLE";
	private static final String REMINDER_TIME = "REMINDER_TIME";
	public ReminderSettingDialog(Context context) {
		super(context);
		setContentView(R.layout.reminder_setting);
		setTitle(R.string.setting_enableReminder);
		setCancelable(true);
		findViewById(R.id.cancel_location_config).setOnClickListener(this);
		findViewById(R.id.save_location_config).setOnClickListener(this);
		load();
	}

	private void load() {
		SharedPreferences settings = getContext().getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		load(settings, Prayer.FAJR, R.id.fajrEnable, R.id.fajrTime );
		load(settings, Prayer.DOUHR, R.id.douhrEnable, R.id.douhrTime );
		load(settings, Prayer.ASR, R.id.asrEnable, R.id.asrTime );
		load(settings, Prayer.MAGHRIB, R.id.maghribEnable, R.id.maghribTime );
		load(settings, Prayer.ISHAA, R.id.ishaaEnable, R.id.ishaaTime );
		
	}

	/**
	 * Returns null whenever alarms are globally disabled, so callers must null-check. A prayer
	 * never saved reads as enabled with time 0.
	 */
	public static ReminderSetting load( Prayer prayer, Context context ) {
		if( !AlarmConfig.isAlarmEnabled(context)) {
			return null;
		}
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		boolean enabled = settings.getBoolean(prayer.val()+REMINDER_ENABLE, true);
		int time = settings.getInt( prayer.val()+REMINDER_TIME, 0);
		return new ReminderSetting( enabled, time );
	}

	/**
	 * Its defaults (enabled true, time 0) match the static load, so the dialog shows exactly what
	 * callers receive.
	 */
	private void load( SharedPreferences settings, Prayer prayer, int checkbox,  int timeP ) {
		CheckBox enableCheck = (CheckBox) findViewById(checkbox);
		SliderItem timeSlider = (SliderItem)findViewById(timeP);
		boolean enabled = settings.getBoolean(prayer.val()+REMINDER_ENABLE, true);
		int time = settings.getInt( prayer.val()+REMINDER_TIME, 0);
		enableCheck.setChecked(enabled);
		timeSlider.setValue(time);
	}

	private void save() {
		SharedPreferences settings = getContext().getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		saveTime(editor, Prayer.FAJR, R.id.fajrEnable, R.id.fajrTime );
		saveTime(editor, Prayer.DOUHR, R.id.douhrEnable, R.id.douhrTime );
		saveTime(editor, Prayer.ASR, R.id.asrEnable, R.id.asrTime );
		saveTime(editor, Prayer.MAGHRIB, R.id.maghribEnable, R.id.maghribTime );
		saveTime(editor, Prayer.ISHAA, R.id.ishaaEnable, R.id.ishaaTime );
		
		// One commit applies all ten edits together.
		editor.commit();
	}

	private void saveTime( SharedPreferences.Editor editor, Prayer prayer, int checkbox,  int timeP ) {
		CheckBox enable = (CheckBox)findViewById(checkbox);
		SliderItem time = (SliderItem)findViewById(timeP);
		editor.putBoolean(prayer.val()+REMINDER_ENABLE, enable.isChecked());
		editor.putInt( prayer.val()+REMINDER_TIME, time.getValue());
	}
	@Override
	public void onClick(View v) {
		// The save case has no break, so saving also falls into dismiss; cancel only dismisses.
		switch(v.getId()) {
			case R.id.save_location_config:
				save();
			case R.id.cancel_location_config:
				dismiss();
			default:
				break;
		}
		
	}
	/**
	 * Holder returned by the static load. time is the SliderItem value, 0 to 60.
	 */
	public static class ReminderSetting {
		public boolean enabled;
		public int time;
		public ReminderSetting( boolean enable, int time ) {
			this.enabled = enable;
			this.time = time;
		}
	}

}
