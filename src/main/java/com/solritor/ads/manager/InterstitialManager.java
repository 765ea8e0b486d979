/*
 * Keeps one AdSlot per key, each wrapping an SDK interstitial object that TopOnManager.getOrCreate
 * builds through the factory here. loadAd keys slots by its placementId argument and starts a load
 * only from Init, LoadFail or ShowFail. isAdReady and showAd look the same map up by their
 * entrance argument. The SDK listener moves each slot through LoadSuccess, Showing and ShowFail
 * and logs events with the slot's entrance. showAd hands the caller's listener to a ready slot; on
 * close that listener gets onSuccess and the slot loads again.
 */
package com.solritor.ads.manager;

import android.content.Context;

import com.anythink.core.c.a;
import com.anythink.core.c.i;
import com.solritor.ads.core.AdSlot;
import com.solritor.ads.core.TopOnManager;
import com.solritor.core.modules.ads.AdsInterface.InterstitialCallback;
import com.solritor.core.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class InterstitialManager implements AdManager<InterstitialCallback> {

  private String TAG = "InterstitialManager";

  private Map<String, AdSlot<InterstitialCallback>> adMap = new HashMap<>();

  private static class InterstitialHolder {
    static InterstitialManager INSTANCE = new InterstitialManager();
  }

  public static InterstitialManager getInstance() {
    return InterstitialHolder.INSTANCE;
  }

  @Override
  public Map<String, AdSlot<InterstitialCallback>> getAdMap() {
    return adMap;
  }

  @Override
  public void loadAd(final Context context, final String placementId) {
    if (adMap == null) {
      adMap = new HashMap<>();
    }
    final AdSlot<InterstitialCallback> adSlot = TopOnManager.getOrCreate(placementId, adMap, new TopOnManager.Factory<AdSlot<InterstitialCallback>>() {
      @Override
      public AdSlot<InterstitialCallback> create() {
        // The SDK object is reachable only through the listener, loader and show handler closures
        // stored in the slot.
        final com.anythink.a.b.a interstitialAd = new com.anythink.a.b.a(context, placementId);
        final AdSlot<InterstitialCallback> slot = new AdSlot<>();
        interstitialAd.a(new com.anythink.a.b.b() {
          @Override
          public void a() {
            DebugLog.debug(TAG, "onInterstitialAdLoaded");
            // LoadSuccess is the only status getReadyAd accepts.
            slot.setStatus(TopOnManager.AdStatus.LoadSuccess);
            AdEventLogger.logAdLoaded(slot.getEntrance(), AdEventLogger.AdTypes.INTERSTITIAL);
          }

          @Override
          public void a(i adError) {
            DebugLog.debug(TAG, "onInterstitialAdLoadFail");
            slot.setStatus(TopOnManager.AdStatus.LoadFail);
            AdEventLogger.logLoadFailed(slot.getEntrance(), AdEventLogger.AdTypes.INTERSTITIAL, adError);
          }

          @Override
          public void a(a adInfo) {
            DebugLog.debug(TAG, "onInterstitialAdVideoStart");
          }

          @Override
          public void b(a adInfo) {
            DebugLog.debug(TAG, "onInterstitialAdVideoEnd");
          }

          // The listener taken from the slot, if any, gets onError. ShowFail lets the next loadAd
          // reload the slot, and the error is logged with the load-failure event.
          @Override
          public void b(i adError) {
            DebugLog.debug(TAG, "onInterstitialAdVideoError " + adError.b());
            InterstitialCallback listener = slot.takeListener();
            if (listener != null) {
              listener.onError(adError.b());
            }
            slot.setStatus(TopOnManager.AdStatus.ShowFail);
            AdEventLogger.logLoadFailed(slot.getEntrance(), AdEventLogger.AdTypes.INTERSTITIAL, adError);
          }

          // After the caller's onSuccess, the slot is loaded again right away without waiting for
          // a loadAd call.
          @Override
          public void c(a adInfo) {
            DebugLog.debug(TAG, "onInterstitialAdClose " + adInfo.c());
            InterstitialCallback listener = slot.takeListener();
            if (listener != null) {
              listener.onSuccess();
            }
            slot.load();
          }

          @Override
          public void d(a adInfo) {
            DebugLog.debug(TAG, "onInterstitialAdClicked " + adInfo.c());
            AdEventLogger.logClick(slot.getEntrance(), AdEventLogger.AdTypes.INTERSTITIAL, adInfo);
          }

          @Override
          public void e(a adInfo) {
            DebugLog.debug(TAG, "onInterstitialAdShow");
            // Showing takes this slot out of getReadyAd's choices while it is on screen.
            slot.setStatus(TopOnManager.AdStatus.Showing);
            AdEventLogger.logStartPlay(slot.getEntrance(), AdEventLogger.AdTypes.INTERSTITIAL, adInfo);
          }
        });
        // AdSlot reaches the SDK object only through these two hooks: load calls a() and show
        // calls c().
        slot.setLoader(new AdSlot.Loader() {
          @Override
          public void load() {
            interstitialAd.a();
          }
        });
        slot.setShowHandler(new AdSlot.ShowHandler() {
          @Override
          public void run() {
            interstitialAd.c();
          }
        });
        return slot;
      }
    });

    if (adSlot == null) {
      return;
    }
    // A slot in LoadSuccess, Showing or any other status is left as is, so repeated loadAd calls
    // do not restart a load.
    if (TopOnManager.AdStatus.Init.equals(adSlot.getStatus())
      || TopOnManager.AdStatus.LoadFail.equals(adSlot.getStatus())
      || TopOnManager.AdStatus.ShowFail.equals(adSlot.getStatus())) {
      adSlot.load();
    }
  }

  /**
   * Tries the slot for this entrance first and returns it when it is in LoadSuccess. Otherwise it
   * borrows any slot in LoadSuccess, or returns null.
   */
  private AdSlot<InterstitialCallback> getReadyAd(String entrance) {
    if (adMap == null) {
      DebugLog.error(TAG, "mInterstitialAdMap is null");
      return null;
    }

    AdSlot<InterstitialCallback> slot = adMap.get(entrance);
    if (slot == null || !TopOnManager.AdStatus.LoadSuccess.equals(slot.getStatus())) {
      // HashMap order is unspecified, so when several slots are loaded, which borrowed slot comes
      // back is not fixed.
      for (Map.Entry<String, AdSlot<InterstitialCallback>> entry : adMap.entrySet()) {
        AdSlot<InterstitialCallback> value = entry.getValue();
        if (value != null && TopOnManager.AdStatus.LoadSuccess.equals(value.getStatus())) {
          return value;
        }
      }
      return null;
    }

    return slot;
  }

  @Override
  public boolean isAdReady(String entrance) {
    // True when the entrance's own slot or some other slot is in LoadSuccess.
    return getReadyAd(entrance) != null;
  }

  @Override
  public void showAd(String entrance, InterstitialCallback listener) {
    DebugLog.debug(TAG, "showInterstitial: " + entrance);
    AdSlot<InterstitialCallback> slot = getReadyAd(entrance);
    // With no loaded slot, the caller gets onError and nothing is shown.
    if (slot == null) {
      if (listener != null) {
        listener.onError("has no playable interstitial ad, entrance: " + entrance);
      }
      return;
    }

    // The listener may land on a slot kept under another key. For example, if "home" is in
    // LoadFail and "level" is in LoadSuccess, showAd("home", cb) shows the "level" ad and cb is
    // called from its callbacks.
    slot.setListener(listener);
    slot.show(entrance);
  }
}
