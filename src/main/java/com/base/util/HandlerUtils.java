/*
 * Gives callers one lazily created Handler on the main looper for delayed posts, shared by every
 * caller.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public final class HandlerUtils {
    /**
     * Created on first use, bound to the main looper whichever thread asks for it.
     */
    private static Handler mainHandler;

    private HandlerUtils() {
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The runnable runs on the main thread no sooner than delayMillis from now.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
