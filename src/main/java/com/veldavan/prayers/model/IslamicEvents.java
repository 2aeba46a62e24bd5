/*
 * Keeps a fixed table of eight Hijri day-and-month pairs, each tied to an Android string resource
 * id, filled once by the static block. getIslamicEvent scans it in insertion order and returns the
 * first match's resource id, or -1 when nothing matches. Only day and month are compared, so the
 * year is ignored. getAllEvents returns the same list object.
 */
package com.veldavan.prayers.model;

import com.veldavan.prayers.R;

import java.util.ArrayList;
import java.util.List;

public class IslamicEvents {
	private static List<EventDay> events = new ArrayList<>();
	static{
	events.add(new EventDay(1, 1, R.string.newIslamicyear));
	events.add(new EventDay(10, 1, R.string.ashura));
	events.add(new EventDay(12, 3, R.string.mawlidAlNabi));
	events.add(new EventDay(27, 7, R.string.elEsraawelMiraaj));
	events.add(new EventDay(15, 8, R.string.nisfShaaban));
	events.add(new EventDay(1, 10, R.string.eidElFitr));
	events.add(new EventDay(9, 12, R.string.waafetArafa));
	events.add(new EventDay(10, 12, R.string.eidElAdha));
	}
	
	public static List<EventDay> getAllEvents()
	{
		return events;
	}
	public static int getIslamicEvent(ModelDate hijriDate)
	{
		for(EventDay day:events)
		{
			if(hijriDate.getDay() == day.day && hijriDate.getMonth() == day.month)
			{
				return day.event;
			}
		}
		return -1;
	}
	
	public static class EventDay
	{
		public int day;
		public int month;
		public int event;
		public EventDay(int day, int month, int event) 
		{
			this.day = day;
			this.month = month;
			this.event = event;
		}
	}
}
