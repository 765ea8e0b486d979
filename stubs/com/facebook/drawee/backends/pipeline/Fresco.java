// Stand-in for Fresco (the served one needs native libraries): plain, called members only.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/** initialize(context) only remembers that it ran. */
public class Fresco {
    public static volatile boolean initialized;

    /**
     * This only sets the flag; real Fresco sets up its image pipeline here.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}
