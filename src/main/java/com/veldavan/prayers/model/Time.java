package com.veldavan.prayers.model;

public class Time
{
	// Hours number since midnight
	int h;
	
	// Number of minutes
	int m;
	
	// Number of seconds
	int s;
	
	// Total number of the Time object
	double time;
	private int prayerIndex;
	
	public Time(double t)
	{
	   this(t, -1);
	}
	
	/**
	 * t is decimal hours: e.g. 13.755 gives 13:45:18, with seconds truncated.
	 */
	public Time(double t, int prayerIndex)
	{
		time=t;
		h=(int)Math.floor(t);
		double min=(t-h)*60;  
		m=(int)Math.floor(min);
		double sec=(min-m)*60;
		s=(int)sec;
		this.prayerIndex = prayerIndex;
	}
	
	public void print()
	{
		System.out.printf("%2d:%2d:%2d",h,m,s);
	}
	
	public void print(String st)
	{
	
		System.out.printf("%s %02d:%02d:%02d",st,h,m,s);
		System.out.println();
	}
	
	public String getString()
	{
		// Adding half a minute rounds to the nearest minute before splitting into hours and
		// minutes.
		int hour = (int)Math.floor(this.time+1.0/120);
		int min = (int)Math.floor((this.time+1.0/120 - hour)*60);
		String timeDetails;
		
		// Hour 0 prints as 00 AM, while hour 12 prints as 12 PM; hour 24, a time rounded up to
		// midnight, prints as 00 AM too.
		if(hour >= 12 && hour < 24)
			timeDetails = String.format("%02d:%02d PM",(hour%12==0)?12:(hour%12),min);
		else timeDetails = String.format("%02d:%02d AM",(hour%12),min);
		
		return timeDetails;
	}
	
	public String formatInterval()
	{
		String timeDetails;
		
		timeDetails = String.format("%02d:%02d:%02d",h,m,s);
		return timeDetails;
	}

	public double getTime()
	{
		return time;
	}

	public void setPrayerIndex(int prayerIndex) {
		this.prayerIndex = prayerIndex;
	}

	public int getPrayerIndex() {
		return prayerIndex;
	}
}
