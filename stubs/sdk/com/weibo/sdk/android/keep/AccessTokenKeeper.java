// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.keep.AccessTokenKeeper): keeps the access token in the
// app's shared preferences.
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFS_NAME = "weibo_access_token";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/** A token is always returned; with nothing kept it is empty and not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(prefs.getString(KEY_TOKEN, ""), "0");
		token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
