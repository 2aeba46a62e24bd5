/*
 * Lets the user choose prayer-time settings (location, calculation method, mathab, per-prayer
 * adjustments, language, hijri offset, theme and a daylight checkbox) and provides static readers
 * that other classes use to load them back from the PrayerConfig preferences file. onCreate uses
 * the saved location if there is one; otherwise it tries the network provider's last known fix
 * plus a reverse geocode, then loads the saved choices into fields. The menu dialogs only change
 * those fields, and nothing is written until the OK button. OK validates, writes every key in one
 * commit, clears PrayersTimesCache, reschedules and refreshes the widget providers. When launched
 * for a widget while a location is already saved, the activity returns RESULT_OK and finishes
 * without waiting for input.
 */
package com.veldavan.prayers;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.PrayerConfig;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PrayersConfig extends Activity implements View.OnClickListener{
	/**
	 * Holds five integers joined with commas plus a trailing comma, such as "0,2,0,-1,0,".
	 * onCreate, onClick and getCalculationConfig all rely on that shape.
	 */
	private static final String ADJUST = "adjust";
	public static final String CITY_NAME = "cityName";
	/**
	 * The stored key is "daayLight"; changing its spelling orphans values already saved on
	 * devices.
	 */
	private static final String DAYLIGHT = "daayLight";
	private static final String HIJRI_ADJUST  = "HIJRI_ADJUST";
	private static final String LANGUAGE  = "LANGUAGE";
	public static final String LATITUDE = "latitude";
	/**
	 * The stored key string is "logitude"; changing it stops previously saved longitudes from
	 * being found.
	 */
	public static final String LONGITUDE = "logitude";
	public static final String MATHAB = "mathab";
	public static final String METHOD = "method";
	/**
	 * Every read and write in this class opens this file with mode 0.
	 */
	public static final String PREFS_NAME = "PrayerConfig";
	private static final String THEME = "THEME";
	public static final String TIMEZONE = "timeZone";
	
    /**
     * Stays at the int default 0 unless the launch intent carries extras. 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so a plain launch counts as "not for a widget".
     */
    private int mAppWidgetId;
	/**
	 * The location being edited. OK refuses to save while it is null.
	 */
	Location location = null;
	/**
	 * Defaults preselect the Muslim World League method and the Shafii mathab (the first entry of
	 * mathab_values, since the mathab picker shows mathab-1).
	 */
	int method = PrayerConfig.MWL;
	int mathab = PrayerConfig.SHAFII;
	/**
	 * -1 means no language chosen. getLocale maps a stored 0 to "en" and any other value to "ar".
	 */
	Integer language = -1;
	/**
	 * A hijri day offset. The picker shows row hijri+2, so the stored 0 checks row 2.
	 */
	int hijri = 0;
	/**
	 * -1 means no theme chosen; otherwise it is an index into the five names in the theme dialog.
	 */
	int theme = -1;
	/**
	 * null means no adjustments, and OK then removes the ADJUST key. Otherwise it holds exactly
	 * five values.
	 */
	int[] adjustments = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Applies the saved language before setContentView, so the inflated layout and string
		// arrays use it.
		PrayersTimesCache.updateLocale(this);
	    // A saved location always wins; detection runs only when nothing has been saved yet.
	    location = getSavedLocation(this);
		if (location == null)
	    {
			// show an alert
			try
	    	{
				// The geocoder can throw IOException. The catch shows the same message as a null
				// result, and location stays null.
				location = getLocation(this, true);
				if (location == null)
					showLocationError();
				else 
					showAlert("location detected!",
							location.getCityName()+"\n"+location.getLatitude() +", " + location.getLongitude() +"\n"+
							"calculation method:\n"+getResources().getStringArray(R.array.method_values)[PrayerConfig.MWL] +"\nmazhab:\n" + getResources().getStringArray(R.array.mathab_values)[0] 
							+ "\nChange them if neccessary or press save!");
	    	}
	    	catch(Exception e)
	    	{
	    		showLocationError();
	    	}
	    	
		}

    	// Returns null until METHOD has been saved by OK, in which case the MWL/Shafii defaults
    	// stay in place.
    	PrayerConfig config = getCalculationConfig(this);
	    if (config!=null)	    
	    {

	        method = config.getMethod();
	        mathab = config.getMathab();	
	    }

	    // Set before anything else can finish the activity, so leaving with Back reports
	    // cancellation to the widget host.
	    setResult(RESULT_CANCELED);
        setContentView(R.layout.config);
        this.findViewById(R.id.okconfig).setOnClickListener(this);
        this.findViewById(R.id.cancel_config).setOnClickListener(this);
        this.findViewById(R.id.locationDetailsMenu).setOnClickListener(this);
        this.findViewById(R.id.citiesMenu).setOnClickListener(this);
        this.findViewById(R.id.calculationMethodMenu).setOnClickListener(this);
        this.findViewById(R.id.mathabMenu).setOnClickListener(this);
        this.findViewById(R.id.adjustmentsMenu).setOnClickListener(this);
        this.findViewById(R.id.alarmsMenu).setOnClickListener(this);
        this.findViewById(R.id.languageMenu).setOnClickListener(this);
        this.findViewById(R.id.hijriMenu).setOnClickListener(this);
        this.findViewById(R.id.themeMenu).setOnClickListener(this);
                
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // adjust
		String adjstStr = settings.getString(ADJUST, null);
		// Same parsing as getCalculationConfig. String.split drops the trailing empty string, so
		// "0,2,0,-1,0," yields exactly five parts.
		int[] prayers = null;
        if (adjstStr != null)
        {
        	prayers = new int [5];
        	String[] adjust = adjstStr.split(",");
        	for (int i=0; i< 5; i++)
        		prayers[i] = Integer.parseInt(adjust[i]);
        }
        adjustments  = prayers;
        // Loaded into fields so each dialog opens with the current value checked.
        language = settings.getInt(LANGUAGE, -1);
        hijri = settings.getInt(HIJRI_ADJUST, 0);
        theme = settings.getInt(THEME, -1);
        ((CheckBox) findViewById(R.id.timezoneCheckBox)).setChecked(settings.getBoolean(DAYLIGHT, false));
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The widget host passes its id in EXTRA_APPWIDGET_ID; other launches fall back to
            // INVALID_APPWIDGET_ID.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);        
            
          // if this is called from the widget provider and we already have a saved location we just save our configuration and move on
          if(mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
          {
        	  // if a location is already saved, don't show the activity, just return the result and finish
        	  if (getSavedLocation(this)!=null)
        	  {
        	        // The widget is added with the settings already saved, and the UI is never
        	        // used.
        	        Intent resultValue = new Intent();
        	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        	        setResult(RESULT_OK, resultValue);
        	        finish();     
        	  }
          }
        }
    }

	/**
	 * Shown when detection yields null or throws, pointing the user to the city list or the manual
	 * entry dialog.
	 */
	private void showLocationError() {
		showAlert("Location detection problem",
				"Couldn't get your location, please either choose your city from our list \nor enter your location details.");
	}
	
	/**
	 * Builds a one-button dialog whose OK only dismisses it; the activity stays as it was.
	 */
	private void showAlert(String title, String message) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();                      
		    }
		});
		alert.show();
	}
	
	/**
	 * Reads only the network provider's last cached fix, so it returns null when none is cached.
	 * With cityAlso it reverse-geocodes a single address and returns null if the geocoder finds
	 * none. The city name is the first non-null of locality, admin area, premises, a feature name
	 * shorter than 12 characters, or else the country. Without cityAlso the city name stays null.
	 */
	public static Location getLocation(Context context, boolean cityAlso) throws IOException
	{
		Location prayerLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);    		
			
        android.location.Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        if (gpsLocation==null) 
        {
        	prayerLocation = null;
        }
        else
        {
        	String cityName=null;
            if (cityAlso)
            {
        		Geocoder gcd = new Geocoder(context, Locale.getDefault());
        		List<Address> addresses;
				addresses = gcd.getFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude(), 1);
	    		if (addresses.size() < 1)
	    			return null;
	    		Address address = addresses.get(0);       	    		
	    		if (address.getLocality()!=null)    			
	    	    		cityName = address.getLocality();
            	else 
            		if (address.getAdminArea()!=null)
    	    			cityName = address.getAdminArea();
            		else if (address.getPremises()!=null)
    	    			cityName = address.getPremises();
            		else if (address.getAdminArea()!=null)
    	    			cityName = address.getAdminArea();
            		else if (address.getFeatureName() !=null && address.getFeatureName().length()<12)
    	    			cityName = address.getFeatureName();
            		else
            			cityName = address.getCountryName(); 

            }
	    	  	    	
	    	Calendar cal = Calendar.getInstance();
	    	TimeZone tz = cal.getTimeZone();		
        	// Dividing the raw offset by 1000 and by 60 as integers gives whole minutes, and
        	// dividing by 60.0 gives fractional hours. For example, 19800000 ms gives 330 minutes
        	// and then 5.5. The raw offset excludes daylight saving.
        	prayerLocation = new Location(gpsLocation.getLatitude(), gpsLocation.getLongitude(),tz.getRawOffset() / 1000 / 60 / 60.0);          		
        	prayerLocation.setCityName(cityName);
        	
        }

    	return prayerLocation;			
	}

	/**
	 * Dispatches on the clicked view id. Only OK, and Cancel when a location is saved, finish the
	 * activity; the other buttons open pickers or dialogs.
	 */
	@Override
	public void onClick(View v) {
		
	    SharedPreferences settings;
		switch (v.getId())
		{
		case R.id.okconfig:			
		    settings = getSharedPreferences(PREFS_NAME, 0);
		    SharedPreferences.Editor editor = settings.edit();
		    
		    // Each check returns before anything is written, leaving the screen open with a toast.
		    if (location==null)
		    {
		    	Toast.makeText(this, "Please choose your location", Toast.LENGTH_LONG).show();
		    	return;
		    }		    
		    
		    if (method == -1)
		    {
		    	Toast.makeText(this, "Please choose calculation method", Toast.LENGTH_LONG).show();
		    	return;		    			    	
		    }
		    
		    if (mathab == -1)
		    {
		    	Toast.makeText(this, "Please choose asr calculation mathab", Toast.LENGTH_LONG).show();
		    	return;		    	
		    }
		    
			CheckBox box = (CheckBox)findViewById(R.id.timezoneCheckBox);
		    // Values are written as strings; getSavedLocation and getCalculationConfig parse them
		    // back with Double.parseDouble and Integer.parseInt.
		    saveLocation(location, editor);
		    editor.putString(METHOD, ""+method);
		    editor.putString(MATHAB, ""+mathab);
		    editor.putInt(LANGUAGE, language);
		    editor.putInt(HIJRI_ADJUST, hijri);
		    editor.putInt(THEME, theme);
		    if (adjustments!=null)
		    {
			    // For example, {0,2,0,-1,0} becomes "0,2,0,-1,0,".
			    String adjstStr = "";
		    	for (int i=0; i< 5; i++)
		    		adjstStr += adjustments[i]+",";
	    		editor.putString(ADJUST, adjstStr);
		    }
		    else
		    {
		    	// Putting null for a key removes it from SharedPreferences, so later reads see no
		    	// adjustments.
		    	editor.putString(ADJUST, null);
		    }
		    editor.putBoolean(DAYLIGHT, box.isChecked());
		    
		    // Commit the edits!
		    editor.commit();
		    
		    // invalidate PrayersTimesCache to reset all calculated prayers and dates
		    PrayersTimesCache.invalidate();
		    // True only for a widget launch, because mAppWidgetId otherwise keeps the invalid
		    // value 0.
		    if (mAppWidgetId!=AppWidgetManager.INVALID_APPWIDGET_ID)
		    {
			    // It is the responsibility of the configuration activity to update the app widget
			    PrayersTimesProvider.updateNextPrayer(this);
			    SmallWidgetProvider.updateNextPrayer(this);
		    }

	        Intent intent = getIntent();
	        Bundle extras = intent.getExtras();
	        if (extras != null) 
	        {
	        	int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
	        			AppWidgetManager.INVALID_APPWIDGET_ID);           
		        Intent resultValue = new Intent();
		        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		        setResult(RESULT_OK, resultValue);
	        }
		    
		    // update the schedule
		    OnBootReceiver.resetSchedule(this);
	    	// Runs after the commit and the cache invalidation, so anything these calls read from
	    	// preferences or PrayersTimesCache sees the new values.
	    	OnBootReceiver.schedule(this);
		    
		    // update the widgets
		    PrayersTimesProvider.update(this);
		    SmallWidgetProvider.update(this);
            
	        // Return RESULT_OK from this activity
	        Intent resultValue = new Intent();	        	
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        setResult(RESULT_OK, resultValue);

	        finish();
	        break;
		// With no saved location the tap does nothing and the screen stays open. With one, the
		// activity reports RESULT_OK rather than cancel, so a widget being placed is kept with the
		// earlier settings.
		case R.id.cancel_config:
			Location location = getSavedLocation(this);
			if (location!=null)
			{
		        // app widget configuration couldn't be cancelled we must have a location saved
		        Intent resultValue1 = new Intent();
		        resultValue1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		        setResult(RESULT_OK, resultValue1);
		        finish();
			}
			break;
		case R.id.locationDetailsMenu:
			LocationDetailsDialog locationDetailsDialog = new LocationDetailsDialog(this);
        	locationDetailsDialog.show();
			break;
		case R.id.citiesMenu:
			LocationCitiesDialog.showDialog(this);
			break;
		// The checked row is the method constant itself, and choosing one only updates the field
		// until OK.
		case R.id.calculationMethodMenu: 
			new AlertDialog.Builder(this)
				.setSingleChoiceItems(R.array.method_values, method, 
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	method = which;
								dialog.dismiss();
			                }
			            })
			    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {

			        }
			    }).show();   	
			break;
		// Mathab values are one-based while rows are zero-based. Stored 1 (Shafii) checks row 0,
		// and tapping row 1 stores 2.
		case R.id.mathabMenu: 
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(R.array.mathab_values, mathab-1, 
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {				                	
				                	mathab = which+1;
									dialog.dismiss();
				                    
				                }
				            }
				    
				    )
				    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {

				        }
				    }).show();   	
			break;
		// The row index is stored directly; -1 shows no row checked.
		case R.id.languageMenu: 
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(R.array.languages, language, 
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {				                	
				                	language = which;
									dialog.dismiss();
				                }
				            }
				    
				    )
				    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {

				        }
				    }).show();   	
			break;
		case R.id.themeMenu: 
			// Tapping a theme only records the index; the Close button dismisses the dialog.
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(
							new CharSequence[] {"Black","Silver","Green","Blue", "Brown"}, theme, 
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {				                	
				                	theme = which;
				                }
				            }
				    
				    )
				    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {

				        }
				    }).show();   	
			break;
		case R.id.hijriMenu: 
			// Rows are shifted by two: row 0 stores -2, row 2 stores 0, row 3 stores 1.
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(R.array.hijriAdjustments, hijri+2, 
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {	
				                	hijri = which - 2;		                	
								}
				            }
				    
				    )
				    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {

				        }
				    }).show();   	
			break;
		case R.id.adjustmentsMenu: 
			AdjustmentsDialog adjustmentsDialog = new AdjustmentsDialog(this);
        	adjustmentsDialog.show();
			break;
		case R.id.alarmsMenu: 
			// Alarm settings are handled by a separate activity and are not part of this screen's
			// OK save.
			Intent alarmIntent = new Intent(this, AlarmConfig.class);
		    startActivity(alarmIntent);
			break;
		}
	}

	/**
	 * Each value is stored with ""+, so getSavedLocation can parse it back.
	 */
	private void saveLocation(Location location, SharedPreferences.Editor editor)
	{
        editor.putString(LATITUDE, ""+location.getLatitude());
	    editor.putString(LONGITUDE, ""+location.getLongitude());
	    editor.putString(TIMEZONE, ""+location.getTimeZone());
	    editor.putString(CITY_NAME, ""+location.getCityName());
	}

	/**
	 * Returns null unless LATITUDE has been saved. If LONGITUDE or TIMEZONE is missing, it falls
	 * back to "0"; a missing city name stays null.
	 */
	public static Location getSavedLocation(Context context)
	{
		Location location = null;
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null && settings.getString(PrayersConfig.LATITUDE, null)!=null)
		{
			String latitudeString = settings.getString(PrayersConfig.LATITUDE, "0"); 
			String longitudeString = settings.getString(PrayersConfig.LONGITUDE, "0"); 
			String timeZoneString = settings.getString(PrayersConfig.TIMEZONE, "0"); 
			String city = settings.getString(PrayersConfig.CITY_NAME, null);
			double latitude = Double.parseDouble(latitudeString);
			double longitude = Double.parseDouble(longitudeString);
			double timeZone = Double.parseDouble(timeZoneString);
			
			location = new Location(latitude, longitude, timeZone);
			location.setCityName(city);
		}
		return location;
	}

	/**
	 * Returns null until a location has been saved.
	 */
	public static String getCityName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null)
			return settings.getString(PrayersConfig.CITY_NAME, null);
		else
			return null;
	}

	/**
	 * Defaults to 0 days when no offset has been saved.
	 */
	public static int getHijriOffset(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null)
			return settings.getInt(PrayersConfig.HIJRI_ADJUST, 0);
		else
			return 0;
		
	}

	/**
	 * A stored 0 gives "en", any other stored value gives "ar", and -1 (unset) falls back to the
	 * device language code, such as "fr".
	 */
	public static String getLocale(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null && settings.getInt(PrayersConfig.LANGUAGE, -1)!=-1)
			return (settings.getInt(PrayersConfig.LANGUAGE, -1)==0)?"en":"ar";
		else
			return Locale.getDefault().getLanguage();
	}

	/**
	 * Returns null until OK has saved METHOD. Adjustments are null when ADJUST is absent, and the
	 * daylight flag defaults to false.
	 */
	public static PrayerConfig getCalculationConfig(Context context)
	{
		PrayerConfig config = null;
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null && settings.getString(PrayersConfig.METHOD, null)!=null)
		{
			String methodString = settings.getString(PrayersConfig.METHOD, "0"); 
			String mathabString = settings.getString(PrayersConfig.MATHAB, "1");
			int method = Integer.parseInt(methodString);
			int mathab = Integer.parseInt(mathabString);	
	        String adjstStr = settings.getString(ADJUST, null);
	        int[] prayers = null;
	        if (adjstStr != null)
	        {
	        	prayers = new int [5];
	        	String[] adjust = adjstStr.split(",");
	        	for (int i=0; i< 5; i++)
	        		prayers[i] = Integer.parseInt(adjust[i]);
	        }
	        boolean dayLight = settings.getBoolean(DAYLIGHT, false);
	        
	        config = new PrayerConfig(method,mathab, prayers, dayLight);	        
		}
		return config;
	}

	/**
	 * Returns -1 when no theme has been saved.
	 */
	public static int getTheme(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PrayersConfig.PREFS_NAME, 0);
		if (settings!=null)
			return settings.getInt(PrayersConfig.THEME, -1);
		else
			return 0;
		
	}
}
