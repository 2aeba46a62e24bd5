/*
 * Lets the user pick a city from bundled asset tables and stores it as the location of the
 * PrayersConfig that opened the dialog. Countries are read from a tab-separated asset into the
 * spinner when the dialog is built. Choosing a country starts LoadDataTask, which reads that
 * country's cities off the UI thread and hands them to updateView for the list. Tapping a city
 * turns its row map into a Location, assigns it and closes the dialog.
 */
package com.veldavan.prayers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.veldavan.prayers.model.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationCitiesDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener {

	private Spinner countriesSpinner;
	private ListView citiesList;
	private PrayersConfig prayersConfig;

	public static void showDialog(PrayersConfig prayersConfig) {
		new LocationCitiesDialog(prayersConfig).show();
	}

	public LocationCitiesDialog(PrayersConfig context) {
		super(context);
		this.prayersConfig = context;
		setContentView(R.layout.location_cities);
		setTitle(R.string.setting_chooseCity);
		setCancelable(true);

		findViewById(R.id.save_cities_config).setOnClickListener(this);

		citiesList = (ListView) findViewById(R.id.citiesList);
		citiesList.setOnItemClickListener(this);

		try {
			loadCountries();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each line of countriesDB.txt is split on tabs and passed to Country as is, in file order;
	 * the listener is set after the adapter, so each selection change loads cities.
	 */
	public void loadCountries() throws IOException {
		countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);

		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		InputStream raw = getContext().getAssets().open("countriesDB.txt");

		BufferedReader countriesBufRdr = new BufferedReader(new InputStreamReader(raw));
		while (true) {
			String line = countriesBufRdr.readLine();
			if (line == null) {
				break;
			}

			adapter.add(new Country(line.split("\t")));
		}
		countriesBufRdr.close();

		countriesSpinner.setAdapter(adapter);
		countriesSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Cities are split across four assets by country code in string order: codes below "ET" are in
	 * citiesDB-0.txt, below "KE" in -1, below "SM" in -2, and the rest in -3. For example "FR" is
	 * not below "ET" but is below "KE", so it is read from citiesDB-1.txt.
	 */
	public ArrayList<HashMap<String, String>> loadCities(String country) throws IOException {
		ArrayList<HashMap<String, String>> data;
		if (country.compareTo("ET") < 0) {
			data = loadCities(getContext(), "citiesDB-0.txt", country);
		} else if (country.compareTo("KE") < 0) {
			data = loadCities(getContext(), "citiesDB-1.txt", country);
		} else if (country.compareTo("SM") < 0) {
			data = loadCities(getContext(), "citiesDB-2.txt", country);
		} else {
			data = loadCities(getContext(), "citiesDB-3.txt", country);
		}
		return data;
	}

	/**
	 * The keys in from line up by position with the view ids, so cityName fills R.id.cityName and
	 * so on. timeZone stays in each map, not shown, for onItemClick to read.
	 */
	public void updateView(ArrayList<HashMap<String, String>> data) {

		String[] from = new String[] { "cityName", "latitude", "longitude" };

		SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.city_item, from, new int[] {
				R.id.cityName, R.id.city_latitude, R.id.city_longitude });

		citiesList.setAdapter(adapter);
		citiesList.setOnItemClickListener(this);
	}

	/**
	 * Scans the whole asset and keeps only the rows whose second column equals countryCode, in
	 * file order. The columns are name, country code, latitude, longitude and time zone, all kept
	 * as strings. A code with no match gives an empty list.
	 */
	private ArrayList<HashMap<String, String>> loadCities(Context ctx, String citiesDb, String countryCode)
			throws IOException {
		InputStream raw = ctx.getAssets().open(citiesDb);

		BufferedReader citiesBufRdr = new BufferedReader(new InputStreamReader(raw));

		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		while (true) {
			String line = citiesBufRdr.readLine();
			if (line == null) {
				break;
			}

			String[] tokens = line.split("\t");

			String country = tokens[1];

			if (countryCode.equals(country)) {
				String city = tokens[0];
				String latitude = tokens[2];
				String longitude = tokens[3];
				String timeZone = tokens[4];

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("cityName", city);
				map.put("latitude", latitude);
				map.put("longitude", longitude);
				map.put("timeZone", timeZone);

				fillMaps.add(map);
			}
		}
		citiesBufRdr.close();

		return fillMaps;
	}

	@Override
	public void onClick(View v) {
		// The save button only closes the dialog; a city is stored only by tapping it in the list.
		switch (v.getId()) {
		case R.id.save_cities_config:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		// Each selection starts a new LoadDataTask for the chosen country code.
		ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) parentView.getAdapter();
		Country ctry = adapter.getItem(position);
		String country = ctry.getCode();

		LoadDataTask lt = new LoadDataTask(this, country);
		lt.execute();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// Each row is one of the maps built by loadCities, so its strings are parsed back here
		// into the numbers Location takes.
		Map<String, String> map = (Map<String, String>) adapter.getItem(position);
		String city = map.get("cityName");
		double latitude = Double.parseDouble(map.get("latitude"));
		double longitude = Double.parseDouble(map.get("longitude"));
		double timeZone = Double.parseDouble(map.get("timeZone"));

		Location loc = new Location(latitude, longitude, timeZone);
		loc.setCityName(city);
		prayersConfig.location = loc;

		Toast.makeText(getContext(), city, Toast.LENGTH_LONG).show();

		dismiss();
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then reads the cities on a background
	 * thread. Afterwards it fills the list and closes the progress dialog on the UI thread.
	 * doInBackground returns -1 when reading fails and 0 otherwise.
	 */
	private static class LoadDataTask extends AsyncTask<Void, Integer, Long> {
		private ArrayList<HashMap<String, String>> data;
		private ProgressDialog dialog;
		private LocationCitiesDialog citiesDialog;
		private String country;

		public LoadDataTask(LocationCitiesDialog citiesDialog, String country) {
			this.citiesDialog = citiesDialog;
			this.country = country;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(citiesDialog.getContext(), "", "Please wait while loading cities ...", true);
			dialog.show();
		}

		@Override
		protected Long doInBackground(Void... params) {
			try {
				data = citiesDialog.loadCities(country);
			} catch (IOException e) {
				e.printStackTrace();
				return -1L;
			}
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			citiesDialog.updateView(data);
			dialog.dismiss();
		}
	}

}
