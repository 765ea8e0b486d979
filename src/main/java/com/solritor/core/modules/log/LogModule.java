/*
 * Defines what EventTracker forwards: lifecycle calls, events with their parameter maps, user
 * properties and a router, which NoopLogModule gives as null.
 */
package com.solritor.core.modules.log;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

import java.util.Map;

/**
 * Backend behind EventTracker: the analytics module when it is packaged.
 */
public interface LogModule {
    void init(Application application);

    void start(Context context);

    void logEvent(String eventName, Map<String, Object> params);

    void setUserProperty(String key, Object value);

    MessageRouter getRouter();
}
