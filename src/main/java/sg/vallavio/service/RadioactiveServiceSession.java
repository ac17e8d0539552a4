package sg.vallavio.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value pairs kept in memory by the service for the life of its process, so clients can
 * find them again after an activity restart (e.g. the sleep timer label). Nothing is stored on
 * disk.
 */
public class RadioactiveServiceSession {

	private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Returns null for a key never set.
	 */
	public static String getValue(String key) {
		return values.get(key);
	}

	public static void setValue(String key, String value) {
		values.put(key, value);
	}

	public static void reset() {
		values.clear();
	}
}
