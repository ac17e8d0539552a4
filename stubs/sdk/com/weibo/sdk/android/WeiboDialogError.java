// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboDialogError): a login page that could not load.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message) {
		super(message);
	}
}
