/*
 * Robolectric tests of the Reminders screen and what it sets in motion. They cover each setting
 * and dialog saved through AlarmConfig and its dialogs, the alarms scheduled for the next prayer,
 * its reminder and the widget countdown, scheduling at boot, the prayer screen with azan and
 * silencing, and the looping reminder screen. Setup lets every media source prepare and play and
 * sets the alarm stream to a nonzero volume. alarmsFor filters the shadow alarm manager by
 * receiver class, today turns hours of the day into milliseconds, and prayerTime fires the prayer
 * receiver at 10:00 for a chosen prayer code.
 */
package com.veldavan.prayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldavan.prayers.filechooser.AndroidFileBrowser;
import com.veldavan.prayers.filechooser.FileChooseDialog;
import com.veldavan.prayers.filechooser.iconifiedlist.IconifiedText;
import com.veldavan.prayers.model.PrayersDay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Reminders screen, scheduling, the prayer time and the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void soundPlays() {
		// Every media source gets a 1000 ms duration and no preparation delay, so players can
		// prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// an asset is told apart by where it starts in the package
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(TestSettings.DEVICE_ZONE);
	}

	private static void click(View view) {
		view.performClick();
		// Idling after each click runs what the click posts to the main looper, such as showing a
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void slide(android.app.Dialog dialog, int slider, int minutes) {
		((SeekBar) dialog.findViewById(slider).findViewById(R.id.slider)).setProgress(minutes);
	}

	@Test
	public void remindersScreenSavesEachSettingAndItsDialogs() throws Exception {
		AlarmConfig screen = Robolectric.buildActivity(AlarmConfig.class).setup().get();
		// The reminder settings button stays invisible until the alarm check is ticked.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.reminder_setting).getVisibility());
		click(screen.findViewById(R.id.alarmCheck));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reminder_setting).getVisibility());
		// These three clicks toggle their boxes from the defaults; the checks at the end expect
		// vibration notification and the notification screen on and vibration off.
		click(screen.findViewById(R.id.vibrateNotificationCheck));
		click(screen.findViewById(R.id.notificationScreenCheck));
		click(screen.findViewById(R.id.vibrateCheck));

		click(screen.findViewById(R.id.reminder_ringtone));
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The picker's result is fed back as if the user chose this content URI, which is later
		// read back as the ringtone.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/alarm/7")));

		click(screen.findViewById(R.id.reminder_setting));
		ReminderSettingDialog reminders = (ReminderSettingDialog) ShadowDialog.getLatestDialog();
		slide(reminders, R.id.fajrTime, 15);
		((CheckBox) reminders.findViewById(R.id.asrEnable)).setChecked(false);
		click(reminders.findViewById(R.id.save_location_config));
		assertFalse(reminders.isShowing());

		click(screen.findViewById(R.id.silence_setting));
		SilenceSettingDialog silence = (SilenceSettingDialog) ShadowDialog.getLatestDialog();
		// The silence dialog opens on its defaults: 5 for Maghrib's time and 20 for Fajr's period.
		assertEquals("5", ((TextView) silence.findViewById(R.id.maghribTime).findViewById(R.id.valueText)).getText());
		assertEquals("20", ((TextView) silence.findViewById(R.id.fajrPeriod).findViewById(R.id.valueText)).getText());
		slide(silence, R.id.ishaaPeriod, 30);
		((CheckBox) silence.findViewById(R.id.douhrCheckBox)).setChecked(false);
		click(silence.findViewById(R.id.save_silence_setting));

		click(screen.findViewById(R.id.azan_settings));
		AzanSettingsDialog azan = (AzanSettingsDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.INVISIBLE, azan.findViewById(R.id.azanSettings).getVisibility());
		((RadioButton) azan.findViewById(R.id.sdCard)).setChecked(true);
		click(azan.findViewById(R.id.azanOk));
		// The SD card option without a chosen file keeps the dialog open and shows a toast.
		assertEquals("Please select azan mp3 file", ShadowToast.getTextOfLatestToast());
		assertTrue(azan.isShowing());
		// the card holds an mp3 file, a text file and a folder; the browser lists all but the text
		File card = Environment.getExternalStorageDirectory();
		new File(card, "sounds").mkdir();
		new File(card, "azan.mp3").createNewFile();
		new File(card, "notes.txt").createNewFile();
		click(azan.findViewById(R.id.browse));
		FileChooseDialog chooser = (FileChooseDialog) ShadowDialog.getLatestDialog();
		AndroidFileBrowser browser = (AndroidFileBrowser) chooser.findViewById(R.id.fileBrowser);
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < browser.getCount(); row++) {
			rows.add(((IconifiedText) browser.getItemAtPosition(row)).getText());
		}
		assertEquals(Arrays.asList("..", "/azan.mp3", "/sounds"), rows);
		shadowOf(browser).clickFirstItemContainingText("sounds");
		// Opening a folder shows its absolute path in the chooser's header, and ".." goes back up
		// to the card's root.
		assertEquals(new File(card, "sounds").getAbsolutePath(), TestSettings.text(chooser.getWindow().getDecorView(), R.id.fileBrowserText));
		shadowOf(browser).clickFirstItemContainingText("..");
		assertEquals(card.getAbsolutePath(), TestSettings.text(chooser.getWindow().getDecorView(), R.id.fileBrowserText));
		shadowOf(browser).clickFirstItemContainingText("azan.mp3");
		// Picking the mp3 closes the chooser and returns to the azan dialog.
		assertFalse(chooser.isShowing());
		((RadioButton) azan.findViewById(R.id.madina)).setChecked(true);
		((CheckBox) azan.findViewById(R.id.asrCheck)).setChecked(false);
		((SeekBar) azan.findViewById(R.id.volumeBar)).setProgress(60);
		click(azan.findViewById(R.id.azanOk));
		assertFalse(azan.isShowing());

		click(screen.findViewById(R.id.save_alarm_config));
		// Saving finishes the screen, and the checks below read each value back through the static
		// loaders, not from the views.
		assertTrue(screen.isFinishing());
		assertTrue(AlarmConfig.isAlarmEnabled(context));
		assertTrue(AlarmConfig.isVibrationNotificationEnabled(context));
		assertTrue(AlarmConfig.isNotificationScreenEnabled(context));
		assertTrue(AlarmConfig.isNotificationEnabled(context));
		assertFalse(AlarmConfig.isVibrationEnabled(context));
		assertEquals("content://media/alarm/7", AlarmConfig.getAlarmRingtone(context));
		assertEquals(15, ReminderSettingDialog.load(Prayer.FAJR, context).time);
		assertFalse(ReminderSettingDialog.load(Prayer.ASR, context).enabled);
		assertEquals(30, SilenceSettingDialog.load(Prayer.ISHAA, context).period);
		assertFalse(SilenceSettingDialog.load(Prayer.DOUHR, context).enabled);
		assertEquals(AzanSettingsDialog.MEDINA, AlarmConfig.getAzan(context));
		assertEquals(60, AlarmConfig.getAzanVolume(context));
		assertEquals(new File(card, "azan.mp3").getAbsolutePath(), AlarmConfig.getAzanSDFile(context));
		assertTrue(AlarmConfig.isAzanEnabled(context, Prayer.FAJR));
		assertFalse("the per-prayer switch", AlarmConfig.isAzanEnabled(context, Prayer.ASR));
	}

	/**
	 * The alarms that the app has set for the given receiver, oldest first.
	 */
	private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
		// Each match is inserted at the front, so the result is in the reverse of the shadow
		// manager's list order.
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				found.add(0, alarm);
			}
		}
		return found;
	}

	private static Intent intentOf(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/**
	 * The moment of a time of day today, in hours, on the phone's clock.
	 */
	private static long today(double hours) {
		// Uses the default time zone and the current clock, so it follows the time that the test
		// has set.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// Hours may be fractional: 12.5 adds 45,000,000 ms to midnight, which is 12:30.
		return midnight.getTimeInMillis() + (long) (hours * 3600000);
	}

	private static void enableReminders() {
		AlarmConfig screen = Robolectric.buildActivity(AlarmConfig.class).setup().get();
		click(screen.findViewById(R.id.alarmCheck));
		click(screen.findViewById(R.id.reminder_setting));
		// A 10-minute lead time before Dhuhr, which the reminder checks rely on.
		slide(ShadowDialog.getLatestDialog(), R.id.douhrTime, 10);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.save_location_config));
		click(screen.findViewById(R.id.save_alarm_config));
	}

	@Test
	public void savingSchedulesTheNextPrayerItsReminderAndTheWidgetCountdown() {
		TestSettings.clockAt(10, 0);
		TestSettings.saveCairo();
		enableReminders();
		PrayersDay day = PrayersTimesCache.getTodayPrayers(context);
		// PrayersDay times are hours of the day, so today() turns Dhuhr into an absolute trigger
		// moment.
		long dhuhr = today(day.getDouhr().getTime());

		ScheduledAlarm prayer = alarmsFor(OnPrayerReceiver.class).get(0);
		// Trigger times are compared within 2 seconds.
		assertEquals(dhuhr, prayer.triggerAtTime, 2000);
		// "DR" is Dhuhr's code, and 10 and 20 are Dhuhr's default silence time and period sent
		// with it.
		assertEquals("DR", intentOf(prayer).getStringExtra(OnBootReceiver.NEXT_PRAYER));
		assertEquals(10, intentOf(prayer).getIntExtra(OnBootReceiver.SILENCE_TIME, 0));
		assertEquals(20, intentOf(prayer).getIntExtra(OnBootReceiver.SILENCE_PERIOD, 0));
		// The reminder fires the 10-minute lead time before Dhuhr.
		assertEquals(dhuhr - 10 * 60000, alarmsFor(OnPrayerAlarmReceiver.class).get(0).triggerAtTime, 2000);
		ScheduledAlarm countdown = alarmsFor(OnPrayerUpdateReceiver.class).get(0);
		// The countdown starts one minute into the last hour: for Dhuhr at 11:55 it is set for
		// 10:56.
		assertEquals(dhuhr - 3600000 + 60000, countdown.triggerAtTime, 2000);

		// the countdown then sets itself on each whole minute of the last hour
		TestSettings.clockAt(11, 0);
		// At 11:00, with the next prayer half an hour away, the receiver sets its own next alarm.
		new OnPrayerUpdateReceiver().onReceive(context, intentOf(countdown).putExtra(OnBootReceiver.NEXT_TIME, System.currentTimeMillis() + 1800000));
		// A trigger divisible by 60000 ms lies on a whole minute.
		assertEquals(0, alarmsFor(OnPrayerUpdateReceiver.class).get(0).triggerAtTime % 60000);
	}

	@Test
	public void theNextPrayerFollowsTheClockAndAfterIshaTheDayRollsOver() {
		TestSettings.clockAt(23, 0);
		TestSettings.saveCairo();
		// At 23:00 no prayer is left today, so a midnight alarm is set with no prayer code and
		// silence time -1.
		ScheduledAlarm midnight = alarmsFor(OnPrayerReceiver.class).get(0);
		assertNull(intentOf(midnight).getStringExtra(OnBootReceiver.NEXT_PRAYER));
		assertEquals(-1, intentOf(midnight).getIntExtra(OnBootReceiver.SILENCE_TIME, 0));
		// today(24) is the next midnight.
		assertEquals(today(24), midnight.triggerAtTime, 2000);

		TestSettings.clockAt(2, 0);
		TestSettings.saveCairo();
		assertEquals("FR", intentOf(alarmsFor(OnPrayerReceiver.class).get(0)).getStringExtra(OnBootReceiver.NEXT_PRAYER));

		double beforeMaghrib = PrayersTimesCache.getTodayPrayers(context).getMaghrib().getTime() - 0.5;
		// Half an hour before Maghrib, split into hour and minute: Maghrib at 18.25 gives 17.75,
		// so the clock is set to 17:45.
		TestSettings.clockAt((int) beforeMaghrib, (int) ((beforeMaghrib - Math.floor(beforeMaghrib)) * 60));
		TestSettings.saveCairo();
		Intent maghrib = intentOf(alarmsFor(OnPrayerReceiver.class).get(0));
		assertEquals("MB", maghrib.getStringExtra(OnBootReceiver.NEXT_PRAYER));
		assertEquals("Maghrib's own silencing defaults", 5, maghrib.getIntExtra(OnBootReceiver.SILENCE_TIME, 0));
		// Maghrib's default silence period is 15 minutes, not Dhuhr's 20.
		assertEquals(15, maghrib.getIntExtra(OnBootReceiver.SILENCE_PERIOD, 0));
	}

	@Test
	public void aReminderWhoseLeadTimeHasPassedIsLeftOut() {
		TestSettings.saveCairo();
		double dhuhr = PrayersTimesCache.getTodayPrayers(context).getDouhr().getTime();
		int minutes = (int) Math.round((dhuhr - Math.floor(dhuhr)) * 60) - 5;
		// The clock is set five minutes before Dhuhr, borrowing an hour when the minutes go
		// negative: Dhuhr at 11.95 (11:57) gives 11:52, and at 12.05 (12:03) minutes of -2 give
		// 11:58.
		TestSettings.clockAt((int) dhuhr + (minutes < 0 ? -1 : 0), (minutes + 60) % 60);
		enableReminders();
		assertEquals("DR", intentOf(alarmsFor(OnPrayerReceiver.class).get(0)).getStringExtra(OnBootReceiver.NEXT_PRAYER));
		// Five minutes is less than the 10-minute lead, so the prayer alarm is set but no
		// reminder.
		assertTrue(alarmsFor(OnPrayerAlarmReceiver.class).isEmpty());
	}

	@Test
	public void bootSchedulesOnlyOnceAPlaceIsSaved() {
		new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With no saved place, boot sets no prayer alarm.
		assertTrue(alarmsFor(OnPrayerReceiver.class).isEmpty());
		TestSettings.saveCairo();
		OnBootReceiver.resetSchedule(context);
		// The schedule is reset and the shadow's list emptied, so only what boot schedules is
		// counted.
		shadowOf(alarms).getScheduledAlarms().clear();
		new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarmsFor(OnPrayerReceiver.class).size());
	}

	private Intent prayerTime(String prayer) {
		TestSettings.clockAt(10, 0);
		TestSettings.saveCairo();
		Intent atPrayer = intentOf(alarmsFor(OnPrayerReceiver.class).get(0));
		// The scheduled intent is reused with its prayer code replaced, so any prayer can be fired
		// at 10:00.
		atPrayer.putExtra(OnBootReceiver.NEXT_PRAYER, prayer);
		new OnPrayerReceiver().onReceive(context, atPrayer);
		// The started activity is recorded on the application, which is where it is read back
		// here.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void atPrayerTimeThePrayerScreenPlaysTheChosenAzanAndSilencingFollows() throws Exception {
		// Vibration notification is written straight into the preferences, and the azan fields are
		// set on the screen before saving.
		context.getSharedPreferences("PrayerConfig", 0).edit().putBoolean("VIBRATION_NOTIFICATION_ENABLE", true).commit();
		AlarmConfig screen = Robolectric.buildActivity(AlarmConfig.class).setup().get();
		screen.azanEnable = true;
		screen.azanFile = AzanSettingsDialog.EGYPT;
		click(screen.findViewById(R.id.save_alarm_config));

		Intent proxy = prayerTime("AR");
		assertEquals(PrayerTimeProxyActivity.class.getName(), proxy.getComponent().getClassName());
		// Firing the receiver starts the proxy activity and vibrates at once.
		assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		PrayerTimeProxyActivity trampoline = Robolectric.buildActivity(PrayerTimeProxyActivity.class, proxy).setup().get();
		Intent open = shadowOf(trampoline).getNextStartedActivity();
		PrayerTimeActivity prayer = Robolectric.buildActivity(PrayerTimeActivity.class, open).setup().get();
		assertEquals("Asr", ((TextView) prayer.findViewById(R.id.azan)).getText());
		// The player is read from the activity's private field by reflection.
		MediaPlayer player = ReflectionHelpers.getField(prayer, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// The source must be the 1026.mp3 asset, recognised by the offset label set up in
		// soundPlays.
		assertEquals(DataSource.toDataSource("asset at " + context.getAssets().openFd("1026.mp3").getStartOffset()),
				shadowOf(player).getDataSource());
		((SeekBar) prayer.findViewById(R.id.volumeBar)).setProgress(40);
		// Volume bar progress 40 is expected to give the player a volume of 0.4.
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 1e-6);
		click(prayer.findViewById(R.id.dismiss));
		assertTrue(prayer.isFinishing());

		ScheduledAlarm silenceStart = alarmsFor(OnSilenceAlarmReceiver.class).get(0);
		// Silencing is set to begin 10 minutes after the prayer.
		assertEquals(System.currentTimeMillis() + 10 * 60000, silenceStart.triggerAtTime, 2000);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		new OnSilenceAlarmReceiver().onReceive(context, intentOf(silenceStart));
		// The first silence alarm switches the ringer to vibrate and sets the end 20 minutes
		// later.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		ScheduledAlarm silenceEnd = alarmsFor(OnSilenceAlarmReceiver.class).get(0);
		assertEquals(System.currentTimeMillis() + 20 * 60000, silenceEnd.triggerAtTime, 2000);
		new OnSilenceAlarmReceiver().onReceive(context, intentOf(silenceEnd));
		// The second silence alarm restores normal ringing.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void withTheAlarmStreamMutedThePrayerScreenShowsWithoutSound() {
		// the player fails a call in the wrong state, as a phone's does
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		AlarmConfig screen = Robolectric.buildActivity(AlarmConfig.class).setup().get();
		screen.azanEnable = true;
		click(screen.findViewById(R.id.save_alarm_config));
		// Pausing and resuming checks that a screen without a player gets through the lifecycle
		// while the player rule asserts on wrong states.
		PrayerTimeActivity prayer = Robolectric.buildActivity(PrayerTimeActivity.class, prayerTime("MB")).setup().pause().resume().get();
		assertEquals("Maghrib", ((TextView) prayer.findViewById(R.id.azan)).getText());
		// With the alarm stream at 0, no player is created.
		assertNull(ReflectionHelpers.getField(prayer, "mMediaPlayer"));
	}

	@Test
	public void withoutAzanThePrayerScreenClosesItselfAfterTenSeconds() throws Exception {
		AlarmConfig screen = Robolectric.buildActivity(AlarmConfig.class).setup().get();
		click(screen.findViewById(R.id.notificationScreenCheck));
		click(screen.findViewById(R.id.save_alarm_config));
		Intent proxy = prayerTime("DR");
		PrayerTimeActivity prayer = Robolectric.buildActivity(PrayerTimeActivity.class, proxy).setup().get();
		assertEquals("Dhuhr", ((TextView) prayer.findViewById(R.id.azan)).getText());
		View bar = prayer.findViewById(R.id.volumeBar);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		ViewGroup column = (ViewGroup) bar.getParent();
		assertEquals("no label above the hidden bar", R.id.azan, column.getChildAt(column.indexOfChild(bar) - 1).getId());
		// Real time passes here, 9 and then 11 seconds in all, around the ten-second self-close.
		Thread.sleep(9000);
		assertFalse(prayer.isFinishing());
		Thread.sleep(2000);
		assertTrue(prayer.isFinishing());
	}

	@Test
	public void theReminderOpensTheAlarmScreenWhichRingsUntilDismissed() {
		// An empty intent is enough for the reminder receiver to open its screen.
		new OnPrayerAlarmReceiver().onReceive(context, new Intent());
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		AlarmTimeActivity alarm = Robolectric.buildActivity(AlarmTimeActivity.class, open).setup().get();
		MediaPlayer player = ReflectionHelpers.getField(alarm, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Looping is on, so the sound goes on until dismiss is pressed.
		assertTrue(player.isLooping());
		click(alarm.findViewById(R.id.dismiss));
		assertTrue(alarm.isFinishing());
	}
}
