/*
 * Lists what MarketingModule forwards: init, start, named boolean flags, purchase tracking and the
 * router the module exposes.
 */
package com.solritor.core.modules.marketing;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

/**
 * Backend behind MarketingModule: the marketing module when it is packaged.
 */
public interface MarketingInterface {
    void init(Application application);

    void start(Context context);

    void setFlag(String name, boolean value);

    void trackPurchase(String contentType, String contentName, String contentId, int contentNumber,
                       String paymentChannel, String currency, boolean isSuccess, int amount);

    MessageRouter getRouter();
}
