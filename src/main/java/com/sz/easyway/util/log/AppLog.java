/*
 * Static wrappers over android.util.Log: log, info and i write at info level and debug and d at
 * debug level, all under one fixed tag unless a tag is passed to log.
 */
package com.sz.easyway.util.log;

import android.util.Log;

public class AppLog {
	private static final String TAG = "ewaylink";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
