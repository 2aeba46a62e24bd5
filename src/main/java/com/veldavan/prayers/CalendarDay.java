/*
 * One cell of the calendar grid, inflated from calendar_day, holding a Gregorian date, a Hijri
 * date, its weekday index and any Islamic event for that Hijri date. CalendarActivity sets the
 * dates, marks the cell as faded or as today, then calls highlightIslamic. today must come first,
 * since highlightIslamic skips the event background for today. A long press on the cell opens a
 * CalendarDayDialog filled with these values.
 */
package com.veldavan.prayers;

import android.app.Service;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.IslamicEvents;
import com.veldavan.prayers.model.ModelDate;

import java.util.Date;

public class CalendarDay extends LinearLayout implements View.OnTouchListener{

	private Date greg;
	private ModelDate hijri;
	private TextView hijriDay;
	private TextView gregDate;
	private boolean today;
	/**
	 * Event code from IslamicEvents; -1 means none.
	 */
	private int event;
	private int dayOfWeek;
	private CalendarActivity calendar;
	private Handler mHandler;
	/**
	 * When the current press started, compared with the activity's motion time.
	 */
	private long onDownTime;
	
	public CalendarDay(CalendarActivity c, View.OnTouchListener gestureListener){
		super(c);
		calendar = c;
		LayoutInflater li = (LayoutInflater) c.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		if(li != null) li.inflate(R.layout.calendar_day, this);		
		findViewById(R.id.mainLayout).setOnTouchListener(this);
		hijriDay =  (TextView) findViewById(R.id.hijriDay);
		gregDate = (TextView) findViewById(R.id.gregDate);		
	}
	
	public void setHijriDate(ModelDate hijriDay){
		hijri = hijriDay;
		this.hijriDay.setText(Integer.toString(hijriDay.getDay()));		
	}
	
	public void setGregDate(Date date){
		greg = date;
		// Date.getMonth is 0-based and indexes greg_mon directly.
		gregDate.setText(new StringBuilder(Integer.toString(date.getDate())).append(" ")
				.append(getResources().getStringArray(R.array.greg_mon)[date.getMonth()])	
				.toString());
	}		
	
	public void today(){
		findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.widgetbottombg);
		gregDate.setTextColor(Color.WHITE);
		hijriDay.setTextColor(Color.WHITE);
		today = true;
	}
	
	public void fadeDay(){		
		// Only the Hijri number is greyed; the Gregorian text keeps its color.
		hijriDay.setTextColor(0xFF5D5E5D);		
	}
		
	public void highlightIslamic(){
		event = IslamicEvents.getIslamicEvent(hijri);
		if(!today && event != -1){
			findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.event_day);
		}
	}	
	
	public void showPopup(){
		CalendarDayDialog dialog = new CalendarDayDialog(getContext());
		dialog.setHijriDay(hijri);
		dialog.setGregDay(greg);
		dialog.setDayOfWeek(dayOfWeek);
		dialog.setEvent(event);
		dialog.show();
	}

	public void setDayOfWeek(int i) {
		dayOfWeek = i;		
	}

	public boolean onTouch(View v, MotionEvent motionEvent) {
		
		// A new Handler per press; the popup fires 500 ms later only if no movement or release was
		// recorded after the press started, and the screen is still open.
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){		
			mHandler = new Handler();
			onDownTime = System.currentTimeMillis();
			// show the popup on a long press, unless the user started moving or lifted the finger
			// meanwhile
			mHandler.postDelayed( new Runnable() {
				public void run() {
					// Example: a press at 1000 ms is checked at 1500 ms and opens the popup only
					// if the last drag or release came before 1000; a release at 1200 sets the
					// motion time to 1200 and so blocks it.
					if(calendar.getMotionTime() < onDownTime && !calendar.isFinishing()){
						showPopup();
					}
				}				
			}, 500);
		}	
		// Returns false so the touch is not consumed here.
		return false;
	}
	
	public void adjust() {	
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		this.setLayoutParams(params);		
	}
}
