/*
 * Builds one analytics event per ad lifecycle moment and sends it through the event module from
 * ModuleRegistry. The ad managers call these static methods from SDK listener callbacks, passing
 * an entrance string and an AdTypes value. logStartPlay, logClick, logStartLoad and logReward send
 * the same seven parameters, read from the adInfo object. logAdLoaded sends only entrance and
 * type, and logLoadFailed sends the error object's four fields.
 */
package com.solritor.ads.manager;

import com.anythink.core.c.a;
import com.anythink.core.c.i;
import com.solritor.ads.AdsConstants;
import com.solritor.core.ModuleRegistry;

public class AdEventLogger {
  /**
   * These strings go out unchanged as the adType parameter, so their mixed casing reaches the
   * analytics data as written.
   */
  public static final class AdTypes {
    public static final String BANNER = "banner";
    public static final String REWARDED_VIDEO = "Rewarded Video";
    public static final String INTERSTITIAL = "Interstitial";
    public static final String NATIVE = "native";
    public static final String SPLASH = "splash";
  }

  /**
   * adSource, adPlacementId, adUnitId and placementPrice come from adInfo's b(), q(), m() and j().
   * sdkVersion is always the string "1".
   */
  public static void logStartPlay(String entrance, String adType, a adInfo) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.MOPUB_START_PLAY_AD)
      .param("adSource", adInfo.b())
      .param("adType", adType)
      .param("adPlacementId", adInfo.q())
      .param("adUnitId", adInfo.m())
      .param("AdEntrance", entrance)
      .param("placementPrice", adInfo.j())
      .param("sdkVersion", String.valueOf(1))
      .send();
  }

  public static void logClick(String entrance, String adType, a adInfo) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.MOPUB_CLICK_AD)
      .param("adSource", adInfo.b())
      .param("adType", adType)
      .param("adPlacementId", adInfo.q())
      .param("adUnitId", adInfo.m())
      .param("AdEntrance", entrance)
      .param("placementPrice", adInfo.j())
      .param("sdkVersion", String.valueOf(1))
      .send();
  }

  /**
   * adType may be null; BannerManager passes null here.
   */
  public static void logAdLoaded(String entrance, String adType) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.TOPON_AD_LOADED)
      .param("AdEntrance", entrance)
      .param("adType", adType)
      .send();
  }

  public static void logStartLoad(String entrance, String adType, a adInfo) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.TOPON_START_LOAD_AD)
      .param("adSource", adInfo.b())
      .param("adType", adType)
      .param("adPlacementId", adInfo.q())
      .param("adUnitId", adInfo.m())
      .param("AdEntrance", entrance)
      .param("placementPrice", adInfo.j())
      .param("sdkVersion", String.valueOf(1))
      .send();
  }

  /**
   * Used for both load failures and show errors. code, desc, platformCode and platformMSG are
   * error's a() through d().
   */
  public static void logLoadFailed(String entrance, String adType, i error) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.TOPON_AD_LOAD_FAILED)
      .param("adType", adType)
      .param("code", error.a())
      .param("desc", error.b())
      .param("platformCode", error.c())
      .param("platformMSG", error.d())
      .param("AdEntrance", entrance)
      .send();
  }

  public static void logReward(String entrance, String adType, a adInfo) {
    ModuleRegistry.getEventModule().event(AdsConstants.EventNames.TOPON_AD_REWARD)
      .param("adSource", adInfo.b())
      .param("adType", adType)
      .param("adPlacementId", adInfo.q())
      .param("adUnitId", adInfo.m())
      .param("AdEntrance", entrance)
      .param("placementPrice", adInfo.j())
      .param("sdkVersion", String.valueOf(1))
      .send();
  }
}
