package com.obleno.utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Small text, list and time helpers shared by the VAST parser and the trackers.
 */
public class Util {

	private static final Random _random = new Random();

	/**
	 * True when the text holds something other than whitespace.
	 */
	public static boolean isNotEmptyText(String text) {
		return text != null && text.trim().length() > 0;
	}

	/**
	 * Fills the macros shared by every tracking URL, [cachebusting] and [timestamp] (also written
	 * {cachebusting}, {timestamp}, in any case); the rest of the URL is left as it is.
	 */
	public static String replaceSpecialParameters(String url) {
		String urlToReturn = url;
		urlToReturn = urlToReturn.replaceAll("(?i:\\[cachebusting\\]|\\{cachebusting\\})", String.valueOf(10000000 + _random.nextInt(90000000)));
		urlToReturn = urlToReturn.replaceAll("(?i:\\[timestamp\\]|\\{timestamp\\})", String.valueOf(System.currentTimeMillis()));
		return urlToReturn;
	}

	/**
	 * Returns a new list with the items of a followed by those of b; a null list counts as empty.
	 */
	public static <T> ArrayList<T> safeConcat(ArrayList<T> a, ArrayList<T> b) {
		ArrayList<T> result = new ArrayList<T>();
		if (a != null) {
			result.addAll(a);
		}
		if (b != null) {
			result.addAll(b);
		}
		return result;
	}

	/**
	 * Converts a VAST time, "HH:MM:SS" or "HH:MM:SS.mmm" (or plain seconds), to whole seconds,
	 * rounded; null, blank or unreadable text gives 0.
	 */
	public static int toSeconds(String time) {
		if (!isNotEmptyText(time)) {
			return 0;
		}
		String[] parts = time.trim().split(":");
		double seconds = 0;
		try {
			for (int i = 0; i < parts.length; i++) {
				seconds = seconds * 60 + Double.parseDouble(parts[i]);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return (int) Math.round(seconds);
	}
}
