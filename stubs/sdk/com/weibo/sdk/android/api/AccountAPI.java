// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.AccountAPI): the user id behind the token.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("uid", uid());
		} catch (JSONException e) {
			// a plain long value
		}
		reply(listener, response);
	}
}
