/*
 * Inflates one of two prayer layouts into this LinearLayout when it is built from XML. The Arabic
 * variant is used only when PrayersConfig.getLocale returns "ar"; every other language gets the
 * default layout.
 */
package com.veldavan.prayers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class PrayersFragment extends LinearLayout{
	
	public PrayersFragment(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater linflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		if(linflater != null){
			if(PrayersConfig.getLocale(context).equals("ar")){
				linflater.inflate(R.layout.prayers_fragment_ar, this);
			}else{
				linflater.inflate(R.layout.prayers_fragment, this);
			}
		}	
	}
}
