// Stand-in for the ad library's HTTP callback.
package com.smart.adlibrary.net;

public interface HttpCallback {
	void onSuccess(HttpResponse rsp);

	void onFailure(HttpResponse rsp);

	void onFinish(HttpResponse rsp);
}
