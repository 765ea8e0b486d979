// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.c.g;
import com.anythink.core.c.i;

/**
 * Banner view: setUnitId(placementId), setBannerAdListener(listener), a() loads. A successful load
 * posts "loaded" then "shown" to the main looper; a failed one posts "load failed".
 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private a listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setUnitId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(a listener) {
        this.listener = listener;
    }

    /**
     * The outcome comes from g.loadError with no ad request, and no ad view is ever added to the
     * banner.
     */
    public void a() {
        final String id = placementId;
        final i error = g.loadError(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.a();
                    listener.b(new com.anythink.core.c.a(id));
                } else {
                    listener.a(error);
                }
            }
        });
    }
}
