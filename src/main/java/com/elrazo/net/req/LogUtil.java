/*
 * Thin wrapper over android.util.Log with the fixed tag NetRequest; every method does nothing
 * until the public LOG_ENABLED flag is set true.
 */
package com.elrazo.net.req;

import android.util.Log;

public class LogUtil {

	protected static final String TAG = "NetRequest";
	public static boolean LOG_ENABLED = false;

	public static void d(String msg) {
		if (LOG_ENABLED) {
			Log.d(TAG, msg);
		}
	}

	public static void v(String msg) {
		if (LOG_ENABLED) {
			Log.v(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (LOG_ENABLED) {
			Log.i(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (LOG_ENABLED) {
			Log.e(TAG, msg);
		}
	}
}
