/*
 * Returns the initial great-circle bearing in radians, from north with east positive, from the
 * given degree coordinates toward 21.4 N 39.8 E, or 0 within 0.01 degree of that point.
 */
package com.veldavan.prayers.model;

public class QiblaCalculator 
{
	public static double calculate(double lat, double lon) 
	{
		final double d2r = Math.PI / 180;
		double qiblatLat = 21.4 * d2r;
		double qiblatLon = 39.8 * d2r;
		double currentLat = lat * d2r;
		double currentLon = lon * d2r;

		if(Math.abs(lat - 21.4)<0.01 && Math.abs(lon-39.8) < 0.01){
			return 0.0d;
		}
		else{
		double c = Math.atan2(Math.sin(qiblatLon-currentLon), Math.cos(currentLat)*Math.tan(qiblatLat) - Math.sin(currentLat)*Math.cos(qiblatLon-currentLon));
		
		return c;
		}
	}
}
