// Stand-in for the optional analytics module (a sibling module not in this project): logs what it is given.
package com.solritor.log;

import android.app.Application;
import android.content.Context;

import com.solritor.core.modules.log.LogModule;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.JsonUtils;

import java.util.Map;

public class AnalyticsModule implements LogModule {
    public static final String TAG = "AnalyticsModule";

    @Override
    public void init(Application application) {
        DebugLog.info(TAG, "init");
    }

    @Override
    public void start(Context context) {
        DebugLog.info(TAG, "start");
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> params) {
        DebugLog.info(TAG, eventName + " " + JsonUtils.toJson(params));
    }

    @Override
    public void setUserProperty(String key, Object value) {
        DebugLog.info(TAG, "userProperty " + key + "=" + value);
    }

    @Override
    public MessageRouter getRouter() {
        return null;
    }
}
