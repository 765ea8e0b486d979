// Stand-in for the optional marketing module (a sibling module not in this project): logs what it is given.
package com.solritor.mkt;

import android.app.Application;
import android.content.Context;

import com.solritor.core.modules.marketing.MarketingInterface;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;

public class MarketModule implements MarketingInterface {
    public static final String TAG = "MarketModule";

    @Override
    public void init(Application application) {
        DebugLog.info(TAG, "init");
    }

    @Override
    public void start(Context context) {
        DebugLog.info(TAG, "start");
    }

    @Override
    public void setFlag(String name, boolean value) {
        DebugLog.info(TAG, "flag " + name + "=" + value);
    }

    @Override
    public void trackPurchase(String contentType, String contentName, String contentId, int contentNumber,
                              String paymentChannel, String currency, boolean isSuccess, int amount) {
        DebugLog.info(TAG, "purchase " + contentType + " " + amount + " " + currency);
    }

    @Override
    public MessageRouter getRouter() {
        return null;
    }
}
