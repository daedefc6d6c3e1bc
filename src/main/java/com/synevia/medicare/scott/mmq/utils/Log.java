package com.synevia.medicare.scott.mmq.utils;

/**
 * Forwards to android.util.Log. A null message is logged as "null" instead of throwing.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
