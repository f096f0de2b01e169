/*
 * Stand-in for the ad network, which is not rebuilt here: it fills the given layout with one plain
 * placeholder banner, a solid bar with the word "Ad", in place of whatever the layout held.
 */
package com.velvinia.salamjumaat;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdLoader {

	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout layout) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(0xFFBDBDBD);
		banner.setTextColor(0xFF212121);
		int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
		layout.removeAllViews();
		layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}
}
