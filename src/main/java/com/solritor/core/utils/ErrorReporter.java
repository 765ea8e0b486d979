/*
 * Sends configuration errors to DebugLog at error level under the ErrorReporter tag.
 */
package com.solritor.core.utils;

/**
 * Reports a configuration error: it is logged, and the SDK goes on without the value.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(String msg) {
        DebugLog.error(TAG, msg);
    }
}
