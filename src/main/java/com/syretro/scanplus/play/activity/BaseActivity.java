/*
 * Common base for the app's activities. It turns missing intent extras into an empty Bundle,
 * reports resume and pause to analytics, owns a one-sample SoundPool, and holds an optional banner
 * and interstitial. Its HttpListener routes responses to the empty onSuccess and onFailure hooks
 * that subclasses override. onDestroy sets destroyed, releases sounds, cancels this listener's
 * requests, and closes the dialog and interstitial; asynchronous callbacks check destroyed.
 */
package com.syretro.scanplus.play.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.smart.adlibrary.net.HttpCallback;
import com.smart.adlibrary.net.HttpClient;
import com.smart.adlibrary.net.HttpListener;
import com.smart.adlibrary.net.HttpResponse;
import com.smart.adlibrary.view.InterstitialAd;
import com.smart.adlibrary.view.SmartBannerAdView;
import com.syretro.scanplus.play.dialog.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener,HttpCallback {

	protected Context context;
	protected boolean destroyed;
	protected DisplayMetrics displayMetrics;

	ProgressDialog progressDialog;
	
	SmartBannerAdView bannerAd;
	
	InterstitialAd interstitialAd;
	
	Bundle extras;
	
	private SoundPool soundPool;
	/**
	 * A one-element array lets the load-complete listener read the id assigned after load returns.
	 * A value of 0 means no sample is loaded.
	 */
	private int[] soundIds = new int[1];
	
	protected HttpListener httpListener=new HttpListener(this);
	
	/**
	 * Subclasses set this before sending the user away, and onRestart consumes it once.
	 */
	public boolean showAdOnRestart;
	
	protected final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras=getIntent().getExtras();
		if(extras==null){
			extras=new Bundle();
		}
		context = this;
		displayMetrics = getResources().getDisplayMetrics();
	}
	
	/**
	 * If a sample is already loaded, it is played from the current pool first. The pool is then
	 * replaced and soundRes is loaded into a new pool, which plays it with the given loop count
	 * once loading completes.
	 */
	protected final void playSound(final int soundRes,final int loop) {
		try {
			if (soundIds[0] != 0) {
				soundPool.play(soundIds[0], 100, 100, 1, loop, 1f);
			}
			releaseSoundPool();
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 100);
			// the sound is played once loading has finished
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Loading finishes asynchronously, so playback is skipped if the activity was
					// destroyed in the meantime.
					if (destroyed) {
						return;
					}
					pool.play(soundIds[0], 100, 100, 1, loop, 1f);
				}
			});
			soundIds[0] = soundPool.load(context, soundRes, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(bannerAd!=null){
			bannerAd.refresh();
		}
		if (showAdOnRestart && !destroyed) {
			// The flag is cleared before the ad is shown, so each flagged departure triggers at
			// most one interstitial.
			showAdOnRestart = false;
			showInterstitial();
		}
	}
	
	/**
	 * Any previous interstitial is destroyed before a new one is created and loaded, so the
	 * activity holds only one at a time.
	 */
	public final void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = new InterstitialAd(context, true);
		interstitialAd.load();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Preloads a sample so that a later playSound finds soundIds[0] non-zero.
	 */
	protected final void loadSound(int soundRes) {
		try {
			releaseSoundPool();
			soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 100);
			soundIds[0] = soundPool.load(context, soundRes, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void releaseSoundPool() {
		try {
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
				// Resetting the id tells playSound that nothing is loaded.
				soundIds[0] = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		releaseSoundPool();
		// Cancels requests registered with this activity's listener so their responses are not
		// delivered here.
		HttpClient.getInstance().cancel(httpListener);
		dismissProgress();
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
	}
	
	@Override
	public void onFailure(HttpResponse rsp) {
		
	}

	@Override
	public void onSuccess(HttpResponse rsp) {
		
	}
	
	@Override
	public void onFinish(HttpResponse rsp) {
		dismissProgress();
	}
}
