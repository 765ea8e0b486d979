/*
 * Serves as the SDK's process-wide entry point: it starts app setup, relays activity lifecycle
 * events, runs named rules through JsBridgeCore, and ties rule results to ad display. Rule calls
 * pass a name and a data map to JsBridgeCore.invoke and adapt its string result either to a
 * raw-string callback or to a parsed map. triggerRoute asks the "triggerRoute" rule which ad to
 * use, saves an AdsModule.AdInfo and, for excitation results, stores the excitation data in the
 * rule module. showAds later reads resultType and excId back from that saved AdInfo to hand the
 * stored data to the caller or drop it. Lifecycle forwarding only happens for the activity set
 * through ModuleRegistry.setContext.
 */
package com.solritor.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solritor.core.jsbridge.JsBridgeCore;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.runtime.AppInitializer;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.MapUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SdkCore {

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialisation makes that creation happen once. The public constructor can still
     * create separate instances with their own state.
     */
    private static class SingletonHolder {
        static SdkCore INSTANCE = new SdkCore();
    }

    public static SdkCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SdkCore() {
    }

    /**
     * True only between onActivityResumed and onActivityPaused of the registered context activity.
     */
    private boolean resumed = false;
    /**
     * Last resumed activity of any kind; it is set before the context filter and is not cleared on
     * pause or destroy.
     */
    private Activity currentActivity;

    /**
     * Null until the first addLifecycleCallback, which is why every forwarding method checks for
     * null.
     */
    private List<Application.ActivityLifecycleCallbacks> activityCallbacks;

    /**
     * Runs AppInitializer first, then registers a new listener on each call, so calling init twice
     * forwards every event twice.
     */
    public void init(Application application) {
        AppInitializer.init(application);
        // Lifecycle events are forwarded only for the activity registered as the SDK context.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Reference comparison: when the registered context is the Application or a
                // different activity, nothing is forwarded.
                if (activity != ModuleRegistry.getContext()) return;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityCreated(activity, bundle);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity != ModuleRegistry.getContext()) return;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Assigned before the filter so getCurrentActivity follows any activity, including
                // ones that are not the registered context.
                currentActivity = activity;
                if (activity != ModuleRegistry.getContext()) return;
                resumed = true;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != ModuleRegistry.getContext()) return;
                // Cleared only for the registered activity, so pausing another activity leaves
                // isResumed unchanged.
                resumed = false;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity != ModuleRegistry.getContext()) return;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                if (activity != ModuleRegistry.getContext()) return;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivitySaveInstanceState(activity, bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != ModuleRegistry.getContext()) return;
                if (activityCallbacks == null) return;
                for (Application.ActivityLifecycleCallbacks callback : activityCallbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean isResumed() {
        return this.resumed;
    }

    /**
     * Duplicates are kept: adding one callback twice delivers each event to it twice, and each
     * removeLifecycleCallback call removes one occurrence.
     */
    public void addLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        if (this.activityCallbacks == null) {
            this.activityCallbacks = new LinkedList<>();
        }
        this.activityCallbacks.add(callback);
    }

    public void removeLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        if (this.activityCallbacks != null) {
            this.activityCallbacks.remove(callback);
        }
    }

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    public void initWithCallback(Context context, InitCallback callback) {
        AppInitializer.initSdk(context, callback);
    }

    /**
     * The outcome is reported only as a "RuleManagerInitSuccess" or "RuleManagerInitFailed" event
     * plus a log line; the caller gets no callback.
     */
    public void initRuleManager(Context context, MessageRouter router) {
        JsBridgeCore.getInstance().init(context, router, new JsBridgeCore.InitCallback() {
            @Override
            public void onReady() {
                ModuleRegistry.getEventModule().event("RuleManagerInitSuccess").send();
                DebugLog.info("JavascriptCore init success");
            }

            @Override
            public void onFailure() {
                ModuleRegistry.getEventModule().event("RuleManagerInitFailed").send();
                DebugLog.info("JavascriptCore init fail");
            }
        });
    }

    public void callRule(String ruleName, Map<String, Object> data) {
        // Fire-and-forget: passes timeout -1 and a callback that ignores both outcomes.
        callRuleWithResult(ruleName, data, -1, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    public interface DataCallback {
        void onSuccess(Map<String, Object> data);

        void onError(String error);
    }

    public void callRuleWithCallback(String ruleName, Map<String, Object> data, DataCallback callback) {
        // Same as callRuleWithDataCallback with timeout -1.
        callRuleWithDataCallback(ruleName, data, -1, callback);
    }

    public void callRuleWithDataCallback(String ruleName, Map<String, Object> data, int timeout, DataCallback callback) {
        JsBridgeCore.getInstance().invoke(ruleName, data, timeout, new JsBridgeCore.InvokeCallback() {
            @Override
            public void onSuccess(String data) {
                // The bridge answers with JSON text, which is parsed into a map here; DataCallback
                // users only ever see the parsed map.
                if (callback != null) callback.onSuccess(JsonUtils.fromJsonMap(data));
            }

            @Override
            public void onError(String error) {
                if (callback != null) callback.onError(error);
            }
        });
    }

    public interface ResultCallback {
        void onSuccess(String data);

        void onFailure(String error);
    }

    public void callRuleWithResult(String ruleName, Map<String, Object> data, int timeout, ResultCallback callback) {
        // Unlike callRuleWithDataCallback, the bridge's raw string goes to the caller unparsed,
        // and onError is mapped to onFailure.
        JsBridgeCore.getInstance().invoke(ruleName, data, timeout, new JsBridgeCore.InvokeCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onError(String error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    public interface RouteCallback {
        void onAd(String adId, AdsModule.AdInfo adInfo, boolean scheduled);

        void onAdWithData(String adId, AdsModule.AdInfo adInfo, boolean scheduled, Map<String, Object> data);

        void onNone();

        void onError(String error);
    }

    public void triggerRoute(String ruleName, Map<String, Object> gameData, RouteCallback callback) {
        // Wrapping makes the caller's callback optional, so the steps below can report results
        // without null checks.
        RouteCallback wrapped = new RouteCallback() {
            @Override
            public void onAd(String adId, AdsModule.AdInfo adInfo, boolean scheduled) {
                if (callback != null) callback.onAd(adId, adInfo, scheduled);
            }

            @Override
            public void onAdWithData(String adId, AdsModule.AdInfo adInfo, boolean scheduled, Map<String, Object> data) {
                if (callback != null) callback.onAdWithData(adId, adInfo, scheduled, data);
            }

            @Override
            public void onNone() {
                if (callback != null) callback.onNone();
            }

            @Override
            public void onError(String error) {
                if (callback != null) callback.onError(error);
            }
        };

        // The rule receives a map with "ruleName" and "gameData" and a timeout of 8, and must
        // answer with resultType and, unless the type is noAds, kind, entrance and fillMode, plus
        // excInfo for excitation ads.
        SdkCore.getInstance().callRuleWithDataCallback("triggerRoute",
                MapUtils.builder()
                        .put("ruleName", ruleName)
                        .put("gameData", gameData)
                        .build(), 8, new DataCallback() {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        if (data == null) {
                            wrapped.onError("trigger result is null");
                            return;
                        }

                        // String.valueOf turns a missing key into "null", which matches no enum
                        // value, so a missing resultType ends with "invalid resultType: null".
                        TriggerResultType type = TriggerResultType.fromValue(String.valueOf(data.get("resultType")));
                        if (type == null) {
                            wrapped.onError("invalid resultType: " + data.get("resultType"));
                            return;
                        }

                        // A noAds result ends here without saving an AdInfo or checking fill.
                        if (type == TriggerResultType.None) {
                            wrapped.onNone();
                            return;
                        }


                        String kind = String.valueOf(data.get("kind"));
                        String entrance = String.valueOf(data.get("entrance"));
                        int fillMode = 0;
                        try {
                            // A missing fillMode becomes "null" and a value such as "1.0" is not
                            // an int; both fail parsing and end the call with an error. For
                            // example, "2" parses to 2 and is passed to AdFillMode.fromCode(2).
                            fillMode = Integer.parseInt(String.valueOf(data.get("fillMode")));
                        } catch (NumberFormatException e) {
                            wrapped.onError("fillMode parse failed");
                            return;
                        }

                        AdsModule.AdInfo adInfo = new AdsModule.AdInfo(entrance, ruleName, AdsModule.AdKind.fromValue(kind), AdsModule.AdFillMode.fromCode(fillMode));
                        // The result type is recorded on the AdInfo so showAds can later tell
                        // normal from excitation ads from the saved id alone.
                        adInfo.getExcitationInfo().put("resultType", type.getValue());

                        final String adId;
                        try {
                            // The returned id is passed to the route callbacks and later to
                            // showAds; any exception from saving is reported through onError with
                            // its message.
                            adId = ModuleRegistry.getAdsModule().saveAdInfo(adInfo);
                        } catch (Exception e) {
                            wrapped.onError(e.getMessage());
                            return;
                        }

                        ModuleRegistry.getAdsModule().checkAdInfo(adId, new AdsModule.AdInfoCallback() {
                            @Override
                            public void onResult(AdsModule.AdInfo adInfo, boolean schedule) {
                                // An unfilled ad is still delivered through onAd or onAdWithData
                                // with scheduled false, not as an error.
                                if (!schedule) DebugLog.debug("ad not fill");
                                if (type == TriggerResultType.Normal) {
                                    wrapped.onAd(adId, adInfo, schedule);
                                } else if (type == TriggerResultType.Excitation) {
                                    Map<String, Object> excInfo = MapUtils.asMap(data.get("excInfo"));
                                    // Excitation data is stored only after the fill check, and its
                                    // id is written into the AdInfo so showAds can look it up
                                    // again.
                                    String excId = ModuleRegistry.getRuleModule().storeExcitation(excInfo);
                                    adInfo.getExcitationInfo().put("excId", excId);
                                    wrapped.onAdWithData(adId, adInfo, schedule, excInfo);
                                } else {
                                    wrapped.onError("invalid resultType: " + type);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                wrapped.onError(error);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        wrapped.onError(error);
                    }
                });
    }

    public interface ShowAdsCallback {
        void onAd(boolean scheduled, AdsModule.AdInfo adInfo);

        void onAdWithData(boolean scheduled, AdsModule.AdInfo adInfo, Map<String, Object> data);

        void onError(String error);
    }

    public void showAds(String adsId, ShowAdsCallback callback) {
        // Logged before the ad module is called, so every call is counted even when showing fails.
        ModuleRegistry.getEventModule().event("callShowAds").put("adsId", adsId).send();

        ShowAdsCallback wrappedCallback = new ShowAdsCallback() {
            @Override
            public void onAd(boolean scheduled, AdsModule.AdInfo adInfo) {
                if (callback != null) callback.onAd(scheduled, adInfo);
            }

            @Override
            public void onAdWithData(boolean scheduled, AdsModule.AdInfo adInfo, Map<String, Object> data) {
                if (callback != null) callback.onAdWithData(scheduled, adInfo, data);
            }

            @Override
            public void onError(String error) {
                if (callback != null) callback.onError(error);
            }
        };

        ModuleRegistry.getAdsModule().showAds(adsId, new AdsModule.AdsCallback() {
            @Override
            public void onResult(AdsModule.AdInfo adInfo, boolean schedule) {
                // Both values come from the excitation info that triggerRoute wrote into the
                // AdInfo; for a normal ad no excId was written, so excId is null.
                String resultType = MapUtils.getString(adInfo.getExcitationInfo(), "resultType", null);
                TriggerResultType type = TriggerResultType.fromValue(resultType);
                String excId = MapUtils.getString(adInfo.getExcitationInfo(), "excId", null);
                Map<String, Object> excitationInfo;
                // A shown ad keeps its stored excitation data through checkExcitation, while an
                // unshown one calls removeExcitation for it; either way the returned map is what
                // onAdWithData receives.
                if (schedule) {
                    excitationInfo = ModuleRegistry.getRuleModule().checkExcitation(excId, null);
                } else {
                    excitationInfo = ModuleRegistry.getRuleModule().removeExcitation(excId);
                }

                // An AdInfo without a recognised resultType gives a null type and ends in onError.
                if (type == TriggerResultType.Normal) {
                    wrappedCallback.onAd(schedule, adInfo);
                } else if (type == TriggerResultType.Excitation) {
                    wrappedCallback.onAdWithData(schedule, adInfo, excitationInfo);
                } else {
                    wrappedCallback.onError("invalid result: " + resultType);
                }
            }

            @Override
            public void onError(String error) {
                wrappedCallback.onError(error);
            }
        });
    }

    /**
     * Wire values exchanged with the triggerRoute rule and stored under "resultType" in each
     * AdInfo's excitation info.
     */
    public enum TriggerResultType {
        None("noAds"),
        Normal("normalAds"),
        Excitation("excitationAds");

        private String value;

        TriggerResultType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Case-sensitive linear search: "normalAds" gives Normal, while "NormalAds" or null gives
         * null, which every caller here treats as an error.
         */
        public static TriggerResultType fromValue(String value) {
            for (TriggerResultType enumValue : TriggerResultType.values()) {
                if (enumValue.value.equals(value)) return enumValue;
            }
            return null;
        }
    }
}
