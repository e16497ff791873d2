/*
 * Checks the share-code screen. Typed text is turned into a QR image, which is decoded back to
 * prove the content, and then shared as a PNG file saved under .scanplus/qrcodes on external
 * storage. With empty text a tip is shown, generation never starts, and sharing neither writes the
 * folder nor starts an activity.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.syretro.scanplus.play.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareCodeTest extends ScreenTest {

	@Test
	public void typedTextBecomesCodeThatIsSavedAndShared() throws Exception {
		ShareCodeActivity screen = open(ShareCodeActivity.class, null);
		((TextView) screen.findViewById(R.id.content)).setText("make me a code");
		screen.findViewById(R.id.generate).performClick();
		// The image is set only when generation finishes, so the test waits for it.
		waitFor(() -> screen.qrImage.getDrawable() != null);
		assertEquals("make me a code", QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) screen.qrImage.getDrawable()).getBitmap()));

		screen.findViewById(R.id.share).performClick();
		Intent share = next(screen);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		// The shared stream is a file Uri whose path points at the saved PNG.
		File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.exists());
		assertEquals(new File(Environment.getExternalStorageDirectory(), ".scanplus/qrcodes"), file.getParentFile());
	}

	@Test
	public void emptyTextShowsTipAndNothingIsSaved() throws Exception {
		ShareCodeActivity screen = open(ShareCodeActivity.class, null);
		screen.findViewById(R.id.generate).performClick();
		assertEquals(screen.getString(R.string.genarte_qr_code_tip), ShadowToast.getTextOfLatestToast());
		// A null generateTask shows that generation never began.
		assertNull(screen.generateTask);
		screen.findViewById(R.id.share).performClick();
		// Waits for the share work to end, so the folder check below cannot pass just because the
		// task had not run yet.
		screen.shareTask.get();
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".scanplus/qrcodes").exists());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
