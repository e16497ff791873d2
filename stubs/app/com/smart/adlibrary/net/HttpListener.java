// Stand-in for the ad library's HTTP listener: hands each answer to the callback on the main thread.
package com.smart.adlibrary.net;

import android.os.Handler;
import android.os.Looper;

public class HttpListener extends Handler {

	private final HttpCallback callback;
	private volatile boolean cancelled;

	public HttpListener(HttpCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	/** onSuccess for a 2xx answer, onFailure otherwise or when none came, then onFinish. */
	void deliver(final HttpResponse response) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cancelled || callback == null) {
					return;
				}
				if (response.code >= 200 && response.code < 300) {
					callback.onSuccess(response);
				} else {
					callback.onFailure(response);
				}
				callback.onFinish(response);
			}
		});
	}

	void cancel() {
		cancelled = true;
		removeCallbacksAndMessages(null);
	}
}
