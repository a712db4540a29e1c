/*
 * Thin wrapper that writes formatted messages to the Android log under the "OpenVPN" tag, but only
 * while the static enabled flag is true.
 */
package com.valtavo.client;

import android.util.Log;

public class VpnLog {

	public static boolean enabled = false; 

	public static void logDebug(String msg, Object... args) {
		log(Log.DEBUG, null, msg, args);
	}

	public static void logError(String msg, Object... args) {
		log(Log.ERROR, null, msg, args);
	}

	public static void logInfo(String msg, Object... args) {
		log(Log.INFO, null, msg, args);
	}

	public static void logException(Throwable e, String msg, Object... args) {
		log(Log.ERROR, e, msg, args);
	}

	public static void log(int level, Throwable e, String msg, Object... args) {

		if (enabled) {
			String tag = "OpenVPN";
			// msg is a String.format pattern, e.g. ("port %s", "1194") logs "port 1194".
			Log.println(level, tag, String.format(msg, args));
			if (e != null) {
				Log.println(level, tag, Log.getStackTraceString(e));
			}
		}
	}
}
