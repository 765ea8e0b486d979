/*
 * Bridges a Unity game and the native SDK: Unity calls sendMessage with a method name and JSON
 * params, and the reply goes back as JSON to the onMessage method of the Unity GameObject named by
 * UNITY_CLASS. Names registered in messageDriver run local handlers, which wrap SDK calls and
 * answer through buildResult. Any other name falls through to Excitation.triggerEventWithErrors.
 * Each reply envelope pairs the caller's messageId with the data, so Unity can match answers to
 * requests. An empty messageId makes the call fire-and-forget, since no reply is sent.
 */
package com.welmezo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solritor.core.SdkCore;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.StringUtils;
import com.solritor.core.utils.ThreadUtils;
import com.solritor.inland.excitation.Callback;
import com.solritor.inland.excitation.Callback.Result;
import com.solritor.inland.excitation.Excitation;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.view.ElectronicCommerceDialog;
import com.solritor.inland.view.GoldAcquireStrategyActivity;
import com.solritor.inland.view.GoldBalanceActivity;
import com.solritor.inland.view.WithdrawDepositActivity;
import com.solritor.inland.view.KnightSuccessDialog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlueUnityPlugin {
    protected static String TAG = "UnityPlugin";

    /**
     * GameObject name passed as the first argument of UnitySendMessage; the Unity scene must hold
     * an object with this exact name, or every reply and event is dropped.
     */
    private static final String UNITY_CLASS = "GlueManager";

    /**
     * An anonymous subclass whose instance initializer registers every handler once, when the
     * class is loaded. Each handler reports through its ResultCallback, which sendMessage turns
     * into a reply to Unity.
     */
    private static MessageRouter messageDriver = new MessageRouter() {{
        register("getUserInfo", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, ResultCallback callback) {
                // Until UserManager is ready, this returns error code 1; sendMessage then reports
                // it to Unity as code -1000 with the error's message.
                if (!UserManager.getInstance().isReady()) {
                    callback.onError(new MessageRouter.RouteError(1, "SDK_NOT_INIT", "sdk not init"));
                    return;
                }

                final Map map = new HashMap();
                map.put("userId", UserManager.getInstance().getUserId());
                map.put("coinBalance", UserManager.getInstance().getCoin());
                map.put("diamondBalance", UserManager.getInstance().getDiamond());
                // Always reported as false.
                map.put("isBindWechat", false);
                // With message unset, Unity gets code 0 and data holding userId, coinBalance,
                // diamondBalance and isBindWechat.
                callback.onResult(buildResult(new Result(0), map));
            }
        });

        register("init", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                DebugLog.debug(TAG, "call init");
                // This callback makes every activity reported as resumed get a focus-gained
                // signal, whether or not the system delivered one.
                SdkCore.getInstance().addLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        //手动触发窗口焦点变化
                        activity.onWindowFocusChanged(true);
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
                // The reply to Unity waits for the SDK's own init callback, so Unity learns of
                // init only after Excitation.initSdk finishes.
                Excitation.initSdk(UnityPlayer.currentActivity, new Callback<Void>() {
                    @Override
                    public void onResult(Result result, Void data) {
                        String res = buildResult(result, null);
                        DebugLog.info(TAG, "onInitFinished, data: " + res + "state:" + result);
                        // Unity gets the outcome, a failure's code included.
                        callback.onResult(res);

                    }
                });

                //通知Unity端打开任务列表页面
                WithdrawDepositActivity.onCompleteListener = new WithdrawDepositActivity.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Sent as an unsolicited event: id is the fixed "_sdk_event_", cmd is
                        // "goto_taskview", and data is the literal string "null", not a JSON null.
                        sendToUnityGame("_sdk_event_", "goto_taskview", "null");
                    }
                };
            }
        });

        register("trigger", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // Values are cast to String, so Unity must send event and gameData as strings;
                // gameData is itself a JSON object text that is parsed a second time here.
                String event = (String) params.get("event");
                String gameData = (String) params.get("gameData");
                Excitation.triggerEvent(event, JsonUtils.fromJsonMap(gameData), new Callback<Map<String, Object>>() {
                    @Override
                    public void onResult(Result result, Map<String, Object> data) {
                        callback.onResult(buildResult(result, data));
                    }
                });
            }
        });

        register("getAdsStatus", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // The check result is passed on as is; with Void data the reply holds only code
                // and, when set, msg.
                Excitation.checkAds((String) params.get("id"), new Callback<Void>() {
                    @Override
                    public void onResult(Result result, Void data) {
                        if (result.code != 0) {
                            callback.onResult(buildResult(result, data));
                            return;
                        }
                        callback.onResult(buildResult(result, data));
                    }
                });
            }
        });

        register("showAds", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                Excitation.showAds((String) params.get("id"), new Callback<Map<String, Object>>() {
                    @Override
                    public void onResult(Result result, Map<String, Object> data) {
                        callback.onResult(buildResult(result, data));
                    }
                });
            }
        });

        register("showRewardView", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                String id = (String) params.get("id");
                // Success is reported with a fixed code 0 once the SDK runs the Runnable; nothing
                // in this path reports a failure.
                Excitation.showMessage(UnityPlayer.currentActivity, id, new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(buildResult(new Result(0), null));
                    }
                });
            }
        });

        register("showNativeAdsView", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {

                // The bounds are read through toString, so Unity may send them as numbers or as
                // numeric strings. A missing key throws here, before the main-thread step is
                // queued.
                final float top = Float.valueOf(params.get("top").toString());
                final float bottom = Float.valueOf(params.get("bottom").toString());
                final float left = Float.valueOf(params.get("left").toString());
                final float right = Float.valueOf(params.get("right").toString());

                // The view work and the lookup of the ads module's handler happen on the main
                // thread; only the parsing above runs on the calling thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> hashMap = new HashMap<>();
                        // The ads module receives the current Unity activity under the key
                        // "context", next to the four bounds, and this call uses its handler of
                        // the same name.
                        hashMap.put("context", UnityPlayer.currentActivity);
                        hashMap.put("top", top);
                        hashMap.put("bottom", bottom);
                        hashMap.put("left", left);
                        hashMap.put("right", right);

                        MethodHandler handler = ModuleRegistry.getAdsModule().getHandlers().get("showNativeAdsView");
                        if (handler != null) {
                            handler.handle(hashMap, new ResultCallback() {
                                @Override
                                public void onResult(Object data) {
                                    // The ads module must answer with a Long view id. That id is
                                    // sent back to Unity, which passes it to removeNativeAdsView.
                                    long id = (long) data;
                                    if (id != -1) {
                                        Map<String, Object> m = new HashMap<>();
                                        m.put("id", data);
                                        callback.onResult(buildResult(new Result(0), m));
                                    }
                                }

                                @Override
                                public void onError(RouteError error) {
                                    // Whatever error the ads module gave is replaced by code 1000
                                    // with a fixed message, so its details do not reach Unity.
                                    callback.onError(new RouteError(1000, "UNKNOWN ERROR", "打开弹窗失败"));
                                }
                            });
                        }

                    }
                });
            }
        });

        register("removeNativeAdsView", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // The id is parsed from its text form, so a Long from showNativeAdsView or a
                // numeric string both work. It is then passed to the ads module as a boxed
                // Integer.
                int id = Integer.parseInt(params.get("id").toString());

                // Unlike showNativeAdsView, this runs on the calling thread. Errors from the ads
                // module are passed on unchanged.
                MethodHandler handler = ModuleRegistry.getAdsModule().getHandlers().get("removeNativeAdsView");
                if (handler != null) {
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("id", id);
                    handler.handle(hashMap, new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            callback.onResult(buildResult(new Result(0), null));
                        }

                        @Override
                        public void onError(RouteError error) {
                            callback.onError(error);
                        }
                    });
                }
            }
        });

        register("withdraw", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                // The reply depends on how the balance page ends: a report becomes code 0 with the
                // page's map as data, and closing becomes a code 1000 error.
                GoldBalanceActivity.start(SdkCore.getInstance().getCurrentActivity(), new GoldBalanceActivity.BalanceCallback() {
                    @Override
                    public void onReport(Map m) {
                        callback.onResult(buildResult(new Result(0), m));
                    }

                    @Override
                    public void onClose() {
                        callback.onError(new MessageRouter.RouteError(1000, "UNKNOWN ERROR", "未能够提现或没有提现"));
                    }
                });
            }
        });

        /*
          显示金币策略页面
         */
        register("showStrategy", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                GoldAcquireStrategyActivity.start(SdkCore.getInstance().getCurrentActivity());
                // Success is sent as soon as the page is started, not when it closes.
                callback.onResult(buildResult(new Result(0), null));
            }
        });

        /*
          显示商城入口弹框
         */
        register("showMarketEntrance", new MethodHandler() {
            @Override
            public void handle(Map<String, Object> params, final ResultCallback callback) {
                SharedPreferences sp = SdkCore.getInstance().getCurrentActivity()
                        .getSharedPreferences("ElectronicCommerceDialog", Context.MODE_PRIVATE);
                // The flag lives in the private preferences file "ElectronicCommerceDialog". It
                // defaults to false, so a fresh install shows ElectronicCommerceDialog, and only a
                // stored true switches to KnightSuccessDialog.
                boolean isReceived = sp.getBoolean("isReceived", false);
                if (isReceived) {
                    KnightSuccessDialog.showDialog(SdkCore.getInstance().getCurrentActivity());
                } else {
                    ElectronicCommerceDialog.showDialog(SdkCore.getInstance().getCurrentActivity());
                }
                // Like showStrategy, this replies at once after asking for the dialog, whichever
                // one was chosen.
                callback.onResult(buildResult(new Result(0), null));
            }
        });
    }};

    /**
     * Entry point called from Unity. The boolean from call tells whether a registered handler took
     * the method, which decides whether the Excitation fallback runs.
     */
    public static void sendMessage(final String messageId, final String methodName, final String params) {
        DebugLog.debug(TAG, String.format("Unity Send Message, [%s], params=%s, messageId=%s", methodName, params, messageId));
        boolean handled = messageDriver.call(methodName, JsonUtils.fromJsonMap(params), -1, new MessageRouter.ReplyCallback() {
            @Override
            public void onReply(MessageRouter.RouteError err, Object data) {
                // Any route error reaches Unity as code -1000 with the error's message; the route
                // error's own numeric code is not kept.
                if (err != null) {
                    sendToUnity(messageId, methodName, buildResult(new Result(-1000, err.getMessage()), null));
                    return;
                }
                // data here has static type Object, so the private Object overload of sendToUnity
                // is used. The error path above passes a String and uses the public overload.
                sendToUnity(messageId, methodName, data);
            }
        });

        if (!handled) {
            // For an unregistered name, for example "foo", the SDK event path answers. Success
            // text is passed to Unity as is, and a failure text becomes code 1000 with that text
            // as msg.
            Excitation.triggerEventWithErrors(methodName, JsonUtils.fromJsonMap(params), new SdkCore.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    sendToUnity(messageId, methodName, result);
                }

                @Override
                public void onFailure(String error) {
                    sendToUnity(messageId, methodName, buildResult(new Result(1000, error), null));
                }
            });
        }
    }

    /**
     * Serializes the envelope with JsonUtils, so data is embedded however that library encodes the
     * value.
     */
    private static void sendToUnity(String messageId, String methodName, Object data) {
        if (StringUtils.isEmpty(messageId)) return;
        Map m = new HashMap();
        m.put("id", messageId);
        m.put("data", data);
        String res = JsonUtils.toJson(m);
        DebugLog.debug(TAG, String.format("Reply To Unity, [%s], res=%s, messageId=%s", methodName, res, messageId));
        UnityPlayer.UnitySendMessage(UNITY_CLASS, "onMessage", res);
    }

    /**
     * org.json stores data as a string value, so Unity gets the payload quoted and escaped inside
     * the envelope and must parse data a second time.
     */
    public static void sendToUnity(String messageId, String methodName, String data) {
        if (StringUtils.isEmpty(messageId)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("id", messageId);
            json.put("data", data);
            String res = json.toString();
            DebugLog.debug(TAG, String.format("Reply To Unity, [%s], res=%s, messageId=%s", methodName, res, messageId));
            UnityPlayer.UnitySendMessage(UNITY_CLASS, "onMessage", res);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error, the exception message is sent bare instead of an id/data envelope.
            UnityPlayer.UnitySendMessage(UNITY_CLASS, "onMessage", e.getMessage());
        }
    }

    //发送到Unity game侧
    private static void sendToUnityGame(String messageId, String methodName, Object data) {
        // The cmd key is added here and not in replies, so Unity can tell an SDK event from an
        // answer. The fixed "_sdk_event_" id always passes the empty check.
        if (StringUtils.isEmpty(messageId)) return;
        Map m = new HashMap();
        m.put("id", messageId);
        m.put("data", data);
        m.put("cmd", methodName);
        String res = JsonUtils.toJson(m);
        DebugLog.debug(TAG, String.format("Reply To Unity, [%s], res=%s, messageId=%s", methodName, res, messageId));
        UnityPlayer.UnitySendMessage(UNITY_CLASS, "onMessage", res);
    }


    /**
     * Builds the reply JSON from a Result. For example, Result(1000, "x") with null data gives
     * only code 1000 and msg "x". A null message drops msg, null data drops data, and a null
     * result gives null instead of JSON.
     */
    private static String buildResult(Result result, Object data) {
        if (result == null) return null;
        Map m = new HashMap();
        m.put("code", result.code);
        if (result.message != null) m.put("msg", result.message);
        if (data != null) m.put("data", data);
        return JsonUtils.toJson(m);
    }
}
