// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.banner.api;

import com.anythink.core.c.i;

/** Banner listener. */
public interface a {
    /** loaded */
    void a();

    /** load failed */
    void a(i error);

    /** clicked */
    void a(com.anythink.core.c.a info);

    /** shown */
    void b(com.anythink.core.c.a info);

    /** auto refresh failed */
    void b(i error);

    /** closed */
    void c(com.anythink.core.c.a info);

    /** auto refreshed */
    void d(com.anythink.core.c.a info);
}
