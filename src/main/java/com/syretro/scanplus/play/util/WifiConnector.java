/*
 * Wraps WifiManager to switch Wi-Fi on, join a network from a scanned code's fields and read the
 * current connection.
 */
package com.syretro.scanplus.play.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins a Wi-Fi network through WifiManager: WPA, WEP or open.
 */
public class WifiConnector {

	private final WifiManager wifiManager;

	public WifiConnector(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void enableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/** Adds the network and enables it; type is a WIFI: code's T field (WPA, WEP, nopass). */
	public boolean connect(String ssid, String password, String type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and text keys wrapped in double quotes.
		config.SSID = '"' + ssid + '"';
		// Any type starting with WPA in any case, such as WPA2, uses a pre-shared key. Every other
		// type, including nopass and null, gets no key management, and WEP also puts its key in
		// slot 0.
		if (type != null && type.toUpperCase().startsWith("WPA")) {
			config.preSharedKey = '"' + password + '"';
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			if ("WEP".equalsIgnoreCase(type)) {
				config.wepKeys[0] = '"' + password + '"';
				config.wepTxKeyIndex = 0;
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			}
		}
		int id = wifiManager.addNetwork(config);
		// -1 means the network was not added. Enabling with true also disables the other saved
		// networks.
		return id != -1 && wifiManager.enableNetwork(id, true);
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}
}
