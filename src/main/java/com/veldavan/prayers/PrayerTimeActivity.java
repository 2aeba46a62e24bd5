/*
 * Shows a full-screen alarm for the prayer named in the intent extra, lighting the screen even
 * over the lock screen. If the azan is enabled for that prayer, it plays through the alarm stream
 * at a volume the seek bar can change. Otherwise the screen closes after 10 seconds. onPause
 * pauses playback, and onResume restarts it and closes the screen 20 seconds after the remaining
 * audio ends. The static instance lets PrayerTimeProxyActivity close a screen that is still
 * showing.
 */
package com.veldavan.prayers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PrayerTimeActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private Timer timer;
  private MediaPlayer mMediaPlayer;
  private Prayer prayer;
  private boolean azanEnabled;
  /**
   * Set in onCreate and cleared in onDestroy.
   */
  public static PrayerTimeActivity instance;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    instance = this;
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.prayertime);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    findViewById(R.id.dismiss).setOnClickListener(this);
    try {
      // If anything in this block throws, the rest is skipped: no sound, no timer and no UI
      // update.
      prayer = Prayer.fromString(getIntent().getExtras().getString(OnBootReceiver.NEXT_PRAYER));
      azanEnabled = AlarmConfig.isAzanEnabled(this, prayer);
      if (azanEnabled) {
        try {
          playAlarm();
        } catch (Exception e) {
          // the azan could not be set up: the screen still shows the prayer, without sound
          mMediaPlayer.release();
          mMediaPlayer = null;
          azanEnabled = false;
          Toast.makeText(this, "Unable to play the azan", Toast.LENGTH_LONG).show();
        }
      } else {
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            PrayerTimeActivity.this.finish();
          }
        }, 10 * 1000 /* 10 Seconds */);
      }

      updateUI();
    } catch (Exception e) {
      // unable to get the extra next prayer
    }
  }

  private void updateUI() {
    // The azans array is indexed by prayer.index(), so its order must match the prayers.
    String azanName = getResources().getStringArray(R.array.azans)[prayer.index()];
    ((TextView) this.findViewById(R.id.azan)).setText(azanName);
    findViewById(R.id.dismiss).setOnClickListener(this);
    if (azanEnabled) {
      ((SeekBar) this.findViewById(R.id.volumeBar)).setOnSeekBarChangeListener(this);
      // The stored volume is a percentage; playAlarm and onProgressChanged divide it by 100 to get
      // MediaPlayer's 0..1 gain.
      int volume = AlarmConfig.getAzanVolume(this);
      ((SeekBar) this.findViewById(R.id.volumeBar)).setProgress(volume);
    } else {
      findViewById(R.id.volumeBar).setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onPause() {
    if (mMediaPlayer != null) {
      mMediaPlayer.pause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    PrayersTimesCache.updateLocale(this);
    super.onResume();
    // onResume also runs right after onCreate, so this restarts the player started in playAlarm.
    // The finish delay is the remaining time plus 20 s; duration 180000 and position 30000 give
    // 170000 ms. Any earlier timer is cancelled first so only one finish is pending.
    if (mMediaPlayer != null) {
      if (timer != null) {
        timer.cancel();
      }
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          PrayerTimeActivity.this.finish();
        }
      }, mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition() + 1000 * 20 /* 20 Seconds */);
      mMediaPlayer.start();
    }
    updateUI();
  }

  /**
   * MEDINA, EGYPT and any other setting play bundled assets; SDFILE plays the user's file.
   */
  private void playAlarm() throws Exception {
    mMediaPlayer = new MediaPlayer();
    switch (AlarmConfig.getAzan(this)) {
    case AzanSettingsDialog.MEDINA:
      getAssetFile("4006.mp3");
      break;
    case AzanSettingsDialog.EGYPT:
      getAssetFile("1026.mp3");
      break;
    case AzanSettingsDialog.SDFILE:
      // azan file chosen by the user
      FileInputStream fis = new FileInputStream(AlarmConfig.getAzanSDFile(this));
      mMediaPlayer.setDataSource(fis.getFD());
      fis.close();
      break;
    default:
      getAssetFile("4001.mp3");
    }
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    int volume = AlarmConfig.getAzanVolume(this);
    mMediaPlayer.setVolume(volume / 100f, volume / 100f);

    ((SeekBar) this.findViewById(R.id.volumeBar)).setProgress(volume);

    // Playback starts only when the alarm stream is not muted; a muted stream lets the player go,
    // so no later call meets an unprepared player.
    if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
      // The alarm stream is both the stream checked above and the one whose volume sets the
      // loudness.
      mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
      mMediaPlayer.setLooping(false);
      mMediaPlayer.prepare();
      mMediaPlayer.start();
    } else {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }

  }

  /**
   * The offset and length pick the asset's bytes out of the package file the descriptor points
   * into.
   */
  private void getAssetFile(String name) throws IOException {

    AssetFileDescriptor afd = this.getResources().getAssets().openFd(name);
    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    afd.close();
  }

  protected void onDestroy() {
    // Cancelling the timer stops a pending finish from firing after the screen is gone.
    if (mMediaPlayer != null) {
      mMediaPlayer.stop();
      mMediaPlayer.release();
    }
    if (timer != null) {
      timer.cancel();
    }
    instance = null;
    super.onDestroy();
  }

  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.dismiss:
      this.finish();
      break;
    }
  }

  @Override
  protected String getViewName() {
    // A failed azan clears azanEnabled, so it is reported as a notification view.
    return azanEnabled ? "/azanTime" : "/azanNotification";
  }

  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    if (mMediaPlayer != null) {
      // A progress of 75 gives a gain of 0.75 on both channels.
      mMediaPlayer.setVolume(progress / 100f, progress / 100f);
    }
  }

  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
  }

}
