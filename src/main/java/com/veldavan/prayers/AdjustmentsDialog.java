/*
 * Dialog that lets the user shift each of the five prayer times by a value from −60 to +60. It
 * reads PrayersConfig.adjustments into five spinners when it opens. Save replaces that array with
 * the chosen values; the dialog writes nothing to storage itself. Spinner position and value
 * always differ by 60.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class AdjustmentsDialog extends Dialog implements View.OnClickListener {

	private PrayersConfig context;
	
	public AdjustmentsDialog(PrayersConfig context) {
		super(context);
		this.context = context;
		setContentView(R.layout.adjustments);
		setTitle(R.string.setting_adjustments);
		setCancelable(true);
		findViewById(R.id.cancel_adjustment_config).setOnClickListener(this); 		
		findViewById(R.id.save_adjustment_config).setOnClickListener(this); 
		
		Spinner fajr = (Spinner) findViewById(R.id.fajrSpinner);
		// A null adjustments array starts every spinner at 0. Otherwise the array needs at least
		// five entries, in the order fajr, douhr, asr, maghrib, ishaa.
		loadSpinner(fajr, context.adjustments == null ? 0 : context.adjustments[0]);

		Spinner douhr = (Spinner) findViewById(R.id.douhrSpinner);
		loadSpinner(douhr, context.adjustments == null ? 0 : context.adjustments[1]);	

		Spinner asr = (Spinner) findViewById(R.id.asrSpinner);
		loadSpinner(asr, context.adjustments == null ? 0 : context.adjustments[2]);
	
		Spinner maghrib = (Spinner) findViewById(R.id.maghribSpinner);
		loadSpinner(maghrib, context.adjustments == null ? 0 : context.adjustments[3]);
		
		Spinner ishaa = (Spinner) findViewById(R.id.ishaaSpinner);
		loadSpinner(ishaa, context.adjustments == null ? 0 : context.adjustments[4]);
	}
	
	private void loadSpinner(Spinner spinner, int adjustments) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Builds 121 labels: position 0 is "-60", position 60 is "+00" and position 120 is "+60";
		// for example, i = −5 becomes "-05".
		for(int i = -60; i <= 60; i++) {
			adapter.add(String.format("%s%02d", i >= 0 ? "+": "-", Math.abs(i)));
		}
		spinner.setAdapter(adapter);		
		// Turns the value into a position, so the value must lie in −60..60; for example, 15
		// selects position 75.
		spinner.setSelection(adjustments + 60);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_adjustment_config: {
			// The order of the ids here sets the index each value gets in the saved array,
			// matching the order used when loading.
			int [] spinners = new int [] { R.id.fajrSpinner, R.id.douhrSpinner, R.id.asrSpinner, R.id.maghribSpinner, R.id.ishaaSpinner }; 
			int [] data = new int[spinners.length];
			for(int i = 0; i < spinners.length; i++) {
				data[i] = getSpinnerValue(spinners[i]);
			}
			// Assigns a new array instead of changing the old one.
			context.adjustments = data;
		}	
		// Both buttons close the dialog; only Save changes adjustments before closing.
		dismiss();
		break;

		case R.id.cancel_adjustment_config:
			dismiss();
			break;
		}
	}
	
	private int getSpinnerValue(int i) {
		Spinner spinner = (Spinner) findViewById(i);
		// Reverses loadSpinner's mapping: position 45 gives −15.
		return spinner.getSelectedItemPosition() - 60;
	}

	
}
