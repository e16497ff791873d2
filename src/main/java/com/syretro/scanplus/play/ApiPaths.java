/*
 * Builds each endpoint once, when the class loads, by appending a fixed path to the API_BASE
 * value.
 */
package com.syretro.scanplus.play;

import com.syretro.scanplus.play.util.Utils;

/**
 * The app server's addresses, on the base address that the manifest's API_BASE setting gives.
 */
public class ApiPaths {

	/**
	 * The value is read through App.instance, so that must be set before first use. No slash is
	 * added before each path.
	 */
	public static final String BASE = Utils.getMetaData("API_BASE", "");
	public static final String CHANNEL_CONFIG = BASE + "channel/config";
	public static final String DEVICE_REPORT = BASE + "device/report";
	public static final String SUBSCRIPTION_URL = BASE + "subscription/query";
}
