/*
 * Static logging helpers over android.util.Log. Most methods throw and catch a throwaway exception
 * only to read the current stack, then use the caller's frame at index 1 as the log tag, so each
 * message is tagged with the calling method and line. debug instead logs at verbose level under a
 * fixed tag.
 */
package com.obleno.debug;

import android.util.Log;

public class Awp {

	public Awp() {
	}

	public static void error(String string) {
		StackTraceElement[] st; 
		try {
			throw new java.lang.Exception();
		} catch (java.lang.Exception ex) {
			String allStack = "";
			st = ex.getStackTrace();
			// Starts at 1 to skip this method's own frame; every caller frame is appended, each
			// followed by a separator.
			for (int i = 1; i < st.length; i++) {
				allStack += st[i].toString() + " | ";
			}

			// Frame 1 is the caller; if the stack holds only this frame, nothing is logged.
			if (st.length > 1) {
				Log.e(st[1].toString(), string + " -> " + allStack);
			}
		}

	}

	public static void debug2(String string) {

		try {
			throw new java.lang.Exception();
		} catch (java.lang.Exception e) {

			StackTraceElement[] st = e.getStackTrace();
			if (st.length > 1) {
				Log.d(st[1].toString(), string);
			}

		}

	}

	public static void info(String string) {

		try {
			throw new java.lang.Exception();
		} catch (java.lang.Exception e) {

			StackTraceElement[] st = e.getStackTrace();
			if (st.length > 1) {
				Log.i(st[1].toString(), string);
			}

		}

	}

	public static void debug(String string) {

		// Empty messages are skipped; a null message throws NullPointerException.
		if(!string.equals(""))
			Log.v("obleno phantom debug", string);

	}

	public static void info() {

		try {
			throw new java.lang.Exception();
		} catch (java.lang.Exception e) {

			StackTraceElement[] st = e.getStackTrace();
			if (st.length > 1) {
				Log.i(st[1].toString(), "::info");
			}

		}

	}

	public static void d(Object object) {

		try {
			throw new java.lang.Exception();
		} catch (java.lang.Exception e) {

			StackTraceElement[] st = e.getStackTrace();
			if (st.length > 1) {
				// Concatenating with an empty string turns a null object into the text null
				// instead of failing.
				Log.i(st[1].toString(), "" + object);
			}

		}

	}

}
