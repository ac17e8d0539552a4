// Stand-in for the Facebook Android SDK 3 (com.facebook.FacebookOperationCanceledException): a dialog the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
