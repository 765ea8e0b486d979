/*
 * Holds the app identity and service keys read from ExcConfig, after init checks that the caller's
 * package name and version code agree with that configuration. init must run first: until both
 * checks pass, the getters return null or 0 and isInitialized stays false. Missing service keys
 * only log a warning, so initialized can be true while getBuglyKey, getKeyStoreSha, getWxAppId or
 * getChannel return empty or null values.
 */
package com.solritor.core;

import com.solritor.core.runtime.ExcConfig;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.ErrorReporter;
import com.solritor.core.utils.StringUtils;

public class InitConfig2 {

    /**
     * Log tag passed to DebugLog for every warning written by this class.
     */
    private static String TAG = "a";

    /**
     * Set only as the last step of init, after both identity checks pass, and never reset to
     * false.
     */
    private static boolean initialized;

    private static String packageName;
    private static int versionCode;
    private static String buglyKey;
    private static String keyStoreSha;
    private static String wxAppId;
    private static String channel;

    /**
     * Both arguments must match the configuration. vc is compared as the decimal text of the
     * stored int, so "12" matches 12 but "012" does not. On any mismatch this returns early and
     * leaves the later fields unset and isInitialized false. packageName is assigned from the
     * configuration even when pn then fails to match.
     */
    public static void init(String pn, String vc) {
        // Null arguments are reported and stop init before any field is assigned, so packageName
        // keeps its earlier value.
        if (pn == null
                || vc == null) {
            ErrorReporter.report(String.format("invalid packageName or versionCode: %s, %s", pn, vc));
            return;
        }

        packageName = ExcConfig.getString("pn");
        if (!pn.equals(packageName)) {
            ErrorReporter.report("invalid pn: " + pn);
            return;
        }

        // getInt returns a boxed Integer, and a missing "vc" entry gives null, which is treated as
        // a mismatch instead of being unboxed.
        Integer versionCodeInt = ExcConfig.getInt("vc");
        if (versionCodeInt == null
                || !vc.equals(String.valueOf(versionCodeInt))) {
            ErrorReporter.report("invalid vc: " + vc);
            return;
        }
        versionCode = versionCodeInt;

        // From here on every key is optional: an empty value is logged but does not stop init.
        buglyKey = ExcConfig.getString("bugly");
        if (StringUtils.isEmpty(buglyKey)) {
            DebugLog.warn(TAG, "BFR init warning, buglyKey is empty");
        }

        keyStoreSha = ExcConfig.getString("keystoresha");
        if (StringUtils.isEmpty(keyStoreSha)) {
            DebugLog.warn(TAG, "BFR init warning, keyStoreSha is empty");
        }

        wxAppId = ExcConfig.getString("wxAppID");
        if (StringUtils.isEmpty(wxAppId)) {
            DebugLog.warn(TAG, "BFR init warning, wxAppID is empty");
        }

        channel = ExcConfig.getString("channel");
        if (StringUtils.isEmpty(channel)) {
            DebugLog.warn(TAG, "BFR init warning,assets channel is empty");
        }
        // Reached even when all four optional keys are empty.
        initialized = true;
    }

    /**
     * Reads any configuration key directly and does not need init to have run. A null or empty
     * value yields "" plus a warning, so callers never receive null.
     */
    public static String getAppResourceKey(String key) {
        String sid = ExcConfig.getString(key);
        if (sid == null || sid.equals("")) {
            DebugLog.warn(TAG, "BFR init warning, function getAppResourceKey is empty");
            return "";
        }
        return sid;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getBuglyKey() {
        return buglyKey;
    }

    public static String getKeyStoreSha() {
        return keyStoreSha;
    }

    public static String getWxAppId() {
        return wxAppId;
    }

    public static String getChannel() {
        return channel;
    }


    /**
     * Compile-time constant, so an if guarded by it in other classes is dropped at compile time.
     */
    public static final boolean DEBUG = false;

}
