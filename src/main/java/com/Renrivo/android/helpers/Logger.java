/*
 * Writes debug, error and info lines to the Android log under the tag Slitte, or under a tag the
 * caller gives; messages pass through String.valueOf, so a null message is logged as "null".
 */
package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * Log helper; enter() logs the calling method.
 */
public class Logger {

    private static final String TAG = "Slitte";

    public static void enter() {
        // In a fresh stack trace, index 0 is enter itself and index 1 is the method that called
        // it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "enter " + caller.getClassName() + "." + caller.getMethodName());
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
