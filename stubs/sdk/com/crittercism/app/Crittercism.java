// Stand-in for the Crittercism crash-reporting SDK (com.crittercism.app.Crittercism): keeps nothing of what it is given;
// nothing is uploaded.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
	public static void init(Context context, String crittercismAppId) {
	}

	public static void logHandledException(Throwable exception) {
	}
}
