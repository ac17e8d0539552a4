package sg.vallavio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

	/**
	 * True when no string is given, or when ANY of the given strings is null or empty, so
	 * IsNullOrEmpty(artist, title) means "artist or title is missing".
	 */
	public static boolean IsNullOrEmpty(String... s) {
		if (s == null || s.length == 0)
			return true;
		for (String walker : s) {
			if (walker == null || walker.length() == 0)
				return true;
		}
		return false;
	}

	public static boolean IsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String EmptyIfNull(String s) {
		return (s == null) ? "" : s;
	}

	public static String NullIfEmpty(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}

	/**
	 * UTF-8 form encoding. The result is appended to URLs, so null gives "".
	 */
	public static String URLEncode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * UTF-8 decoding. Null gives null; malformed input is returned as it is.
	 */
	public static String URLDecode(String s) {
		if (s == null)
			return null;
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters. Null gives null.
	 */
	public static String MD5Hash(String s) {
		if (s == null)
			return null;
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			final StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// static helpers only
	private StringUtils() {
	}
}
