/*
 * Reads the bundled AdsPlacementId.json asset and picks its "new" or "old" object according to
 * TopOnManager.isNewUser. It then splits each type's comma-separated string into PlacementStore.
 */
package com.solritor.ads.placement;

import android.content.Context;
import android.content.res.AssetManager;

import com.solritor.ads.core.TopOnManager;
import com.solritor.core.utils.gson.JsonObject;
import com.solritor.core.utils.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PlacementLoader {
  public static void loadPlacements(Context context) {
    String content = readAsset(context, "AdsPlacementId.json");
    JsonParser parser = new JsonParser();
    JsonObject placement = parser.parse(content).getAsJsonObject();

    if (TopOnManager.isNewUser(context)) {
      applyPlacements(placement.getAsJsonObject("new"));
    } else {
      applyPlacements(placement.getAsJsonObject("old"));
    }
  }

  /**
   * Every type is overwritten. A key missing from the chosen object gives null from readPlacement,
   * and splitIds turns that into a null array that clears the type.
   */
  private static void applyPlacements(JsonObject placements) {
    PlacementStore store = PlacementStore.getInstance();
    store.setRewardVideoIds(PlacementManager.splitIds(readPlacement(placements, "rewardVideo")));
    store.setInterstitialIds(PlacementManager.splitIds(readPlacement(placements, "interstitial")));
    store.setBannerIds(PlacementManager.splitIds(readPlacement(placements, "banner")));
    store.setNativeIds(PlacementManager.splitIds(readPlacement(placements, "native")));
    store.setSplashIds(PlacementManager.splitIds(readPlacement(placements, "splash")));
  }

  private static String readPlacement(JsonObject placements, String key) {
    // A present key must hold a value that getAsString accepts, such as "id1,id2".
    return placements.has(key) ? placements.get(key).getAsString() : null;
  }

  public static String readAsset(Context context, String path) {
    StringBuilder builder = new StringBuilder();
    AssetManager assetManager = context.getAssets();
    BufferedReader bf = null;
    try {
      bf = new BufferedReader(new InputStreamReader(
        assetManager.open(path), "utf-8"));
      // readLine strips line breaks, so lines are joined with nothing between them. JSON still
      // parses the same, since line breaks there are only whitespace.
      String line;
      while ((line = bf.readLine()) != null) {
        builder.append(line);
      }
    } catch (IOException e) {
      // On an IOException, the text read so far (possibly empty) is returned.
      e.printStackTrace();
    } finally {
      // The reader is closed in finally, whether or not reading failed.
      if (bf != null) {
        try {
          bf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return builder.toString();
  }

  public interface LoadCallback {
    void onSuccess();

    void onFailure();
  }
}
