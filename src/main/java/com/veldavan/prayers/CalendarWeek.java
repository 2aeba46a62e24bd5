package com.veldavan.prayers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of the month view, seven cells from Sunday.
 */
public class CalendarWeek extends LinearLayout {
	/**
	 * Cell ids in order, index 0 being Sunday; an index outside 0..6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] days = new int[] { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6,
			R.id.day7 };

	public CalendarWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.calendar_week, this);
	}

	/**
	 * Puts the day into cell i in place of what the cell held, as the calendar is drawn again on
	 * every resume and month step.
	 */
	public void addDay(CalendarDay day, int i) {
		ViewGroup cell = (ViewGroup) findViewById(days[i]);
		cell.removeAllViews();
		cell.addView(day);
	}
}
