/*
 * Per-type placement id arrays read by the ad code; PlacementStore implements it.
 */
package com.solritor.ads.placement;

public interface PlacementSource {
  String[] getRewardVideoIds();

  String[] getInterstitialIds();

  String[] getBannerIds();

  String[] getNativeIds();

  String[] getSplashIds();
}
