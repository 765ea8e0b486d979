/*
 * Loads and shows rewarded video ads, keeping one AdSlot per entrance string. loadAd initialises
 * PrefsHelper, gets or creates the entrance's slot through TopOnManager.getOrCreate, and starts a
 * load only from Init, LoadFail or ShowFail. showAd picks a loaded slot with findAd, stores the
 * caller's callback on it and asks it to show. The video ad's listener records status changes and
 * a per-slot rewarded flag. On close it hands the callback onSuccess or onClose, waiting for an
 * activity resume if the app is not resumed, and then loads the slot again. A static counter
 * shared by all slots drives a purchase event at the fifth reward, guarded by a stored flag.
 */
package com.solritor.ads.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.anythink.core.c.i;
import com.solritor.ads.core.AdSlot;
import com.solritor.ads.core.TopOnManager;
import com.solritor.ads.prefs.PrefsHelper;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.ads.AdsInterface;
import com.solritor.core.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 初始化 TopOn 奖励视频逻辑
 */
public class RewardVideoManager implements AdManager<AdsInterface.RewardCallback> {
    private String tag = "RewardVideoManager";

    private static class InstanceHolder {
        static RewardVideoManager INSTANCE = new RewardVideoManager();
    }

    public static RewardVideoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keyed by entrance; getAdMap returns this map itself, so a caller's changes are seen by
     * findAd and loadAd.
     */
    private Map<String, AdSlot<AdsInterface.RewardCallback>> rewardAdMap = new HashMap<>();
    /**
     * Static, so it is shared by every slot and entrance. Nothing here resets it, so it counts
     * reward callbacks since the class was loaded.
     */
    private static int rewardCount = 0;

    @Override
    public Map<String, AdSlot<AdsInterface.RewardCallback>> getAdMap() {
        return rewardAdMap;
    }

    @Override
    public void loadAd(final Context context, final String entrance) {
        // Runs on every loadAd with the caller's context, ahead of the reward callback that reads
        // and writes "onEventPurchase".
        PrefsHelper.init(context, "RewardVideoManager");
        if (rewardAdMap == null) {
            rewardAdMap = new HashMap<>();
        }
        final AdSlot<AdsInterface.RewardCallback> adSlot = TopOnManager.getOrCreate(entrance, rewardAdMap, buildSlot(context, entrance));
        if (adSlot == null) {
            return;
        }

        // Loading, LoadSuccess and Showing slots are skipped, so repeated calls leave an in-flight
        // or ready ad alone.
        if (TopOnManager.AdStatus.Init.equals(adSlot.getStatus()) || TopOnManager.AdStatus.LoadFail.equals(adSlot.getStatus()) || TopOnManager.AdStatus.ShowFail.equals(adSlot.getStatus())) {
            adSlot.load();
        }
    }

    private TopOnManager.Factory buildSlot(final Context context, final String entrance) {
        return new TopOnManager.Factory() {
            @Override
            public Object create() {
                AdSlot<AdsInterface.RewardCallback> adSlot = new AdSlot<>();

                // The context is cast to Activity; a non-Activity context such as the Application
                // throws ClassCastException when create runs.
                final com.anythink.b.b.a videoAd = new com.anythink.b.b.a((Activity) context, entrance);
                videoAd.a(new com.anythink.b.b.b() {
                    // Per-slot state kept in the listener: cleared on each load success, set by
                    // the reward callback, and read when the ad closes.
                    boolean rewarded = false;

                    @Override
                    public void a() {
                        DebugLog.debug(tag, "onRewardedVideoAdLoaded");
                        // Cleared here so a reward from the previous play does not carry over to
                        // the newly loaded ad.
                        rewarded = false;

                        adSlot.setStatus(TopOnManager.AdStatus.LoadSuccess);
                        AdEventLogger.logAdLoaded(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO);
                    }

                    @Override
                    public void a(i adError) {
                        DebugLog.debug(tag, "onRewardedVideoAdFailed ");
                        adSlot.setStatus(TopOnManager.AdStatus.LoadFail);
                        AdEventLogger.logLoadFailed(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO, adError);
                    }

                    @Override
                    public void a(com.anythink.core.c.a serverCallbackInfo) {
                        DebugLog.debug(tag, "onRewardedVideoAdPlayStart " + serverCallbackInfo.c());
                        AdEventLogger.logStartPlay(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO, serverCallbackInfo);
                        // Showing keeps the slot out of findAd and loadAd while the video plays.
                        adSlot.setStatus(TopOnManager.AdStatus.Showing);

                    }

                    @Override
                    public void b(com.anythink.core.c.a serverCallbackInfo) {
                        DebugLog.debug(tag, "onRewardedVideoAdPlayEnd" + serverCallbackInfo.c());

                    }

                    @Override
                    public void a(i adError, com.anythink.core.c.a serverCallbackInfo) {
                        DebugLog.debug(tag, "onRewardedVideoAdPlayFailed " + serverCallbackInfo.c());
                        // On a play failure the caller's callback is taken from the slot and gets
                        // onError with adError.b(). ShowFail then lets loadAd retry, and the
                        // failure is logged through the load-failure path.
                        final AdsInterface.RewardCallback callback = adSlot.takeListener();
                        if (callback != null) {
                            callback.onError(adError.b());
                        }
                        adSlot.setStatus(TopOnManager.AdStatus.ShowFail);
                        AdEventLogger.logLoadFailed(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO, adError);
                    }

                    @Override
                    public void c(final com.anythink.core.c.a serverCallbackInfo) {
                        DebugLog.debug(tag, "onRewardedVideoAdClosed " + serverCallbackInfo.c());
                        // Taken at close, so a later close or failure finds no callback to notify
                        // twice.
                        final AdsInterface.RewardCallback callback = adSlot.takeListener();
                        // If the app is resumed, the result is delivered now. Otherwise a
                        // lifecycle callback waits for the next activity resume, and the slot is
                        // not reloaded until then.
                        if (SdkCore.getInstance().isResumed()) {
                            notifyReward(callback);
                        } else {
                            SdkCore.getInstance().addLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
                                @Override
                                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                                }

                                @Override
                                public void onActivityStarted(Activity activity) {

                                }

                                @Override
                                public void onActivityResumed(Activity activity) {
                                    // Any activity's resume triggers delivery. Removing this
                                    // callback straight after means it fires once.
                                    notifyReward(callback);

                                    SdkCore.getInstance().removeLifecycleCallback(this);
                                }

                                @Override
                                public void onActivityPaused(Activity activity) {

                                }

                                @Override
                                public void onActivityStopped(Activity activity) {

                                }

                                @Override
                                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                                }

                                @Override
                                public void onActivityDestroyed(Activity activity) {

                                }
                            });
                        }
                    }

                    // A reward during this play gives onSuccess, otherwise onClose. A null
                    // callback skips notification, but the slot is still reloaded.
                    private void notifyReward(AdsInterface.RewardCallback callback) {
                        if (callback != null) {
                            if (rewarded) {
                                callback.onSuccess();
                            } else {
                                callback.onClose();
                            }
                        }
                        // The reload comes after rewarded has been read; the next load success
                        // then clears the flag for the new ad.
                        adSlot.load();
                    }

                    @Override
                    public void d(com.anythink.core.c.a serverCallbackInfo) {
                        DebugLog.debug(tag, "onRewardedVideoAdPlayClicked " + serverCallbackInfo.c());
                        AdEventLogger.logClick(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO, serverCallbackInfo);
                    }

                    @Override
                    public void e(com.anythink.core.c.a serverCallbackInfo) {
                        // Set here and read at close. A close without this callback reports
                        // onClose.
                        rewarded = true;

                        rewardCount += 1;

                        DebugLog.debug(tag, "onReward" + serverCallbackInfo);
                        // Any entrance's fifth reward qualifies. The purchase is tracked only
                        // while "onEventPurchase" reads 0, and the value is set to 1 first, so a
                        // later process reaching five again skips it.
                        if (rewardCount == 5) {
                            if ((Integer) PrefsHelper.get("onEventPurchase", 0) == 0) {
                                PrefsHelper.put("onEventPurchase", 1);
                                ModuleRegistry.getMarketingModule().trackPurchase("rewardVideoFirst5", "default", "default", 1, "topon", "CNY", true, 25);
                            }

                        }

                        // Sent for every reward, whatever the count.
                        ModuleRegistry.getEventModule().newEvent("rewardVideoFinished").send();
                        AdEventLogger.logReward(adSlot.getEntrance(), AdEventLogger.AdTypes.REWARDED_VIDEO, serverCallbackInfo);
                    }
                });

                adSlot.setLoader(new AdSlot.Loader() {
                    @Override
                    public void load() {
                        // This loader does not set Loading itself, so the slot keeps its previous
                        // status until a load callback arrives.
                        videoAd.a();
                    }
                });

                adSlot.setShowHandler(new AdSlot.ShowHandler() {
                    @Override
                    public void run() {
                        // Status changes after this call come only from the listener callbacks
                        // above.
                        videoAd.c();
                    }
                });

                return adSlot;
            }
        };
    }

    /**
     * An entrance whose own slot is LoadSuccess returns that slot. Otherwise it falls back to the
     * first LoadSuccess slot of any entrance, or null.
     */
    private AdSlot<AdsInterface.RewardCallback> findAd(String entrance) {
        if (rewardAdMap == null) {
            DebugLog.error(tag, "mRewardAdMap is null");
            return null;
        }

        AdSlot<AdsInterface.RewardCallback> adSlot = rewardAdMap.get(entrance);
        if (adSlot == null || !TopOnManager.AdStatus.LoadSuccess.equals(adSlot.getStatus())) {
            // This scan also covers an entrance whose own slot exists but is not loaded. With
            // several loaded slots, HashMap iteration order decides which one is returned.
            for (Map.Entry<String, AdSlot<AdsInterface.RewardCallback>> entry : rewardAdMap.entrySet()) {
                AdSlot<AdsInterface.RewardCallback> value = entry.getValue();
                if (value != null && TopOnManager.AdStatus.LoadSuccess.equals(value.getStatus())) {
                    return value;
                }
            }
            return null;
        }
        return adSlot;
    }

    @Override
    public boolean isAdReady(String entrance) {
        // Uses the same lookup as showAd, so true means showAd would find a slot at that moment.
        return findAd(entrance) != null;
    }

    @Override
    public void showAd(String entrance, final AdsInterface.RewardCallback listener) {
        DebugLog.debug(tag, "showRewardVideo " + entrance);
        // With no loaded slot found, the failure is logged and the listener gets onError.
        // Nothing is shown.
        final AdSlot<AdsInterface.RewardCallback> adSlot = findAd(entrance);
        if (adSlot == null) {
            DebugLog.error(tag, "has no playable ad, entrance: " + entrance);
            if (listener != null) {
                listener.onError("has no playable ad, entrance: " + entrance);
            }
            return;
        }

        // Stored before showing, because the close and failure callbacks take the listener from
        // the slot.
        adSlot.setListener(listener);
        adSlot.show(entrance);
    }
}
