/*
 * Contract for the per-kind ad managers. LiT is the listener type that showAd receives and each
 * AdSlot holds.
 */
package com.solritor.ads.manager;

import android.content.Context;

import com.solritor.ads.core.AdSlot;

import java.util.Map;

public interface AdManager<LiT> {

  void loadAd(Context context, String placementId);

  void showAd(String placementId, LiT listener);

  boolean isAdReady(String placementId);

  Map<String, AdSlot<LiT>> getAdMap();

}
