// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.api;

import com.anythink.core.c.a;

/** Native ad event listener. */
public interface d {
    /** impression */
    void a(ATNativeAdView view, a info);

    /** clicked */
    void b(ATNativeAdView view, a info);

    /** video started */
    void a(ATNativeAdView view);

    /** video ended */
    void b(ATNativeAdView view);

    /** video progress */
    void a(ATNativeAdView view, int progress);
}
