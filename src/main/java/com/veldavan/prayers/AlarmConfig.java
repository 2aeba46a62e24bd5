/*
 * Activity for editing the alarm, silence, vibration, notification and azan settings, all kept in
 * the PrayersConfig.PREFS_NAME preferences. onCreate wires the checkboxes and buttons, then load
 * copies stored values into the checkboxes and the azan fields. The azan settings, reminder and
 * silence dialogs open with this activity. Changes stay in the views and fields until Save, which
 * writes everything, invalidates PrayersTimesCache and, when a location is saved, resets and
 * reschedules through OnBootReceiver. The static getters read the same keys with the same defaults
 * as load, so other code can read the settings without this screen.
 */
package com.veldavan.prayers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

public class AlarmConfig extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that onActivityResult matches against to recognise the ringtone picker's reply.
	 */
	private int ActivityRequestCode = 10;
	/**
	 * Ringtone picked in this session; null means save leaves the stored ringtone untouched.
	 */
	private String uri;

	private static final String ALARM_RINGTONE = "ALARM_RINGTONE";
	private static final String SILENCE_ENABLE = "SILENCE_ENABLE";
	private static final String ALARM_ENABLE = "ALARM_ENABLE";
	private static final String AZAN_SETTING = "AZAN_SETTING";
	private static final String AZAN_ENABLE = "AZAN_ENABLE";
	private static final String AZAN_FILE = "AZAN_FILE";
	private static final String AZAN_VOLUME = "AZAN_VOLUME";
	private static final String AZAN_SDFILE_PATH = "AZAN_SDFILEPATH";
	private static final String NOTIFICATION_ENABLE = "NOTIFICATION_ENABLE";
	private static final String VIBRATION_ENABLE = "VIBRATION_ENABLE";
	private static final String VIBRATION_NOTIFICATION_ENABLE = "VIBRATION_NOTIFICATION_ENABLE";
	private static final String NOTIFICATION_SCREEN_ENABLE = "NOTIFICATION_SCREEN_ENABLE";

	/**
	 * One azan flag per prayer. They are stored as a five-character T/F string and indexed by
	 * Prayer.index() in isAzanEnabled.
	 */
	boolean[] azanSettings = { true, true, true, true, true };
	boolean azanEnable = false;
	/**
	 * -1 is the default when no azan file is stored.
	 */
	int azanFile = -1;
	int azanVolume;
	String azanSDFilePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated.
		PrayersTimesCache.updateLocale(this);
		setContentView(R.layout.alarm_config);
		((CheckBox) findViewById(R.id.alarmCheck))
				.setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.silenceCheck))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.reminder_ringtone).setOnClickListener(this);
		findViewById(R.id.reminder_setting).setOnClickListener(this);
		findViewById(R.id.silence_setting).setOnClickListener(this);
		findViewById(R.id.save_alarm_config).setOnClickListener(this);
		findViewById(R.id.cancel_alarm_config).setOnClickListener(this);
		
		findViewById(R.id.azan_settings).setOnClickListener(this);
		// Runs after the listeners are attached, so setChecked on the alarm and silence boxes can
		// also trigger onCheckedChanged; load still sets visibility itself for the case where the
		// checked state does not change.
		load();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.azan_settings: {
			new AzanSettingsDialog(this).show();
			break;
		}
		case R.id.reminder_ringtone: {
			Intent ringtonePickerIntent = new Intent(
					RingtoneManager.ACTION_RINGTONE_PICKER);

			onPrepareRingtonePickerIntent(ringtonePickerIntent);

			startActivityForResult(ringtonePickerIntent, ActivityRequestCode);

			break;
		}
		case R.id.reminder_setting: {
			new ReminderSettingDialog(this).show();
			break;
		}
		case R.id.silence_setting: {
			new SilenceSettingDialog(this).show();
			break;
		}
		case R.id.save_alarm_config: {
			save();
			// The cache is cleared before any rescheduling. Scheduling is skipped when no location
			// is saved.
			PrayersTimesCache.invalidate();
			if(PrayersConfig.getSavedLocation(this) != null) {
				OnBootReceiver.resetSchedule(this);
				OnBootReceiver.schedule(this);
			}
			finish();
			break;
		}
		case R.id.cancel_alarm_config: {
			// Nothing has been written yet, so finishing here drops every change, including a
			// picked ringtone and edits to the azan fields.
			finish();
		}
		}

	}

	private void load() {
		CheckBox alarmEnable = (CheckBox) findViewById(R.id.alarmCheck);
		CheckBox silenceEnable = (CheckBox) findViewById(R.id.silenceCheck);
		CheckBox vibrationEnable = (CheckBox) findViewById(R.id.vibrateCheck);
		CheckBox vibrateNotificationEnable = (CheckBox) findViewById(R.id.vibrateNotificationCheck);
		CheckBox notificationEnable = (CheckBox) findViewById(R.id.notificationsCheck);
		CheckBox notificationScreenEnable = (CheckBox) findViewById(R.id.notificationScreenCheck);

		SharedPreferences settings = getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0);
		azanEnable = settings.getBoolean(AZAN_ENABLE, false);

        String azanSettingsStr = settings.getString(AZAN_SETTING, null);
        if(azanSettingsStr != null) {
        	// Expects a string of at least five characters; for example, "TFTTF" loads as true,
        	// false, true, true, false.
        	for(int i = 0; i < 5; i++) azanSettings[i] = azanSettingsStr.charAt(i) == 'T';
        }

		azanFile = settings.getInt(AZAN_FILE, -1);
		// The default volume is 100, the same as getAzanVolume.
		azanVolume = settings.getInt(AZAN_VOLUME, 100);
		azanSDFilePath = settings.getString(AZAN_SDFILE_PATH, null);
		alarmEnable.setChecked(settings.getBoolean(ALARM_ENABLE, false));
		vibrateNotificationEnable.setChecked(settings.getBoolean(
				VIBRATION_NOTIFICATION_ENABLE, false));
		notificationEnable.setChecked(settings.getBoolean(NOTIFICATION_ENABLE,
				true));
		notificationScreenEnable.setChecked(settings.getBoolean(
				NOTIFICATION_SCREEN_ENABLE, false));
		// The reminder options are shown only when the alarm is enabled, and the silence and
		// vibrate options only when silence is enabled.
		showView(R.id.reminder_setting, settings.getBoolean(ALARM_ENABLE, false));
		showView(R.id.reminder_ringtone, settings.getBoolean(ALARM_ENABLE, false));
		
		silenceEnable.setChecked(settings.getBoolean(SILENCE_ENABLE, true));
		vibrationEnable.setChecked(settings.getBoolean(VIBRATION_ENABLE, true));
		
		showView(R.id.vibrate_setting, settings.getBoolean(SILENCE_ENABLE, true));
		showView(R.id.silence_setting, settings.getBoolean(SILENCE_ENABLE, true));
	}

	private void save() {
		CheckBox alarmEnable = (CheckBox) findViewById(R.id.alarmCheck);
		CheckBox silenceEnable = (CheckBox) findViewById(R.id.silenceCheck);
		CheckBox vibrationEnable = (CheckBox) findViewById(R.id.vibrateCheck);
		CheckBox vibrateNotificationEnable = (CheckBox) findViewById(R.id.vibrateNotificationCheck);
		CheckBox notificationEnable = (CheckBox) findViewById(R.id.notificationsCheck);
		CheckBox notificationScreenEnable = (CheckBox) findViewById(R.id.notificationScreenCheck);
		   
        // Inverse of the parse in load; all flags true gives "TTTTT".
        String azanSettingsStr = "";
        for(boolean b : azanSettings) {
        	azanSettingsStr += b ? "T" : "F";
        }

		SharedPreferences settings = getSharedPreferences(
				PrayersConfig.PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AZAN_ENABLE, azanEnable);
		editor.putString(AZAN_SETTING, azanSettingsStr);
		editor.putInt(AZAN_FILE, azanFile);
		editor.putInt(AZAN_VOLUME, azanVolume);
		editor.putString(AZAN_SDFILE_PATH, azanSDFilePath);
		editor.putBoolean(VIBRATION_NOTIFICATION_ENABLE, vibrateNotificationEnable.isChecked());
		editor.putBoolean(NOTIFICATION_ENABLE, notificationEnable.isChecked());
		editor.putBoolean(NOTIFICATION_SCREEN_ENABLE, notificationScreenEnable.isChecked());
		editor.putBoolean(ALARM_ENABLE, alarmEnable.isChecked());
		// Skipped when nothing was picked, so an earlier ringtone choice survives a save.
		if (uri != null)
			editor.putString(ALARM_RINGTONE, uri);
		editor.putBoolean(SILENCE_ENABLE, silenceEnable.isChecked());
		editor.putBoolean(VIBRATION_ENABLE, vibrationEnable.isChecked());
		editor.commit();
	}

	public static boolean isAzanEnabled(Context context, Prayer prayer) {
		if (context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(AZAN_ENABLE, false)) {
			String setting = context.getSharedPreferences(
					PrayersConfig.PREFS_NAME, 0).getString(AZAN_SETTING,
					null);

			// Both checks are needed: the master switch must be on and the prayer's character must
			// be 'T'; for example, "TFTTT" disables only index 1.
			return setting != null && setting.charAt(prayer.index()) == 'T';
		}
		return false;
	}

	public static int getAzan(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getInt(AZAN_FILE, -1);
	}

	public static int getAzanVolume(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getInt(AZAN_VOLUME, 100);
	}

	public static String getAzanSDFile(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getString(AZAN_SDFILE_PATH, null);
	}

	public static boolean isNotificationEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(NOTIFICATION_ENABLE, true);
	}
	
	public static boolean isVibrationNotificationEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(VIBRATION_NOTIFICATION_ENABLE, false);
	}

	public static boolean isNotificationScreenEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(NOTIFICATION_SCREEN_ENABLE, false);
	}

	public static boolean isAlarmEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(ALARM_ENABLE, false);
	}

	public static boolean isSilenceEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(SILENCE_ENABLE, true);
	}

	public static boolean isVibrationEnabled(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getBoolean(VIBRATION_ENABLE, true);
	}

	public static String getAlarmRingtone(Context context) {
		return context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0)
				.getString(ALARM_RINGTONE, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Picker results without an intent are ignored. A picked URI is only held here and is
		// stored later by save.
		if (requestCode == ActivityRequestCode && intent != null) {
			Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Toast.makeText(this, uri.toString(), Toast.LENGTH_LONG).show();
				this.uri = uri.toString();
			}
		}
	}

	private void onPrepareRingtonePickerIntent(Intent ringtonePickerIntent) {
		// Opens the picker with nothing preselected, a "default" entry that maps to the system
		// alarm sound, no silent entry, and alarm sounds only.
		ringtonePickerIntent.putExtra(
				RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (String) null);

		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
				true);
		ringtonePickerIntent.putExtra(
				RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
				false);
		ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALARM);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the two boxes registered in onCreate reach this listener; changing either one shows
		// or hides its dependent rows right away.
		switch (buttonView.getId()) {
		case R.id.alarmCheck: {
			showView(R.id.reminder_setting, isChecked);
			showView(R.id.reminder_ringtone, isChecked);
			break;
		}
		case R.id.silenceCheck: {
			showView(R.id.vibrate_setting, isChecked);
			showView(R.id.silence_setting, isChecked);
			break;
		}		
		
		}

	}
	
	private void showView(int viewID, boolean visible) {
		// Besides changing visibility, the row's height is set to 0 so hidden rows take no space,
		// and WRAP_CONTENT brings back the natural height.
		findViewById(viewID).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		if(visible) {
			ViewGroup.LayoutParams layout = findViewById(viewID).getLayoutParams();
			layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			findViewById(viewID).setLayoutParams(layout);
		} else {
			ViewGroup.LayoutParams layout = findViewById(viewID).getLayoutParams();
			layout.height = 0;
			findViewById(viewID).setLayoutParams(layout);
		}
	}
}
