// Stand-in for the ad SDK's ad listener.
package com.smart.adlibrary.listener;

public class AdListener {
	public void onAdClosed() {}
}
