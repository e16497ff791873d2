// Stand-in for the cn.bingoogolapple.qrcode scan view: a small working replacement on android.hardware.Camera and zxing.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeView extends FrameLayout implements Camera.PreviewCallback {
	public interface Delegate {
		void onScanQRCodeSuccess(String result);
		void onScanQRCodeOpenCameraError();
	}

	Camera camera;
	private Delegate delegate;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService exec = Executors.newSingleThreadExecutor();
	private volatile boolean spotting, busy;

	public QRCodeView(Context c) { super(c); }

	public QRCodeView(Context c, AttributeSet a) { super(c, a); }

	public void setDelegate(Delegate d) { delegate = d; }

	public void b() {
		if (camera != null) return;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null && delegate != null) delegate.onScanQRCodeOpenCameraError();
	}

	public void f() {
		if (camera == null) return;
		spotting = true;
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (!spotting || busy || data == null) return;
		busy = true;
		Camera.Size s = cam.getParameters().getPreviewSize();
		final int w = s.width, h = s.height;
		exec.execute(new Runnable() {
			public void run() {
				try {
					final String r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false)))).getText();
					main.post(new Runnable() {
						public void run() {
							if (!spotting) return;
							spotting = false;
							if (delegate != null) delegate.onScanQRCodeSuccess(r);
						}
					});
				} catch (Exception e) {
				} finally {
					busy = false;
				}
			}
		});
	}

	public void e() {
		spotting = false;
		if (camera == null) return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void k() {
		e();
		exec.shutdown();
	}

	public void i() { torch(Camera.Parameters.FLASH_MODE_TORCH); }

	public void j() { torch(Camera.Parameters.FLASH_MODE_OFF); }

	private void torch(String mode) {
		if (camera == null) return;
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(mode);
		camera.setParameters(p);
	}
}
