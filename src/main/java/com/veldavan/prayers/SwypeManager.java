package com.veldavan.prayers;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Horizontal swipes between the top-level screens: a fling to the left opens the second screen,
 * a fling to the right the first, and the current screen is finished as the menu does.
 */
public class SwypeManager {
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	/**
	 * first and second are activity classes; the current screen is finished after starting either.
	 */
	public static GestureDetector AddSwypeHandler(final Activity activity, final Class<?> first, final Class<?> second) {
		return new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector never saw the down event; with no start point
				// there is no swipe.
				if (e1 == null) {
					return false;
				}
				// Negative dx is a fling to the left and opens second; positive opens first.
				float dx = e2.getX() - e1.getX();
				// Only a mostly horizontal, long and fast enough move counts as a swipe.
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())
						|| Math.abs(velocityX) < MIN_VELOCITY) {
					return false;
				}
				activity.startActivity(new Intent(activity, dx < 0 ? second : first));
				// Finishing keeps the top-level screens from piling up on the back stack.
				activity.finish();
				return true;
			}
		});
	}
}
