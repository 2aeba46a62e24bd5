// Stand-in for the ad SDK's banner (com.google.ads.AdView): a plain banner showing the word "Ad"
// on a solid ground. It loads nothing and asks no server; a click on it tells the listener that
// the user left the application, as a real banner's tap does. It counts and unlocks nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad, View.OnClickListener {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFD54F);
		setOnClickListener(this);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * No listener callback ever comes from here; a real banner reports receipt or failure.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		listener = null;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onLeaveApplication(this);
		}
	}
}
