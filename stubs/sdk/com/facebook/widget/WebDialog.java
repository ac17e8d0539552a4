// Stand-in for the Facebook Android SDK 3 (com.facebook.widget.WebDialog): a feed dialog that shows nothing. With an open
// session show() accepts the post and hands a post_id to the listener; without one it reports an error.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static int lastPostId = 0;

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (session != null && session.isOpened()) {
					Bundle values = new Bundle();
					values.putString("post_id", "feed_" + (++lastPostId));
					listener.onComplete(values, null);
				} else {
					listener.onComplete(new Bundle(), new FacebookException("The feed dialog needs an open session"));
				}
			}
		});
	}
}
