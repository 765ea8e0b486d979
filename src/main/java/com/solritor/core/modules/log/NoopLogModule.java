/*
 * Implements LogModule with empty bodies, so EventTracker is built and called the same way whether
 * analytics is present or not.
 */
package com.solritor.core.modules.log;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

import java.util.Map;

/**
 * Used when no analytics module is packaged: events are dropped, and there is no router.
 */
public class NoopLogModule implements LogModule {
    @Override
    public void init(Application application) {
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params) {
    }

    @Override
    public void setUserProperty(String key, Object value) {
    }

    /**
     * Callers of getRouter must allow for null, which is all this returns.
     */
    @Override
    public MessageRouter getRouter() {
        return null;
    }
}
