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
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private volatile boolean spotting, decoding;

	public QRCodeView(Context context) {
		super(context);
	}

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	/** Opens the camera. */
	public void b() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (Exception e) {
			camera = null;
		}
		if (camera == null && delegate != null) {
			delegate.onScanQRCodeOpenCameraError();
		}
	}

	/** Starts the preview and the spotting: the first code found goes to the delegate. */
	public void f() {
		if (camera == null) {
			return;
		}
		spotting = true;
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (!spotting || decoding || data == null) {
			return;
		}
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width, height = size.height;
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (spotting && delegate != null) {
								spotting = false;
								delegate.onScanQRCodeSuccess(result);
							}
						}
					});
				} catch (Exception e) {
					// no code in this frame
				} finally {
					decoding = false;
				}
			}
		});
	}

	/** Stops the camera. */
	public void e() {
		spotting = false;
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/** Releases the camera and the decoder on destroy. */
	public void k() {
		e();
		decoder.shutdown();
	}

	/** Turns the torch on. */
	public void i() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** Turns the torch off. */
	public void j() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}
}
