// Stand-in for the old Facebook Android SDK (com.facebook.android.FacebookError): an error a stand-in call reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
