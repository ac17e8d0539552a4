// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): records sessions, events and page views as
// lines in a public list, for tests to read; nothing is uploaded.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
	/** One line per call: "startSession KEY", "endSession", "event NAME", "event NAME {k=v, ...}", "pageView". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		events.add("startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		events.add("endSession");
	}

	public static void onEvent(String eventName) {
		events.add("event " + eventName);
	}

	public static void onEvent(String eventName, Map<String, String> parameters) {
		events.add("event " + eventName + " " + (parameters == null ? "{}" : new TreeMap<String, String>(parameters)));
	}

	public static void onPageView() {
		events.add("pageView");
	}
}
