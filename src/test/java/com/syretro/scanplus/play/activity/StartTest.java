/*
 * Checks app start and the splash screens against the local AppServer. At start the app stores its
 * app id and package name. The splash stores the channel config the server returns for that id and
 * then opens HomeActivity; without the server, home still opens and nothing is stored. Below Oreo,
 * the launcher splash broadcasts a home-screen shortcut to LauncherNextActivity, which opens home
 * without sending a shortcut of its own.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import appserver.AppServer;

import com.syretro.scanplus.play.util.AppPrefs;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends ScreenTest {

	@Test
	public void appStartStoresAppInfo() {
		// Robolectric creates the App before each test, so these values are present without any
		// screen being opened.
		assertEquals("YOUR_UMENG_APP_KEY@play", AppPrefs.getSubscription().getAppId());
		assertEquals(app.getPackageName(), AppPrefs.getString("appPkgName"));
	}

	@Test
	public void splashStoresCardPayAndOpensHome() throws Exception {
		LauncherActivity splash = open(LauncherActivity.class, null);
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		// These values come from the channel config the server answered for the app id checked
		// above.
		assertEquals("scanplus_no_ads_month", AppPrefs.getString("paykey"));
		assertEquals("Scan Plus without ads", AppPrefs.getString("buy_tip1"));
		assertEquals("No ads in any screen for a month.", AppPrefs.getString("buy_tip2"));
		assertEquals(1, AppPrefs.getSubscription().getSearchLock());
		// At the default SDK level no shortcut broadcast is sent.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void splashWithoutServerStillOpensHome() throws Exception {
		// With the server stopped, the config request fails, yet the splash must still move on.
		AppServer.stop();
		LauncherActivity splash = open(LauncherActivity.class, null);
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		assertNull(AppPrefs.getString("paykey"));
	}

	@Test
	public void splashBelowOreoCreatesShortcutToShortcutSplash() throws Exception {
		// Forcing SDK_INT to 25 makes the splash take its pre-Oreo path.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		// Once the splash has moved on, its shortcut broadcast has already been sent.
		next(open(LauncherActivity.class, null));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The install request is taken as the last broadcast.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LauncherNextActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void shortcutSplashOpensHomeWithoutShortcut() throws Exception {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		LauncherNextActivity splash = open(LauncherNextActivity.class, null);
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		assertEquals("scanplus_no_ads_month", AppPrefs.getString("paykey"));
		// The shortcut splash skips the shortcut even on the pre-Oreo path.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
