/*
 * Edits the azan part of an AlarmConfig in a dialog. The constructor fills the widgets from the
 * config through load. The radio group shows or hides the per-prayer panel as the choice changes.
 * The OK button runs save, which writes the widgets back into the same AlarmConfig object and
 * closes the dialog only when its one check passes. fileName holds the SD card path between load
 * and save, and browse opens a FileChooseDialog given this dialog.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.veldavan.prayers.filechooser.FileChooseDialog;

public class AzanSettingsDialog extends Dialog implements android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Codes stored in AlarmConfig.azanFile for each radio choice; save stores -1 instead when no
	 * azan is chosen.
	 */
	public static final int MECCA = 1;
	public static final int MEDINA = 2;
	public static final int EGYPT = 3;
	public static final int SDFILE = 100;
	
	/**
	 * The config that load reads and save writes; the same object is also the dialog's Context.
	 */
	private AlarmConfig alarmConfig;
	public String fileName;
	
	public AzanSettingsDialog( AlarmConfig context) {
		super(context);
		alarmConfig = context;
		setContentView(R.layout.azan_setting);
		setTitle(R.string.setting_enableAzan);
		setCancelable(true);
		findViewById(R.id.azanOk).setOnClickListener(this);
		findViewById(R.id.browse).setOnClickListener(this);
		((RadioGroup)findViewById(R.id.azanRadioGroup)).setOnCheckedChangeListener(this);
		// load runs after the checked-change listener is set, so checking a button in load also
		// shows the panel.
		load();
	}
	
	/**
	 * Copies AlarmConfig into the widgets; when azan is disabled the layout's checked "no azan"
	 * button stays checked and the settings panel starts hidden.
	 */
	private void load() {
		
		if(alarmConfig.azanEnable){
			switch(alarmConfig.azanFile){
			case AzanSettingsDialog.MECCA:
				((RadioButton)findViewById(R.id.makaa)).setChecked(true);
				break;
			case AzanSettingsDialog.MEDINA:
				((RadioButton)findViewById(R.id.madina)).setChecked(true);
				break;
			case AzanSettingsDialog.EGYPT:
				((RadioButton)findViewById(R.id.egypt)).setChecked(true);
				break;
			case AzanSettingsDialog.SDFILE:
				((RadioButton)findViewById(R.id.sdCard)).setChecked(true);
				break;	
			// Any other stored code, such as -1 with azan still enabled, falls back to the Mecca
			// choice.
			default:
				((RadioButton)findViewById(R.id.makaa)).setChecked(true);
			}    		    				
		} else {
			findViewById(R.id.azanSettings).setVisibility(View.INVISIBLE);
		} 
		((Checkable)findViewById(R.id.fajrCheck)).setChecked(alarmConfig.azanSettings[0]);
		((Checkable)findViewById(R.id.dhouhrCheck)).setChecked(alarmConfig.azanSettings[1]);
		((Checkable)findViewById(R.id.asrCheck)).setChecked(alarmConfig.azanSettings[2]);
		((Checkable)findViewById(R.id.maghribCheck)).setChecked(alarmConfig.azanSettings[3]);
		((Checkable)findViewById(R.id.ishaaCheck)).setChecked(alarmConfig.azanSettings[4]);
		((SeekBar)findViewById(R.id.volumeBar)).setProgress(alarmConfig.azanVolume);
		// Kept even when another sound is chosen, so save writes the old path back unchanged.
		fileName = alarmConfig.azanSDFilePath;
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.browse:
				new FileChooseDialog(this).show();											
			break;
		case R.id.azanOk:
			// A failed save leaves the dialog open so the user can change the choice.
			if(save()) dismiss();						
			break;
		}	
	}


	private boolean save() {
		boolean saved = false;
		
		// Choosing the SD card option with no file path stops the save and returns false; nothing
		// in alarmConfig changes in that case.
		if(((RadioButton)findViewById(R.id.sdCard)).isChecked() && fileName == null){
			Toast.makeText(getContext(), "Please select azan mp3 file", Toast.LENGTH_LONG).show();
		} else {		
		  
			// If no button is checked the id is -1, no case matches and azanFile keeps its old
			// value.
			switch(((RadioGroup)findViewById(R.id.azanRadioGroup)).getCheckedRadioButtonId()){
			case R.id.noAzan:
				alarmConfig.azanFile = -1;
				break;
			case R.id.makaa:
				alarmConfig.azanFile = AzanSettingsDialog.MECCA;
				break;
			case R.id.madina:
				alarmConfig.azanFile = AzanSettingsDialog.MEDINA;
				break;
			case R.id.egypt:
				alarmConfig.azanFile =AzanSettingsDialog.EGYPT;
				break;
			case R.id.sdCard:
				alarmConfig.azanFile = AzanSettingsDialog.SDFILE;
				break;
			}          
			// Enabled follows the radio group alone, not the per-prayer checkboxes.
			alarmConfig.azanEnable = !((RadioButton)findViewById(R.id.noAzan)).isChecked();
			// Indexes 0 to 4 follow the order fajr, dhouhr, asr, maghrib, ishaa, so azanSettings
			// needs at least five entries.
			alarmConfig.azanSettings[0] = ((Checkable)findViewById(R.id.fajrCheck)).isChecked();
			alarmConfig.azanSettings[1] = ((Checkable)findViewById(R.id.dhouhrCheck)).isChecked();
			alarmConfig.azanSettings[2] = ((Checkable)findViewById(R.id.asrCheck)).isChecked();
			alarmConfig.azanSettings[3] = ((Checkable)findViewById(R.id.maghribCheck)).isChecked();
			alarmConfig.azanSettings[4] = ((Checkable)findViewById(R.id.ishaaCheck)).isChecked();
			alarmConfig.azanSDFilePath = fileName;
			alarmConfig.azanVolume = ((SeekBar)findViewById(R.id.volumeBar)).getProgress();
			saved = true;
		}	
		return saved;
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.noAzan){
			// INVISIBLE keeps the panel's space in the layout, so the dialog does not change size
			// when it toggles.
			findViewById(R.id.azanSettings).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.azanSettings).setVisibility(View.VISIBLE);
		}
		
	}
}
