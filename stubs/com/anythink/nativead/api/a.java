// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.c.i;

import java.util.Map;

/**
 * Native ad loader: b(localExtra) sets the request extras, a() loads (the result is posted to the
 * main looper), b() hands out the loaded ad once (null when none is loaded).
 */
public class a {
    private final String placementId;
    private final e listener;
    private Map<String, Object> localExtra;
    private volatile boolean ready;

    public a(Context context, String placementId, e listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void b(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * The outcome comes from g.loadError with no ad request, and localExtra is stored but never
     * read.
     */
    public void a() {
        final i error = com.anythink.core.c.g.loadError(placementId);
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

    public g b() {
        if (!ready) {
            return null;
        }
        ready = false;
        return new g(placementId);
    }
}
