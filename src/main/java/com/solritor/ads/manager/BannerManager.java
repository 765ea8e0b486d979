/*
 * Keeps a single banner view at the bottom of an activity window and reports its load, click and
 * failure events. loadAd, showBanner and hideBanner all post their work to the main thread, where
 * the bannerView field is set and read. Visibility is tied to NativeAdsDialog.showing: while that
 * flag is set, the banner is hidden on start-play and showBanner leaves it alone. isAdReady reads
 * a soft-reference cache that the load-success callback fills.
 */
package com.solritor.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.c.a;
import com.anythink.core.c.i;
import com.solritor.ads.core.AdSlot;
import com.solritor.ads.prefs.ScreenUtils;
import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.core.utils.ThreadUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One banner view per process. Only the first loadAd with an Activity creates and attaches it.
 * Later calls just call a() on the existing view, whatever placement id they pass.
 */
public class BannerManager implements AdManager {

  private final String TAG = "Banner";
  /**
   * Null until the first loadAd that receives an Activity; never reset in this class.
   */
  private ATBannerView bannerView;
  /**
   * Keyed by the placement id of the creating loadAd call. isAdReady treats a cleared reference
   * the same as a missing one.
   */
  Map<String, SoftReference<ATBannerView>> bannerViewCache = new HashMap<>();

  /**
   * The holder class defers creating the instance until the first getInstance call, and class
   * initialization makes that creation happen once.
   */
  private static class BannerHolder {
    static BannerManager INSTANCE = new BannerManager();
  }

  private BannerManager() {
  }

  public static BannerManager getInstance() {
    return BannerManager.BannerHolder.INSTANCE;
  }

  @Override
  public void loadAd(Context context, String placementId) {
    // An existing banner is reloaded; otherwise one is created and attached to the activity
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // A reload ignores the context and placement id of this call.
        if (bannerView != null) {
          bannerView.a();
          return;
        }
        // Only an Activity has a decor view to attach to, so any other context returns here and
        // leaves no view behind.
        if (!(context instanceof Activity)) return;
        //建立一个银幕广告
        bannerView = new ATBannerView(context);
        bannerView.setUnitId(placementId);
        FrameLayout root = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        // Full screen width by one seventeenth of screen height, using integer division. For
        // example, a 1920 px tall screen gives a 112 px banner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) / 17);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        root.addView(bannerView, params);
        com.anythink.banner.api.a listener = new com.anythink.banner.api.a() {

          @Override
          public void b(a adInfo) {
            AdEventLogger.logStartPlay("Banner", AdEventLogger.AdTypes.BANNER, adInfo);
            ThreadUtils.runOnMainThread(new Runnable() {
              @Override
              public void run() {
                if (NativeAdsDialog.showing){
                  bannerView.setVisibility(View.INVISIBLE);
                }
              }
            });
          }

          @Override
          public void a(i adError) {
            AdEventLogger.logLoadFailed("Banner", AdEventLogger.AdTypes.BANNER, adError);
          }

          @Override
          public void a() {
            // Only the placement id captured by the first load is ever cached, so isAdReady is
            // true for that id alone.
            bannerViewCache.put(placementId, new SoftReference<>(bannerView));
            AdEventLogger.logAdLoaded("Banner", null);
          }

          @Override
          public void d(a adInfo) {
          }

          @Override
          public void b(i adError) {
            AdEventLogger.logLoadFailed("Banner", AdEventLogger.AdTypes.BANNER, adError);
          }

          @Override
          public void a(a adInfo) {
            AdEventLogger.logClick("Banner", AdEventLogger.AdTypes.BANNER, adInfo);
          }

          @Override
          public void c(a adInfo) {
          }
        };
        //设置广告侦听器
        bannerView.setBannerAdListener(listener);
        //加载广告，在调用isReady（）或显示广告之前调用
        bannerView.a();
      }
    });

  }

  public void showBanner() {
    // Waits 500 ms and does nothing while the native ads dialog is showing or no banner exists.
    ThreadUtils.runOnMainThreadDelayed(new Runnable() {
      @Override
      public void run() {
        if (NativeAdsDialog.showing || bannerView == null) {
          return;
        }
        bannerView.setVisibility(View.VISIBLE);
      }
    }, 500L);
  }

  /**
   * Runs with no delay, so a showBanner issued less than 500 ms earlier still runs afterwards and
   * makes the banner visible again.
   */
  public void hideBanner() {
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (bannerView != null) {
          bannerView.setVisibility(View.INVISIBLE);
        }
      }
    });

  }

  /**
   * Rounds half up for positive values: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
   */
  public static int dpToPx(Context context, float dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);

  }

  @Override
  public boolean isAdReady(String placementId) {
    SoftReference<ATBannerView> ref = bannerViewCache.get(placementId);
    if (ref == null || ref.get() == null) return false;
    return true;
  }

  @Override
  public void showAd(String placementId, Object listener) {

  }

  @Override
  public Map<String, AdSlot> getAdMap() {
    return null;
  }
}
