/*
 * Exposes the SDK as static calls that delegate to the SdkCore singleton and ModuleRegistry
 * modules, turning their callbacks into Callback results with numeric codes, where 0 means
 * success. init hands the Application to SdkCore, and initSdk merges the module routers into one
 * MessageRouter for the rule manager and then starts SdkCore initialization. triggerEvent, showAds
 * and checkAds each wrap the caller's callback so a null one is skipped. They then map each
 * SdkCore or AdsModule outcome to a code from TriggerCodes, AdsCodes or ErrorCodes.
 */
package com.solritor.inland.excitation;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.jsbridge.JsApiHandler;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.MapUtils;
import com.solritor.excitation.inland.R;
import com.solritor.inland.config.Constants;
import com.solritor.inland.view.RedEnvelopeDialog;
import com.solritor.inland.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 乙方静态接口
 */
public class Excitation {

    public static String TAG = "ExcitationSdk";

    /**
     * Set true only in initSdk's success callback; a failed init leaves it as it was.
     */
    private static boolean sdkReady = false;

    public interface ActionListener {
        void onFailure(String message);

        void onResult(boolean success, String message);
    }

    /**
     * 初始化
     */
    public static void init(Application application) {
        // Only passes the Application to SdkCore; routers and rules are set up in initSdk.
        SdkCore.getInstance().init(application);
    }

    /**
     * 初始化绑定上下文
     */
    public static void initSdk(Context context, Callback<Void> callback) {
        final Callback<Void> wrapped = Callback.wrap(callback);
        // The router starts from a JsApiHandler for this context and adds the rule, ads, event,
        // marketing and view module routers in that order before the rule manager receives it.
        MessageRouter router = new JsApiHandler(context).merge(ModuleRegistry.getRuleModule().getRouter())
                .merge(ModuleRegistry.getAdsModule().getRouter())
                .merge(ModuleRegistry.getEventModule().getRouter())
                .merge(ModuleRegistry.getMarketingModule().getRouter())
                .merge(ModuleRegistry.getViewModule().getRouter());
        SdkCore.getInstance().initRuleManager(context, router);
        SdkCore.getInstance().initWithCallback(context, new SdkCore.InitCallback() {
            @Override
            public void onSuccess() {
                sdkReady = true;
                wrapped.onResult(new Callback.Result(0), null);
            }

            @Override
            public void onFailure() {
                // Failure is reported as code 101, the value of CancelCodes.codeCancelled, with no
                // message.
                wrapped.onResult(new Callback.Result(101), null);
            }
        });
    }

    /**
     * 触发事件
     */
    public static void triggerEvent(final String eventName, final Map<String, Object> data, final Callback<Map<String, Object>> callback) {
        // Logs every outcome before forwarding, so each route result is logged even when the
        // caller passed no callback.
        final Callback<Map<String, Object>> finishCallback = new Callback<Map<String, Object>>() {
            @Override
            public void onResult(Result result, Map<String, Object> data) {
                DebugLog.info(TAG, String.format("trigger finish, code=%s, msg=%s, result=%s",
                        result.code, result.message, data));
                if (callback != null) {
                    callback.onResult(result, data);
                }
            }
        };

        DebugLog.info(TAG, String.format("run trigger, event=%s, data=%s", eventName, data));
        // One map is shared by all route outcomes and handed to the caller; it always holds
        // eventName, and onAd adds id, kind and type.
        final Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("eventName", eventName);

        SdkCore.getInstance().triggerRoute(eventName, data, new SdkCore.RouteCallback() {
            @Override
            public void onAd(final String adId, AdsModule.AdInfo adInfo, boolean shown) {
                resultMap.put("id", adId);
                resultMap.put("kind", adInfo.getKind().getValue());
                resultMap.put("type", SdkCore.TriggerResultType.Normal.getValue());
                // A shown ad gives 0, and an ad that was not shown gives codeTriggerFailed (202).
                finishCallback.onResult(new Callback.Result(shown ? 0 : TriggerCodes.codeTriggerFailed),
                        resultMap);
            }

            @Override
            public void onNone() {
                // No ad for the event gives codeTriggerClosed (201) with only eventName in the
                // map.
                finishCallback.onResult(new Callback.Result(TriggerCodes.codeTriggerClosed),
                        resultMap);
            }

            @Override
            public void onError(String reason) {
                // A route error gives codeTriggerError (203) and carries the reason as the
                // message.
                finishCallback.onResult(new Callback.Result(TriggerCodes.codeTriggerError, reason),
                        resultMap);

            }

            @Override
            public void onAdWithData(String adId, final AdsModule.AdInfo adInfo, boolean shown, Map<String, Object> data) {
                // The caller is answered at once as if no ad applied (201); the red-envelope flow
                // below runs afterwards, and its outcome never reaches the caller's callback.
                onNone();

                // The price from the route data is narrowed to int for the dialog.
                long price = MapUtils.getLong(data,"price",null);
                RedEnvelopeDialog.showDialog(ModuleRegistry.getContext(), (int)price, new RedEnvelopeDialog.OpenListener() {
                    // Runs when the user opens the envelope: the ad is shown first, and the
                    // envelope content appears only after that.
                    @Override
                    public void onOpen(final RedEnvelopeDialog.EnvelopeGetListener openCallback) {
                        try {
                            // The ad info is stored to get an id for showAds. Any exception from
                            // saving or starting the show is logged and reported as
                            // playRedpackAdFailed with its message.
                            final String adInfoId = ModuleRegistry.getAdsModule().saveAdInfo(adInfo);
                            // This is SdkCore's showAds, not this class's, so the logging and code
                            // mapping of Excitation.showAds do not apply here.
                            SdkCore.getInstance().showAds(adInfoId, new SdkCore.ShowAdsCallback() {
                                @Override
                                public void onAdWithData(boolean success, AdsModule.AdInfo adInfo, Map<String, Object> data) {
                                    // The envelope is shown only after a successful show.
                                    if(success){
                                        openCallback.onGetEnvelope(ModuleRegistry.getContext());
                                    }
                                }

                                @Override
                                public void onAd(boolean success, AdsModule.AdInfo adInfo) {

                                }

                                @Override
                                public void onError(String reason) {
                                    // On a show error the user sees a toast on the current
                                    // activity, and the failure is both logged and reported as an
                                    // event with the reason.
                                    Toast.makeText(SdkCore.getInstance().getCurrentActivity(),
                                            R.string.glue_tips_play_ad_error, Toast.LENGTH_LONG).show();
                                    DebugLog.error(Constants.LogTags.tagInland, Constants.EventNames.playRedpackAdFailed+reason);
                                    ModuleRegistry.getEventModule().event(Constants.EventNames.playRedpackAdFailed).put("errorMsg",reason).report();

                                }
                            });

                        } catch (Exception e) {
                            DebugLog.exception(Constants.LogTags.tagInland, e);

                            ModuleRegistry.getEventModule().event(Constants.EventNames.playRedpackAdFailed).put("errorMsg",e.getMessage()).report();


                        }
                    }
                });
            }


        });
    }

    /**
     * 查询广告是否可用
     */
    public static void checkAds(final String id, final Callback<Void> callback) {
        // Guards against a null callback so the AdsModule result can always be forwarded.
        final Callback<Void> voidCallback = new Callback<Void>() {
            @Override
            public void onResult(Result result, Void aVoid) {
                if (callback != null) {
                    callback.onResult(result, aVoid);
                }
            }
        };

        ModuleRegistry.getAdsModule().checkAdInfo(id, new AdsModule.AdInfoCallback() {
            @Override
            public void onResult(AdsModule.AdInfo adInfo, boolean success) {
                // A checked ad that succeeds gives 0, otherwise codeFailure (1); onError gives
                // codeNotFound (2) with the reason.
                voidCallback.onResult(new Callback.Result(success ? 0 : ErrorCodes.codeFailure),
                        null);
            }

            @Override
            public void onError(String reason) {
                voidCallback.onResult(new Callback.Result(ErrorCodes.codeNotFound, reason),
                        null);

            }
        });
    }

    /**
     * 展示广告
     */
    public static void showAds(final String id, final Callback<Map<String, Object>> callback) {
        final Callback<Map<String, Object>> mapCallback = new Callback<Map<String, Object>>() {
            @Override
            public void onResult(Result result, Map<String, Object> data) {
                DebugLog.info(TAG, String.format("showAds return, code=%s, msg=%s, result=%s",
                        result.code, result.message, JsonUtils.toJson(data)));
                if (callback != null) {
                    callback.onResult(result, data);
                }
            }
        };

        DebugLog.info(TAG, String.format("run showAds, adsId=%s", id));
        // The type field tells which path answered: onAd reports Normal and onAdWithData reports
        // Excitation. Both take eventName from the ad's game event and do not copy the data map
        // passed in.
        SdkCore.getInstance().showAds(id, new SdkCore.ShowAdsCallback() {
            @Override
            public void onAd(boolean shown, AdsModule.AdInfo adInfo) {
                Map<String, Object> data = new HashMap<>();
                data.put("eventName", adInfo.getGameEvent());
                data.put("type", SdkCore.TriggerResultType.Normal.getValue());
                // An ad that was not shown maps to codeAdsNotShown (301).
                mapCallback.onResult(new Callback.Result(shown ? 0 : AdsCodes.codeAdsNotShown),
                        data);
            }

            @Override
            public void onError(String reason) {
                // Errors give codeAdsError (302) with the reason and null data, so callers must
                // handle a null map.
                mapCallback.onResult(new Callback.Result(AdsCodes.codeAdsError, reason), null);
            }

            @Override
            public void onAdWithData(boolean success, AdsModule.AdInfo adInfo, Map<String, Object> data) {
                final Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("eventName", adInfo.getGameEvent());
                resultMap.put("type", SdkCore.TriggerResultType.Excitation.getValue());
                mapCallback.onResult(new Callback.Result(success ? 0 : AdsCodes.codeAdsNotShown),
                        resultMap);
            }
        });
    }

    /**
     * 触发规则
     */
    public static void triggerEventWithCode(final String eventName, final Map<String, Object> data, final SdkCore.DataCallback callback) {
        // The caller's callback goes to SdkCore directly, with no wrapper, unlike the other calls
        // here.
        SdkCore.getInstance().callRuleWithDataCallback(eventName, data, 7, callback);
    }

    /**
     * 触发规则
     */
    public static void triggerEventWithErrors(final String eventName, final Map<String, Object> data, final SdkCore.ResultCallback callback) {
        // Each result is forwarded only when the caller supplied a callback.
        SdkCore.getInstance().callRuleWithResult(eventName, data, -1, new SdkCore.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    public static void showMessage(Context context, String msg, Runnable runnable) {
        ToastUtils.showShort(context, msg);
        // The runnable runs as soon as ToastUtils.showShort returns, not after the toast
        // disappears, and it must be non-null.
        runnable.run();
    }
}
