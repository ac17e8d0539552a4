// Stand-in for the Adobe Mobile SDK (com.adobe.mobile.AudienceManager): records the data provider ids and the signals
// it is given, for tests to read; nothing is uploaded, so the callback gets an empty segment profile.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudienceManager {

	public interface AudienceManagerCallback<T> {
		void call(T item);
	}

	public static volatile String dpid;
	public static volatile String dpuuid;
	public static final List<Map<String, Object>> signals = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	public static void setDpidAndDpuuid(String newDpid, String newDpuuid) {
		dpid = newDpid;
		dpuuid = newDpuuid;
	}

	public static void signalWithData(Map<String, Object> data, AudienceManagerCallback<Map<String, Object>> callback) {
		signals.add(new HashMap<String, Object>(data));
		if (callback != null) {
			callback.call(new HashMap<String, Object>());
		}
	}
}
