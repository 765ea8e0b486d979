/*
 * Loads and shows native ads, keeping one AdSlot per entrance string in a map. loadAd gets or
 * creates the entrance's slot through TopOnManager.getOrCreate, using a factory from buildSlot,
 * and starts a load only from Init, LoadFail or ShowFail. The slot's callbacks move its status
 * through Loading, LoadSuccess or LoadFail, then StartShow, Showing and ShowFail, and the
 * impression callback loads it again. showAd finds a LoadSuccess slot, stores the caller's
 * callback on it and asks it to show. The show handler renders the ad into an ATNativeAdView with
 * NativeAdItemRenderer and puts that view in the dialog that showNativeAd stored beforehand.
 */
package com.solritor.ads.manager;

import android.app.Dialog;
import android.content.Context;

import com.anythink.core.c.i;
import com.anythink.nativead.api.ATNativeAdView;
import com.solritor.ads.core.AdSlot;
import com.solritor.ads.core.TopOnManager;
import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.core.modules.ads.AdsInterface;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.ThreadUtils;
import com.solritor.ads.prefs.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding one ad slot per entrance for native ads. Its show path needs a dialog, so
 * callers go through showNativeAd rather than showAd.
 */
public class NativeAdManager implements AdManager<AdsInterface.SplashCallback> {
    /**
     * INSTANCE is created when getInstance first touches this holder, under the JVM's
     * class-initialisation lock, so each class loader gets one manager.
     */
    private static class InstanceHolder {
        static NativeAdManager INSTANCE = new NativeAdManager();
    }

    public static NativeAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String tag = "NativeAdManager";
    /**
     * Keyed by entrance and shared by loadAd, findAd and getAdMap. getAdMap returns this map
     * itself, so a caller's changes are seen here.
     */
    private Map<String, AdSlot<AdsInterface.SplashCallback>> nativeAdMap = new HashMap<>();
    /**
     * One field for all entrances: each showNativeAd call replaces it, and whichever slot shows
     * next uses the latest dialog.
     */
    private NativeAdsDialog adDialog;

    @Override
    public Map<String, AdSlot<AdsInterface.SplashCallback>> getAdMap() {
        return nativeAdMap;
    }

    @Override
    public void loadAd(final Context context, final String entrance) {
        if (nativeAdMap == null) {
            nativeAdMap = new HashMap<>();
        }
        // buildSlot only makes the factory. The native ad object and its listeners are made inside
        // create.
        final AdSlot<AdsInterface.SplashCallback> adSlot = TopOnManager.getOrCreate(entrance, nativeAdMap, buildSlot(context, entrance));
        if (adSlot == null) {
            return;
        }

        // Any other status, such as Loading, LoadSuccess or Showing, is left alone, so repeated
        // calls neither start a second load nor discard a loaded ad.
        if (TopOnManager.AdStatus.Init.equals(adSlot.getStatus())
                || TopOnManager.AdStatus.LoadFail.equals(adSlot.getStatus())
                || TopOnManager.AdStatus.ShowFail.equals(adSlot.getStatus())) {
            adSlot.load();
        }
    }

    private TopOnManager.Factory buildSlot(final Context context, final String entrance) {
        return new TopOnManager.Factory() {
            @Override
            public Object create() {
                AdSlot<AdsInterface.SplashCallback> adSlot = new AdSlot<>();
                // One native ad object per slot, built for this context and entrance. Its listener
                // records the load result on the slot.
                final com.anythink.nativead.api.a nativeAd = new com.anythink.nativead.api.a(context, entrance,
                        new com.anythink.nativead.api.e() {
                    @Override
                    public void a() {
                        DebugLog.debug(tag, "onNativeAdLoaded");
                        // LoadSuccess is the only status findAd accepts, so from here the slot can
                        // be shown.
                        adSlot.setStatus(TopOnManager.AdStatus.LoadSuccess);
                        AdEventLogger.logAdLoaded(adSlot.getEntrance(), AdEventLogger.AdTypes.NATIVE);
                    }

                    @Override
                    public void a(i adError) {
                        DebugLog.debug(tag, entrance);
                        DebugLog.debug(tag, "onNativeAdLoadFail");
                        DebugLog.debug(tag, adError.e());
                        // LoadFail lets the next loadAd call try again.
                        adSlot.setStatus(TopOnManager.AdStatus.LoadFail);
                        AdEventLogger.logLoadFailed(adSlot.getEntrance(), AdEventLogger.AdTypes.NATIVE, adError);

                    }
                });
                adSlot.setLoader(new AdSlot.Loader() {
                    @Override
                    public void load() {
                        // Set before the request starts, so loadAd skips this slot until a load
                        // callback reports back.
                        adSlot.setStatus(TopOnManager.AdStatus.Loading);
                        Map<String, Object> localExtra = new HashMap<>();
                        // Size is 90% of the screen width at a 3:2 ratio, with integer truncation.
                        // Example: a 1080 px screen gives (int)(0.9*1080)=972 and 972*2/3=648, so
                        // 972x648.
                        int width = (int) (0.9 * ScreenUtils.getScreenWidth(context));
                        int height = width * 2 / 3;
                        localExtra.put("tt_image_width", width);
                        localExtra.put("tt_image_height", height);
                        nativeAd.b(localExtra);
                        nativeAd.a();
                    }
                });

                adSlot.setShowHandler(new AdSlot.ShowHandler() {
                    @Override
                    public void run() {
                        // A missing view marks the slot ShowFail, so the next loadAd loads again,
                        // and the caller's callback gets onError.
                        adSlot.setStatus(TopOnManager.AdStatus.StartShow);


                        final com.anythink.nativead.api.g nativeAdView = nativeAd.b();

                        if (nativeAdView == null) {
                            adSlot.setStatus(TopOnManager.AdStatus.ShowFail);
                            AdsInterface.SplashCallback listener = adSlot.takeListener();
                            if (listener != null) {
                                listener.onError("native ad view is null, entrance: " + adSlot.getEntrance());
                            }
                            return;
                        }
                        nativeAdView.a(new com.anythink.nativead.api.d() {
                            @Override
                            public void a(ATNativeAdView atNativeAdView, com.anythink.core.c.a atAdInfo) {
                                DebugLog.debug(tag, "onAdImpressed");
                                AdsInterface.SplashCallback listener = adSlot.takeListener();
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                adSlot.load();
                                AdEventLogger.logStartPlay(adSlot.getEntrance(), AdEventLogger.AdTypes.NATIVE, atAdInfo);
                            }

                            @Override
                            public void b(ATNativeAdView atNativeAdView, com.anythink.core.c.a atAdInfo) {
                                DebugLog.debug(tag, "onAdClicked");

                                AdEventLogger.logClick(adSlot.getEntrance(), AdEventLogger.AdTypes.NATIVE, atAdInfo);
                            }

                            @Override
                            public void a(ATNativeAdView atNativeAdView) {
                                DebugLog.debug(tag, "onAdVideoStart");


                                // Showing is set only here, so an ad whose video never starts does
                                // not reach Showing through this listener.
                                adSlot.setStatus(TopOnManager.AdStatus.Showing);

                            }

                            @Override
                            public void b(ATNativeAdView atNativeAdView) {
                                DebugLog.debug(tag, "onAdVideoEnd");
                                // Only a slot still showing this ad is marked; one the impression
                                // has already reloaded keeps its new status.
                                if (TopOnManager.AdStatus.Showing.equals(adSlot.getStatus())) {
                                    adSlot.setStatus(TopOnManager.AdStatus.ShowFail);
                                }

                            }

                            @Override
                            public void a(ATNativeAdView atNativeAdView, int progress) {
                                DebugLog.debug(tag, "onAdVideoProgress");

                            }
                        });

                        // A new ad view and a new renderer are made for each show, so the
                        // renderer's cached item view belongs to this show alone.
                        ATNativeAdView atNativeAdView = new ATNativeAdView(context);
                        DebugLog.debug(tag, "1");
                        nativeAdView.a(atNativeAdView, new NativeAdItemRenderer(context));// set custom rendering Template
                        DebugLog.debug(tag, "2");
                        // The ad is rendered into atNativeAdView before that view is handed to the
                        // dialog.
                        nativeAdView.a(atNativeAdView);
                        // adDialog is assigned by showNativeAd. This handler expects it to have
                        // been set before showAd runs.
                        adDialog.setAdView(atNativeAdView);
                        adDialog.show();
                    }
                });
                return adSlot;
            }
        };
    }

    /**
     * Returns the entrance's own slot only if it is LoadSuccess. If the entrance has no slot at
     * all, the first LoadSuccess slot found in HashMap iteration order is used instead. An
     * entrance whose slot exists but is not loaded gets null, with no fallback.
     */
    private AdSlot<AdsInterface.SplashCallback> findAd(String entrance) {
        if (nativeAdMap == null) {

            DebugLog.error(tag, "mNativeMap is null");
            return null;
        }

        AdSlot<AdsInterface.SplashCallback> adSlot = nativeAdMap.get(entrance);
        if (adSlot == null) {
            // If no entry is LoadSuccess, adSlot ends holding the last value visited, which the
            // check below rejects.
            for (Map.Entry<String, AdSlot<AdsInterface.SplashCallback>> entry : nativeAdMap.entrySet()) {
                adSlot = entry.getValue();
                if (adSlot != null && TopOnManager.AdStatus.LoadSuccess.equals(adSlot.getStatus())) {
                    break;
                }
            }
        }

        if (adSlot == null || !TopOnManager.AdStatus.LoadSuccess.equals(adSlot.getStatus())) {
            return null;
        }

        return adSlot;
    }

    @Override
    public boolean isAdReady(String entrance) {

        // Uses the same lookup as showAd, so true means showAd would find a slot at that moment.
        AdSlot<AdsInterface.SplashCallback> adSlot = findAd(entrance);
        if (adSlot == null) {
            return false;
        }
        return true;
    }

    @Override
    public void showAd(String entrance, AdsInterface.SplashCallback listener) {
        final AdSlot<AdsInterface.SplashCallback> adSlot = findAd(entrance);
        if (adSlot == null) {
            if (listener != null) {
                listener.onError("has no playable native ad, entrance: " + entrance);
            }
            return;
        }
        // Stored on the slot before showing, because the show handler and the impression callback
        // take the listener from the slot rather than receiving it.
        adSlot.setListener(listener);
        adSlot.show(entrance);
    }

    /**
     * Stores the dialog first, then posts showAd to the main thread. The show handler reads the
     * dialog and touches views, so the order matters.
     */
    public void showNativeAd(final String entrance, Dialog adDialog, final AdsInterface.SplashCallback callback) {
        // The cast requires a NativeAdsDialog; any other Dialog subclass throws ClassCastException
        // here, before anything is posted.
        this.adDialog = (NativeAdsDialog) adDialog;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showAd(entrance, callback);
            }
        });

    }
}
