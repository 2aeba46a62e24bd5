/*
 * Finishes any alarm screen still showing, then starts a fresh PrayerTimeActivity with the same
 * prayer extra and closes itself, so only one alarm screen is open at a time.
 */
package com.veldavan.prayers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PrayerTimeProxyActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (PrayerTimeActivity.instance != null) {
      try {
        PrayerTimeActivity.instance.finish();
      } catch (Exception e) {
        // ignore exceptions while trying to dismiss a non exist prayer time activity
      }
    }
    String prayer = getIntent().getExtras().getString(OnBootReceiver.NEXT_PRAYER);
    Intent intent = new Intent(this, PrayerTimeActivity.class);
    intent.putExtra(OnBootReceiver.NEXT_PRAYER, prayer);
    startActivity(intent);

    finish();
  }
}
