// Stand-in for the Facebook Android SDK 3 (com.facebook.Session): a local session, no network. Opening it grants the
// permissions asked for at once; callbacks are told on the main thread, as after a real login screen.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Session activeSession;
	/** Callbacks of the UiLifecycleHelpers of resumed activities: told of every change of the active session. */
	static final List<StatusCallback> lifecycleCallbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	String accessToken;
	String userId;

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens the active session (a new one if there is none or it was closed) with the given read permissions and tells
	 * the callback once it is open. There is no login screen, so allowLoginUI changes nothing.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		if (activeSession == null || activeSession.state == SessionState.CLOSED) {
			activeSession = new Session();
		}
		Session session = activeSession;
		session.grant(permissions);
		if (!session.isOpened()) {
			session.accessToken = UUID.randomUUID().toString();
			session.userId = String.valueOf(100000000L + new Random().nextInt(900000000));
			session.state = SessionState.OPENED;
		}
		session.notifyState(callback);
		return session;
	}

	/** Restores a session saved by UiLifecycleHelper.onSaveInstanceState. */
	static Session restore(String accessToken, String userId, List<String> permissions) {
		Session session = new Session();
		session.accessToken = accessToken;
		session.userId = userId;
		session.grant(permissions);
		session.state = SessionState.OPENED;
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/** Grants the requested permissions and tells the request's callback (and the lifecycle callbacks). */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request.permissions);
		state = SessionState.OPENED_TOKEN_UPDATED;
		notifyState(request.callback);
	}

	/** Logs out: forgets the token and permissions and closes the session. */
	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		state = SessionState.CLOSED;
		notifyState(null);
	}

	private void grant(List<String> asked) {
		if (asked == null) return;
		for (String permission : asked) {
			if (!permissions.contains(permission)) permissions.add(permission);
		}
	}

	private void notifyState(final StatusCallback callback) {
		final SessionState stateNow = state;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback lifecycleCallback : new ArrayList<StatusCallback>(lifecycleCallbacks)) {
					lifecycleCallback.call(Session.this, stateNow, null);
				}
				if (callback != null) {
					callback.call(Session.this, stateNow, null);
				}
			}
		});
	}
}
