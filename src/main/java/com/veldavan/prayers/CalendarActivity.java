/*
 * Shows a Hijri month as six rows of seven CalendarDay cells and starts at the current date on
 * each resume. drawCalendarForDay stores the shown date in currentDate and fills the rows from a
 * HijriDateWrapper. The arrow buttons move that date by one Hijri month and draw again. Touches on
 * the screen record in motionTime the time of the last drag or release, which CalendarDay reads to
 * decide whether a press lasted long enough to open its day popup.
 */
package com.veldavan.prayers;

import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.DateConversion;
import com.veldavan.prayers.model.ModelDate;
import com.google.ads.AdView;

import java.util.Date;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	
	private AdView adView;
	
	/**
	 * Where the current touch started, used to measure how far it has been dragged.
	 */
	private float motionStartX;
	private float motionStartY;
	/**
	 * Time of the last drag past 20 pixels or of the last release; 0 until the first one.
	 */
	private long motionTime;
	
	
	private Date currentDate;	
	
	private GestureDetector gestureDetector;	
	private View.OnTouchListener gestureListener;
	
	/**
	 * Ids of the six week rows, filled top to bottom.
	 */
	int[] weeks = new int[]{
			R.id.week1, R.id.week2, R.id.week3,
			R.id.week4, R.id.week5, R.id.week6};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	        
        setContentView(R.layout.calendar);
               
        // The swipe detector and the touch listener exist only above API level 4; below it both
        // stay null.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
        	gestureDetector = SwypeManager.AddSwypeHandler(this, MainActivity.class, PrayerQuibla.class);
        	gestureListener = new View.OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			gestureDetector.onTouchEvent(event);
        			return true;
        		}
        	};
        }
	}
	
	@Override
	protected void onResume() {
		PrayersTimesCache.updateLocale(this);
		super.onResume();
		adView = AdManager.addAd(this, (FrameLayout) findViewById(R.id.calendarAd));
		// The layout may have been inflated again by BaseActivity, so the arrows are bound here.
		findViewById(R.id.next_month).setOnClickListener(this);
		findViewById(R.id.prev_month).setOnClickListener(this);
		// Each resume redraws the month of today, so a month reached with the arrows is not kept
		// across a pause.
		drawCalendarForDay(new Date());
	}
	
	private void drawCalendarForDay(Date date){
			
		currentDate = date;
		// The wrapper acts as a cursor: each addWeek call reads seven days from it and moves it
		// on, so the rows must be filled in order.
		HijriDateWrapper wrapper = new HijriDateWrapper(date, PrayersConfig.getHijriOffset(this));
		
		for(int i=0; i<6; i++){
			addWeek(i, wrapper);
		}
		
		TextView hijriMonthYear = (TextView) findViewById(R.id.hijriMonthYear); 
		TextView gregMonthYear = (TextView) findViewById(R.id.gregMonthYear);
		
		// Hijri months are numbered from 1, hence the minus one.
		hijriMonthYear.setText( new StringBuilder(
				getResources().getStringArray(R.array.hijri_months)[wrapper.getCurrentMonth() -1])
				.append(" ").append(wrapper.getCurrentYear()).toString());
		
		String gregText = "";
		boolean first = true;
		// The grid can cross two Gregorian months; each map entry gives a greg_months index and a
		// number printed after it, and the entries are joined with a slash.
		for(Map.Entry<Integer, Integer> month:wrapper.getGregorianMonths().entrySet()){
			if(first){
				gregText = new StringBuilder(getResources().getStringArray(R.array.greg_months)[month.getKey()])
				.append(" ").append(month.getValue()).toString();
			} else {
				gregText = new StringBuilder(gregText).append(" / ")
				.append(getResources().getStringArray(R.array.greg_months)[month.getKey()])
				.append(" ").append(month.getValue()).toString();
			}
			first = false;
		}
				
		gregMonthYear.setText( gregText );		
	}


	private void addWeek(int weekInMonth, HijriDateWrapper wrapper) {
		CalendarWeek week = (CalendarWeek) findViewById(weeks[weekInMonth]);		
				
		for(int i=0;i<7;i++){			
			CalendarDay calendarDay = new CalendarDay(this,gestureListener);
			calendarDay.setHijriDate(wrapper.getHijriDate());
			calendarDay.setGregDate(wrapper.getGregDay());
			calendarDay.setDayOfWeek(i);
			
			// Days outside the current Hijri month are greyed and never marked as today.
			if( !wrapper.isCurrentMonth() ){			
				calendarDay.fadeDay();
			} else {
				if(wrapper.isToday()){					
					calendarDay.today();
				}
			} 
			// Runs after today so the event background does not replace today's background.
			calendarDay.highlightIslamic();
			week.addDay(calendarDay, i);
			// Runs after addDay because it changes the cell's layout params, which a view gets
			// when it is added to a parent.
			calendarDay.adjust();
			wrapper.increment();
		}		
	}	

	
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		
		super.onDestroy();
	}

	public void onClick(View v) {
		
		int which = v.getId();
		
		// In the Arabic locale the two arrows swap meaning.
		if(PrayersConfig.getLocale(this).equals("ar") && which == R.id.prev_month)
			which = R.id.next_month;
		else if(PrayersConfig.getLocale(this).equals("ar") && which == R.id.next_month)
			which = R.id.prev_month;
		
		switch( which ){
		case R.id.prev_month:
			ModelDate hijri = DateConversion.GregToIsl(currentDate, PrayersConfig.getHijriOffset(this));
			// Day 30 becomes 29 because the target month may have only 29 days, and month 1 wraps
			// to month 12 of the year before; for example 30 of month 1 in 1445 goes to 29 of
			// month 12 in 1444.
			if(hijri.getDay() == 30) hijri.setDay(29);
			if(hijri.getMonth() == 1){
				hijri.setMonth(12);
				hijri.setYear(hijri.getYear() - 1);
			} else {
				hijri.setMonth(hijri.getMonth() -1);				
			}
			// The moved Hijri date is turned back into a Gregorian date with the same offset
			// before the redraw.
			drawCalendarForDay(DateConversion.IslToGreg(hijri, PrayersConfig.getHijriOffset(this)));
			break;
		case R.id.next_month:
			hijri = DateConversion.GregToIsl(currentDate, PrayersConfig.getHijriOffset(this));
			if(hijri.getDay() == 30) hijri.setDay(29);
			// Month 12 wraps to month 1 of the next year.
			if(hijri.getMonth() == 12){
				hijri.setMonth(1);
				hijri.setYear(hijri.getYear() + 1);
			} else {
				hijri.setMonth(hijri.getMonth() + 1);				
			}
			
			drawCalendarForDay(DateConversion.IslToGreg(hijri, PrayersConfig.getHijriOffset(this)));
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true makes the menu show.
		getMenuInflater().inflate(R.menu.calendar_menu, menu);
		return true;
	}
	
	/**
	 * Records when the finger moved more than 20 pixels or was lifted; CalendarDay compares its
	 * press time with this to tell a drag or a short tap from a long press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Touch timing is tracked only when the detector exists, since it is null on API level 4
		// and below.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				motionStartX = event.getX();
				motionStartY = event.getY();
			}
			
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				if( Math.abs(motionStartX - event.getX()) > 20 ||
						Math.abs(motionStartY - event.getY()) > 20){
					motionTime = System.currentTimeMillis();
				}				
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				motionTime = System.currentTimeMillis();
			}
			gestureDetector.onTouchEvent(event);
		}
		return false;
	}
	
	/**
	 * Read by each CalendarDay's delayed check after a press.
	 */
	public long getMotionTime(){
		return motionTime;
	}

	@Override
	protected String getViewName() {
		return "/calendarScreen";
	}
}
