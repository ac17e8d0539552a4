// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Weibo): a local login, no network. authorize() hands
// the listener a new access token on the main thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {
	/** How long a stand-in token stays valid, in seconds. */
	private static final long TOKEN_LIFETIME_SECONDS = 24 * 60 * 60;

	public static boolean isWifi = false;

	private static Weibo instance;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", Long.toString(TOKEN_LIFETIME_SECONDS));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
