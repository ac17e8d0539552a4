// Stand-in for the RenRen Connect Android SDK (com.renren.api.connect.android.feed.FeedPublishRequestParam): the fields
// of a feed post.
package com.renren.api.connect.android.feed;

public class FeedPublishRequestParam {
	public final String name, description, url, imageUrl, caption, actionName, actionLink, message;

	public FeedPublishRequestParam(String name, String description, String url, String imageUrl, String caption,
			String actionName, String actionLink, String message) {
		this.name = name;
		this.description = description;
		this.url = url;
		this.imageUrl = imageUrl;
		this.caption = caption;
		this.actionName = actionName;
		this.actionLink = actionLink;
		this.message = message;
	}
}
