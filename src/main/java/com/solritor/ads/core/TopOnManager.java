/*
 * Static entry points for ad setup. init reads an app id and key from the AdsPlacementId.json
 * asset and passes them to g, and preload asks PlacementManager to fetch placements.
 * startReporting starts a thread that, every 30 seconds, asks the reward, interstitial, banner and
 * native managers to load each id from PlacementStore and then logs the status of every reward,
 * interstitial and native slot. isNewUser caches a first-launch check, and getOrCreate is the
 * shared lookup that fills a manager's slot map on demand.
 */
package com.solritor.ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.anythink.core.c.g;
import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.manager.InterstitialManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.manager.RewardVideoManager;
import com.solritor.ads.placement.PlacementLoader;
import com.solritor.ads.placement.PlacementManager;
import com.solritor.ads.placement.PlacementSource;
import com.solritor.ads.placement.PlacementStore;
import com.solritor.core.modules.ads.AdsInterface;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.PreferenceStore;
import com.solritor.core.utils.gson.JsonObject;
import com.solritor.core.utils.gson.JsonParser;

import java.util.Map;

public class TopOnManager {
    public static final int DEFAULT_TYPE = 1;
    private static final String TAG = "TopOnManager";
    /**
     * Cache for isNewUser: null until the first call, then fixed for the life of the process, so a
     * session begun on day one keeps getting true after the 24 hours pass.
     */
    private static Boolean newUser = null;

    // true while the first launch lies less than one day back
    public static boolean isNewUser(Context context) {
        if (newUser != null) {
            return newUser;
        }
        // The first call ever stores the current time as registerTime and counts as new; later
        // calls compare against it.
        PreferenceStore store = new PreferenceStore(context, ".asd.zq");
        String registerTime = store.getString("registerTime", null);
        if (registerTime == null) {
            store.commitString("registerTime", String.valueOf(System.currentTimeMillis()));
            newUser = true;
        } else {
            // 1000*60*60*24 is 86,400,000 ms, one day, and fits in an int. Example: a registerTime
            // 10 hours back gives 36,000,000 ms, below the limit, so true.
            newUser = (System.currentTimeMillis() - Long.valueOf(registerTime)) < 1000 * 60 * 60 * 24;
        }
        return newUser;
    }

    public static void onActivityPaused(Activity activity) {

    }

    public static void onActivityResumed(Activity activity) {

    }

    public enum AdStatus {
        Init,
        Loading,
        LoadSuccess,
        LoadFail,
        StartShow,
        Showing,
        ShowFail
    }

    public static void init(Application app) {
        DebugLog.debug(TAG, "appInit");
        // g gets the debug flag and the application context before the app id and key.
        g.a(DebugLog.isEnabled());
        g.d(app.getApplicationContext());
        // The asset must hold a JSON object with appId and appKey string members.
        String json = PlacementLoader.readAsset(app, "AdsPlacementId.json");
        JsonObject appConfig = new JsonParser().parse(json).getAsJsonObject();
        g.a(app, appConfig.get("appId").getAsString(), appConfig.get("appKey").getAsString());
    }

    public static void preload(Context context) {
        // A null context fails at once with a RuntimeException instead of reaching
        // PlacementManager.
        if (context == null) throw new RuntimeException("top on init Failed");
        PlacementManager.getInstance(context).fetchPlacements();
    }

    public static void startReporting(final Context context) {
        // The loop runs until the process ends; an interrupt only prints its stack trace and the
        // next pass follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Each pass calls loadAd for every id again; whether a loaded slot is loaded
                    // again is up to each manager.
                    loadPlacements(context, PlacementStore.getInstance());
                    logAdsInfo();
                    try {
                        Thread.sleep(1000 * 30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private static void logAdsInfo() {
        StringBuilder builder = new StringBuilder();
        Map<String, AdSlot<AdsInterface.RewardCallback>> rewardAdMap = RewardVideoManager.getInstance().getAdMap();
        // A null slot is taken out of its map and left out of the log; the two loops below do the
        // same. Each line reads "id, kind, status".
        for (String id : rewardAdMap.keySet()) {
            AdSlot slot = rewardAdMap.get(id);
            if (slot == null) {
                rewardAdMap.remove(id);
                continue;
            }
            builder.append(String.format("%s, %s, %s\n", id, "rewardVideo", slot.getStatus()));
        }

        Map<String, AdSlot<AdsInterface.InterstitialCallback>> interstitialAdMap = InterstitialManager.getInstance().getAdMap();
        for (String id : interstitialAdMap.keySet()) {
            AdSlot slot = interstitialAdMap.get(id);
            if (slot == null) {
                interstitialAdMap.remove(id);
                continue;
            }
            builder.append(String.format("%s, %s, %s\n", id, "interstitial", slot.getStatus()));
        }

        // These slots are typed with the splash callback but logged as "native".
        Map<String, AdSlot<AdsInterface.SplashCallback>>  nativeAdMap = NativeAdManager.getInstance().getAdMap();
        for (String id : nativeAdMap.keySet()) {
            AdSlot slot = nativeAdMap.get(id);
            if (slot == null) {
                nativeAdMap.remove(id);
                continue;
            }
            builder.append(String.format("%s, %s, %s\n", id, "native", slot.getStatus()));
        }
        DebugLog.error("TopOnAdsInfo: \n" + builder.toString());
    }

    private static void loadPlacements(Context context, PlacementSource placementSource) {
        // A null id list skips that ad kind. Splash ids are read, but nothing is loaded for them
        // here.
        if (placementSource.getRewardVideoIds() != null) {
            for (String id : placementSource.getRewardVideoIds()) {
                RewardVideoManager.getInstance().loadAd(context, id);
            }
        }
        if (placementSource.getInterstitialIds() != null) {
            for (String id : placementSource.getInterstitialIds()) {
                InterstitialManager.getInstance().loadAd(context, id);
            }
        }
        if (placementSource.getBannerIds() != null) {
            for (String id : placementSource.getBannerIds()) {
                BannerManager.getInstance().loadAd(context, id);
            }
        }
        if (placementSource.getNativeIds() != null) {
            for (String id : placementSource.getNativeIds()) {
                NativeAdManager.getInstance().loadAd(context, id);
            }
        }
        if (placementSource.getSplashIds() != null) {
            for (String id : placementSource.getSplashIds()) {
            }
        }
    }

    /**
     * On a miss the factory builds a slot and stores it under adId, so later calls return that
     * same object. A key mapped to null counts as a miss.
     */
    public static <T> T getOrCreate(String adId, Map<String, T> adMap, Factory<T> factory) {
        T t = adMap.get(adId);
        if (t != null) {
            return t;
        } else {
            t = factory.create();
            adMap.put(adId, t);
            return t;
        }
    }


    public interface Factory<T> {
        T create();
    }

}
