// Stand-in for the old Google Analytics for Android SDK (com.google.android.apps.analytics.GoogleAnalyticsTracker):
// records sessions, events, page views and custom variables as lines in a public list; nothing is uploaded.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
	/**
	 * One line per call: "startSession ACCOUNT INTERVAL", "event CATEGORY|ACTION|LABEL|VALUE", "pageView PAGE",
	 * "customVar INDEX NAME=VALUE", "stopSession".
	 */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static GoogleAnalyticsTracker instance;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		events.add("startSession " + accountId + " " + dispatchPeriod);
	}

	public void trackEvent(String category, String action, String label, int value) {
		events.add("event " + category + "|" + action + "|" + label + "|" + value);
	}

	public void trackPageView(String pageUrl) {
		events.add("pageView " + pageUrl);
	}

	public void setCustomVar(int index, String name, String value) {
		events.add("customVar " + index + " " + name + "=" + value);
	}

	public void stopSession() {
		events.add("stopSession");
	}
}
