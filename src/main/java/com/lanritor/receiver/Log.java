/*
 * Wraps android.util.Log with a fixed tag and logs verbose and error messages only while DEBUG is
 * true.
 */
package com.lanritor.receiver;

public class Log {
	public static final boolean DEBUG = true;
	public static final String LOGTAG = "SMSPopup";

	public static void v(String message) {
		if (DEBUG) android.util.Log.v(LOGTAG, message);
	}

	public static void e(String message) {
		if (DEBUG) android.util.Log.e(LOGTAG, message);
	}
}
