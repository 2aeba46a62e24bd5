/*
 * Dialog for editing, per prayer, whether silencing is on plus two minute values, time and period.
 * Values live in the PrayersConfig preferences under the prayer's val() joined with one of three
 * suffixes. The constructor loads all five prayers into checkbox and slider pairs, and Save writes
 * them back in one commit. The static load gives other code one prayer's setting. Both loaders
 * share the same defaults and must be kept in step.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

public class SilenceSettingDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Three keys per prayer: val() plus ENABLE, TIME or PERIOD.
	 */
	private static final String ENABLE = "ENABLE";
	private static final String TIME = "TIME";
	private static final String PERIOD = "PERIOD";
	
	
	public SilenceSettingDialog(Context context) {
		super(context);
		setContentView(R.layout.silence_setting);
		setTitle(R.string.setting_silenceSetting);
		setCancelable(true);
		findViewById(R.id.save_silence_setting).setOnClickListener(this);
		findViewById(R.id.cancel_silence_setting).setOnClickListener(this);
		load();
	}
	
	private void load() {
		SharedPreferences settings = getContext().getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		load( settings, Prayer.FAJR.val(), R.id.fajrCheckBox, R.id.fajrTime, R.id.fajrPeriod );
		load( settings, Prayer.DOUHR.val(), R.id.douhrCheckBox, R.id.douhrTime, R.id.douhrPeriod );
		load( settings, Prayer.ASR.val(), R.id.asrCheckBox, R.id.asrTime, R.id.asrPeriod );
		load( settings, Prayer.MAGHRIB.val(), R.id.maghribCheckBox, R.id.maghribTime, R.id.maghribPeriod );
		load( settings, Prayer.ISHAA.val(), R.id.ishaaCheckBox, R.id.ishaaTime, R.id.ishaaPeriod );
	}
	
	/**
	 * Returns null when silencing is globally disabled; the preferences are fetched before that
	 * check. A stored TIME of -1, the read default, marks a prayer never saved. Such a prayer gets
	 * built-in values: maghrib is enabled with time 5 and period 15, and every other prayer is
	 * enabled with time 10 and period 20.
	 */
	public static SilenceSetting load( Prayer prayer, Context context ) {
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if( !AlarmConfig.isSilenceEnabled(context)) {
			return null;
		}
		boolean enabled;
	    int time;
	    int period;
	    int defaultTime = settings.getInt( prayer.val()+TIME, -1 );
	    // Once any TIME is stored, all three values come from storage. save always writes the
	    // three keys together.
	    if( defaultTime!=-1 ) {
	    	enabled = settings.getBoolean(prayer.val()+ENABLE, false);
		    time = settings.getInt(prayer.val()+TIME, -1);
		    period = settings.getInt(prayer.val()+PERIOD, -1);
	    } else {
	    	if( prayer.equals(Prayer.MAGHRIB) ) {
	    		enabled = true;
	    		time = 5;
		    	period = 15;
	    	} else {
	    		enabled = true;
		    	time = 10;
		    	period = 20;
	    	}
	    }
	    
	    return new SilenceSetting( enabled, time, period );
	}
	
	/**
	 * Mirrors the static load but receives the key prefix as a string. Comparing it with
	 * MAGHRIB.val() picks maghrib's shorter defaults of 5 and 15 over 10 and 20.
	 */
	private void load( SharedPreferences settings, String name, int checkbox,  int timeP, int periodP ) {
		CheckBox enableCheck = (CheckBox) findViewById(checkbox);
		SliderItem timeSlider = (SliderItem)findViewById(timeP);
		SliderItem periodSlider = (SliderItem)findViewById(periodP);
		boolean enabled;
	    int time;
	    int period;
	    int defaultTime = settings.getInt( name+TIME, -1 );
	    if( defaultTime!=-1 ) {
	    	enabled = settings.getBoolean(name+ENABLE, false);
		    time = settings.getInt(name+TIME, -1);
		    period = settings.getInt(name+PERIOD, -1);
	    } else {
	    	if( name.equals(Prayer.MAGHRIB.val()) ) {
	    		enabled = true;
	    		time = 5;
		    	period = 15;
	    	} else {
	    		enabled = true;
		    	time = 10;
		    	period = 20;
	    	}
	    }
	    // Sliders cap at 60, so a stored value above that shows as 60.
	    enableCheck.setChecked(enabled);
	    timeSlider.setValue(time);
	    periodSlider.setValue(period);
	}
	
	private void save() {
		SharedPreferences settings = getContext().getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		saveTime( editor, Prayer.FAJR.val(), R.id.fajrCheckBox, R.id.fajrTime, R.id.fajrPeriod );
		saveTime( editor, Prayer.DOUHR.val(), R.id.douhrCheckBox, R.id.douhrTime, R.id.douhrPeriod );
		saveTime( editor, Prayer.ASR.val(), R.id.asrCheckBox, R.id.asrTime, R.id.asrPeriod );
		saveTime( editor, Prayer.MAGHRIB.val(), R.id.maghribCheckBox, R.id.maghribTime, R.id.maghribPeriod );
		saveTime( editor, Prayer.ISHAA.val(), R.id.ishaaCheckBox, R.id.ishaaTime, R.id.ishaaPeriod );
		// All fifteen edits are applied in one commit.
		editor.commit();
		
	}
	
	private void saveTime( SharedPreferences.Editor editor, String name, int checkbox,  int timeP, int periodP ) {
		CheckBox enable = (CheckBox) findViewById(checkbox);
		SliderItem time = (SliderItem)findViewById(timeP);
		SliderItem period = (SliderItem)findViewById(periodP);
		editor.putBoolean( name+ENABLE, enable.isChecked());
		editor.putInt( name+TIME, time.getValue());
		editor.putInt( name+PERIOD, period.getValue());
	}
	
	@Override
	public void onClick(View v) {
		// Save falls through into the cancel case, so saving always dismisses too.
		switch(v.getId()) {
		case R.id.save_silence_setting:
			save();			
		case R.id.cancel_silence_setting:
			dismiss();
		default:
			break;
		}
		
	}
	
	/**
	 * Holder returned by the static load. time and period are slider values from 0 to 60, or the
	 * defaults when nothing has been saved.
	 */
	public static class SilenceSetting {
		public boolean enabled;
		public int time;
		public int period;
		public SilenceSetting( boolean enable, int time, int period ) {
			this.enabled = enable;
			this.time = time;
			this.period = period;
		}
	}

}
