// Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics): starts nothing; nothing is
// uploaded.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	public static void start(Context context) {
	}
}
