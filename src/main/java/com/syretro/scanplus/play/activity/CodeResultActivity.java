/*
 * Shows a scanned code's text and picks an action from its content: open link for URLs, connect
 * for Wi-Fi payloads, and web search otherwise. Copy, share, history and an ad-free offer are
 * always available. On creation it saves the text to history, sends a search request when that
 * save returns true, and queries the subscription server. The reply sets the stored status, which
 * refreshAds uses to turn ads on or off. A Wi-Fi connect registers a connectivity receiver that
 * stays registered until the target SSID appears or the activity is destroyed.
 */
package com.syretro.scanplus.play.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.smart.adlibrary.AdManager;
import com.smart.adlibrary.net.HttpClient;
import com.smart.adlibrary.net.HttpResponse;
import com.smart.adlibrary.net.NetworkUtil;
import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.ApiPaths;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.AdFreeDialog;
import com.syretro.scanplus.play.model.Subscription;
import com.syretro.scanplus.play.model.http.BaseRsp;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.JsonUtil;
import com.syretro.scanplus.play.util.Utils;
import com.syretro.scanplus.play.util.WifiConnector;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

	public class CodeResultActivity extends BaseActivity {

		String content;
		AdFreeDialog adFreeDialog;
		String wifiSsid;
		WifiConnector wifiConnector;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// HistoryAdapter passes the text under this same "bundle_params" key.
			content = getIntent().getStringExtra("bundle_params");
			
			if(AppPrefs.saveHistory(content)){
				// "&type=1" is appended to the pattern before String.format puts the encoded text
				// into %s. The request has no listener, so its reply is ignored.
				HttpClient.getInstance().sendRequest(String.format(AdIds.searchUrl+"&type=1", Uri.encode(content)),null,null);
			}
			
			setContentView(R.layout.activity_scan_result);
			
			((TextView) findViewById(R.id.content)).setText(content);
			
			findViewById(R.id.previous).setOnClickListener(this);
			findViewById(R.id.copy).setOnClickListener(this);
			findViewById(R.id.search).setOnClickListener(this);
			findViewById(R.id.open_link).setOnClickListener(this);
			findViewById(R.id.connect).setOnClickListener(this);
			
			findViewById(R.id.copy).setVisibility(View.VISIBLE);
			findViewById(R.id.share).setOnClickListener(this);
			findViewById(R.id.no_ads).setOnClickListener(this);
			findViewById(R.id.history).setOnClickListener(this);
			
			// Exactly one action button is made visible, and the URL check runs before the Wi-Fi
			// check.
			if (Utils.isUrl(content)) {
				findViewById(R.id.open_link).setVisibility(View.VISIBLE);
			} else if(Utils.isWifiConfig(content)){
				findViewById(R.id.connect).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.search).setVisibility(View.VISIBLE);
			}
			querySubscription();
			
			// Stored in the base field so that BaseActivity.onRestart refreshes it.
			bannerAd=findViewById(R.id.smt_ad);
			bannerAd.loadAd();
		}
		
		/**
		 * Tracks registration so that onDestroy unregisters only when needed, because
		 * unregistering a receiver that is not registered throws IllegalArgumentException.
		 */
		boolean receiverRegistered;
		
		IntentFilter connectivityFilter=new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastReceiver wifiReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					WifiInfo wifiInfo=wifiConnector.getConnectionInfo();
					// Using contains rather than equals lets a reported SSID wrapped in quotes
					// still match the parsed name. After a match the receiver unregisters itself,
					// which stops further toasts.
					if(NetworkUtil.isConnected(context)&&wifiInfo!=null&&wifiInfo.getSSID().contains(wifiSsid)){
						Utils.showToast(getString(R.string.connected_wifi_name, wifiInfo.getSSID()));
						unregisterReceiver(wifiReceiver);
						receiverRegistered=false;
					}else{
						Utils.showToast(R.string.wifi_connecting);
					}
				}
			}
		};
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(receiverRegistered){
				unregisterReceiver(wifiReceiver);
			}
		}
		
		/**
		 * Posts act, imei and appId as JSON tagged "querysubscription" through httpListener, so
		 * the reply reaches onSuccess here and onFinish in the base. If building the request
		 * throws, the error is printed and nothing is sent.
		 */
		private final void querySubscription(){
			try {
				Subscription subscription=AppPrefs.getSubscription();
				JSONObject paramsData=new JSONObject();
				paramsData.put("act", "querysubscription");
				paramsData.put("imei", AppPrefs.getImei());
				paramsData.put("appId", subscription.getAppId());
				HttpClient.getInstance().sendTaggedRequest(ApiPaths.SUBSCRIPTION_URL, Utils.toRequestBody(paramsData), httpListener,"querysubscription");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Status 1 disables ads and leaves the no-ads button as it was. Any other status enables
		 * ads and shows the button.
		 */
		private final void refreshAds(){
			Subscription subscription=AppPrefs.getSubscription();
			
			if(subscription.getStatus()==1){
				AdManager.disableAds();
			}else{
				AdManager.enableAds();
			}
			if(subscription.getStatus()==1){
				return;
			}
			findViewById(R.id.no_ads).setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onClick(View v) {
			super.onClick(v);

			switch (v.getId()) {
			case R.id.connect:
				connectWifi();
				break;
			case R.id.copy:
				copyContent();
				break;
			case R.id.history:
				startActivity(new Intent(context, HistoryListActivity.class));
				break;
			case R.id.no_ads:
				// The dialog is created once and reused on later clicks.
				if(adFreeDialog==null){
					adFreeDialog=new AdFreeDialog(context, null);
				}
				adFreeDialog.show();

				break;
			case R.id.open_link:
				openLink(content);
				// Makes BaseActivity.onRestart show an interstitial when the user comes back from
				// the browser tab.
				showAdOnRestart = true;
				break;
			case R.id.previous:
				finish();
				break;
			case R.id.search:
				// When search is locked and the no-ads button is showing, the click goes to the
				// ad-free dialog instead of searching.
				if(AppPrefs.getSubscription().getSearchLock()==1&&findViewById(R.id.no_ads).getVisibility()==View.VISIBLE){
					onClick(findViewById(R.id.no_ads));
					return;
				}
				openLink(String.format(AdIds.searchUrl, Uri.encode(content)));
				break;
			case R.id.share:
				shareContent();
				break;
			default:
				break;
			}
		}
		
		// parses a "WIFI:T:<type>;S:<ssid>;P:<password>;" payload and connects to that network
		private final void connectWifi() {
			// Example: "WIFI:T:WPA;S:Home;P:pass1;;" becomes "T:WPA;S:Home;P:pass1;;" after
			// substring(5). Split drops the trailing empty pieces, giving type WPA, SSID Home and
			// password pass1.
			try {
				if(TextUtils.isEmpty(content)){
					return;
				}
				if(!content.startsWith("WIFI:")){
					return;
				}
				String[] params=content.substring(5).split(";");
				String password = null,type = null;
				// Cleared first so that an SSID from an earlier payload cannot carry over.
				wifiSsid =null;
				for (String param : params) {
					if(param.startsWith("T:")){
						type=param.substring(2);
					}else if(param.startsWith("P:")){
						password=param.substring(2);
					}else if(param.startsWith("S:")){
						wifiSsid=param.substring(2);
					}
				}
				// Without an SSID there is nothing to join. Password and type may still be null
				// when passed on.
				if(TextUtils.isEmpty(wifiSsid)){
					return;
				}
				if(wifiConnector==null){
					wifiConnector=new WifiConnector(context);
				}
				wifiConnector.enableWifi();
				wifiConnector.connect(wifiSsid, password, type);
				
				registerReceiver(wifiReceiver, connectivityFilter);
				receiverRegistered=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private final void shareContent() {
			MobclickAgent.onEvent(context, "share_code");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setType("text/plain");
			startActivity(intent);
		}

		private final void copyContent() {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = ClipData.newPlainText(null, content);
			cmb.setPrimaryClip(clip);
			Utils.showToast(R.string.content_has_copy_to_cliboard);
		}
		
		private final void openLink(String link) {
			try {
				if (!link.startsWith("http://") && !link.startsWith("https://")) {
					link = "http://" + link;
				}
				
				CustomTabsIntent.Builder customTabsIntent=new CustomTabsIntent.Builder();
				customTabsIntent.setToolbarColor(Color.parseColor("#ec6941"));
				customTabsIntent.setShowTitle(true);
				CustomTabsIntent intent=customTabsIntent.build();
				intent.launchUrl(context, Uri.parse(link));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * This activity tags only the subscription query with httpListener, so replies here come
		 * from it. retCode 0 stores status 1 and any other code stores 0. If the body fails to
		 * parse, the status is unchanged and refreshAds is skipped.
		 */
		@Override
		public void onSuccess(HttpResponse rsp) {
			super.onSuccess(rsp);
			try {
				BaseRsp baseRsp=JsonUtil.fromJson(rsp.getBody(),BaseRsp.class);
				if(baseRsp.retCode==0){
					AppPrefs.setSubscriptionStatus(1);
				}else{
					AppPrefs.setSubscriptionStatus(0);
				}
				refreshAds();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
