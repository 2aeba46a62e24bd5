/*
 * Computes one day's prayer times in local decimal hours. Callers set a date and location, then
 * call calculatePrayers, which builds an AstronomicalDay and fills z, the local solar noon, and
 * half-day hour offsets for twilight, sunset and Asr. Each getter shifts z by its offset, adds its
 * minute adjustment and the daylight hour, and returns a Time tagged with a prayer index.
 */
package com.veldavan.prayers.model;

public class PrayersDay
{
	private AstronomicalDay asd=null;
	private PrayerConfig conf;
	private Location l =null;
	private ModelDate d=null;
	private double z;
	private double fajrtw;
	private double ishatw;
	private double maghribtw;
	private double asroff;
	
	public PrayersDay(PrayerConfig pconf)
	{
		this.conf=pconf;
	}
	
	public void setDate(ModelDate date)
	{
		this.d=date;
	}
	
	public void setLocation(Location loc)
	{
	  this.l=loc;
	}
	
	
	public void calculatePrayers()
	{
		asd=new AstronomicalDay();
		asd.setDate(d);
		asd.setLocation(this.l);
		calculateAll();
	}
	
	public Time getFajr()
	{
	   return conf.getMinuteAdjustments() == null
	           ? getTime(z-fajrtw,0)
	           : getTime(z-fajrtw+(double)conf.getMinuteAdjustments()[0]/60,0);
	}
	
	public Time getShrook()
	{
		return getTime(z-maghribtw,-1);
	}
	
	public Time getDouhr()
	{
	   return conf.getMinuteAdjustments() == null
	           ? getTime(z,1)
	           : getTime(z+(double)conf.getMinuteAdjustments()[1]/60,1);
	}
	
	public Time getAsr()
	{
	    return conf.getMinuteAdjustments() == null
	            ? getTime(z+asroff,2)
	            : getTime(z+asroff+(double)conf.getMinuteAdjustments()[2]/60,2);
	}
	
	public Time getMaghrib()
	{
        return conf.getMinuteAdjustments() == null
                ? getTime(z+maghribtw,3)
                : getTime(z+maghribtw+(double)conf.getMinuteAdjustments()[3]/60,3);
	}
	
	public Time getIshaa()
	{
	    // An Isha angle of 0 means a fixed 1.5 hours after Maghrib.
	    if(conf.getIshaAngle() == 0 && conf.getMinuteAdjustments() == null)
	        return getTime(z+maghribtw+1.5,4);
	    else if(conf.getIshaAngle() == 0)
	        return getTime(z+maghribtw+1.5+(double)conf.getMinuteAdjustments()[4]/60,4);
	    else if(conf.getMinuteAdjustments() == null)
	        return getTime(z+ishatw,4);
	    else
	        return getTime(z+ishatw+(double)conf.getMinuteAdjustments()[4]/60,4);
	}
	
	private Time getTime(double e, int i)
	{
	    return new Time(e + (conf.isDayLight() ? 1 : 0), i);
	}
	
	private void calculateAll()
	{
	    // Noon is 12 plus the zone offset, minus 4 minutes per degree of longitude and the
	    // equation of time; zone 2, longitude 30 and EQT 3 give 12+2-2-0.05 = 11.95, about 11:57.
	    z=12+l.getTimeZone()-l.getLongitude()/15-asd.getEQT()/60;
		ishatw=calTWP(conf.getIshaAngle());
		fajrtw=calTWP(conf.getFajrAngle());
		maghribtw=calTWP(0.8333);
		asroff=calAsrOff(conf.getMathab());
	}
	
	/**
	 * Returns the hours between noon and the sun standing ang degrees below the horizon; acos
	 * yields NaN when the ratio leaves -1..1, that is when the sun never reaches that depression
	 * that day.
	 */
	private double calTWP(double ang) 
	{
		double lat=Math.toRadians(l.getLatitude());
		double denum=Math.cos(lat)*Math.cos(asd.getDEC());
		double neum=-Math.sin(Math.toRadians(ang))-(Math.sin(lat)*Math.sin(asd.getDEC()));
		double result=neum/denum;
		return Math.toDegrees(Math.acos(result))/15;
	}
	
	private double calAsrOff(int mathhab)
	{
		double dec=asd.getDEC();
		double lat=Math.toRadians(l.getLatitude());
		// The shadow factor is mathhab plus the tangent of the noon angle, the distance between
		// latitude and declination without its sign.
		double a= mathhab + Math.tan (Math.abs(lat  - dec));
		double b=(Math.PI/2) - Math.atan(a);
		double neum=Math.sin(b)-(Math.sin(lat)*Math.sin(dec));
		double result=neum/(Math.cos(lat)*Math.cos(dec));
		
		return Math.toDegrees(Math.acos(result))/15;
		
	}
}
