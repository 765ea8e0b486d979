// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded native ad: a(listener) sets the event listener, a(view, renderer) renders the ad into
 * the view through the renderer and posts the impression to the main looper, a(view) prepares
 * the view (nothing to do here).
 */
public class g {
    private final String placementId;
    private d listener;

    g(String placementId) {
        this.placementId = placementId;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(final ATNativeAdView view, b<? super com.anythink.nativead.b.a.a> renderer) {
        View item = renderer.a(view.getContext(), 0);
        renderer.a(item, new com.anythink.nativead.b.a.a(placementId));
        view.removeAllViews();
        if (item.getParent() != null) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        view.addView(item);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(view, new com.anythink.core.c.a(placementId));
                }
            }
        });
    }

    public void a(ATNativeAdView view) {
    }
}
