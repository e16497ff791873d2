/*
 * Drives ScanCodeActivity under Robolectric. A back camera is registered before each test, and the
 * tests then feed a synthetic preview frame holding a QR code, press the flash, share and back
 * buttons, and walk through the permission request. The camera and preview are read from the scan
 * view's private fields mCamera and mPreview by reflection, so those field names must match the
 * scan library's.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import cn.bingoogolapple.qrcode.core.CameraPreview;

import com.syretro.scanplus.play.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends ScreenTest {

	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
	}

	/**
	 * Null until the scan view has opened its camera, which cameraStartsOncePermissionsAreGranted
	 * relies on.
	 */
	static Camera camera(ScanCodeActivity scan) {
		return ReflectionHelpers.getField(scan.scanView, "mCamera");
	}

	/** A 640 x 480 NV21 preview frame showing the code. */
	static byte[] frame(Bitmap code) {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		// The 300-pixel code from qrCode sits at (170, 90), centred because (640 - 300) / 2 = 170
		// and (480 - 300) / 2 = 90.
		new Canvas(picture).drawBitmap(code, 170, 90, null);
		int[] pixels = new int[640 * 480];
		picture.getPixels(pixels, 0, 640, 0, 0, 640, 480);
		// NV21 holds a full-size luminance plane followed by interleaved chroma at quarter size:
		// 640 × 480 × 3 / 2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the frame is grey-scale. The luminance part is overwritten
		// just below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < pixels.length; i++) {
			// The red channel serves as luminance, which is exact here because the picture is only
			// black and white.
			frame[i] = (byte) Color.red(pixels[i]);
		}
		return frame;
	}

	@Test
	public void scannedCodeSoundsVibratesAndOpensResult() throws Exception {
		// Permissions are granted before opening, so the camera starts without a request.
		shadowOf(app).grantPermissions(PERMISSIONS);
		ScanCodeActivity scan = open(ScanCodeActivity.class, null);
		SoundPool sound = ReflectionHelpers.getField(scan, "soundPool");
		// The scan view starts spotting 1.5 s after the camera opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Hands the frame to the scan view as if the camera had delivered it.
		shadowOf(camera(scan)).invokePreviewCallback(frame(qrCode("scanned text")));
		Intent next = next(scan);
		assertEquals(CodeResultActivity.class.getName(), next.getComponent().getClassName());
		// The scanned text travels in the "bundle_params" extra, the same key ScreenTest.result
		// uses.
		assertEquals("scanned text", next.getStringExtra("bundle_params"));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.scaned));
	}

	@Test
	public void flashTogglesFlashlightShareSharesAppPreviousCloses() throws Exception {
		// Declaring flash support lets the flash button reach the camera parameters.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ScanCodeActivity scan = open(ScanCodeActivity.class, null);
		CameraPreview preview = ReflectionHelpers.getField(scan.scanView, "mPreview");
		// The test calls surfaceCreated itself, as the holder's callback would, before the flash
		// is toggled.
		preview.surfaceCreated(preview.getHolder());
		scan.findViewById(R.id.ic_flash).performClick();
		// The first click turns the flash on and the second turns it off.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(scan).getParameters().getFlashMode());
		scan.findViewById(R.id.ic_flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(scan).getParameters().getFlashMode());
		scan.findViewById(R.id.ic_share).performClick();
		Intent share = next(scan);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
		scan.findViewById(R.id.previous).performClick();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void cameraStartsOncePermissionsAreGranted() {
		// Setup runs create and resume, which asks for the permissions. Pausing keeps the screen
		// in a state where the result can be delivered by hand.
		ActivityController<ScanCodeActivity> controller = Robolectric.buildActivity(ScanCodeActivity.class).setup().pause();
		ScanCodeActivity scan = controller.get();
		assertNotNull(shadowOf(scan).getLastRequestedPermission());
		assertNull(camera(scan));
		shadowOf(app).grantPermissions(PERMISSIONS);
		int[] granted = new int[PERMISSIONS.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// Answers the request directly with every permission granted and request code 100. The
		// camera must open only after this call.
		scan.onRequestPermissionsResult(100, PERMISSIONS, granted);
		assertNotNull(camera(scan));
	}
}
