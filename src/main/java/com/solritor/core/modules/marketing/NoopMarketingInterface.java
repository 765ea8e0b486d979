/*
 * Implements MarketingInterface with empty methods, so MarketingModule works with nothing behind
 * it and flags and purchases are dropped without a trace.
 */
package com.solritor.core.modules.marketing;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

/**
 * Used when no marketing module is packaged: every call is dropped, and there is no router.
 */
public class NoopMarketingInterface implements MarketingInterface {
    @Override
    public void init(Application application) {
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void setFlag(String name, boolean value) {
    }

    @Override
    public void trackPurchase(String contentType, String contentName, String contentId, int contentNumber,
                              String paymentChannel, String currency, boolean isSuccess, int amount) {
    }

    /**
     * Returns null, so callers must allow for a module that has no router.
     */
    @Override
    public MessageRouter getRouter() {
        return null;
    }
}
