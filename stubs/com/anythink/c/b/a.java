// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.c.g;
import com.anythink.core.c.i;

/**
 * Splash ad: the constructor starts the load. A successful one posts loaded, shown (the ad view
 * put into the container), dismissed to the main looper; a failed one posts "no ad". a()
 * destroys it; nothing is delivered after that.
 */
public class a {
    private volatile boolean destroyed;

    /**
     * g.loadError decides the outcome with no ad request, and a blank View takes the ad's place.
     */
    public a(final Context context, final ViewGroup container, final String placementId, final b listener) {
        final i error = g.loadError(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.a(error);
                    return;
                }
                com.anythink.core.c.a info = new com.anythink.core.c.a(placementId);
                listener.a();
                container.addView(new View(context));
                listener.a(info);
                listener.c(info);
            }
        });
    }

    public void a() {
        destroyed = true;
    }
}
