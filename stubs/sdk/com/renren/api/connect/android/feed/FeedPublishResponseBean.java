// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.feed.FeedPublishResponseBean): the id of
// an accepted feed post.
package com.renren.api.connect.android.feed;

public class FeedPublishResponseBean {
	private final long postId;

	public FeedPublishResponseBean(long postId) {
		this.postId = postId;
	}

	@Override
	public String toString() {
		return "post_id: " + postId;
	}
}
