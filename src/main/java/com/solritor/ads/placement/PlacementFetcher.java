/*
 * Asks the core SDK rule "getPlacementAdId", called with an empty map, for placement ids, writes
 * all five types into PlacementStore and reports through FetchCallback. Null data and a rule error
 * both end in onFailure, which PlacementManager answers by loading the bundled asset.
 */
package com.solritor.ads.placement;

import com.solritor.core.SdkCore;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.MapUtils;

import java.util.Map;

public class PlacementFetcher {
  static String TAG = "JsUserAdEntrance";

  public static void fetchPlacements(final FetchCallback cb) {
    SdkCore.getInstance().callRuleWithCallback("getPlacementAdId", MapUtils.builder().build(), new SdkCore.DataCallback() {
      @Override
      public void onSuccess(Map<String, Object> data) {
        if (data != null) {
          DebugLog.debug(TAG, data.toString());

          PlacementStore store = PlacementStore.getInstance();
          // Each value's text is split on commas. A missing key, a null value and the text "null"
          // all clear that type.
          store.setRewardVideoIds(PlacementManager.splitIds(String.valueOf(data.get("rewardVideo"))));
          store.setInterstitialIds(PlacementManager.splitIds(String.valueOf(data.get("interstitial"))));
          store.setBannerIds(PlacementManager.splitIds(String.valueOf(data.get("banner"))));
          store.setNativeIds(PlacementManager.splitIds(String.valueOf(data.get("native"))));
          store.setSplashIds(PlacementManager.splitIds(String.valueOf(data.get("splash"))));

          // The store is fully written before onSuccess, so the callback already sees the new ids.
          cb.onSuccess();
        } else {
          cb.onFailure();
        }
      }

      @Override
      public void onError(String code) {
        // The error code is only logged; the caller sees a plain onFailure.
        DebugLog.error(TAG, code);
        cb.onFailure();
      }
    });
  }

  public interface FetchCallback {
    void onSuccess();

    void onFailure();
  }
}
