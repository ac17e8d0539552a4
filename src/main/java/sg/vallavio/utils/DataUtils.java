package sg.vallavio.utils;

import java.util.Random;

/**
 * Lenient conversions of loosely typed values (preferences, JSON opt() results). Null or a value
 * that can't be read gives null, 0 or false instead of throwing.
 */
public class DataUtils {

	private static final Random random = new Random();

	public static String getStringValue(Object value) {
		return (value == null) ? null : String.valueOf(value);
	}

	public static int getIntValue(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		if (value instanceof String) {
			final String s = ((String) value).trim();
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					return 0;
				}
			}
		}
		return 0;
	}

	public static long getLongValue(Object value) {
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1L : 0L;
		if (value instanceof String) {
			final String s = ((String) value).trim();
			try {
				return Long.parseLong(s);
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					return 0L;
				}
			}
		}
		return 0L;
	}

	public static float getFloatValue(Object value) {
		if (value instanceof Number)
			return ((Number) value).floatValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1f : 0f;
		if (value instanceof String) {
			try {
				return Float.parseFloat(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0f;
			}
		}
		return 0f;
	}

	/**
	 * Boolean as it is; "true", "yes" or any non-zero number (also as a string) is true.
	 */
	public static boolean getBoolValue(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			final String s = ((String) value).trim();
			if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s))
				return true;
			try {
				return Double.parseDouble(s) != 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	public static long randomLong() {
		synchronized (random) {
			return random.nextLong();
		}
	}
}
