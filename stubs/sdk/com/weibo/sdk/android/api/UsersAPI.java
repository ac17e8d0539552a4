// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.UsersAPI): a user profile holding only its id.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		JSONObject user = new JSONObject();
		try {
			user.put("id", uid);
			user.put("idstr", Long.toString(uid));
		} catch (JSONException e) {
			// plain values only
		}
		reply(listener, user);
	}
}
