package com.veldavan.prayers.model;

public class AstronomicalDay
{
	/**
	 * Location that this day is calculated for.
	 */
	private Location l;
	
	/**
	 * Julian day number for given date
	 */
	
	private double julianday;
	
	/**
	 * Equation of time for the given date
	 */
	private double EQT;
	
	/**
	 * Extraterrestrial declination for given day and location.
	 */
	private double DEC;
	
	void setLocation(Location loc)
	{
		this.l=loc;
	}
	
	void setDate(ModelDate date)
	{
		calculateJulianDay(date.getDay(),date.getMonth(),date.getYear());
	}
	
	/**
	 * Recomputes on every call, so setDate must run first.
	 */
	double getEQT()
	{
		calculateEQT();
		return EQT;
	}
	
	/**
	 * Needs setLocation to have run first, or the longitude read throws NullPointerException.
	 */
	double getDEC()
	{
		calculateDEC();
		return DEC;
	}
	
	/**
	 * Converts a Gregorian day, month and year to a Julian day number; months 1 and 2 count as
	 * months 13 and 14 of the previous year.
	 */
	private void calculateJulianDay(int d,int m,int y)
	{
		if(m<=2)
		{
			 y--;
			 m=m+12;
		}
		 
		// y/100 is integer division, so the floor only turns the int into a double.
		double a=Math.floor(y/100);
		double b=2-a+Math.floor(a/4);
		double jdg=Math.floor(365.25*(y+4716)) + Math.floor(30.6001*(m+1)) + d+b-1524.5;
		// Adding 0.5 moves the value from the midnight form (ending in .5) to a whole day number.
		julianday=jdg+0.5;
	}
	
	/**
	 * Calculate the equation of time for the given date
	 * 
	 */
	private void calculateEQT()
	{
		
		// T is Julian centuries since 2451545.0 and tau is Julian millennia; both are negative for
		// earlier dates.
		double T=(julianday-2451545.0)/36525;
		double tau=T/10;
		
		// Obliquity of the ecliptic
		double e0=23.439291-0.0013*T;
		e0=Math.toRadians(e0);
		
	
		// Calculate the Sun's geometric mean longitude
		double L=280.46644567+360007.6982779*tau+0.03032*tau*tau+Math.pow(tau,3)/49931-(Math.pow(tau,4))/15299;
	    L=Math.toRadians(L);
		
		// Sun's mean anomaly
		double M=357.52910+35999.0503*T-0.0001559*(T*T)-0.00000048*(T*T*T);
		M=Math.toRadians(M);
			
		// Eccentricity of Earth's orbit around the Sun.
		double e=0.01670617-0.000042037*T-0.0000001236*(T*T);
		
		double y=Math.pow(Math.tan(e0/2),2);
		
		double ET= y * Math.sin(2 * L) - 2 * e * Math.sin(M)+4 * e * y *Math.sin(M) * Math.cos(2 * L)-y * y / 2 *Math.sin(4 * L);
			
		// Convert ET from radian to degrees then from degrees to minutes
		ET=Math.toDegrees(ET)*4;
		
		EQT=ET;
	}
	
	
	/**
	 * Calculates the extraterrestrial declination for the given date and location.
	 */
	private void calculateDEC() 
	{
		
		// The longitude term shifts the day count toward local noon before rounding to a whole
		// day.
		double n = julianday - 2451545.0 - 0.0009 - l.getLongitude() / 360;
		n = Math.round(n);
		
		double Jstar = 2451545.0009 + l.getLongitude() / 360 + n;
		// Cycle through the Julian years starting from 2451545.0009 + ln / 360
	    double M = (357.5291 + 0.98560028 * (Jstar - 2451545)) % 360;
	    	
			// Calculate the center
		double C = 1.9148 * Math.sin(Math.toRadians(M)) + 0.02 * Math.sin(Math.toRadians(2 * M)) + 0.0003 * Math.sin(Math.toRadians(3 * M));
		double lam = (102.9372 + M + C + 180) % 360;	
		// Result is in radians; callers pass it straight to Math.sin and Math.cos.
		double dec = Math.asin(Math.sin(Math.toRadians(lam)) * Math.sin(Math.toRadians(23.45)));
			    	
		DEC= dec;
	}
	
}
