/*
 * Lets the user enter or detect a location by hand and stores it as the PrayersConfig location.
 * The constructor fills a time zone spinner, then copies any saved location into the fields. The
 * detect button refills the fields from PrayersConfig.getLocation. Save checks the coordinates,
 * turns the spinner position back into hours and assigns a new Location.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavan.prayers.model.Location;

import java.io.IOException;

public class LocationDetailsDialog extends Dialog implements View.OnClickListener {

	PrayersConfig prayersConfig;

	public LocationDetailsDialog(PrayersConfig context) {
		super(context);
		this.prayersConfig = context;
		setContentView(R.layout.location_details);
		setTitle(R.string.setting_detectLocation);
		setCancelable(true);
		findViewById(R.id.cancel_location_config).setOnClickListener(this);
		findViewById(R.id.save_location_config).setOnClickListener(this);
		findViewById(R.id.auto_loc).setOnClickListener(this);

		Spinner timeZonesSpinner = (Spinner) findViewById(R.id.timeZoneSpinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Builds 61 entries in half-hour steps from GMT -15:00 to GMT +15:00, so position p stands
		// for (p - 30) / 2 hours. For i = -1, hour is 0 and the odd remainder gives 30 minutes, so
		// the label is "GMT -00:30".
		for (int i = -30; i <= 30; i++) {
			int hour = Math.abs(i) / 2;
			int min = i % 2 == 0 ? 0 : 30;
			adapter.add(String.format("GMT %s%02d:%02d", i >= 0 ? "+" : "-", hour, min));
		}

		timeZonesSpinner.setAdapter(adapter);

		if (prayersConfig.location != null) {
			load(prayersConfig.location);
		}
	}

	private void load(Location loc) {
		((TextView) findViewById(R.id.latitudeText)).setText(loc.getLatitude() + "");
		((TextView) findViewById(R.id.longitudeText)).setText(loc.getLongitude() + "");
		((TextView) findViewById(R.id.cityNameText)).setText(loc.getCityName() + "");
		// This is the inverse of the spinner layout: a zone of 5.5 hours gives 5.5 * 2 + 30 = 41,
		// the entry labelled GMT +05:30.
		int timeZoneIndex = (int) (loc.getTimeZone() * 2 + 30);
		((Spinner) findViewById(R.id.timeZoneSpinner)).setSelection(timeZoneIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_location_config:
			String city = ((TextView) findViewById(R.id.cityNameText)).getText().toString();
			Double latitude = getLatitude(((TextView) findViewById(R.id.latitudeText)).getText().toString());
			Double longitude = getLongitude(((TextView) findViewById(R.id.longitudeText)).getText().toString());
			// Invalid input shows a toast and leaves the dialog open, because break skips the
			// save.
			if (latitude == null) {
				Toast.makeText(getContext(), "Please enter valid latitude", Toast.LENGTH_LONG).show();
				break;
			}
			if (longitude == null) {
				Toast.makeText(getContext(), "Please enter valid longitude", Toast.LENGTH_LONG).show();
				break;
			}

			int timeZoneIndex = ((Spinner) findViewById(R.id.timeZoneSpinner)).getSelectedItemPosition() - 30;
			// Integer division truncates toward zero, so the half hour is added with the sign of
			// the index: -3 gives -1 - 0.5 = -1.5, and 3 gives 1 + 0.5 = 1.5.
			double timeZone = timeZoneIndex / 2 + (timeZoneIndex % 2 == 0 ? 0 : timeZoneIndex >= 0 ? .5 : -.5);
			Location loc = new Location(latitude, longitude, timeZone);
			loc.setCityName(city);
			prayersConfig.location = loc;
			Toast.makeText(getContext(), city + " " + latitude + " " + longitude + " " + timeZone, Toast.LENGTH_LONG).show();
			dismiss();
			break;
		case R.id.cancel_location_config:
			dismiss();
			break;
		case R.id.auto_loc:
			try {
				Location cl = PrayersConfig.getLocation(getContext(), true);
				if (cl != null) {
					load(cl);
				} else {
					Toast.makeText(getContext(), "Error while getting location", Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				Toast.makeText(getContext(), "Error while getting location", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null both for text that does not parse and for values outside -180 to 180, so the
	 * caller needs one check for both cases.
	 */
	private Double getLongitude(String string) {
		try {
			Double value = Double.parseDouble(string);
			if (value < -180 || value > 180) {
				return null;
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Works like getLongitude but limits the value to -90 to 90.
	 */
	private Double getLatitude(String string) {
		try {
			Double value = Double.parseDouble(string);
			if (value < -90 || value > 90) {
				return null;
			}
			return value;
		} catch (Exception e) {
			return null;
		}
	}
}
