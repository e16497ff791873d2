/*
 * Holds constants shared across the app. These are a search URL pattern whose single %s slot is
 * filled by String.format, one cached thread pool for background work, and the placement and unit
 * ID arrays that App passes to AdManager.init.
 */
package com.syretro.scanplus.play;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdIds {

	private static final char[] searchUrlChars={'h','t','t','p',':','/','/','s','e','a','r','c','h','.','e','x','a','m','p','l','e','/','s','e','a','r','c','h','/','?','q','=','%','s'};
	/**
	 * The pattern is built from a char array when the class loads and has exactly one %s, so
	 * callers pass one argument. CodeResultActivity appends "&type=1" before formatting.
	 */
	public static final String searchUrl=new String(searchUrlChars);
	
	/**
	 * The pool creates threads on demand and reuses idle ones. App.reportAppInfo submits its
	 * device-ID lookup here.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	
	private static final char[] secretChars={'Y','O','U','R','_','S','E','C','R','E','T','_','K','E','Y'};
	public static final String secretKey=new String(secretChars);

	public static final String[] fbBannerIds={"YOUR_FB_PLACEMENT_ID_1"};
	public static final String[] fbSplashIds={"YOUR_FB_PLACEMENT_ID_1"};
	public static final String[] fbInterstitialIds={"YOUR_FB_PLACEMENT_ID_2"};
	public static final String[] fbNativeIds={"YOUR_FB_PLACEMENT_ID_3","YOUR_FB_PLACEMENT_ID_4","YOUR_FB_PLACEMENT_ID_5"};
	public static final String[] fbRewardIds={"YOUR_FB_PLACEMENT_ID_6","YOUR_FB_PLACEMENT_ID_7","YOUR_FB_PLACEMENT_ID_8"};
	
	public static final String[] admobBannerIds={"YOUR_ADMOB_UNIT_ID_1",
		"YOUR_ADMOB_UNIT_ID_2","YOUR_ADMOB_UNIT_ID_3"};
	
	public static final String[] admobInterstitialIds={"YOUR_ADMOB_UNIT_ID_4",
		"YOUR_ADMOB_UNIT_ID_5","YOUR_ADMOB_UNIT_ID_6"};
	
}
