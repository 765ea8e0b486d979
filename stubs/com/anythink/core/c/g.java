// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.core.c;

import android.content.Context;

/**
 * SDK entry point: a(context, appId, appKey) starts it. Loads succeed only once it is started with
 * a non-empty app id and are asked for with a non-empty placement id.
 */
public class g {
    private static volatile boolean debug;
    private static volatile Context context;
    private static volatile boolean started;
    private static volatile String appId;
    private static volatile String appKey;

    /** Debug logging switch; only remembered. */
    public static void a(boolean debug) {
        g.debug = debug;
    }

    /** Remembers the context; nothing else. */
    public static void d(Context context) {
        g.context = context;
    }

    /** Starts the SDK with the app's id and key. */
    public static void a(Context context, String appId, String appKey) {
        g.context = context;
        g.appId = appId;
        g.appKey = appKey;
        g.started = true;
    }

    /**
     * Stand-in helper shared by the ad classes: null when a load of this placement may succeed,
     * otherwise the error the load fails with.
     */
    public static i loadError(String placementId) {
        if (!started) {
            return new i("sdk_not_started", "SDK not started", "", "");
        }
        if (appId == null || appId.isEmpty()) {
            return new i("app_id_empty", "app id is empty", "", "");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new i("placement_id_empty", "placement id is empty", "", "");
        }
        return null;
    }
}
