// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.c.g;
import com.anythink.core.c.i;

/**
 * Reward video ad: a() loads, c() shows. Every callback is posted to the main looper. A show of a
 * loaded ad plays start, reward, end, close and uses the ad up; a show without one plays
 * "play failed".
 */
public class a {
    private final String placementId;
    private b listener;
    private volatile boolean ready;

    public a(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    /**
     * g.loadError alone decides the outcome, and no ad is requested, unlike the real SDK.
     */
    public void a() {
        final i error = g.loadError(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.a();
                } else {
                    listener.a(error);
                }
            }
        });
    }

    public void c() {
        final boolean wasReady = ready;
        ready = false;
        final com.anythink.core.c.a info = new com.anythink.core.c.a(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!wasReady) {
                    listener.a(new i("not_ready", "no ad loaded", "", ""), info);
                    return;
                }
                listener.a(info);
                listener.e(info);
                listener.b(info);
                listener.c(info);
            }
        });
    }
}
