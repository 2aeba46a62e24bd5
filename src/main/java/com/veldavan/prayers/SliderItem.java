/*
 * Compound view pairing a label, a SeekBar limited to 0–60, and a text view that echoes the
 * current value. The settings dialogs move minute values in through setValue and read them back
 * through getValue.
 */
package com.veldavan.prayers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderItem extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	public SliderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if( layoutInflater!=null ){
        	layoutInflater.inflate(R.layout.slider_item, this);
        }
        
		// The label is read from an un-namespaced "label" attribute as a string resource id, with
		// -1 when the attribute is absent.
		int label = attrs.getAttributeResourceValue(null, "label", -1);
		((TextView)findViewById(R.id.slider_label)).setText(label);
		
		((SeekBar)findViewById(R.id.slider)).setOnSeekBarChangeListener(this);
		((SeekBar)findViewById(R.id.slider)).setMax(60); // 60 Minutes
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	/**
	 * Each progress change rewrites valueText, the text that getValue parses back.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		((TextView)findViewById(R.id.valueText)).setText(""+progress);
	}
	
	/**
	 * SeekBar clamps the progress to the range 0 to 60.
	 */
	public void setValue( int value ) {
		((SeekBar)findViewById(R.id.slider)).setProgress(value);
	}
	
	/**
	 * Reads the displayed text rather than the SeekBar, so the result is whatever
	 * onProgressChanged last wrote.
	 */
	public int getValue(){
		return Integer.parseInt(((TextView)findViewById(R.id.valueText)).getText().toString()); 
	}

}
