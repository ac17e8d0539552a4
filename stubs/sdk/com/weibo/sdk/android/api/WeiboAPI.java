// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api): the shared part of the stand-in API calls, which
// are answered locally while the token is valid and tell the listener on the main thread.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

abstract class WeiboAPI {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	final Oauth2AccessToken accessToken;

	WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The stand-in's user id, derived from the token so that every call with one token sees the same user. */
	long uid() {
		return accessToken == null ? 0 : (accessToken.getToken().hashCode() & 0x7fffffffL) + 1;
	}

	void reply(final RequestListener listener, final JSONObject response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onError(new WeiboException("The access token is missing or has expired", 401));
				} else {
					listener.onComplete(response.toString());
				}
			}
		});
	}
}
