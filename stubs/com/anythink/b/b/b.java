// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.b.b;

import com.anythink.core.c.a;
import com.anythink.core.c.i;

/** Reward video listener. */
public interface b {
    /** loaded */
    void a();

    /** load failed */
    void a(i error);

    /** play started */
    void a(a info);

    /** play ended */
    void b(a info);

    /** play failed */
    void a(i error, a info);

    /** closed */
    void c(a info);

    /** clicked */
    void d(a info);

    /** reward earned */
    void e(a info);
}
