// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.AsyncRenren): a feed post is accepted
// locally while the Renren session key is valid, and the listener is told on the main thread.
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.feed.FeedPublishResponseBean;

public class AsyncRenren {
	private static long lastPostId = 0;

	private final Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	/** showDialog: the stand-in has no dialog to show. */
	public void publishFeed(FeedPublishRequestParam param, final AbstractRequestListener<FeedPublishResponseBean> listener, boolean showDialog) {
		Renren.handler.post(new Runnable() {
			@Override
			public void run() {
				if (renren.isSessionKeyValid()) {
					listener.onComplete(new FeedPublishResponseBean(++lastPostId));
				} else {
					listener.onRenrenError(new RenrenError(RenrenError.ERROR_CODE_NO_SESSION, "No valid session key"));
				}
			}
		});
	}
}
