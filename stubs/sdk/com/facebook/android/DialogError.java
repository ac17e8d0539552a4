// Stand-in for the old Facebook Android SDK (com.facebook.android.DialogError): a dialog that could not load.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
