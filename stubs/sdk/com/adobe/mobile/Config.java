// Stand-in for the Adobe Mobile SDK (com.adobe.mobile.Config): records the lifecycle calls as lines in a public list,
// for tests to read; nothing is uploaded.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Config {
	/** One line per call: "setContext", "debugLogging true", "collectLifecycleData ActivityClass", "pauseCollectingLifecycleData". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void setContext(Context context) {
		events.add("setContext");
	}

	public static void setDebugLogging(Boolean debugLogging) {
		events.add("debugLogging " + debugLogging);
	}

	public static void collectLifecycleData(Activity activity) {
		events.add("collectLifecycleData " + activity.getClass().getSimpleName());
	}

	public static void pauseCollectingLifecycleData() {
		events.add("pauseCollectingLifecycleData");
	}
}
