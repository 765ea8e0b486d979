/*
 * Contract an ad backend implements for AdsModule: lifecycle calls, a fill check, one show call
 * per ad kind, a timeout setting and two routers. Each show callback reports success, error or
 * close; the fill callback reports whether an ad is available.
 */
package com.solritor.core.modules.ads;

import android.app.Application;
import android.content.Context;

import com.solritor.core.runtime.MessageRouter;

public interface AdsInterface {
  public interface BannerCallback {
    void onSuccess();
    void onError(String msg);
    void onClose();
  }

  public interface NativeCallback {
    void onSuccess();
    void onError(String msg);
    void onClose();
  }

  public interface SplashCallback {
    void onSuccess();
    void onError(String msg);
    void onClose();
  }

  public interface RewardCallback {
    void onSuccess();
    void onError(String msg);
    void onClose();
  }

  public interface InterstitialCallback {
    void onSuccess();
    void onError(String msg);
    void onClose();
  }

  /**
   * AdsModule.checkAdInfo uses updateAdMode to pin the AdInfo's fill mode to ForceTrue or
   * ForceFalse, so later checks of that id skip the backend.
   */
  public interface FillCallback {
    //  isFill：是否填充
    //  updateAdMode：是否要更新广告模式
    void onFill(boolean isFill, boolean updateAdMode);
    void onError(String msg);
  }

  void init(Application application);
  void start(Context activity);

  // 路由对象
  MessageRouter getRouter();

  // 填充检测
  void requestFill(AdsModule.AdInfo adinfo, FillCallback callback);
  void showSplash(AdsModule.AdInfo adinfo, SplashCallback callback);
  void showInterstitial(AdsModule.AdInfo adinfo, InterstitialCallback callback);
  void showReward(AdsModule.AdInfo adinfo, RewardCallback callback);
  void showNative(AdsModule.AdInfo adinfo, NativeCallback callback);
  void showBanner(AdsModule.AdInfo adinfo, BannerCallback callback);

  void setTimeout(long ms);

  /**
   * AdsModule returns this router from its own getRouter, while getRouter above is merged into
   * AdsModule itself.
   */
  MessageRouter getFallbackRouter();
}
