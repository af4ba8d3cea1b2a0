/*
 * Thin wrapper over Log that writes messages at debug level, and throwables and exceptions at
 * error level with an empty message and the stack trace.
 */
package com.jalnoria.eber.driver.utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void handleThrowable(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void handleException(String tag, Exception e) {
        Log.e(tag, "", e);
    }
}
