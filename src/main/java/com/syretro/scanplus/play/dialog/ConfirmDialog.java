/*
 * Shows a resource message with OK and cancel buttons, closes on either tap and reports which one
 * was pressed. setCallback swaps the listener after construction.
 */
package com.syretro.scanplus.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.callback.ConfirmCallback;

/**
 * A message with an OK and a cancel button; either closes the dialog and tells the callback.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	ConfirmCallback callback;

	public ConfirmDialog(Context context, int messageRes, ConfirmCallback callback) {
		super(context);
		this.callback = callback;
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.message)).setText(messageRes);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the callback can open another dialog without this one still
		// showing. Any view other than ok reports false.
		dismiss();
		if (callback != null) {
			callback.onResult(this, v.getId() == R.id.ok);
		}
	}
}
