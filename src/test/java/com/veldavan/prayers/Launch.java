/*
 * Runs the app's launcher activity under Robolectric with native graphics and follows each
 * activity that the current one starts, so the run ends on the screen where a user would land.
 * After idling the main looper it draws that screen at 480 by 800 into a PNG and prints its
 * visible texts. It does the same for the latest dialog only while that dialog is showing.
 */
package com.veldavan.prayers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: does the phone's part. It opens the launcher activity, follows every
 * activity that the app starts, then writes target/screen.png (and target/dialog.png for a dialog
 * over it) and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher is found by resolving a MAIN/LAUNCHER intent limited to the app's own
		// package, so no activity name is fixed here.
		String launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		intent.setClassName(app, launcher);
		Activity activity = open(intent);
		// Only the current activity is asked for its next start, and an intent without a
		// component, such as an implicit view intent, ends the chain.
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && next.getComponent() != null;
				next = shadowOf(activity).getNextStartedActivity()) {
			activity = open(next);
		}
		// Idling runs posted work, such as dialogs shown from handlers, before the screen is
		// captured.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		save(screen, "target/screen.png");
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View over = dialog.getWindow().getDecorView();
			save(over, "target/dialog.png");
			System.out.println("Dialog:");
			printTexts(over);
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// Class.forName needs an explicit component, and asSubclass throws if the named class is
		// not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void save(View view, String path) throws Exception {
		// Measuring and laying out at a fixed 480 by 800 gives the decor view a size without a
		// real display.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view) {
		// Views that are not visible are skipped together with all their children, so hidden texts
		// are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
