/*
 * Decides debug mode by whether a flag file exists in a fixed folder on external storage. The
 * answer is cached in a static field after the first check. reportIfEnabled sends event 0 through
 * Logger when the mode is on and swallows any error.
 */
package com.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * DebugMode 检测器
 */
public class DebugModeChecker {

    private static final String DEBUG_INFO_NAME = "debug_info";
    private static final String LAST_START_LOG_NAME = DEBUG_INFO_NAME + "_last_start_log";

    private static final String FLAG_DIR_NAME = "ees";
    private static final String FLAG_FILE_NAME = "eesdag";
    /**
     * Null until the first load; after that, the file is not checked again for the life of the
     * process.
     */
    private static Boolean enabledCache = null;

    private final String prefsName = "ofni_gubed_pref";
    private final String stateKey = "state";

    public static boolean isEnabled(Context context) {
        if (enabledCache == null) {
            loadFlag(context);
        }
        return enabledCache;
    }

    /**
     * 如果Debug模式被启用，发出上报日志
     */
    public static void reportIfEnabled(Context context) {
        // Errors from the check or the report are dropped, so callers never see them.
        try {
            if (isEnabled(context)) {
                Logger.reportEvent(0);
            }
        } catch (Exception ex) {
        }
    }

    private static File getFlagFile() {
        File sdDir = Environment.getExternalStorageDirectory();
        File dir = new File(sdDir, FLAG_DIR_NAME);
        // Checking for the flag creates the folder when it is missing.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, FLAG_FILE_NAME);

        return file;
    }

    private static void loadFlag(Context context) {
        try {
            File flagFile = getFlagFile();
            enabledCache = new Boolean(flagFile.exists());
        } catch (Exception ex) {
        }
    }
}
