/*
 * Checks the home screen: its menu targets, the device report carrying the stored purchase token,
 * and decoding a picked picture. It also checks the two-step back exit with a store prompt offered
 * once, the permissions home and history ask for, and the interstitial on returning.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import appserver.AppServer;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.ConfirmDialog;
import com.syretro.scanplus.play.util.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ScreenTest {

	@Test
	public void menuOpensScanTextToCodeAndPicker() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.menu_scan).performClick();
		assertEquals(ScanCodeActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.menu_text2code).performClick();
		assertEquals(ShareCodeActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.menu_pic_query).performClick();
		assertEquals(Intent.ACTION_PICK, next(home).getAction());
	}

	@Test
	public void homeSendsDeviceReportWithPurchaseToken() throws Exception {
		AppPrefs.saveToken("token-1");
		open(HomeActivity.class, null);
		// The report is sent asynchronously, so the test waits until the server has recorded one.
		waitFor(() -> !AppServer.reports.isEmpty());
		assertTrue(AppServer.reports.get(0).contains("\"token\":\"token-1\""));
	}

	@Test
	public void pickedPictureWithCodeOpensResult() throws Exception {
		HomeActivity home = home();
		pick(home, qrCode("picked text"));
		Intent next = next(home);
		assertEquals(CodeResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("picked text", next.getStringExtra("bundle_params"));
	}

	@Test
	public void pickedPictureWithoutCodeShowsError() throws Exception {
		HomeActivity home = home();
		Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// A plain white picture holds no code, so decoding must fail with the re-scan toast and
		// open nothing.
		blank.eraseColor(Color.WHITE);
		pick(home, blank);
		waitFor(() -> home.getString(R.string.error_re_scan).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private HomeActivity home() {
		shadowOf(app).grantPermissions(PERMISSIONS);
		return open(HomeActivity.class, null);
	}

	/**
	 * Writes the picture to a real PNG file and hands its file Uri to onActivityResult with
	 * request code 1, as the picker started from the menu would.
	 */
	private void pick(HomeActivity home, Bitmap picture) throws Exception {
		File file = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		home.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void backTwiceExitsThroughStoreDialogOnlyTheFirstTime() throws Exception {
		HomeActivity home = open(HomeActivity.class, null);
		back(home);
		assertEquals(home.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		// The first back press only warns with a toast.
		assertFalse(home.isFinishing());
		back(home);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.out_tip), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// OK opens the app's store page by its package name and finishes home.
		assertEquals("market://details?id=" + home.getPackageName(), next(home).getDataString());
		assertTrue(home.isFinishing());

		// A second home screen exits on the double back with no prompt, and the latest dialog is
		// still the first one. So the store offer is remembered beyond a single activity.
		HomeActivity later = open(HomeActivity.class, null);
		back(later);
		back(later);
		assertTrue(later.isFinishing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	private static void back(HomeActivity home) {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeAsksForCameraPhoneAndStorageHistoryForStorage() {
		HomeActivity home = open(HomeActivity.class, null);
		// Home asks for every entry of PERMISSIONS in one request, in order.
		assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
		HistoryListActivity history = open(HistoryListActivity.class, null);
		// History asks only for the third and fourth entries of PERMISSIONS, in that order.
		assertEquals(Arrays.asList(PERMISSIONS).subList(2, 4), Arrays.asList(shadowOf(history).getLastRequestedPermission().requestedPermissions));
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Once everything is granted, home requests nothing.
		assertNull(shadowOf(open(HomeActivity.class, null)).getLastRequestedPermission());
	}

	@Test
	public void returningFromAScreenShowsAnInterstitial() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		controller.get().findViewById(R.id.menu_scan).performClick();
		// A restart after opening a screen from the menu prepares an interstitial and leaves
		// showAdOnRestart false.
		controller.pause().stop().restart();
		assertNotNull(controller.get().interstitialAd);
		assertFalse(controller.get().showAdOnRestart);
	}
}
