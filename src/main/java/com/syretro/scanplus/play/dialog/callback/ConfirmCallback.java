/*
 * The one callback that both ConfirmDialog and AdFreeDialog report their outcome through.
 */
package com.syretro.scanplus.play.dialog.callback;

import android.app.Dialog;

public interface ConfirmCallback {

	/** result: true for OK, false for cancel */
	void onResult(Dialog dialog, boolean result);
}
