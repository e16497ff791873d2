// Stand-in for the ad library's HTTP response: status code (0 if none) and body.
package com.smart.adlibrary.net;

public class HttpResponse {
	public final int code;
	public final String body;

	public HttpResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
