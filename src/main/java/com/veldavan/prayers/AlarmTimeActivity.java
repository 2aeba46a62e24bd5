/*
 * Full-screen alarm shown over the lock screen. It turns the screen on, keeps it on, and loops the
 * chosen ringtone on the alarm stream. It closes on a dismiss tap or after one minute through a
 * Timer. onDestroy stops and releases the player and cancels the timer, whichever way the screen
 * closed.
 */
package com.veldavan.prayers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmTimeActivity extends BaseActivity implements
		View.OnClickListener {

	private MediaPlayer mMediaPlayer;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmtime);
		// THIS MAKE THE NOTIFICATION SCREEN VISIBLE OVER THE LOCK SCREEN AND
		// TURN ON THE SCREEN (if off), KEEPING IT ON
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.dismiss).setOnClickListener(this);
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				finish();
			}
		};
		// Finishes the activity after 60,000 ms, calling finish from the Timer's own thread.
		timer.schedule(task, 1000 * 60 * 1);
		// Any playback error is swallowed, so the screen still appears, only silently.
		try {
			playAlarm();
		} catch (Exception e) {
		}
	}

	private void playAlarm() throws Exception {
		Uri alert = null;
		String url = AlarmConfig.getAlarmRingtone(this);
		if (url != null)
			alert = Uri.parse(url);
		// Falls back to the default alarm sound, then the default notification sound, then the
		// default ringtone.
		if (alert == null) {
			// no ringtone chosen, fall back to the default alarm sound
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (alert == null) {
				// then the default notification sound
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (alert == null) {
					// and finally the default ringtone
					alert = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
			}
		}

		mMediaPlayer = new MediaPlayer();

		mMediaPlayer.setDataSource(this, alert);
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Plays only when the alarm stream volume is above zero. Otherwise the player stays
		// unstarted, and onDestroy still releases it.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// mMediaPlayer is null if playAlarm threw before creating it, hence the checks.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		timer.cancel();
		super.onDestroy();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dismiss:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches the dismiss listener again on every resume.
		findViewById(R.id.dismiss).setOnClickListener(this);
	}

	@Override
	protected String getViewName() {
		return "/alarmNotification";
	}

}
