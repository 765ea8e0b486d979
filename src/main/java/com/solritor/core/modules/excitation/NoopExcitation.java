/*
 * Excitation backend with no implementation: start reports failure to a non-null listener, check
 * reports "ExcitationInterface not found", and both routers are null.
 */
package com.solritor.core.modules.excitation;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

import java.util.Map;

public class NoopExcitation implements ExcitationInterface {
    @Override
    public void start(Context activity, ExcitationModule.ExcitationListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public MessageRouter getRouter() {
        return null;
    }

    @Override
    public void init(Application application) {

    }

    /**
     * Unlike start, the callback here is not null-checked.
     */
    @Override
    public void check(Map<String, Object> excInfo, ExcitationModule.ExcitationCallback callback) {
        callback.onError("ExcitationInterface not found");
    }

    @Override
    public MessageRouter getFallbackRouter() {
        return null;
    }
}
