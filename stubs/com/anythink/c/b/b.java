// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.c.b;

import com.anythink.core.c.i;

/** Splash listener. */
public interface b {
    /** loaded */
    void a();

    /** countdown tick */
    void a(long millisLeft);

    /** no ad (load failed) */
    void a(i error);

    /** shown */
    void a(com.anythink.core.c.a info);

    /** clicked */
    void b(com.anythink.core.c.a info);

    /** dismissed */
    void c(com.anythink.core.c.a info);
}
