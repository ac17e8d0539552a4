// Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics): records each start, for tests
// to read; nothing is uploaded.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
	/** The context of each start call, in order. */
	public static final List<Context> starts = Collections.synchronizedList(new ArrayList<Context>());

	public static void start(Context context) {
		starts.add(context);
	}
}
