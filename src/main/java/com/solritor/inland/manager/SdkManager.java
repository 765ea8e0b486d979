/*
 * Starts the SDK against the server and forwards property changes to it. init registers a
 * connectivity receiver once and sends app and device data through PropertyApiClient.initDevice.
 * On success it hands the response to UserManager.initUser and sets the uid for ClientConfig and
 * the event module. submitRequest and submitBatch act only after that success: they first change
 * the local user map through UserManager.applyPropertyChange, then send the change.
 */
package com.solritor.inland.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.SdkContext;
import com.solritor.core.utils.device.PuidManager;
import com.solritor.exc.client.b.ClientConfig;
import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.inland.config.BfrConfig;
import com.solritor.inland.config.Constants;
import com.solritor.inland.model.AppInfo;
import com.solritor.inland.model.PropertyData;
import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.model.TaskData;
import com.solritor.inland.net.NetWorkStateReceiver;
import com.solritor.inland.net.PropertyApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SdkManager {
    /**
     * Set to true only by an initDevice response without ErrorInfo; nothing here resets it.
     */
    private boolean initialized;
    private boolean initFailed = false;
    private NetWorkStateReceiver networkReceiver;

    public static final String TAG = "SDKManager";
    private SdkManager(){
    }

    public static SdkManager getInstance() {
        return SdkManagerHolder.instance;
    }

    public boolean isReady() {
        return UserManager.getInstance().isReady() && initialized;
    }

    public void init(Context context, final InitCallback callback) {

        //Network change receiver
        if(networkReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetWorkStateReceiver();
            context.registerReceiver(networkReceiver, filter);
        }

        //app info
        AppInfo appInfo = new AppInfo();
        appInfo.cpId = BfrConfig.getCpId();
        appInfo.gameId = BfrConfig.getGameId();
        appInfo.pn = context.getPackageName();
        appInfo.puid = PuidManager.getPuid(context);//获取唯一id  puid
        appInfo.deviceInfo = SdkContext.getInstance().getDeviceInfo();
        // Two failure paths exist: onResult with non-null ErrorInfo for a server-reported error,
        // and onError for a thrown failure. Both set initFailed and call onFailure, but only
        // onError sets the marketing flag to false and sends the failure event.
        PropertyApiClient.getInstance().initDevice(appInfo, new ResponseDispatcher.Listener<TaskData>() {
            @Override
            public void onResult(ResponseDispatcher.ErrorInfo errorInfo, TaskData initResponse) {
                if(errorInfo != null){
                    DebugLog.error(TAG,"initSDk error" + errorInfo.toString());

                    initFailed = true;
                    if (callback != null) {
                        callback.onFailure();
                        DebugLog.debug(TAG, "初始化失败");
                    }
                }else{
                    DebugLog.error(TAG,"initSDk succeed" );
                  // onlineParams becomes UserManager's extraInfo and wxInfo its bindInfo. initUser
                  // ignores the data when userInfo or its userId is missing, and initialized below
                  // is still set.
                  UserManager.getInstance().initUser(initResponse.userInfo,initResponse.taskGroups,initResponse.onlineParams,initResponse.wxInfo);
                    //set uid
                    ClientConfig.getInstance().getExtraParams().put("uid", UserManager.getInstance().getUserId());
                    ModuleRegistry.getEventModule().setUserProperty("uid",UserManager.getInstance().getUserId());

                    // isReady() needs both this flag and UserManager.isReady(), so a response
                    // without usable user data leaves the SDK not ready.
                    initialized = true;
                    if (callback != null) {
                        callback.onSuccess();
                        DebugLog.debug(TAG, "初始化成功");
                    }
                    ModuleRegistry.getMarketingModule().setFlag("custom",true);
                    ModuleRegistry.getEventModule().newEvent(Constants.EventNames.excitationInitSucceed).send();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                DebugLog.error(TAG,"initSDk failed", throwable);

                initFailed = true;
                if (callback != null) {
                    callback.onFailure();
                    DebugLog.debug(TAG, "初始化失败");
                }
                ModuleRegistry.getMarketingModule().setFlag("custom",false);
                ModuleRegistry.getEventModule().newEvent(Constants.EventNames.excitationInitFailed)
                        .put("errorMsg",throwable == null ? "" : throwable.getMessage())
                        .send();
            }
        });

    }

    /**
     * The local value is changed before the request is sent, so the user map reflects it even if
     * the network call fails. applyPropertyChange throws a RuntimeException when there is no user
     * data or the key is not a Long; it goes to the callback's onError, or to the caller when there
     * is no callback. A change the server refuses is taken back locally and reported to onError.
     */
    public void submitRequest(PropertyProgress progress, boolean syncUserInfo, RequestCallback submitCallback) {
        // Without a successful init, nothing is changed locally or sent; a given callback gets
        // onError.
        if (!initialized) {
            if (submitCallback != null) {
                submitCallback.onError(new Throwable("GameClient no init"));
            }
            return;
        }



        try {
            UserManager.getInstance().applyPropertyChange(progress, syncUserInfo);
        } catch (RuntimeException e) {
            if (submitCallback == null) {
                throw e;
            }
            submitCallback.onError(e);
            return;
        }

        // The request is sent only after the local change succeeded, so progress.currentValue now
        // holds the value read before the change.
        PropertyApiClient.getInstance().updateProperty(progress, new ResponseDispatcher.Listener<PropertyData>() {
            @Override
            public void onResult(ResponseDispatcher.ErrorInfo errorInfo, PropertyData propertyData) {
                if (errorInfo != null) {
                    if (syncUserInfo) {
                        Map<String, Object> userInfo = UserManager.getInstance().getUserInfo();
                        // Subtracts the delta from whatever the map holds now, so changes made in
                        // between are kept. For example, 500 becomes 520 when 20 is applied, and
                        // this line brings it back to 500.
                        userInfo.put(progress.propertyKey, (Long) userInfo.get(progress.propertyKey) - progress.propertyValue);
                    }
                    if (submitCallback != null) {
                        submitCallback.onError(new Throwable(errorInfo.toString()));
                    }
                    return;
                }
                if (submitCallback != null) {
                    submitCallback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (submitCallback != null) {
                    submitCallback.onError(throwable);
                }
            }
        });
    }


    /**
     * Entries are applied locally one by one. Only those that apply are sent, in one batch request
     * with no listener, so the caller learns nothing of the server result.
     */
    public void submitBatch(ArrayList<PropertyProgress> list, boolean syncUserInfo) {
        if (!initialized) {
            return;
        }
        if (list == null || list.size() == 0) {
            return;
        }

        // Drop the entries that could not be applied locally
        Iterator<PropertyProgress> iterator = list.iterator();
        while (iterator.hasNext()) {
            PropertyProgress progress = iterator.next();
            try {
                UserManager.getInstance().applyPropertyChange(progress, syncUserInfo);
            } catch (Exception e) {
                // Removes the entry from the caller's own list, so afterwards that list holds
                // exactly the entries that were sent.
                iterator.remove();
            }
        }

        PropertyApiClient.getInstance().updatePropertiesBatch(list,null);
    }







    /**
     * Receives the outcome of submitRequest. onSuccess comes only when the server accepted the
     * change. onError comes when the SDK is not initialized, when the local apply fails, on a
     * server-reported error, or on a thrown request failure.
     */
    public interface RequestCallback {
        void onSuccess();
        void onError(Throwable e);
    }

    /**
     * Called from init's listener: onSuccess after the user data is handed over, onFailure on
     * either error path.
     */
    public interface InitCallback {
        void onSuccess();
        void onFailure();
    }


    /**
     * Set by any failed init, with or without a callback. Once set, this stays true; a later
     * successful init does not clear it.
     */
    public boolean isInitFailed() {
        return initFailed;
    }

    static class SdkManagerHolder {
        /**
         * Created when getInstance first loads the holder; JVM class initialization runs this
         * creation once.
         */
        static final SdkManager instance = new SdkManager();
    }
}
