/*
 * Implements the host app's ads interface by passing each request to a singleton manager chosen by
 * ad kind, keyed by the request's entrance string. init sets up Fresco and the per-process WebView
 * data directory before TopOnManager.init, and start triggers TopOn preloading. requestFill
 * answers at once from the managers' ready state and loads nothing. getRouter exposes two
 * messages: one opens the native ads dialog and fills it with a native ad, the other removes it.
 */
package com.solritor.ads;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.solritor.ads.core.TopOnManager;
import com.solritor.ads.manager.InterstitialManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.manager.RewardVideoManager;
import com.solritor.ads.placement.PlacementStore;
import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.core.modules.ads.AdsInterface;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.runtime.MessageRouter;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.HashMap;
import java.util.Map;

public class AdsModuleProvider implements AdsInterface {

  @Override
  public void start(Context applicationContext) {
    TopOnManager.preload(applicationContext);
  }

  @Override
  public void init(Application app) {
    Fresco.initialize(app);
    // Since API 28, processes of one app may not share a WebView data directory. So any process
    // other than the main one (named after the package) gets a suffix equal to its process name,
    // and this must happen before a WebView is created there.
    if (Build.VERSION.SDK_INT >= 28) {
      String processName = Application.getProcessName();
      if (!app.getPackageName().equals(processName)) {
        WebView.setDataDirectorySuffix(processName);
      }
    }
    TopOnManager.init(app);
  }

  @Override
  public void requestFill(AdsModule.AdInfo info, FillCallback cb) {
    // Fill is reported synchronously from the manager's current state, always with false as the
    // second argument. A kind outside the three handled ones reaches onError with its value.
    switch (info.getKind()) {
      case RewardVideo:
        cb.onFill(RewardVideoManager.getInstance().isAdReady(info.getEntrance()), false);
        break;
      case Interstitial:
        cb.onFill(InterstitialManager.getInstance().isAdReady(info.getEntrance()), false);
        break;
      case Native:
        cb.onFill(NativeAdManager.getInstance().isAdReady(info.getEntrance()), false);
        break;
      default:
        cb.onError("invalid ads kind: " + info.getKind().getValue());
        break;
    }
  }

  @Override
  public void setTimeout(long timeout) {

  }

  @Override
  public void showReward(AdsModule.AdInfo info, RewardCallback cb) {
    RewardVideoManager.getInstance().showAd(info.getEntrance(), cb);
  }

  @Override
  public void showBanner(AdsModule.AdInfo info, BannerCallback cb) {

  }

  @Override
  public void showNative(AdsModule.AdInfo info, NativeCallback cb) {

  }

  @Override
  public void showInterstitial(AdsModule.AdInfo info, InterstitialCallback cb) {
    InterstitialManager.getInstance().showAd(info.getEntrance(), cb);
  }

  @Override
  public void showSplash(AdsModule.AdInfo info, SplashCallback cb) {
    // Splash requests are served by the native ad manager, using the entrance as its key.
    NativeAdManager.getInstance().showAd(info.getEntrance(), cb);
  }

  @Override
  public MessageRouter getRouter() {
    // A new router is built on each call, with both handlers registered in its instance
    // initializer.
    return new MessageRouter() {
      {
        // removeNativeAdsView
        register("removeNativeAdsView", new MethodHandler() {
          @Override
          public void handle(Map<String, Object> param, ResultCallback cb) {
            NativeAdsDialog.remove(1);
            // The balance dialog removes the view with no callback.
            if (cb != null) {
              cb.onResult("ok");
            }
          }
        });
        register("showNativeAdsView", new MethodHandler() {
          @Override
          public void handle(Map<String, Object> param, final ResultCallback cb) {
            // The param map must carry a Context under "context" and Float values under the four
            // edge keys. Another type throws ClassCastException, and a missing edge throws
            // NullPointerException on unboxing.
            Dialog dialog = NativeAdsDialog.create((Context) param.get("context"),
              ((Float) param.get("top")).floatValue()
              , ((Float) param.get("bottom")).floatValue()
              , ((Float) param.get("left")).floatValue()
              , ((Float) param.get("right")).floatValue(),
              new NativeAdsDialog.DialogListener() {
                Map<String, Object> extras = new HashMap<>();

                @Override
                public void onTimeout(long ms) {
                  // The router caller gets the timeout value as its result, while a dismissal
                  // reaches it as error -1.
                  cb.onResult(ms);
                }

                @Override
                public void onDismiss() {
                  RouteError err = new RouteError(-1, "失败", "打开弹窗失败");
                  cb.onError(err);
                }
              });
            // A null dialog is answered with error -1 saying a dialog is already open, so two
            // showNativeAdsView calls need a removeNativeAdsView between them.
            if (dialog != null) {
              // This takes the first native placement id. With none, the manager falls back to
              // any loaded native slot.
              String[] nativeIds = PlacementStore.getInstance().getNativeIds();
              // The SplashCallback handlers are empty, so the caller learns the outcome only
              // through the dialog listener above.
              NativeAdManager.getInstance().showNativeAd(nativeIds == null ? null : nativeIds[0], dialog, new SplashCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String msg) {

                }

                @Override
                public void onClose() {

                }
              });
            } else {
              RouteError err = new RouteError(-1, "失败", "已经打开弹窗，请先remove");
              cb.onError(err);
            }
          }
        });
      }
    };
  }

  @Override
  public MessageRouter getFallbackRouter() {
    return null;
  }
}
