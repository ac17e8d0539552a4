// Stand-in for the old Facebook Android SDK (com.facebook.android.AsyncFacebookRunner): Graph requests answered locally
// while the Facebook token is valid ("me" gives the user, a POST is accepted with a new id), on the main thread.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		Facebook.handler.post(new Runnable() {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used to query " + graphPath), state);
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("id", "POST".equals(httpMethod) ? facebook.newPostId() : "me".equals(graphPath) ? facebook.userId : graphPath);
					listener.onComplete(json.toString(), state);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), state);
				}
			}
		});
	}
}
