// Stand-in for the ad library's HTTP client: real requests through okhttp.
package com.smart.adlibrary.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {

	private static final HttpClient instance = new HttpClient();
	private final OkHttpClient client = new OkHttpClient();

	public static HttpClient getInstance() {
		return instance;
	}

	/** Without a body a GET, else a POST; the listener may be null. */
	public void sendRequest(String url, RequestBody body, HttpListener listener) {
		send(url, body, listener, null);
	}

	public void sendTaggedRequest(String url, RequestBody body, HttpListener listener, String tag) {
		send(url, body, listener, tag);
	}

	public void post(String url, RequestBody body, HttpListener listener) {
		send(url, body != null ? body : RequestBody.create(null, new byte[0]), listener, null);
	}

	/** Nothing more reaches that listener's callback. */
	public void cancel(HttpListener listener) {
		if (listener == null) {
			return;
		}
		listener.cancel();
		List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
		calls.addAll(client.dispatcher().runningCalls());
		for (Call call : calls) {
			if (call.request().tag(HttpListener.class) == listener) {
				call.cancel();
			}
		}
	}

	private void send(String url, RequestBody body, final HttpListener listener, String tag) {
		Request request;
		try {
			request = new Request.Builder().url(url).method(body == null ? "GET" : "POST", body)
					.tag(String.class, tag).tag(HttpListener.class, listener).build();
		} catch (RuntimeException e) {
			deliver(listener, new HttpResponse(0, null));
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(listener, new HttpResponse(0, null));
			}

			@Override
			public void onResponse(Call call, Response response) {
				HttpResponse answer;
				try (ResponseBody body = response.body()) {
					answer = new HttpResponse(response.code(), body.string());
				} catch (IOException e) {
					answer = new HttpResponse(0, null);
				}
				deliver(listener, answer);
			}
		});
	}

	private static void deliver(HttpListener listener, HttpResponse response) {
		if (listener != null) {
			listener.deliver(response);
		}
	}
}
