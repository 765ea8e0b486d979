// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.api;

import com.anythink.core.c.i;

/** Native load listener. */
public interface e {
    /** loaded */
    void a();

    /** load failed */
    void a(i error);
}
