/*
 * One row of an event list. setEventDay converts an Islamic event's Hijri day and month in the
 * given Hijri year to a Gregorian date using the user's Hijri offset. It then shows the event
 * name, weekday, Gregorian date and Hijri day and month.
 */
package com.veldavan.prayers;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.IslamicEvents;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;

public class EventLayout extends LinearLayout{

		
	public EventLayout(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		if(li != null) li.inflate(R.layout.event_item, this);
	}
	
	public void setEventDay(IslamicEvents.EventDay day, int hijriYear){
		Date gregEvent = DateConversion.IslToGreg( new ModelDate(day.day, day.month, hijriYear), PrayersConfig.getHijriOffset(getContext()));
		// Date.getMonth is 0-based and getYear counts from 1900, so the text is the day of month,
		// the month name and the full year.
		String gregDate = new StringBuilder(Integer.toString( gregEvent.getDate()))
			.append(" ").append(getContext().getResources().getStringArray(R.array.greg_months)[gregEvent.getMonth()]).
			append(" ").append(gregEvent.getYear() + 1900).toString(); 
		
		// Hijri months are 1-based, so the month name index is month minus one.
		String hijriDate = new StringBuilder(Integer.toString(day.day)).append(" ")   
			.append(getContext().getResources().getStringArray(R.array.hijri_months)[day.month-1]).toString();
		
		((TextView)findViewById(R.id.eventName)).setText(day.event);
		((TextView)findViewById(R.id.eventDay)).setText(getContext().getResources().getStringArray(R.array.days)[gregEvent.getDay()]);
		((TextView)findViewById(R.id.eventDateGreg)).setText(gregDate);
		((TextView)findViewById(R.id.eventDateHijri)).setText(hijriDate);
		
	}
	
}
