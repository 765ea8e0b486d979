/*
 * Static logging for the SDK at debug, info, warn, verbose and error levels, each call going
 * straight to android.util.Log. The overloads without a tag use DebugLog. isEnabled reports
 * InitConfig2.DEBUG, but none of these methods read it, so messages are written in every build.
 */
package com.solritor.core.utils;

import android.util.Log;

import com.solritor.core.InitConfig2;

/**
 * The SDK's log, written to android.util.Log under one tag unless a caller gives its own.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    /**
     * Extra output (TopOn's debug mode, the HTTP log) is on only in debug builds.
     */
    public static boolean isEnabled() {
        return InitConfig2.DEBUG;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf writes a null message as "null" rather than passing null to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * log writes at verbose level, not debug.
     */
    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Log.e appends the throwable's stack trace after the message.
     */
    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * The exception's toString becomes the message, followed by its stack trace.
     */
    public static void exception(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
