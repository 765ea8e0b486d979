package com.solritor.ads.placement;

import com.solritor.core.SdkCore;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.MapUtils;

import java.util.Map;

public class PlacementFetcher {
  static String TAG = "JsUserAdEntrance";

  /**
   * Asks the SdkCore rule getPlacementAdId for ids and fills PlacementStore. A null payload and an
   * error both end in onFailure, which sends PlacementManager to the bundled asset.
   */
  public static void fetchPlacements(final FetchCallback cb) {
    SdkCore.getInstance().callRuleWithCallback("getPlacementAdId", MapUtils.builder().build(), new SdkCore.DataCallback() {
      @Override
      public void onSuccess(Map<String, Object> data) {
        if (data != null) {
          DebugLog.debug(TAG, data.toString());

          PlacementStore store = PlacementStore.getInstance();
          // Each key must be present. Its value's text is split on commas, and the text "null"
          // clears that type.
          store.setRewardVideoIds(PlacementManager.splitIds(data.get("rewardVideo").toString()));
          store.setInterstitialIds(PlacementManager.splitIds(data.get("interstitial").toString()));
          store.setBannerIds(PlacementManager.splitIds(data.get("banner").toString()));
          store.setNativeIds(PlacementManager.splitIds(data.get("native").toString()));
          store.setSplashIds(PlacementManager.splitIds(data.get("splash").toString()));

          cb.onSuccess();
        } else {
          cb.onFailure();
        }
      }

      @Override
      public void onError(String code) {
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
