/*
 * Popup describing one calendar day. The caller fills it through the four setters with the Hijri
 * date and moon image, the Gregorian date and moon phase name, the weekday name and an optional
 * event text, then shows it. Back or a touch outside closes it.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;

public class CalendarDayDialog extends Dialog implements android.view.View.OnClickListener{

	/**
	 * Fifteen images, one for each two days of the Hijri month.
	 */
	public static final int[] moons = new int[]{
			  R.drawable.moon1, R.drawable.moon2, R.drawable.moon3, R.drawable.moon4,
			  R.drawable.moon5, R.drawable.moon6, R.drawable.moon7, R.drawable.moon8,
			  R.drawable.moon9, R.drawable.moon10, R.drawable.moon11, R.drawable.moon12,
			  R.drawable.moon13, R.drawable.moon14, R.drawable.moon15};
	

	public CalendarDayDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		setContentView(R.layout.calendar_day_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void onClick(View v) {
		switch(v.getId()){
		}
	}
				
	public void setHijriDay(ModelDate hijri){
		((TextView)findViewById(R.id.widgetHijriDay)).setText(Integer.toString(hijri.getDay()));
		((TextView)findViewById(R.id.widgetHijriMonth)).setText(getContext().getResources().getStringArray(R.array.hijri_months)[hijri.getMonth()-1]);
		((TextView)findViewById(R.id.widgetHijriYear)).setText(Integer.toString(hijri.getYear()));  
		
		// Two days share each image: days 1 and 2 give 0, and days 29 and 30 both give 14, the
		// last index.
		int index = ((hijri.getDay() - 1) / 2);		
		((ImageView)findViewById(R.id.moonPhase)).setImageResource(moons[index]);
	}
	
	public void setGregDay(Date greg){		
		((TextView)findViewById(R.id.widgetGregDay)).setText(Integer.toString(greg.getDate()));
		((TextView)findViewById(R.id.widgetGregMonth)).setText( getContext().getResources().getStringArray(R.array.greg_months)[greg.getMonth()]);		
		((TextView)findViewById(R.id.widgetGregYear)).setText(Integer.toString(greg.getYear() + 1900)); 
		
		int phase =  DateConversion.moonPhase(greg);
		((TextView)findViewById(R.id.moonPhaseName)).setText( getContext().getResources().getStringArray(R.array.moon_phases)[phase] );
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		((TextView)findViewById(R.id.dayOfWeek)).setText( getContext().getResources().getStringArray(R.array.days)[dayOfWeek] );
	}

	public void setEvent(int event) {
		// -1 means no event and leaves the layout's text as it is; any other value is used as a
		// string resource id.
		if(event != -1){
			((TextView)findViewById(R.id.islamicEvent)).setText(event);
		}		
	}
}
