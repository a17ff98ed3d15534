/*
 * Static helpers that write messages to the Android log under one fixed tag; each is skipped while
 * the shared out switch is false.
 */
package com.dralero.chock.gtmshelper;

import android.util.Log;

public class LogUtils {

	public static boolean out = true;
	public final static String TAG = "GTMS_HELPER";

	public static void info(String log) {
		if (out)
			Log.i(TAG, log);
	}

	public static void debug(String log) {
		if (out)
			Log.d(TAG, log);
	}

	public static void error(String log) {
		if (out)
			Log.e(TAG, log);
	}
}
