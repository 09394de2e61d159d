/*
 * Sends each message to the Android log while enabled and, separately, to LogWriter's files
 * according to a static level; both settings are process-wide.
 */
package org.fenvedor.library.log;

import android.util.Log;

public class Logger {
	private static boolean enabled = true;
	// file logging: errors from level 0, info from level 2
	private static int level = 0;

	public static void error(String tag, String msg) {
		if (enabled)
			Log.e(tag, msg);
		if (level >= 0)
			LogWriter.error(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
		if (level >= 2)
			LogWriter.info(tag, msg);
	}

	public static void setEnabled(boolean e) {
		enabled = e;
	}

	/**
	 * A negative level stops file logging of errors too; 2 or above adds info messages.
	 */
	public static void setLevel(int lev) {
		level = lev;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
