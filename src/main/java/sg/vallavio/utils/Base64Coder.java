package sg.vallavio.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks), used to keep serialized
 * objects in preferences and JSON and for passwords and basic auth in URLs and headers.
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * "" gives an empty array. Input that is not Base64 throws IllegalArgumentException.
	 */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}

	/**
	 * Encodes the UTF-8 bytes of s.
	 */
	public static String encodeString(String s) {
		try {
			return new String(encode(s.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
