// Stand-in for the TopOn ad SDK (not served by any registry): plain, called members only.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

/** Native ad renderer: a(context, adType) makes the view, a(view, ad) fills it. */
public interface b<T> {
    View a(Context context, int adType);

    void a(View view, T ad);
}
