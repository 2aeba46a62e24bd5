package com.veldavan.prayers;

import android.content.Context;

/**
 * Takes the static wake lock before the receivers start a screen; WakeLocker releases it.
 */
public abstract class WakefulIntentService {
	/**
	 * This replaces any lock already held, since WakeLocker.acquire releases the previous one
	 * first.
	 */
	public static void acquireStaticLock(Context context) {
		WakeLocker.acquire(context);
	}
}
