// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI): a status post is accepted locally and
// handed back as the posted status.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI extends WeiboAPI {
	private static long lastStatusId = 0;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** lat and lon: the place of the post, null for none; the stand-in keeps no place. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		JSONObject status = new JSONObject();
		try {
			status.put("id", ++lastStatusId);
			status.put("text", content);
			status.put("user", new JSONObject().put("id", uid()));
		} catch (JSONException e) {
			// only put calls with plain values above
		}
		reply(listener, status);
	}
}
