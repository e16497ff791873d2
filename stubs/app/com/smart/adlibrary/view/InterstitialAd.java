// Stand-in for the ad SDK's interstitial: no ad is ever loaded.
package com.smart.adlibrary.view;

import android.content.Context;
import com.smart.adlibrary.listener.AdListener;

public class InterstitialAd {
	public InterstitialAd(Context context, boolean fullScreen) {}

	public void load() {}

	public void loadAd() {}

	public boolean isLoaded() {
		return false;
	}

	public void show() {}

	public void destroy() {}

	public void setAdListener(AdListener listener) {}
}
