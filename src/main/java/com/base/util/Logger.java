/*
 * Thin static wrappers over android.util.Log, each choosing a level: debug, verbose, error, and
 * info for events.
 */
package com.base.util;

import android.util.Log;

/**
 * Static logging helpers for the permission library and the small utilities, written through
 * android.util.Log under one tag.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        // String.valueOf writes a null message as the text "null", so Log is never passed null;
        // every method here does the same.
        Log.d(TAG, String.valueOf(message));
    }

    public static void trace(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Logs the exception with its stack trace. A null throwable is logged as the text "null".
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * Reports an event by its id. There is no upload here; the event is written to the log only.
     */
    public static void reportEvent(int eventId) {
        // For example, reportEvent(12) writes "event:12" at info level.
        Log.i(TAG, "event:" + eventId);
    }
}
