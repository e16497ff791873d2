// Stand-in for the ad library's HTTP listener: delivers responses on the main thread.
package com.smart.adlibrary.net;

import android.os.Handler;
import android.os.Looper;

public class HttpListener extends Handler {
	private final HttpCallback cb;
	private volatile boolean cancelled;

	public HttpListener(HttpCallback cb) {
		super(Looper.getMainLooper());
		this.cb = cb;
	}

	void deliver(final HttpResponse r) {
		post(new Runnable() {
			public void run() {
				if (cancelled || cb == null) return;
				if (r.code >= 200 && r.code < 300) cb.onSuccess(r);
				else cb.onFailure(r);
				cb.onFinish(r);
			}
		});
	}

	void cancel() {
		cancelled = true;
		removeCallbacksAndMessages(null);
	}
}
