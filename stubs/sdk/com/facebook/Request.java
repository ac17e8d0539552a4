// Stand-in for the Facebook Android SDK 3 (com.facebook.Request): a Graph request answered locally, no network. With an
// open session a GET of "me" gives the session's user and a POST to an edge of a node given by its id (or "me") is accepted
// with a new id, a POST to any other path refused, as the Graph API does; the callback runs on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static int lastPostId = 0;
	/** The path and message of the last post accepted, for tests to read. */
	public static String lastPostPath, lastPostMessage;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public void executeAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Response response = new Response(answer());
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private JSONObject answer() {
		if (session == null || !session.isOpened()) return null;
		JSONObject json = new JSONObject();
		try {
			if (httpMethod == HttpMethod.POST) {
				if (!graphPath.matches("(me|\\d+)/\\w+")) return null;
				lastPostPath = graphPath;
				lastPostMessage = parameters.getString("message");
				json.put("id", session.userId + "_" + (++lastPostId));
			} else if ("me".equals(graphPath)) {
				json.put("id", session.userId);
			} else {
				json.put("id", graphPath);
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}
