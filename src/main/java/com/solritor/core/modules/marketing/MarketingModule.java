/*
 * Exposes marketing calls to the SDK as a ModuleBase by forwarding each one unchanged to the
 * MarketingInterface given at construction. Lifecycle calls, flags and purchase tracking all go to
 * that object. getRouter returns its router, which is null for NoopMarketingInterface.
 */
package com.solritor.core.modules.marketing;

import android.app.Application;
import android.content.Context;

import com.solritor.core.modules.ModuleBase;
import com.solritor.core.runtime.MessageRouter;

// 营销模块
public class MarketingModule extends ModuleBase {

    /**
     * Every method calls it without a null check, so it must not be null.
     */
    private MarketingInterface marketingInterface;

    public MarketingModule(MarketingInterface marketingInterface) {
        this.marketingInterface = marketingInterface;
    }

    public void init(Application application) {
        marketingInterface.init(application);
    }

    public void start(Context context) {
        marketingInterface.start(context);
    }

    public void setFlag(String name, boolean value) {
        marketingInterface.setFlag(name, value);
    }

    /**
     * The arguments are passed on in the same order; amount and contentNumber are not checked
     * here.
     */
    public void trackPurchase(String contentType, String contentName, String contentId, int contentNumber,
                              String paymentChannel, String currency, boolean isSuccess, int amount) {
        marketingInterface.trackPurchase(contentType, contentName, contentId, contentNumber, paymentChannel,
                currency, isSuccess, amount);
    }

    @Override
    public MessageRouter getRouter() {
        return marketingInterface.getRouter();
    }
}
