/*
 * Stand-in for the Google Mobile Ads AdView, which no registry here serves: a view that inflates
 * from a layout and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// no ad network is reached, so nothing is loaded; the request is only logged
		Log.i("AdView", "loadAd");
	}
}
