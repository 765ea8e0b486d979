/*
 * Brings the SDK up in two phases. init runs once per process: it attaches SdkContext, loads
 * ExcConfig and InitConfig2 from the app id and key, enables crash reporting when a key exists,
 * initializes the rule, marketing, ads and event modules, and tracks appInit with the channel.
 * initSdk later starts those modules once and completes callers' InitCallbacks when the rule
 * module's start listener reports. Until then the callbacks wait in pendingCallbacks; afterwards
 * sdkResult answers new calls at once.
 */
package com.solritor.core.runtime;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solritor.core.InitConfig2;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.excitation.ExcitationModule;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.SdkContext;
import com.solritor.core.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AppInitializer {

    /**
     * Set before any work, so a repeated init returns immediately even if the first one threw
     * partway.
     */
    private static boolean initialized = false;

    private static boolean modulesStarted = false;
    /**
     * Null until the rule module's listener reports, then true or false and never reset.
     */
    private static Boolean sdkResult;

    /**
     * Created on the first initSdk and cleared each time the listener replays it.
     */
    private static List<SdkCore.InitCallback> pendingCallbacks;


    /**
     * 初始化App
     * 此时只完成了各模块的基础初始化
     * Bugly
     * 规则模块
     * 营销模块
     * 广告模块
     * 投放事件模块
     */
    public static void init(Application application)
    {
        if (initialized) {
            return;
        }
        DebugLog.debug("appInit start");
        initialized = true;

        ModuleRegistry.setContext(application);

        SdkContext.getInstance()
                .attach(application)
                .init(application, null);
        // Needs the app id, so it must follow SdkContext.init.
        ExcConfig.load(application, SdkContext.getInstance().getAppId());

        // 在SdkContext之后进行，以提供后续方法使用
        InitConfig2.init(SdkContext.getInstance().getAppId(), SdkContext.getInstance().getAppKey());
        // 初始化Bugly
        if (!StringUtils.isEmpty(InitConfig2.getBuglyKey())) {
            // Skipped when no crash-report key is configured.
            CrashReport.initCrashReport(application.getApplicationContext(), InitConfig2.getBuglyKey(), false);
        }



        // 规则模块
        ModuleRegistry.getRuleModule().init(application);
        // 营销模块
        ModuleRegistry.getMarketingModule().init(application);
        // 广告模块
        ModuleRegistry.getAdsModule().init(application);
        // 投放事件模块
        ModuleRegistry.getEventModule().init(application);

        // 上报channel
        reportChannel(application);
    }


    // 上报渠道信息
    private static void reportChannel(Context application) {
        // Lookup order: the configured channel, then the manifest meta-data entry "channel", then
        // the literal "empty_channel".
        String ch = InitConfig2.getChannel();
        if (StringUtils.isEmpty(ch))
        {
            // 尝试从AndroidManifest中获取channel
            ch = readChannel(application);
        }
        String channel = StringUtils.isEmpty(ch) ? "empty_channel" : ch;
        ModuleRegistry.getEventModule().track("appInit")
                .put("channel", channel)
                .send();
    }

    /**
     * A missing package or absent meta-data yields null, and Bundle.getString also returns null
     * for a value that is not a string.
     */
    private static String readChannel(Context context) {
        String channelKey = "channel";
        String result = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null != appInfo && null != appInfo.metaData) {
            result = appInfo.metaData.getString(channelKey);
        }
        return result;
    }




    /**
     * Synchronized so queueing and the start-once check happen together. Example: call A starts
     * the modules and queues; call B before the listener fires only queues; when onSuccess runs
     * both get onSuccess; call C afterwards is answered immediately from sdkResult.
     */
    public static synchronized void initSdk(Context context, SdkCore.InitCallback callback)
    {
        DebugLog.info("run init");

        // The wrapper lets the pending list hold an entry even when the caller passed null.
        SdkCore.InitCallback wrappedCallback = new SdkCore.InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

        };

        // 如果已经初始化过了, 直接回调
        if (sdkResult != null) {
            if (sdkResult) {
                wrappedCallback.onSuccess();
            } else {
                wrappedCallback.onFailure();
            }

            return;
        }

        // 在初始化完成前, 扔到pending数组中
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
        }
        pendingCallbacks.add(wrappedCallback);

        // Only the first call starts the modules; later calls before a result only wait.
        if (modulesStarted) {
            return;
        }
        modulesStarted = true;

        ModuleRegistry.setContext(context);

        ModuleRegistry.getEventModule().track("sdkInitStart").send();

        // 启动营销模块
        ModuleRegistry.getMarketingModule().start(context);

        // 启动广告模块
        ModuleRegistry.getAdsModule().start(context);

        // 启动投放事件模块
        ModuleRegistry.getEventModule().start(context);

        // 启动规则模块，完成后回调所有等待中的callback
        ModuleRegistry.getRuleModule().start(context, new ExcitationModule.ExcitationListener() {
            @Override
            public void onSuccess() {
                // The result is stored before replaying, so a callback that calls initSdk again is
                // answered directly instead of being added to the list being iterated.
                AppInitializer.sdkResult = true;

                for (SdkCore.InitCallback pending: AppInitializer.pendingCallbacks) {
                    pending.onSuccess();
                }
                AppInitializer.pendingCallbacks.clear();
            }

            @Override
            public void onFailure() {
                AppInitializer.sdkResult = false;

                for (SdkCore.InitCallback pending: AppInitializer.pendingCallbacks) {
                    pending.onFailure();
                }
                AppInitializer.pendingCallbacks.clear();
            }
        });


        // Tracked as soon as the rule module's start returns, which may be before its listener fires.
        ModuleRegistry.getEventModule().track("sdkInitFinish").send();
    }

}
