/*
 * Process-wide holder of the five placement id arrays, all null until PlacementFetcher or
 * PlacementLoader sets them. Each setter replaces the whole array and keeps the reference it is
 * given, and getInstance creates the single instance on its first call.
 */
package com.solritor.ads.placement;

public class PlacementStore implements PlacementSource {
  /**
   * A null array means no ids for that type; AdsModuleProvider checks the native array for null
   * before using its first element.
   */
  private String[] rewardVideoIds = null;
  private String[] interstitialIds = null;
  private String[] bannerIds = null;
  private String[] nativeIds = null;
  private String[] splashIds = null;

  @Override
  public String[] getRewardVideoIds() {
    return rewardVideoIds;
  }

  public void setRewardVideoIds(String[] rewardVideoIds) {
    this.rewardVideoIds = rewardVideoIds;
  }

  @Override
  public String[] getInterstitialIds() {
    return interstitialIds;
  }

  public void setInterstitialIds(String[] interstitialIds) {
    this.interstitialIds = interstitialIds;
  }

  @Override
  public String[] getBannerIds() {
    return bannerIds;
  }

  public void setBannerIds(String[] bannerIds) {
    this.bannerIds = bannerIds;
  }

  @Override
  public String[] getNativeIds() {
    return nativeIds;
  }

  public void setNativeIds(String[] nativeIds) {
    this.nativeIds = nativeIds;
  }

  @Override
  public String[] getSplashIds() {
    return splashIds;
  }

  public void setSplashIds(String[] splashIds) {
    this.splashIds = splashIds;
  }

  public static PlacementStore getInstance() {
    if (sInstance == null) {
      sInstance = new PlacementStore();
    }
    return sInstance;
  }

  private static PlacementStore sInstance;

}
