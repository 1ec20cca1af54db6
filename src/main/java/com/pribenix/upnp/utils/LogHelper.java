package com.pribenix.upnp.utils;

import android.util.Log;

/**
 * android.util.Log 위에 태그 접두어와 디버그 여부를 더한 로그 도우미
 */
public class LogHelper {
	private static String sPrefix = "";
	private static boolean sDebug = false;

	public static void initialize(String prefix, boolean debug) {
		sPrefix = (prefix != null) ? prefix : "";
		sDebug = debug;
	}

	public static String makeLogTag(Class<?> cls) {
		return sPrefix + cls.getSimpleName();
	}

	public static String makeLogTag(String name) {
		return sPrefix + name;
	}

	public static boolean isDebug() {
		return sDebug;
	}

	public static void v(String tag, String msg) {
		if (sDebug) Log.v(tag, msg);
	}

	public static void v(String tag, String method, String msg) {
		v(tag, method + " - " + msg);
	}

	public static void d(String tag, String msg) {
		if (sDebug) Log.d(tag, msg);
	}

	public static void d(String tag, String method, String msg) {
		d(tag, method + " - " + msg);
	}

	public static void i(String tag, String msg) {
		if (sDebug) Log.i(tag, msg);
	}

	public static void i(String tag, String method, String msg) {
		i(tag, method + " - " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String method, String msg) {
		e(tag, method + " - " + msg);
	}
}
