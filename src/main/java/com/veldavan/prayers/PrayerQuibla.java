/*
 * Draws a qibla compass whose dial turns with the device heading, with a Kaaba image and an arrow
 * pointing along the qibla bearing. onCreate computes the bearing from the saved location and may
 * replace it with the detected location's bearing. onResume starts orientation updates, which the
 * listener stores in sensorAngle before redrawing CompassView. onStop stops them. direction holds
 * the bearing in radians for the arrow and the label text, and angle holds the same bearing in
 * degrees for the Kaaba image.
 */
package com.veldavan.prayers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.prayers.model.Location;
import com.veldavan.prayers.model.LocationDifference;
import com.veldavan.prayers.model.QiblaCalculator;
import com.google.ads.AdView;

public class PrayerQuibla extends BaseActivity {
  private CompassView mView;

  private SensorManager mSensorManager;
  private Sensor mSensor;
  private Bitmap compassMap;
  private Bitmap kaabaMap;
  /**
   * Qibla bearing in radians, as returned by QiblaCalculator.calculate; it feeds the arrow path in
   * onDraw and the angle label.
   */
  private double direction;
  /**
   * Qibla direction in degrees; drives the Kaaba bitmap rotation. Both fields are replaced by the
   * detected location's values only when that location is far from the saved one.
   */
  private double angle;

  private AdView adView;
  private GestureDetector gestureDetector;

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.quibla);
    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    // For the orientation sensor, values[0] is the azimuth in degrees, which the listener copies
    // into sensorAngle.
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    kaabaMap = BitmapFactory.decodeResource(getResources(), R.drawable.sjada);
    compassMap = BitmapFactory.decodeResource(getResources(), R.drawable.compass);

    // compute the qibla direction from the saved location
    Location location = PrayersConfig.getSavedLocation(this);
    // The saved location's bearing is set first; tryDetectLocation then compares the detected
    // location against this same saved location and may overwrite it.
    direction = QiblaCalculator.calculate(location.getLatitude(), location.getLongitude());
    angle = Math.toDegrees(direction);
    tryDetectLocation(location);
    // gestureDetector stays null on DONUT and older; onTouchEvent checks the same condition before
    // using it.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
      gestureDetector = SwypeManager.AddSwypeHandler(this, CalendarActivity.class, MainActivity.class);
    }
    // onResume also calls drawQiblaArea after this, so a first CompassView is built here and then
    // replaced.
    drawQiblaArea();
  }

  /**
   * Called from both onCreate and onResume; each call puts a new CompassView in place of the last
   * one, so the quibla frame holds a single compass.
   */
  public void drawQiblaArea() {
    Location location = PrayersConfig.getSavedLocation(this);
    FrameLayout quibla = (FrameLayout) findViewById(R.id.quibla);
    quibla.removeView(mView);
    mView = new CompassView(this);
    quibla.addView(mView);
    ((TextView) findViewById(R.id.cityName)).setText(location.getCityName());

    ((TextView) findViewById(R.id.quiblaAngle)).setText(new StringBuilder(getResources().getString(R.string.qiblaAngle)).append(" : ").append(formatAngle(direction)).toString());
  }

  private void tryDetectLocation(Location saved) {
    try {

      Location newLoc = PrayersConfig.getLocation(this, false);
      // direction and angle are both replaced only past the threshold, so the arrow and the Kaaba
      // image always agree.
      double newDirection = QiblaCalculator.calculate(newLoc.getLatitude(), newLoc.getLongitude());
      double newAngle = Math.toDegrees(newDirection);
      double diff = LocationDifference.getDifference(newLoc.getLatitude(), newLoc.getLongitude(), saved.getLatitude(), saved.getLongitude());
      // Beyond 50 units of LocationDifference the arrow and the Kaaba image follow the current
      // location and the user is told that prayer times still use the saved one.
      if (diff > 50) {
        direction = newDirection;
        angle = newAngle;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seems your location changed from the saved one\nQibla is set to your current new location\nPrayers times still use saved location\n" + "to change your location press menu then Settings then change your location").setPositiveButton(
            "Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
      }
    } catch (Exception e) {
      // ignore any errors will be using the saved location
    }
  }

  /**
   * Negative angles are wrapped into 0..360, e.g. -0.5 rad gives -28.65 degrees, then 331.35,
   * printed as 331° 20'.
   */
  private String formatAngle(double qiblaDirection) {
    double angle = Math.toDegrees(qiblaDirection);
    if (angle < 0) {
      angle += 360;
    }
    int angleDegree = (int) Math.floor(angle);
    // Minutes are truncated, not rounded: 45.99 degrees gives 0.99 * 60 = 59.4, shown as 45° 59'.
    int angleMinute = (int) Math.floor((angle - Math.floor(angle)) * 60);
    return new StringBuilder(String.valueOf(angleDegree)).append('\u00B0').append(" ").append(angleMinute).append("'").toString();
  }

  /**
   * Last accepted azimuth in degrees; it stays 0 until the first reading, so the dial is drawn
   * north-up until then.
   */
  private float sensorAngle = 0;

  @Override
  protected void onResume() {
    // This registration is undone in onStop; the listener's 1-degree filter limits how often the
    // view is redrawn.
    mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
    PrayersTimesCache.updateLocale(this);
    super.onResume();
    adView = AdManager.addAd(this, (FrameLayout) findViewById(R.id.quiblaAd));
    drawQiblaArea();
  }

  @Override
  protected void onStop() {
    mSensorManager.unregisterListener(mListener);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    if (adView != null)
      adView.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.quibla_menu, menu);
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Short-circuit evaluation keeps a null gestureDetector from being used on old versions, and
    // such touches return false.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT && gestureDetector.onTouchEvent(event);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Any configuration change locks the screen back to portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  protected String getViewName() {
    return "/qiblaScreen";
  }

  private class CompassView extends View {
    private Paint mPaint = new Paint();

    public CompassView(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      canvas.drawColor(Color.TRANSPARENT);
      mPaint.setAntiAlias(true);
      int w = getWidth();
      int cx = w / 2;
      int cy = cx;
      int r = cx - 40;
      // The origin moves to (w/2, w/2), the centre of a square dial as wide as the view. Rotating
      // by -sensorAngle turns everything drawn after it against the heading. For example, at a
      // heading of 90 (facing east), the dial's north turns to the left.
      canvas.translate(cx, cy);
      canvas.rotate(-sensorAngle);
      int lineWidth = getWidth() / 25;
      mPaint.setAntiAlias(true);
      // Drawing at (-cx, -cy) puts the bitmap's top-left back at the view's corner, at its natural
      // size, so it turns about the view centre.
      canvas.drawBitmap(compassMap, -cx, -cy, mPaint);

      Matrix matrix = new Matrix();

      // The bitmap's bottom-centre moves onto the origin, so rotating by angle swings the image
      // round the compass centre, clockwise from straight up; an angle of 90 puts it on the east
      // side.
      matrix.postTranslate(-kaabaMap.getWidth() / 2, -kaabaMap.getHeight());
      matrix.postRotate((float) angle);

      canvas.drawBitmap(kaabaMap, matrix, mPaint);

      mPaint.setColor(0xFFFFCC33);
      mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      mPaint.setShadowLayer(5f, 2.0f, 2.0f, Color.BLACK);
      // Worked sizes for a view 500 wide: cx = 250, r = 210, lineWidth = 20, bigR = 190, head
      // length 25, head width 12.
      int bigR = r - lineWidth;
      int headLength = getWidth() / 20;
      int headWidth = getWidth() / 40;
      canvas.drawPath(getPath(bigR, direction, headWidth, headLength), mPaint);
      mPaint.setColor(Color.BLACK);
      canvas.drawCircle(0, 0, 5, mPaint);
      // mPaint is reused, so the shadow is cleared here to keep the next frame's bitmaps from
      // drawing with it.
      mPaint.setShadowLayer(0f, 0, 0, Color.BLACK);

    }

    /**
     * Builds a kite with its tip r out along the bearing and its side points w out at right
     * angles. Its tail is h back from the centre. The bearing is measured clockwise from up, in
     * radians, and this angle parameter hides the degree field. At angle 0 the points are (0,-r),
     * (w,0), (0,h) and (-w,0).
     */
    private Path getPath(int r, double angle, int w, int h) {
      double HPIOVER2 = Math.PI / 2.0;
      Path mPath = new Path();
      mPath.moveTo((float) (r * Math.sin(angle)), (float) (-r * Math.cos(angle)));
      mPath.lineTo((float) (w * Math.sin(HPIOVER2 + angle)), (float) (-w * Math.cos(HPIOVER2 + angle)));
      mPath.lineTo((float) (-h * Math.sin(angle)), (float) (h * Math.cos(angle)));
      mPath.lineTo((float) (w * Math.sin(-HPIOVER2 + angle)), (float) (-w * Math.cos(-HPIOVER2 + angle)));
      mPath.close();
      return mPath;
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
    }

  }

  private final SensorEventListener mListener = new SensorEventListener() {
    public void onSensorChanged(SensorEvent event) {
      // Guards against readings that arrive while no CompassView exists.
      if (mView != null) {
        // Small jitter is ignored: with 10.0 stored, a reading of 10.8 is dropped and 11.2 is
        // stored and redrawn. Going from 359 to 0 differs by 359, so it redraws.
        if (Math.abs(sensorAngle - event.values[0]) > 1) {
          sensorAngle = event.values[0];
          mView.invalidate();
        }
      }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  };

}
