// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboException): a refused request and its status code.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
