// Stand-in for the Crittercism crash-reporting SDK (com.crittercism.app.Crittercism): records the app id it is started
// with and every handled exception it is given, for tests to read; nothing is uploaded.
package com.crittercism.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crittercism {
	public static volatile String appId;
	public static final List<Throwable> handledExceptions = Collections.synchronizedList(new ArrayList<Throwable>());

	public static void init(Context context, String crittercismAppId) {
		appId = crittercismAppId;
	}

	public static void logHandledException(Throwable exception) {
		handledExceptions.add(exception);
	}
}
