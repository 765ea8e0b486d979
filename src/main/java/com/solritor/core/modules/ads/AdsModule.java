/*
 * Wraps an AdsInterface backend: callers register an AdInfo with saveAdInfo to get an id,
 * checkAdInfo decides whether that ad can be filled, and showAds plays it. Registered infos live
 * in the adInfos map, and showAds removes an id only once the ad is filled, so an unfilled id
 * stays checkable. Showing results are tracked as analytics events and, on completion, also sent
 * as an AdsFinishRoute rule call, before the caller's callback runs. The backend's router is
 * merged into this module at construction.
 */
package com.solritor.core.modules.ads;

import android.app.Application;
import android.content.Context;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.ModuleBase;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.MapUtils;
import com.qwerui.mars.brf.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * module: ads
 */
public class AdsModule extends ModuleBase {
    /**
     * isFinish true means the ad finished, or an Empty kind passed straight through; false means
     * it was closed early.
     */
    public interface AdsCallback {
        void onResult(AdInfo adInfo, boolean isFinish);
        void onError(String msg);
    }

    /**
     * isFill tells whether the ad can be shown; errors cover null or unknown ids and backend
     * failures.
     */
    public interface AdInfoCallback {
        void onResult(AdInfo adInfo, boolean isFill);
        void onError(String msg);
    }


    /**
     * Simplified fill result used by requestFill, where backend errors are folded into false.
     */
    public interface FillCallback {
        void onFilled(boolean isFilled);
    }


    /**
     * How checkAdInfo decides fill: Auto asks the backend, ForceTrue and ForceFalse answer without
     * it, and MaxTimes is logged and answered like ForceFalse. getCode is the number sent as
     * fillMode in the AdsFinishRoute report.
     */
    public enum AdFillMode {
        Auto(0),
        ForceTrue(1),
        ForceFalse(2),
        MaxTimes(3);

        private int code;

        AdFillMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Linear search over the constants; an unknown code gives null rather than an exception.
         */
        public static AdFillMode fromCode(int code) {
            for (AdFillMode fillMode : values()) {
                if (fillMode.code == code) {
                    return fillMode;
                }
            }
            return null;
        }
    }

    /**
     * getValue strings are what the analytics events and the rule report carry as kind. The Empty
     * kind counts as filled and completes without showing anything.
     */
    public enum AdKind {
        Empty("empty"),
        Interstitial("interstitial"),
        RewardVideo("rewardVideo"),
        Splash("splash"),
        Native("native"),
        Banner("banner");

        private String value;

        AdKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Case-sensitive match on the string value; unknown or null input returns null.
         */
        public static AdKind fromValue(String value) {
            for (AdKind adKind : values()) {
                if (adKind.value.equals(value)) {
                    return adKind;
                }
            }
            return null;
        }
    }

    /**
     * Per-request ad description. fillMode can be changed by checkAdInfo; excitationInfo starts as
     * an empty map that callers fill through getExcitationInfo, and showAds reads "resultType" and
     * "excId" from it.
     */
    public static class AdInfo {
        private String entrance;                            // 广告事发点
        private String gameEvent;                       // 广告触发事件名
        private AdKind kind;                               // 广告类型
        private AdFillMode fillMode;                            // 是否强制填充
        private Map<String, Object> excitationInfo;      // 推量时传的信息

        public AdInfo(String entrance, String gameEvent, AdKind kind, AdFillMode fillMode) {
            this.entrance = entrance;
            this.gameEvent = gameEvent;
            this.kind = kind;
            this.fillMode = fillMode;
            this.excitationInfo = new HashMap<>();
        }

        public String getEntrance() {
            return entrance;
        }

        public String getGameEvent() {
            return gameEvent;
        }

        public AdKind getKind() {
            return kind;
        }

        public AdFillMode getFillMode() {
            return fillMode;
        }

        /**
         * Returns the live map, so entries put by callers are seen later by showAds.
         */
        public Map<String, Object> getExcitationInfo() {
            return excitationInfo;
        }
    }

    /**
     * Pending ads keyed by generated id; created lazily on the first saveAdInfo and shrunk when
     * showAds consumes a filled id.
     */
    private Map<String, AdInfo> adInfos;
    private AdsInterface adsInterface;


    private String TAG = AdsModule.class.getSimpleName();

    /**
     * The backend's getRouter handlers are copied into this module; a null router, as from
     * NoopAdsInterface, adds nothing because merge ignores null.
     */
    public AdsModule(AdsInterface adsInterface) {
        this.adsInterface = adsInterface;

        // 合并广告接口提供的路由
        merge(adsInterface.getRouter());
    }

    public void init(Application application) {
        adsInterface.init(application);
    }

    // 实际触发start的地方
    public void start(Context context) {
        adsInterface.start(context);
    }


    public void setTimeout(long ms) {
        adsInterface.setTimeout(ms);
    }

    /**
     * 保存广告信息，返回adId
     */
    public String saveAdInfo(AdInfo adInfo) throws Exception {
        // A null entrance becomes "Unknown", while a null fillMode or kind throws; gameEvent may
        // stay null.
        if (adInfo == null) {
            throw new Exception("adInfo is null");
        }

        if (adInfo.entrance == null) {
            adInfo.entrance = "Unknown";
        }
        if (adInfo.fillMode == null) {
            throw new Exception("fillMode is null");
        }
        if (adInfo.kind == null) {
            throw new Exception("adKind is null");
        }

        if (adInfos == null) {
            adInfos = new HashMap<>();
        }

        // Up to three attempts to find an unused id, each a random UUID with its dashes removed,
        // giving 32 hex characters. Only if all three are already taken does it throw.
        for (int i = 0; i < 3; i++) {
            String adId = UUID.randomUUID().toString().replace("-", "");
            AdInfo old = adInfos.get(adId);

            if (old == null) {
                DebugLog.info(TAG, "saveAdsInfo: " + JsonUtils.toJson(adInfo));
                adInfos.put(adId, adInfo);
                return adId;
            }
        }
        throw new Exception("generate adId error");
    }

    /**
     * Resolves an id to its AdInfo and fill state; the wrapper logs every outcome and tolerates a
     * null caller callback.
     */
    public void checkAdInfo(final String adId, final AdInfoCallback callback) {
        AdInfoCallback wrappedCallback = new AdInfoCallback() {

            @Override
            public void onResult(AdInfo adInfo, boolean isFill) {
                DebugLog.info(TAG, String.format("getAdInfo, adInfo=%s, isFill=%s", JsonUtils.toJson(adInfo), isFill));
                if (callback != null) {
                    callback.onResult(adInfo, isFill);
                }
            }

            @Override
            public void onError(String msg) {
                DebugLog.error(TAG, "getAdInfo failed, msg: " + msg);
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        };

        if (adId == null) {
            wrappedCallback.onError("adId is null");
            return;
        }

        // Ids never saved, already consumed by showAds, or asked for before any save end up here.
        AdInfo adInfo = adInfos == null ? null : adInfos.get(adId);
        if (adInfo == null) {
            DebugLog.error(TAG, "checkAdsResult: null, msg: unknown id(" + adId + ")");
            wrappedCallback.onError("unknown id(" + adId + ")");
            return;
        }

        switch (adInfo.getFillMode()) {
            case Auto:
                // Empty ads need no backend and count as filled.
                if (AdKind.Empty.equals(adInfo.getKind())) {
                    wrappedCallback.onResult(adInfo, true);
                } else {
                    adsInterface.requestFill(adInfo, new AdsInterface.FillCallback() {
                        @Override
                        public void onFill(boolean isFill, boolean updateAdMode) {
                            // Example: an Auto info where the backend answers isFill=false,
                            // updateAdMode=true becomes ForceFalse, so the next check of the same
                            // id answers false at once.
                            if (updateAdMode) {
                                adInfo.fillMode = isFill ? AdFillMode.ForceTrue : AdFillMode.ForceFalse;
                            }
                            wrappedCallback.onResult(adInfo, isFill);
                        }

                        @Override
                        public void onError(String msg) {
                            wrappedCallback.onError(msg);
                        }
                    });
                }
                break;
            case ForceTrue:
                wrappedCallback.onResult(adInfo, true);
                break;
            // No break: after logging, control falls into ForceFalse and reports not filled.
            case MaxTimes:
                DebugLog.error(TAG, String.format("%s is max times", adInfo.getKind()));
            case ForceFalse:
                wrappedCallback.onResult(adInfo, false);
                break;
            default:
                wrappedCallback.onError("Unknown ads fillMode: " + adInfo.getFillMode());
                break;
        }
    }

    /**
     * Direct fill probe that ignores the stored fill mode and never changes it; a backend error is
     * reported as not filled.
     */
    public void requestFill(AdInfo adInfo, final FillCallback callback) {
        this.adsInterface.requestFill(adInfo, new AdsInterface.FillCallback() {
            @Override
            public void onFill(boolean isFill, boolean updateAdMode) {
                if (callback != null) {
                    callback.onFilled(isFill);
                }
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    callback.onFilled(false);
                }
            }
        });
    }


    /**
     * Sends the completion to the rule engine under AdsFinishRoute with the game event as
     * ruleName, then tracks showAdsComplete. fillMode is read at this point, so it reflects any
     * update made by checkAdInfo.
     */
    private void reportAdFinish(String adId, AdInfo adInfo, Map<String, Object> excitationInfo, String resultType) {
        SdkCore.getInstance().callRule("AdsFinishRoute", MapUtils.builder()
                .put("ruleName", adInfo.getGameEvent())
                .put("adsInfo", MapUtils.builder()
                        .put("entrance", adInfo.getEntrance())
                        .put("event", adInfo.getGameEvent())
                        .put("kind", adInfo.getKind().getValue())
                        .put("fillMode", adInfo.getFillMode().getCode())
                        .put("excitationInfo", excitationInfo)
                        .put("type", resultType).build())
                .build());
        ModuleRegistry.getEventModule().track("showAdsComplete")
                .put("gameEvent", adInfo.getGameEvent())
                .put("adsEntrance", adInfo.getEntrance())
                .put("adsId", adId)
                .put("adsType", resultType)
                .put("adsKind", adInfo.getKind().getValue())
                .send();
    }

    /**
     * Checks fill, consumes the id, shows the ad by kind and reports the outcome; only Empty,
     * Interstitial and RewardVideo can succeed.
     */
    public void showAds(final String adId, final AdsCallback callback) {
        final AdsCallback wrappedCallback = new AdsCallback() {
            @Override
            public void onResult(AdInfo adInfo, boolean isFinish) {
                // Both resultType and excId come from whatever the caller put in the excitation
                // map and may be null.
                String resultType = MapUtils.getString(adInfo.getExcitationInfo(), "resultType", null);
                SdkCore.TriggerResultType.fromValue(resultType);

                // 获取推量信息
                String excId = MapUtils.getString(adInfo.getExcitationInfo(), "excId", null);
                // Looked up in the rule module by excId; the result is used only in the completion
                // report.
                Map<String, Object> excitationInfo = ModuleRegistry.getRuleModule().getExcitation(excId);

                if (isFinish) {
                    // 广告播放完成
                    reportAdFinish(adId, adInfo, excitationInfo, resultType);
                } else {
                    // 显示广告关闭了
                    ModuleRegistry.getEventModule().track("showAdsCancel")
                            .put("gameEvent", adInfo.getGameEvent())
                            .put("adsEntrance", adInfo.getEntrance())
                            .put("adsId", adId)
                            .put("adsType", resultType)
                            .put("adsKind", adInfo.getKind().getValue())
                            .send();

                }

                if (callback != null) {
                    callback.onResult(adInfo, isFinish);
                }
            }

            // Failure events carry only the id and message because the AdInfo may be unknown at
            // this point.
            @Override
            public void onError(String msg) {
                // 显示广告失败了
                ModuleRegistry.getEventModule().track("showAdsFail")
                        .put("adsId", adId)
                        .put("msg", msg)
                        .send();
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        };

        // Fill is checked first, and only a filled ad consumes its id, so a caller can retry an
        // unfilled id later.
        checkAdInfo(adId, new AdInfoCallback() {
            @Override
            public void onResult(final AdInfo adInfo, boolean isFill) {
                if (!isFill) {
                    // The not-filled message is a localized string from the current activity's
                    // resources, so an activity must be current here.
                    wrappedCallback.onError(SdkCore.getInstance().getCurrentActivity().getResources().getString(R.string.bfr_core_ad_not_fill));
                    return;
                }

                // 消费adId
                adInfos.remove(adId);
                // The id was removed just before this switch, so a second showAds with it fails as
                // unknown even if this show errors or is closed.
                switch (adInfo.getKind()) {
                    case Empty:
                        wrappedCallback.onResult(adInfo, true);
                        break;
                    case Interstitial:
                        adsInterface.showInterstitial(adInfo, new AdsInterface.InterstitialCallback() {

                            @Override
                            public void onSuccess() {
                                wrappedCallback.onResult(adInfo, true);
                            }

                            @Override
                            public void onClose() {
                                wrappedCallback.onResult(adInfo, false);
                            }

                            @Override
                            public void onError(String msg) {
                                wrappedCallback.onError("play ads fail: " + msg);
                            }
                        });
                        break;
                    case RewardVideo:
                        adsInterface.showReward(adInfo, new AdsInterface.RewardCallback() {

                            @Override
                            public void onSuccess() {
                                wrappedCallback.onResult(adInfo, true);
                            }

                            @Override
                            public void onClose() {
                                wrappedCallback.onResult(adInfo, false);
                            }

                            @Override
                            public void onError(String msg) {
                                wrappedCallback.onError("play ads fail: " + msg);
                            }
                        });
                        break;
                    // Splash, Native and Banner have backend show calls but are rejected here,
                    // after the id was already consumed.
                    default:
                        wrappedCallback.onError("invalid ads kind: " + adInfo.getKind().getValue());
                        break;
                }
                return;
            }

            @Override
            public void onError(String msg) {
                wrappedCallback.onError(msg);
            }
        });
    }

    /**
     * Callers routing through this getRouter reach the backend's fallback router, not the handlers
     * merged into the module.
     */
    @Override
    public MessageRouter getRouter() {
        return adsInterface.getFallbackRouter();
    }
}
