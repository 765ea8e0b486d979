/*
 * Sends the user to this app's own details page in system settings, picked by a package: URI built
 * from the context's package name.
 */
package com.base.permission.jump;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.base.util.Logger;

/**
 * Opens the system settings screen of this app, where the user can grant permissions by hand.
 */
public final class SettingsJumper {

    private SettingsJumper() {
    }

    /**
     * A context that is not an Activity starts the screen in a new task. A device without the
     * settings screen is logged and otherwise ignored.
     */
    public static void jumpToSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Only ActivityNotFoundException is caught; any other failure from startActivity
            // reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }
}
