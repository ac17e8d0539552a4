// Stand-in for the InMobi SDK 4 (com.inmobi.commons.InMobi): records the app id it is started with; serves nothing.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
	public static volatile String appId;

	public static void initialize(Context context, String inMobiAppId) {
		appId = inMobiAppId;
	}
}
