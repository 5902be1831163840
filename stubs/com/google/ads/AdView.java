/*
 * Stand-in for the AdMob banner view (an ad service, not rebuilt here): an empty view that loads
 * no ad, so the screens that add a banner run as written.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Takes no room, as no ad is shown. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Loads nothing. */
	public void loadAd(AdRequest request) {
	}
}
