/*
 * Lazily created singleton that keeps the Context of its first getInstance call. fetchPlacements
 * tries the remote rule and falls back to the bundled asset, and both paths then call
 * TopOnManager.startReporting.
 */
package com.solritor.ads.placement;

import android.content.Context;

import com.solritor.ads.core.TopOnManager;

public class PlacementManager {
  private static String TAG = "AdPlacementAcquire";

  private Context context;

  private static PlacementManager sInstance;

  private PlacementManager(Context context) {
    this.context = context;
  }

  public static PlacementManager getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new PlacementManager(context);
    }
    return sInstance;
  }

  public void fetchPlacements() {
    PlacementFetcher.fetchPlacements(new PlacementFetcher.FetchCallback() {
      @Override
      public void onSuccess() {
        TopOnManager.startReporting(context);
      }

      @Override
      public void onFailure() {
        loadLocalPlacements();
      }
    });
  }

  public void loadLocalPlacements() {
    PlacementLoader.loadPlacements(context);
    TopOnManager.startReporting(context);
  }

  /**
   * "a,b" gives ["a","b"]. null and the text "null" (what String.valueOf gives for a null value)
   * both give null.
   */
  public static String[] splitIds(String str) {
    return str == null || str.equals("null") ? null : str.split(",");
  }
}
