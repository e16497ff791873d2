/*
 * Shows the ad-free offer, with title and message taken from the stored buy_tip1 and buy_tip2, and
 * starts a purchase with the stored paykey when subscribe is tapped. A non-empty token counts as
 * paid: the token is stored and the dialog closes. Otherwise a toast shows and the dialog stays
 * open for another try. The callback hears the outcome either way.
 */
package com.syretro.scanplus.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import billing.Billing;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.callback.ConfirmCallback;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.Utils;

/**
 * The ad-free offer that the splash stored with AppPrefs.saveCardPay, with a subscribe button for
 * its paykey. The callback, when given, is told whether the purchase went through.
 */
public class AdFreeDialog extends Dialog implements View.OnClickListener {

	ConfirmCallback callback;

	public AdFreeDialog(Context context, ConfirmCallback callback) {
		super(context);
		this.callback = callback;
		setContentView(R.layout.dialog_ad_free);
		setText(R.id.title, "buy_tip1", R.string.buy_tip1);
		setText(R.id.message, "buy_tip2", R.string.buy_tip2);
		findViewById(R.id.subscribe).setOnClickListener(this);
	}

	/**
	 * An empty or never-saved text, such as no buy_tip1, leaves the built-in resource string in
	 * place.
	 */
	private void setText(int viewId, String key, int defaultRes) {
		String text = AppPrefs.getString(key);
		TextView view = findViewById(viewId);
		if (TextUtils.isEmpty(text)) {
			view.setText(defaultRes);
		} else {
			view.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		String token = Billing.purchase(getContext(), AppPrefs.getString("paykey"));
		boolean paid = !TextUtils.isEmpty(token);
		if (paid) {
			AppPrefs.saveToken(token);
			dismiss();
		} else {
			Utils.showToast(R.string.purchase_failed);
		}
		if (callback != null) {
			callback.onResult(this, paid);
		}
	}
}
