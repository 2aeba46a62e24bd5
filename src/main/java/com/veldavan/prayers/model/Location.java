/*
 * Holds a place's latitude and longitude in degrees, its time zone offset in hours as added to
 * noon by the prayer calculation, and an optional city name.
 */
package com.veldavan.prayers.model;

public class Location 
{
	// Latitude of the Location
	private double latitude;
	
	// Longitude of the Location
	private double longitude;
	
	// Time Zone offset
	private double timeZone;
	
	private String cityName;
	
	
	public Location(double latitude,double longitude,double timeZone)
	{
		
		this.timeZone=timeZone;
		this.latitude=latitude;
		this.longitude=longitude;
		
	}
	
	public double getTimeZone() {
		return timeZone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	/**
	 * Both bounds are inclusive, so 180 and -90 pass; the time zone and city name are not checked.
	 */
	boolean validate()
	{
		if(longitude < -180 || longitude > 180) return false;
		if(latitude < -90 || latitude > 90) return false;
		return true;
	}
}
