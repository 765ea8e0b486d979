// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.a.b;

import com.anythink.core.c.a;
import com.anythink.core.c.i;

/** Interstitial listener. */
public interface b {
    /** loaded */
    void a();

    /** load failed */
    void a(i error);

    /** video started */
    void a(a info);

    /** video ended */
    void b(a info);

    /** video (show) failed */
    void b(i error);

    /** closed */
    void c(a info);

    /** clicked */
    void d(a info);

    /** shown */
    void e(a info);
}
