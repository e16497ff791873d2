// Stand-in for the ad library's HTTP client: real requests through okhttp.
package com.smart.adlibrary.net;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {
	private static final HttpClient I = new HttpClient();
	private final OkHttpClient c = new OkHttpClient();

	public static HttpClient getInstance() {
		return I;
	}

	public void sendRequest(String url, RequestBody body, HttpListener l) {
		send(url, body, l, null);
	}

	public void sendTaggedRequest(String url, RequestBody body, HttpListener l, String tag) {
		send(url, body, l, tag);
	}

	public void post(String url, RequestBody body, HttpListener l) {
		send(url, body != null ? body : RequestBody.create(null, new byte[0]), l, null);
	}

	public void cancel(HttpListener l) {
		if (l == null) return;
		l.cancel();
		Dispatcher d = c.dispatcher();
		for (Call x : d.queuedCalls()) if (x.request().tag(HttpListener.class) == l) x.cancel();
		for (Call x : d.runningCalls()) if (x.request().tag(HttpListener.class) == l) x.cancel();
	}

	private void send(String url, RequestBody body, final HttpListener l, String tag) {
		Request r;
		try {
			r = new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).tag(String.class, tag).tag(HttpListener.class, l).build();
		} catch (RuntimeException e) {
			if (l != null) l.deliver(new HttpResponse(0, null));
			return;
		}
		c.newCall(r).enqueue(new Callback() {
			public void onFailure(Call call, IOException e) {
				if (l != null) l.deliver(new HttpResponse(0, null));
			}

			public void onResponse(Call call, Response rsp) {
				HttpResponse h;
				try (ResponseBody b = rsp.body()) {
					h = new HttpResponse(rsp.code(), b.string());
				} catch (IOException e) {
					h = new HttpResponse(0, null);
				}
				if (l != null) l.deliver(h);
			}
		});
	}
}
