/*
 * A spinner-only dialog that its owner must dismiss, because setCancelable(false) ignores back
 * presses and outside taps.
 */
package com.syretro.scanplus.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain waiting dialog.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
