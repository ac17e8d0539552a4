// Stand-in for the Facebook Android SDK 3 (com.facebook.widget.FacebookDialog): only the result callback types that
// UiLifecycleHelper.onActivityResult takes; the stand-in opens no share dialog activity.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
