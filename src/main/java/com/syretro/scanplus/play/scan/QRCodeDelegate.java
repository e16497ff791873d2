/*
 * Gives every scan screen the same camera-failure toast, so subclasses only handle decoded
 * results.
 */
package com.syretro.scanplus.play.scan;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.util.Utils;

/**
 * The scan delegate of the app's screens: they give onScanQRCodeSuccess.
 */
public abstract class QRCodeDelegate implements QRCodeView.Delegate {

	@Override
	public void onScanQRCodeOpenCameraError() {
		Utils.showToast(R.string.camera_error);
	}
}
