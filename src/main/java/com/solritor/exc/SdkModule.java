/*
 * Connects the excitation module to the core framework. init compares a configured keystore SHA-1
 * with the app's signing-certificate fingerprint, and only on a match does start initialise the
 * SDK manager and start the timer. init must therefore run before start, or start returns without
 * doing anything. check reports a new-user property and the reward amount as property-progress
 * requests, and passes the reward result to the caller. The two router methods supply message
 * routers; the fallback router forwards "logTimeOut" messages as events unless an extra-info entry
 * "timeoutLogEnable" exists.
 */
package com.solritor.exc;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solritor.core.InitConfig2;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.modules.excitation.ExcitationInterface;
import com.solritor.core.modules.excitation.ExcitationModule;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.MapUtils;
import com.solritor.inland.bridge.InlandBridge;
import com.solritor.inland.config.Constants;
import com.solritor.inland.excitation.CertificateUtil;
import com.solritor.inland.manager.SdkManager;
import com.solritor.inland.manager.TimerManager;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.model.PropertyProgress;

import java.util.Map;

public class SdkModule implements ExcitationInterface {


    /**
     * Static, so it is shared by every instance and read through getCallback; it stays null until
     * a start call gets past the signature check.
     */
    private static ExcitationModule.ExcitationListener callback;
    /**
     * Set to true only by init when the fingerprints match; it stays false when the configured SHA
     * is null or differs.
     */
    private boolean signatureMatched = false;

    public SdkModule() {

    }

    @Override
    public void start(Context context, final ExcitationModule.ExcitationListener listener) {
        if (!signatureMatched) return;
        // Stored before SDK init begins, so getCallback already returns this listener while init
        // is still pending.
        callback = listener;
        //开启sdk通讯服务
        SdkManager.getInstance().init(context, new SdkManager.InitCallback() {
            @Override
            public void onSuccess() {
                // The listener may be null; both outcomes are forwarded without arguments.
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if(listener != null){
                    listener.onFailure();
                }
            }
        });
        //开启计时器
        TimerManager.getInstance().startTimer();
    }

    @Override
    public void check(Map<String, Object> params, ExcitationModule.ExcitationCallback callback) {
        // isNew is reported before the reward; each submits its own request. The reward request's
        // outcome reaches the callback.
        reportIsNew(params);
        reportReward(params, callback);
    }

    /**
     * Runs only for a new user. It submits a progress whose current value is the stored new-user
     * flag and whose increment is 1, so a flag of 0 logs "isNew update success :1". The outcome is
     * only logged.
     */
    private void reportIsNew(Map<String, Object> params) {
        if(UserManager.getInstance().isNewUser()){
            final PropertyProgress progress = new PropertyProgress();
            progress.propertyKey = "isNew";
            Object eventObj = params.get("event");
            // A missing event becomes an empty string; otherwise its toString() is used.
            progress.event = eventObj == null ?"":eventObj.toString();
            progress.currentValue = UserManager.getInstance().getNewUserFlag();
            progress.propertyValue = 1;

            SdkManager.getInstance().submitRequest(progress, true, new SdkManager.RequestCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.debug(Constants.LogTags.tagInland, "isNew update success :"+(progress.currentValue + progress.propertyValue));
                }

                @Override
                public void onError(Throwable e) {
                    DebugLog.debug(Constants.LogTags.tagInland, "isNew update failed :"+(progress.currentValue + progress.propertyValue));
                }
            });
        }
    }

    private void reportReward(Map<String, Object> params, final ExcitationModule.ExcitationCallback callback) {
        // The price must be present and boxed as a Long. A missing entry throws
        // NullPointerException on unboxing, and an Integer throws ClassCastException, both before
        // any request is submitted.
        final long price = (long) params.get("price");
        final PropertyProgress progress = new PropertyProgress();
        progress.propertyKey = UserManager.UserKeys.KEY_REWARD_AMOUNT;
        Object eventObj = params.get("event");
        progress.event = eventObj == null ?"":eventObj.toString();
        // The current amount is read before submitting. With 500 stored and price 30, logs and
        // events carry oldValue 500 and currentValue 530 on both success and failure, because the
        // sum is computed locally rather than read back.
        progress.currentValue = UserManager.getInstance().getRewardAmount();
        progress.propertyValue = price;
        // The updateReward event below is sent as soon as submitRequest returns, without waiting
        // for either callback; its balance is whatever getRewardAmount returns at that point.
        SdkManager.getInstance().submitRequest(progress, true, new SdkManager.RequestCallback() {
            @Override
            public void onSuccess() {
                DebugLog.debug(Constants.LogTags.tagInland,"rewardAmount update success :"+(progress.currentValue + progress.propertyValue));
                //发送事件
                ModuleRegistry.getEventModule().event(Constants.EventNames.updateMoneySucceed)
                        .put("oldValue",progress.currentValue)
                        .put("currentValue",progress.currentValue + progress.propertyValue)
                        .put("propertyValue",price)
                        .send();
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onError(Throwable e) {
                DebugLog.debug(Constants.LogTags.tagInland, "rewardAmount update failed :"+(progress.currentValue + progress.propertyValue));
                //发送事件
                ModuleRegistry.getEventModule().event(Constants.EventNames.updateMoneyFailed)
                        .put("oldValue",progress.currentValue)
                        .put("currentValue",progress.currentValue + progress.propertyValue)
                        .put("propertyValue",price)
                        .send();
                if (callback != null) {
                    // Only the exception message is passed on, and it may be null.
                    callback.onError(e.getMessage());
                }
            }
        });

        //发送属性变化事件
        ModuleRegistry.getEventModule().event(Constants.EventNames.updateReward)
                .put("event", eventObj)
                .put("price", price)
                .put("balance", UserManager.getInstance().getRewardAmount())
                .send();
    }


    @Override
    public void init(Application app) {

        // A null configured SHA leaves the module disabled and sends no event.
        String str = InitConfig2.getKeyStoreSha();
        Log.d("SdkConfig", "str=" + str);
        if(str == null){
            return;
        }

        if(str.equals(CertificateUtil.getSha1Fingerprint(app))){
            this.signatureMatched = true;
        }else{
            // On a mismatch the module stays disabled, and the app's own fingerprint is reported
            // as "SignatureChanged".
            ModuleRegistry.getEventModule().event("SignatureChanged")
                    .put("userCertSHA1", CertificateUtil.getSha1Fingerprint(app))
                    .send();
        }
    }

    @Override
    public MessageRouter getRouter() {
        // Each call returns a new anonymous subclass with no body, so all routing behaviour comes
        // from InlandBridge.
        return new InlandBridge() {
        };
    }

    @Override
    public MessageRouter getFallbackRouter() {

        return new MessageRouter() {
            {
                // Registered in an instance initializer, so the handler exists as soon as the
                // router is constructed.
                register("logTimeOut", new MessageRouter.MethodHandler() {
                    @Override
                    public void handle(Map<String, Object> map, MessageRouter.ResultCallback callback) {
                        String timeoutLogEnableParam = MapUtils.getString(
                                UserManager.getInstance().getExtraInfo(),"timeoutLogEnable",null);
                        // The event is sent only when getString yields null; any non-null value,
                        // whatever its text, suppresses it. The handler never calls the result
                        // callback.
                        if(timeoutLogEnableParam == null) {
                            //获取js调用时间超时的message
                            ModuleRegistry.getEventModule().event("nativeCallJsTimeOut")
                                    .putAll(map)
                                    .send();
                        }

                    }
                });
            }
        };
    }

    /**
     * Returns the listener stored by the last start call that passed the signature check, or null.
     */
    public static ExcitationModule.ExcitationListener getCallback() {
        return callback;
    }
}
