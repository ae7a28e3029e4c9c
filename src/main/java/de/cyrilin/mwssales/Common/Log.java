package de.cyrilin.mwssales.Common;

/**
 * Hands on to android.util.Log; a null message (e.g. from e.getMessage()) is logged as "null".
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
