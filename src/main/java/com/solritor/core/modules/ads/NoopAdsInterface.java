/*
 * Ad backend that shows nothing: every fill and show request fails at once with "AdsInterface not
 * found", lifecycle and timeout calls do nothing, and both routers are null. Through AdsModule, an
 * Auto check of a non-Empty ad reports that error, and a ForceTrue show ends with "play ads fail:
 * AdsInterface not found".
 */
package com.solritor.core.modules.ads;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

public class NoopAdsInterface implements AdsInterface {
    @Override
    public void init(Application application) {

    }

    @Override
    public void start(Context context) {

    }

    @Override
    public MessageRouter getRouter() {
        return null;
    }

    /**
     * The callback is invoked synchronously and must not be null.
     */
    @Override
    public void requestFill(AdsModule.AdInfo adinfo, FillCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void showSplash(AdsModule.AdInfo adinfo, SplashCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void showInterstitial(AdsModule.AdInfo adinfo, InterstitialCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void showReward(AdsModule.AdInfo adinfo, RewardCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void showNative(AdsModule.AdInfo adinfo, NativeCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void showBanner(AdsModule.AdInfo adinfo, BannerCallback callback) {
        callback.onError("AdsInterface not found");
    }

    @Override
    public void setTimeout(long ms) {

    }

    @Override
    public MessageRouter getFallbackRouter() {
        return null;
    }
}
