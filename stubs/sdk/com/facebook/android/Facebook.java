// Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook): a local login, no network. authorize() gives
// a token at once; dialog() accepts a post while the token is valid. Listeners are told on the main thread.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	static final Handler handler = new Handler(Looper.getMainLooper());

	private final String appId;
	private String accessToken;
	String userId;
	private int lastPostId = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		userId = String.valueOf(100000000L + new Random().nextInt(900000000));
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isSessionValid()) {
					Bundle values = new Bundle();
					values.putString("post_id", newPostId());
					listener.onComplete(values);
				} else {
					listener.onFacebookError(new FacebookError(action + ": no valid session for app " + appId));
				}
			}
		});
	}

	String newPostId() {
		return userId + "_" + (++lastPostId);
	}
}
