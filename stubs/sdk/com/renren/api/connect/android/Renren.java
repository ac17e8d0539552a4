// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.Renren): a local login, no network.
// authorize() gives a session key and user id at once and tells the listener on the main thread.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.Random;
import java.util.UUID;

public class Renren {
	static final Handler handler = new Handler(Looper.getMainLooper());

	private String sessionKey;
	private long currentUid;

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	public boolean isSessionKeyValid() {
		return sessionKey != null;
	}

	public long getCurrentUid() {
		return currentUid;
	}

	public void authorize(Activity activity, String[] permissions, final RenrenAuthListener listener) {
		sessionKey = UUID.randomUUID().toString();
		currentUid = 100000000L + new Random().nextInt(900000000);
		final Bundle values = new Bundle();
		values.putString("session_key", sessionKey);
		values.putString("uid", Long.toString(currentUid));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
