/*
 * Produces a Uri for a file that is about to be handed to another app through an intent. Below API
 * 24 it returns a plain file Uri. From API 24 it grants read access on the intent and asks
 * FileProvider for a content Uri. If that throws, it relaxes StrictMode and falls back to a file
 * Uri.
 */
package com.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class FileUriHelper {
    public static Uri getFileUri(Intent intent, File file, Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        } else {
            // Lets the receiving app read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // The authority is the package name plus ".fileProvider", so it must match a
                // provider declared with exactly that authority.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                try {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                } catch (Exception policyError) {
                    policyError.printStackTrace();
                }

                try {
                    // Looked up by reflection; if the lookup or the call fails, the error is
                    // printed and the file Uri is still returned.
                    Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    method.invoke(null);
                } catch (Exception reflectError) {
                    reflectError.printStackTrace();
                }

                return Uri.fromFile(file);
            }
        }
    }
}
