// Stand-in for the ad SDK's banner: an empty view, no ad is ever shown.
package com.smart.adlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartBannerAdView extends View {
	public SmartBannerAdView(Context context) {
		super(context);
	}

	public SmartBannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd() {}

	public void refresh() {}
}
