/*
 * Checks the code result screen the way a user meets it. Each test opens CodeResultActivity
 * through ScreenTest.result with some scanned text, clicks its buttons, and then reads back views,
 * started intents, toasts, the clipboard, the Wi-Fi configuration and AppPrefs. The subscription
 * and offer checks depend on the local AppServer's paid flag and on Billing.testToken. ScreenTest
 * resets both before each test, so every test starts unpaid and with no purchase token. Results
 * that arrive later on the main looper are awaited with waitFor or next rather than read at once.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;
import billing.Billing;

import com.smart.adlibrary.AdManager;
import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.AdFreeDialog;
import com.syretro.scanplus.play.util.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class ResultTest extends ScreenTest {

	/**
	 * A view counts as shown only when VISIBLE, so INVISIBLE and GONE both read as hidden.
	 */
	static boolean shows(CodeResultActivity result, int id) {
		return result.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void resultSavesTextOnceAndOffersTheActionOfItsKind() {
		// A text with a scheme is a link: it gets open link and copy, but no search or connect.
		CodeResultActivity link = result("https://example.com/a");
		assertEquals("https://example.com/a", ((TextView) link.findViewById(R.id.content)).getText().toString());
		assertTrue(shows(link, R.id.open_link) && shows(link, R.id.copy) && !shows(link, R.id.search) && !shows(link, R.id.connect));
		CodeResultActivity wifi = result("WIFI:T:WPA;S:home;P:secret;;");
		assertTrue(shows(wifi, R.id.connect) && !shows(wifi, R.id.open_link) && !shows(wifi, R.id.search));
		CodeResultActivity text = result("plain words");
		assertTrue(shows(text, R.id.search) && !shows(text, R.id.open_link) && !shows(text, R.id.connect));
		// The same text is opened a second time. Four opens of three distinct contents must leave
		// 3 history rows, so a repeated text is not stored twice.
		result("plain words");
		assertEquals(3, AppPrefs.queryHistory(-1, -1).size());
		// The first row of the first page is the most recently saved text, so history is read
		// newest first.
		assertEquals("plain words", AppPrefs.queryHistory(0, 1).get(0).getContent());
	}

	@Test
	public void actionsCopyShareOpenLinkSearchAndHistory() throws Exception {
		CodeResultActivity link = result("example.com/page");
		link.findViewById(R.id.copy).performClick();
		assertEquals("example.com/page", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals(link.getString(R.string.content_has_copy_to_cliboard), ShadowToast.getTextOfLatestToast());
		link.findViewById(R.id.share).performClick();
		// next consumes each started intent, so every later click is checked against its own
		// intent and not an earlier one.
		assertEquals("example.com/page", next(link).getStringExtra(Intent.EXTRA_TEXT));
		link.findViewById(R.id.open_link).performClick();
		assertEquals("http://example.com/page", next(link).getDataString());
		link.findViewById(R.id.history).performClick();
		assertEquals(HistoryListActivity.class.getName(), next(link).getComponent().getClassName());
		CodeResultActivity text = result("words");
		text.findViewById(R.id.search).performClick();
		// Search opens AdIds.searchUrl with the scanned text formatted into it.
		assertEquals(String.format(AdIds.searchUrl, "words"), next(text).getDataString());
	}

	@Test
	public void wifiCodeJoinsNetworkAndToastsOnceConnected() throws Exception {
		CodeResultActivity result = result("WIFI:T:WPA;S:home;P:secret;;");
		result.findViewById(R.id.connect).performClick();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Joining a network switches Wi-Fi on first.
		assertTrue(wifi.isWifiEnabled());
		WifiConfiguration network = wifi.getConfiguredNetworks().get(0);
		// The SSID and passphrase are stored wrapped in double quotes, the form WifiConfiguration
		// uses for plain-text names and keys.
		assertEquals("\"home\"", network.SSID);
		assertEquals("\"secret\"", network.preSharedKey);
		// Copy on a Wi-Fi result puts the whole raw code on the clipboard, not just the password.
		result.findViewById(R.id.copy).performClick();
		assertEquals("WIFI:T:WPA;S:home;P:secret;;", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// At this first broadcast no network is active yet, so the screen must still report that
		// it is connecting.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> result.getString(R.string.wifi_connecting).equals(ShadowToast.getTextOfLatestToast()));
		// This makes the device look joined to "home": the connection info names it and the active
		// network is connected Wi-Fi.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only once the connected SSID matches does the toast change to "Connected to …" naming
		// the network.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Connected to") && ShadowToast.getTextOfLatestToast().contains("home"));
	}

	@Test
	public void wifiCodesOfEachTypeAndWithoutNetworkName() {
		// Three codes are joined in turn. The first puts S before T, the second has a single
		// trailing semicolon, and the third has no S field, so the parser must ignore field order
		// and tolerate the short ending.
		result("WIFI:S:cafe;T:nopass;;").findViewById(R.id.connect).performClick();
		result("WIFI:T:WEP;S:old;P:abcde;").findViewById(R.id.connect).performClick();
		result("WIFI:T:WPA;P:nameless;;").findViewById(R.id.connect).performClick();
		List<WifiConfiguration> networks = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
		// The nameless code adds no network, which leaves 2: cafe first, then old.
		assertEquals(2, networks.size());
		assertEquals("\"cafe\"", networks.get(0).SSID);
		// nopass means open key management with no WEP key set.
		assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(networks.get(0).wepKeys[0]);
		assertEquals("\"old\"", networks.get(1).SSID);
		// A WEP key is stored quoted in the first key slot.
		assertEquals("\"abcde\"", networks.get(1).wepKeys[0]);
	}

	@Test
	public void subscriptionAnswerSetsAdsAndNoAdsButton() throws Exception {
		// With AppServer.paid false the server answers unpaid. Once that answer lands, the no-ads
		// button appears, the stored status stays 0 and ads stay on.
		CodeResultActivity unpaid = result("a");
		waitFor(() -> shows(unpaid, R.id.no_ads));
		assertEquals(0, AppPrefs.getSubscription().getStatus());
		assertTrue(AdManager.adsEnabled);
		AppServer.paid = true;
		CodeResultActivity paid = result("b");
		// The status only becomes 1 after the server's paid answer is handled, so the test waits
		// for it before checking that ads were switched off and the button hidden.
		waitFor(() -> AppPrefs.getSubscription().getStatus() == 1);
		assertFalse(AdManager.adsEnabled);
		assertFalse(shows(paid, R.id.no_ads));
	}

	@Test
	public void adFreeOfferShowsStoredOfferAndSearchLockLeadsToIt() throws Exception {
		// Stores an offer that requires payment, with a title but no buy_tip2 message.
		ContentValues values = new ContentValues();
		values.put("must_pay", 1);
		values.put("buy_tip1", "Offer title");
		AppPrefs.saveCardPay(values);
		CodeResultActivity result = result("words");
		// Waiting for the no-ads button means the subscription answer has arrived before search is
		// tried.
		waitFor(() -> shows(result, R.id.no_ads));
		// While unpaid, search is locked: it opens the ad-free offer instead of starting a
		// browser.
		result.findViewById(R.id.search).performClick();
		AdFreeDialog offer = (AdFreeDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertNull(shadowOf(result).getNextStartedActivity());
		assertEquals("Offer title", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		// With no buy_tip2 stored, the dialog's message is the app's own buy_tip2 string.
		assertEquals(result.getString(R.string.buy_tip2), ((TextView) offer.findViewById(R.id.message)).getText().toString());
		// Billing.testToken is still null, so the purchase fails: a toast is shown, no token is
		// saved and the dialog stays open.
		offer.findViewById(R.id.subscribe).performClick();
		assertEquals(result.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
		assertNull(AppPrefs.getSubscription().getToken());
		assertTrue(offer.isShowing());
		// With a token set the same click succeeds: the token is saved to the subscription and the
		// dialog closes.
		Billing.testToken = "paid-token";
		offer.findViewById(R.id.subscribe).performClick();
		assertEquals("paid-token", AppPrefs.getSubscription().getToken());
		assertFalse(offer.isShowing());
	}
}
