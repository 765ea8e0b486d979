package com.solritor.core.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.solritor.core.utils.device.StorageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The host application and the ids derived from it: the app id is its package name, the app key
 * the text of its version code.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();

    private Application application;
    private String appKey;

    public static SdkContext getInstance() {
        return instance;
    }

    public SdkContext attach(Application application) {
        this.application = application;
        return this;
    }

    /**
     * A null appKey takes the app's version code.
     */
    public SdkContext init(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
        if (appKey == null) {
            try {
                PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                this.appKey = String.valueOf(info.versionCode);
            } catch (Exception e) {
                DebugLog.error("SdkContext", "version code not found", e);
            }
        }
        return this;
    }

    public String getAppId() {
        return application == null ? null : application.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("timeZone", LocaleTimeUtils.getGmtOffsetString());
        if (application != null) {
            info.put("locale", LocaleTimeUtils.getLocaleName(application));
            info.put("innerTotalSize", StorageInfo.getInnerTotalSize(application));
            info.put("innerAvailableSize", StorageInfo.getInnerAvailableSize(application));
        }
        return info;
    }
}
