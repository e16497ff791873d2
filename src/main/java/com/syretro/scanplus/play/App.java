/*
 * Application entry point. It records the process-wide instance, builds the analytics app key from
 * the channel metadata, stores app and device identifiers, and initialises the ad library with the
 * ID arrays from AdIds. It also lazily creates one shared HistoryStore guarded by a lock, which
 * depends on onCreate having set instance first.
 */
package com.syretro.scanplus.play;

import android.app.Application;
import android.content.ContentValues;
import android.text.TextUtils;

import com.smart.adlibrary.AdManager;
import com.syretro.scanplus.play.db.HistoryStore;
import com.syretro.scanplus.play.util.AdvertisingIdHelper;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.Utils;

public class App extends Application {

	/**
	 * Assigned first in onCreate; getDbHelper and the background lookup in reportAppInfo both read
	 * it.
	 */
	public static App instance;
	
	static final Object lock = new Object();
	static HistoryStore dbHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		 String channel=Utils.getMetaData("UMENG_CHANNEL", null);
		 String umAppId="YOUR_UMENG_APP_KEY";
		 // With channel "abc" the key becomes the base key plus "@abc"; with no channel the base
		 // key is used unchanged.
		 if(!TextUtils.isEmpty(channel)){
			 umAppId+="@"+channel;
		 }
		reportAppInfo(umAppId);
		
		AdManager.init(this,umAppId,"YOUR_ADMOB_APP_ID",
				AdIds.fbInterstitialIds,AdIds.fbNativeIds,AdIds.fbRewardIds,AdIds.fbBannerIds,
				AdIds.fbSplashIds,AdIds.admobInterstitialIds,AdIds.admobBannerIds);
	}
	
	/**
	 * Saves appId and package name immediately. The shared executor then adds the advertising ID
	 * and Android ID to the same ContentValues and saves again, so the first save stands even if
	 * the lookup throws.
	 */
	private final void reportAppInfo(String appId) {
		if(TextUtils.isEmpty(appId)) {
			return;
		}
		final ContentValues values =new ContentValues();
		values.put("appId", appId);
		values.put("appPkgName", getPackageName());
		AppPrefs.saveAppInfo(values);
		
		// advertising id and android id are looked up off the main thread
		AdIds.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String gId=AdvertisingIdHelper.getAdvertisingId(instance);
					String androidId=Utils.getAndroidId(instance);
					values.put("gId", gId);
					values.put("androidId", androidId);
					AppPrefs.saveAppInfo(values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Callers synchronise on lock so that concurrent first calls build only one HistoryStore. It
	 * must run after onCreate, because it passes instance.
	 */
	public static HistoryStore getDbHelper() {
		synchronized (lock) {
			if(dbHelper==null){
				dbHelper= new HistoryStore(instance);
			}
			return dbHelper;
		}
	}

}
