// Stand-in for the Facebook Android SDK 3 (com.facebook.SessionState): the states a stand-in Session goes through.
package com.facebook;

public enum SessionState {
	CREATED(false),
	OPENED(true),
	OPENED_TOKEN_UPDATED(true),
	CLOSED(false);

	private final boolean opened;

	SessionState(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}
}
