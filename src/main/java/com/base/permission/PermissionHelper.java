/*
 * Entry point for asking for runtime permissions from an activity context. requestPermissions
 * answers at once when all permissions are held. Otherwise it records in preferences that the user
 * has been asked and hands the request to PermissionDelegate.
 */
package com.base.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.base.permission.callback.GrantCallback;
import com.base.util.Logger;
import com.base.util.data.PreferenceUtils;

public class PermissionHelper {
    private static final String TAG = "com.base.permission.f";
    private static final String SEPARATOR = ":";

    @TargetApi(23)
    public static void requestPermissions(Context context, String[] permissions, GrantCallback callback) {
        boolean hasPermission = PermissionUtils.hasAllPermissions(context, permissions);
        // As in PermissionFragment, onPermissionDenied tells that nothing is refused.
        if (hasPermission) {
            callback.onPermissionDenied();
            return;
        }

        // Written only the first time; later calls find the flag already set and skip the write.
        if (!PermissionUtils.isAskOnce(context)) {
            PreferenceUtils.put(context, PermissionUtils.PREF_NAME, PermissionUtils.KEY_ASK_ONCE, true);
        }

        // context must be an Activity; any other Context throws ClassCastException here.
        PermissionDelegate.requestPermissions((Activity)context, callback, permissions);
    }

    public static void requestStoragePermission(Context context, GrantCallback callback) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(context, permissions, callback);
    }

    /**
     * Each line is prefixed with TAG and a colon; null content logs the word null.
     */
    static void logValue(Object content){
        if(content == null){
            Logger.log(TAG + SEPARATOR + "null");
            return;
        }
        Logger.log(TAG + SEPARATOR + content.toString());
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onResult(boolean success);
    }
}
