// Stand-in for the ad SDK's manager: init does nothing; only an on/off switch is kept.
package com.smart.adlibrary;

import android.content.Context;

public class AdManager {
	public static boolean adsEnabled = true;

	public static void init(Context context, String umAppId, String admobAppId, String[] fbInterstitialIds, String[] fbNativeIds, String[] fbRewardIds, String[] fbBannerIds, String[] fbSplashIds, String[] admobInterstitialIds, String[] admobBannerIds) {}

	public static void enableAds() {
		adsEnabled = true;
	}

	public static void disableAds() {
		adsEnabled = false;
	}
}
