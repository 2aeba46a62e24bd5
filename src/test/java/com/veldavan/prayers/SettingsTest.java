/*
 * Starts the settings activity in different states and checks which alert it shows, what it saves
 * and whether it closes. The location comes from nothing, from a faked network fix named by a
 * shadow geocoder, from typed values in the details dialog, or from the country and city lists.
 * The other choices go through menus that open single-choice alerts, or through the adjustments
 * dialog. Saved values are read back through static PrayersConfig getters and by opening the
 * screen again, so a test relies on settings lasting across activity instances within that test.
 */
package com.veldavan.prayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.PrayerConfig;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The first start and the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * setup runs create, start and resume with a default intent, so the screen is ready for
	 * clicks.
	 */
	private PrayersConfig openSettings() {
		return Robolectric.buildActivity(PrayersConfig.class).setup().get();
	}

	/**
	 * After the click the main looper is drained, so dialogs, toasts and other posted work are
	 * done before the assertions.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartOpensSettingsWhichSaysNoLocationWasFound() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PrayersConfig.class.getName(), next.getComponent().getClassName());

		// The intent MainActivity sent is passed on. With no known location, Settings opens with
		// the detection-problem alert.
		PrayersConfig settings = Robolectric.buildActivity(PrayersConfig.class, next).setup().get();
		assertEquals("Location detection problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		click(settings, R.id.okconfig);
		assertEquals("Please choose your location", ShadowToast.getTextOfLatestToast());
		// Cancel must not close the screen while no place is saved.
		click(settings, R.id.cancel_config);
		assertFalse("no place saved, so Settings stays", settings.isFinishing());
		assertNull(PrayersConfig.getSavedLocation(context));
	}

	/**
	 * The phone's geocoder, answering with the addresses that the test gives it.
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Set by the test before the screen opens. The field is static because Robolectric creates
		 * the shadow instances itself.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns the same list whatever the coordinates and maxResults, or null if the test
			// set none.
			return addresses;
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void networkLocationIsNamedByTheGeocoderAndSaved() {
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2001);
		fix.setLongitude(29.9187);
		// A last known network fix is planted in the shadow location manager. The alert later
		// shows the geocoded locality followed by these coordinates.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.ENGLISH);
		address.setLocality("Alexandria");
		PlaceGeocoder.addresses = Collections.singletonList(address);

		PrayersConfig settings = openSettings();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("location detected!", shadowOf(alert).getTitle());
		// startsWith is used because the message continues after the coordinates.
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Alexandria\n31.2001, 29.9187"));

		click(settings, R.id.okconfig);
		assertTrue(settings.isFinishing());
		Location saved = PrayersConfig.getSavedLocation(context);
		assertEquals("Alexandria", saved.getCityName());
		assertEquals(29.9187, saved.getLongitude(), 1e-9);
		// When no method was chosen, saving stores MWL as the calculation method.
		assertEquals(PrayerConfig.MWL, PrayersConfig.getCalculationConfig(context).getMethod());

		PrayersConfig again = openSettings();
		click(again, R.id.cancel_config);
		assertTrue("with a saved place Cancel closes", again.isFinishing());
	}

	@Test
	public void locationDetailsRefuseBadValuesAndTakeGoodOnes() {
		PrayersConfig settings = openSettings();
		click(settings, R.id.locationDetailsMenu);
		LocationDetailsDialog dialog = (LocationDetailsDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.cityNameText)).setText("Quito");
		((TextView) dialog.findViewById(R.id.latitudeText)).setText("95");
		((TextView) dialog.findViewById(R.id.longitudeText)).setText("-78.4678");
		dialog.findViewById(R.id.save_location_config).performClick();
		assertEquals("Please enter valid latitude", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.latitudeText)).setText("-0.1807");
		((TextView) dialog.findViewById(R.id.longitudeText)).setText("east");
		dialog.findViewById(R.id.save_location_config).performClick();
		assertEquals("Please enter valid longitude", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// After both refusals the dialog stays open and no location has reached the screen.
		assertNull(settings.location);

		((TextView) dialog.findViewById(R.id.longitudeText)).setText("-78.4678");
		// GMT -05:00 is ten half hours below GMT, which stands at position 30
		((Spinner) dialog.findViewById(R.id.timeZoneSpinner)).setSelection(20);
		dialog.findViewById(R.id.save_location_config).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Quito", settings.location.getCityName());
		assertEquals(-0.1807, settings.location.getLatitude(), 1e-9);
		assertEquals(-5.0, settings.location.getTimeZone(), 1e-9);
	}

	@Test
	public void cityListLoadsTheCountrysCitiesFromTheAssets() {
		// Makes paused AsyncTasks run their background work directly on the calling thread, so the
		// city list loads synchronously.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PrayersConfig settings = openSettings();
		click(settings, R.id.citiesMenu);
		LocationCitiesDialog dialog = null;
		// Several dialogs may have been shown, and the loop keeps the last LocationCitiesDialog
		// among them.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof LocationCitiesDialog) {
				dialog = (LocationCitiesDialog) shown;
			}
		}
		Spinner countries = (Spinner) dialog.findViewById(R.id.countriesSpinner);
		int saudi = 0;
		// Walks the adapter until it finds "Saudi Arabia". If the name is missing, the walk runs
		// past the end and throws.
		while (!countries.getAdapter().getItem(saudi).toString().equals("Saudi Arabia")) {
			saudi++;
		}
		countries.setSelection(saudi);
		// Lets the selection listener and the load it starts finish before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView cities = (ListView) dialog.findViewById(R.id.citiesList);
		assertEquals(3, cities.getAdapter().getCount());
		// Clicking the first of the three entries sets Mecca with latitude 21.3891 and time zone
		// 3, and closes the dialog.
		shadowOf(cities).performItemClick(0);
		assertEquals("Mecca", settings.location.getCityName());
		assertEquals(21.3891, settings.location.getLatitude(), 1e-9);
		assertEquals(3.0, settings.location.getTimeZone(), 1e-9);
		assertFalse(dialog.isShowing());
	}

	private static void choose(PrayersConfig settings, int menu, int item) {
		click(settings, menu);
		// Clicks the item at the given index in the alert that the menu opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void calculationLanguageThemeAndDaylightChoicesAreSavedAndShownAgain() {
		PrayersConfig settings = openSettings();
		// A place is put straight into the field, so OK can save without a location step.
		settings.location = new Location(30.0444, 31.2357, 2);
		// The constant EGAS is used as a list index, so the method constants must match the list
		// positions.
		choose(settings, R.id.calculationMethodMenu, PrayerConfig.EGAS);
		// The chosen indexes map to saved values: mathab 1 to HANAFII, language 1 to "ar", Hijri 0
		// to an offset of -2, and theme 3 to 3.
		choose(settings, R.id.mathabMenu, 1);
		choose(settings, R.id.languageMenu, 1);
		choose(settings, R.id.hijriMenu, 0);
		choose(settings, R.id.themeMenu, 3);
		click(settings, R.id.adjustmentsMenu);
		AdjustmentsDialog adjustments = (AdjustmentsDialog) ShadowDialog.getLatestDialog();
		((Spinner) adjustments.findViewById(R.id.asrSpinner)).setSelection(65);
		((Spinner) adjustments.findViewById(R.id.ishaaSpinner)).setSelection(58);
		adjustments.findViewById(R.id.save_adjustment_config).performClick();
		((CheckBox) settings.findViewById(R.id.timezoneCheckBox)).setChecked(true);
		click(settings, R.id.okconfig);

		PrayerConfig config = PrayersConfig.getCalculationConfig(context);
		assertEquals(PrayerConfig.EGAS, config.getMethod());
		assertEquals(PrayerConfig.HANAFII, config.getMathab());
		assertEquals("[0, 0, 5, 0, -2]", java.util.Arrays.toString(config.getMinuteAdjustments()));
		assertTrue(config.isDayLight());
		assertEquals("ar", PrayersConfig.getLocale(context));
		assertEquals(-2, PrayersConfig.getHijriOffset(context));
		assertEquals(3, PrayersConfig.getTheme(context));

		// Reopening must restore the daylight box from the saved config. Saving again without
		// touching it must keep it on.
		PrayersConfig again = openSettings();
		assertTrue(((CheckBox) again.findViewById(R.id.timezoneCheckBox)).isChecked());
		click(again, R.id.okconfig);
		assertTrue("saving again keeps daylight saving", PrayersConfig.getCalculationConfig(context).isDayLight());
	}

	@Test
	public void widgetConfigurationWithASavedPlaceClosesAtOnce() {
		TestSettings.saveCairo();
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		// Only create is run. With a saved place, the activity finishes inside onCreate and
		// returns RESULT_OK carrying the same widget id, 7.
		PrayersConfig settings = Robolectric.buildActivity(PrayersConfig.class, configure).create().get();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(7, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
}
