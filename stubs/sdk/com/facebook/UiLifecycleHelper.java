// Stand-in for the Facebook Android SDK 3 (com.facebook.UiLifecycleHelper): ties an activity's callback to the active
// stand-in Session while the activity is resumed, and keeps an open session across a saved instance state.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;

public class UiLifecycleHelper {
	private static final String KEY_TOKEN = "com.facebook.UiLifecycleHelper.token";
	private static final String KEY_USER = "com.facebook.UiLifecycleHelper.user";
	private static final String KEY_PERMISSIONS = "com.facebook.UiLifecycleHelper.permissions";

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	/** Makes sure there is an active session: the one saved in the bundle, else a new one not yet opened. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			if (savedInstanceState != null && savedInstanceState.getString(KEY_TOKEN) != null) {
				Session.setActiveSession(Session.restore(savedInstanceState.getString(KEY_TOKEN),
						savedInstanceState.getString(KEY_USER), savedInstanceState.getStringArrayList(KEY_PERMISSIONS)));
			} else {
				Session.setActiveSession(new Session());
			}
		}
	}

	public void onResume() {
		if (callback != null && !Session.lifecycleCallbacks.contains(callback)) {
			Session.lifecycleCallbacks.add(callback);
		}
	}

	public void onPause() {
		Session.lifecycleCallbacks.remove(callback);
	}

	public void onDestroy() {
		Session.lifecycleCallbacks.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			outState.putString(KEY_TOKEN, session.accessToken);
			outState.putString(KEY_USER, session.userId);
			outState.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.getPermissions()));
		}
	}

	/** Logins and dialogs of the stand-in finish without another activity, so no result is ever waited for here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data, null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
	}
}
