// Stand-in for the comScore analytics SDK (com.comscore.analytics.comScore): records what it is told as lines in a
// public list, for tests to read; nothing is uploaded.
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class comScore {
	/** One line per call: "setAppContext", "enableAutoUpdate", "setAppName NAME", "onEnterForeground". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void setAppContext(Context context) {
		events.add("setAppContext");
	}

	public static void enableAutoUpdate() {
		events.add("enableAutoUpdate");
	}

	public static void setAppName(String appName) {
		events.add("setAppName " + appName);
	}

	public static void onEnterForeground() {
		events.add("onEnterForeground");
	}
}
