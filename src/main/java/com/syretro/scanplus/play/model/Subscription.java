/*
 * An immutable snapshot of the stored subscription state, which AppPrefs.getSubscription builds
 * from preferences, with 0 or null for anything never saved.
 */
package com.syretro.scanplus.play.model;

public class Subscription {

	private final String appId;
	private final int status;
	private final int searchLock;
	private final String token;

	public Subscription(String appId, int status, int searchLock, String token) {
		this.appId = appId;
		this.status = status;
		this.searchLock = searchLock;
		this.token = token;
	}

	public String getAppId() {
		return appId;
	}

	/** 1 when the server holds a paid subscription, else 0 */
	public int getStatus() {
		return status;
	}

	/** the channel config's pay_on_off: 1 sends search to the ad-free offer while ads show */
	public int getSearchLock() {
		// AppPrefs.getSubscription fills this from the stored must_pay value.
		return searchLock;
	}

	/** the purchase token of a paid purchase, or null */
	public String getToken() {
		return token;
	}
}
