/*
 * Resolves string resources by name at run time, through getIdentifier against the calling app's
 * package.
 */
package com.base.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the library needs no R of its own.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * A string resource that does not exist gives "" rather than an exception, since callers
     * join the result straight into dialog texts.
     */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 when the package has no string of that name, which is the case
        // checked next.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }
}
