/*
 * Shared base for the screen tests. It runs them under Robolectric with native graphics, so
 * bitmaps hold real pixels for QR encoding, decoding and frame building. Before each test it
 * resets AppServer's flags and Billing.testToken and starts the server. After each test it stops
 * the server and closes App's static database helper. Its helpers open activities through the full
 * setup lifecycle, poll a condition while advancing the main looper, and build QR code bitmaps.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import appserver.AppServer;
import billing.Billing;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.syretro.scanplus.play.ApiPaths;
import com.syretro.scanplus.play.App;
import com.syretro.scanplus.play.db.HistoryStore;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's server stand-in around each test and waits on the app's threads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTest {

	/**
	 * The permissions ScanTest grants, and answers the scan screen's request with.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These are static and outlive a single test, so each one is reset before the server
		// starts.
		AppServer.paid = false;
		AppServer.reports.clear();
		Billing.testToken = null;
		// The server listens on the port taken from ApiPaths.BASE. A second start while it is
		// running does nothing.
		AppServer.start(ApiPaths.BASE);
	}

	@After
	public void stopServer() {
		AppServer.stop();
		// The helper is read and cleared by reflection, so no open database handle carries into
		// the next test.
		HistoryStore store = ReflectionHelpers.getStaticField(App.class, "dbHelper");
		if (store != null) {
			store.close();
			ReflectionHelpers.setStaticField(App.class, "dbHelper", null);
		}
	}

	/** Runs the main looper and its clock until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks the condition first, so an already-true condition returns without moving the
		// clock. Each round sleeps 5 ms of real time for background threads and then advances the
		// looper 50 ms. The 300 rounds allow about 1.5 s of real and 15 s of looper time before
		// failing.
		for (int i = 0; i < 300; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		fail("timed out");
	}

	static Intent next(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-slot array lets the lambda hand out the intent it found. getNextStartedActivity
		// removes what it returns, so repeated calls step through started activities in order.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static CodeResultActivity result(String content) {
		return open(CodeResultActivity.class, new Intent().putExtra("bundle_params", content));
	}

	static Bitmap qrCode(String text) {
		// Draws a 300-pixel black code with no logo. ScanTest centres the code in its frame using
		// that size.
		return QRCodeEncoder.syncEncodeQRCode(text, 300, Color.BLACK, null);
	}
}
