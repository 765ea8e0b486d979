/*
 * Shared helpers for the permission code: grant checks, preference flags for what has been asked
 * or refused, dialog text and layout, metadata lookup and storage probes. The flags live in the
 * PREF_NAME preferences and are read with a default of false. isRequiresCheck, isCustomRom and
 * isSpecialRom return fixed values, which decide the branch taken in the grant checks and in
 * PermissionRequestFactory. config is a single static PermissionOptions shared by all callers.
 */
package com.base.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.base.util.Logger;
import com.base.util.ResourceUtils;
import com.base.util.data.PreferenceUtils;
import com.base.util.data.StreamUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class PermissionUtils {
    /**
     * These keys are public, static and not final, so any caller can reassign them and change
     * where every later read and write goes.
     */
    public static String PREF_NAME = "sdk_game_info";
    public static String KEY_ASK_ONCE = "isAskOnce";
    public static String KEY_UPLOAD_IMG_ASKED = "isUploadImgAsked";
    public static String KEY_ACCOUNT_ASKED = "isAccountAsked";
    public static String KEY_SHOOT_ASKED = "isShootAsked";
    public static String KEY_HAS_REFUSED = "isHasRefused";
    public static String KEY_SETTING = "setting";
    public static String KEY_RETRY = "retry";
    public static String KEY_CANCEL = "cancel";
    public static PermissionOptions config;

    public static void setConfig(PermissionOptions config){
        PermissionUtils.config = config;
    }

    public static PermissionOptions getConfig(){
        return config;
    }

    public static void fixDialogSingleLine(Context context, Dialog dialog) {
        try {
            // Reaches the dialog's internal AlertController through the private field mAlert, then
            // its message and title TextViews, and turns off single-line mode so long text wraps.
            // Any failure, such as a missing field or a view not yet created, is printed and stops
            // the work at that step.
            Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            alertControllerField.setAccessible(true);
            Object alertController = alertControllerField.get(dialog);
            Field messageViewField = alertController.getClass().getDeclaredField("mMessageView");
            messageViewField.setAccessible(true);
            TextView messageView = (TextView)messageViewField.get(alertController);
            messageView.setSingleLine(false);
            Field titleViewField = alertController.getClass().getDeclaredField("mTitleView");
            titleViewField.setAccessible(true);
            TextView titleTextView = (TextView)titleViewField.get(alertController);
            titleTextView.setSingleLine(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getObbDir(Context context) {
        // The path is the external storage root, then Android/obb, then the package name. It is
        // returned even when mkdirs fails or throws.
        String obbDir = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "obb" + File.separator + context.getPackageName();

        try {
            (new File(obbDir)).mkdirs();
        } catch (Exception ignored) {
        }

        return obbDir;
    }

    /**
     * Returns true, so hasPermission and isPermissionGranted always use
     * ContextCompat.checkSelfPermission, and hasAllPermissions always loops over the array.
     */
    public static boolean isRequiresCheck(Context context) {
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        if (!isRequiresCheck(context)) {
            granted = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        boolean granted = true;
        if (isRequiresCheck(context)) {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (isRequiresCheck(context)) {
            for (String permission : permissions) {
                // Only PERMISSION_DENIED counts as missing. An empty array returns true.
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public static String joinPermissions(String[] permissions) {
        // Names are appended in array order with no separator: {"a", "b"} gives "ab", the same as
        // {"ab"}, while {"b", "a"} gives "ba". Null or empty input gives an empty key.
        if (permissions != null && permissions.length != 0) {
            StringBuilder permissionBuilder = new StringBuilder();

            for(int i = 0; i < permissions.length; ++i) {
                permissionBuilder.append(permissions[i]);
            }

            return permissionBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * Each of these flags is read from PREF_NAME with a default of false, so a fresh install
     * reports not asked and not refused.
     */
    public static boolean isAskOnce(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_ASK_ONCE, false);
    }

    public static boolean isHasRefused(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_HAS_REFUSED, false);
    }

    public static void setHasRefused(Context context) {
        PreferenceUtils.put(context, PREF_NAME, KEY_HAS_REFUSED, true);
    }

    public static boolean isUploadImgAsked(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_UPLOAD_IMG_ASKED, false);
    }

    public static boolean isAccountAsked(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_ACCOUNT_ASKED, false);
    }

    public static boolean isShootAsked(Context context) {
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_SHOOT_ASKED, false);
    }

    public static void setShootAsked(Context context) {
        PreferenceUtils.putBoolean(context, KEY_SHOOT_ASKED, true);
    }

    public static boolean isAskedForType(Context context, int type) {
        boolean asked = false;
        // TYPE_SHOOT stores the flag and falls through to default, which returns it. Every other
        // type returns false.
        switch(type) {
            case PermissionDelegate.TYPE_SHOOT:
                asked = isShootAsked(context);
            default:
                return asked;
        }
    }

    public static boolean isCustomRom(Context context) {
        return false;
    }

    public static boolean isSpecialRom(Context context) {
        return false;
    }

    @TargetApi(26)
    public static boolean shouldShowRationale(Context context) {
        // Until a refusal is recorded, this returns true without asking the system. After a
        // refusal, context must be an Activity, and the answer is the system's rationale hint for
        // WRITE_EXTERNAL_STORAGE only.
        boolean hasRefused = isHasRefused(context);
        if (!hasRefused) {
            return true;
        } else {
            Activity activity = (Activity) context;
            Logger.trace("isUiCanShow111");
            return activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static <T> T getMetaDataValue(Context context, String name, T defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.containsKey(name)) {
                // The cast is unchecked, so a value of another type is not caught here; the caller
                // gets a ClassCastException when it uses the result. A missing key, missing
                // metadata or a failed lookup returns defaultValue.
                return (T) metaData.get(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    // Returns true only when writing the test file failed with a permission error.
    public static boolean canWriteDirectory(final Context context, String dir) {
        FileWriter writer = null;
        String filePath;
        try {
            StreamUtils.makeDirs(dir);
            if (!dir.endsWith("/")) {
                dir = dir + "/";
            }

            // Probes by appending "123" to a file named 111 in dir. The finally block closes the
            // writer and deletes that file whether or not the write worked.
            filePath = dir + "111";
            writer = new FileWriter(filePath, true);
            writer.write("123");
            writer.close();
            return false;
        } catch (final Exception exp) {
            Logger.logException(exp);
            // The test is a case-sensitive substring match on the exception message. Any other
            // failure falls through to return false.
            if (exp.getMessage().contains("Permission") || exp.getMessage().contains("denied")) {
                return true;
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

            File testFile = new File(dir + "111");
            if (testFile.exists()) {
                testFile.delete();
            }

        }

        return false;
    }

    public static boolean isNotObbType(int type) {
        return type != PermissionDelegate.TYPE_OBB;
    }

    public static String getRationaleMessage(Context context, int type) {
        // The text is the same for every type: two resource strings joined by CRLF.
        // getRationaleTitle likewise returns one title for any permissions.
        String message = ResourceUtils.getString(context, "ads_permission_for") + "\r\n";
        message += ResourceUtils.getString(context, "ads_permission_for_load_ads");
        return message;
    }

    public static String getRationaleTitle(Context context, String[] permissions) {
        return ResourceUtils.getString(context, "ads_permission_title");
    }

    public static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "null throwable";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            throwable.printStackTrace(printWriter);
            return sw.toString();
        }
    }

    public static String typeName(int type) {
        // Only IMG, VISITOR and OBB have names; ACCOUNT, SHOOT, UPLOAD and any other value give
        // "unknown".
        String typeString = "unknown";
        if (type == PermissionDelegate.TYPE_IMG) {
            typeString = "img";
        }else if(type == PermissionDelegate.TYPE_VISITOR){
            typeString = "visitor";
        }else if(type == PermissionDelegate.TYPE_OBB){
            typeString = "obb";
        }

        return typeString;
    }
}
