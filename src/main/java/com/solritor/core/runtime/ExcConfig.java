/*
 * Loads a JSON configuration once per process from the app's assets and serves typed reads from
 * it. load looks for the asset "EXCFG", or else the first root asset whose name starts with
 * "EXCFG.", decodes it with HtmlDecoder using the app id, and parses the result as JSON. Any
 * failure leaves an empty object, so the getters fall back to null or their default and load does
 * not try again.
 */
package com.solritor.core.runtime;

import android.app.Application;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.encrypt.HtmlDecoder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ExcConfig {
    static final String CONFIG_FILE = "EXCFG";

    /**
     * Volatile for the unlocked check in load; stays null until load finishes, so getters called
     * earlier return null or the default.
     */
    private static volatile JSONObject config = null;

    public static void load(Application application, String appId)
    {
        DebugLog.error("in is null?", "1khfksdfhkd");
        if (config != null) {
            return;
        }
        DebugLog.error("in is null?", "2khfksdfhkd");
        // Second check under the lock, so two threads calling load at once read the assets only
        // once.
        synchronized (ExcConfig.class) {
            if (config != null) {
                return;
            }
            DebugLog.error("in is null?", "3khfksdfhkd");
            InputStream in = null;
            try {
                try {
                    in = application.getAssets().open(CONFIG_FILE);
                } catch (Throwable t) {
                    in = null;
                }

                DebugLog.error("in is null?", in == null ? "in is null" : "in is not null");


                if (in == null) {
                    String[] fileList = application.getAssets().list("");
                    if (fileList == null) {
                        throw new Exception("not found configFile");
                    }

                    String configFile = null;
                    for (String file : fileList) {
                        // The dot keeps a name such as EXCFGX from matching; the first match in
                        // listing order wins.
                        if (file.startsWith(CONFIG_FILE + ".")) {
                            configFile = file;
                            break;
                        }
                    }

                    if (configFile == null) {
                        throw new Exception("not found configFile");
                    }

                    try {
                        in = application.getAssets().open(configFile);
                    } catch (IOException e) {
                    }
                }
                String content = HtmlDecoder.decode(appId, in);
                DebugLog.error("result", "config length: " + (content == null ? 0 : content.length()));

                config = new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
                config = new JSONObject();
            }
        }
    }


    /**
     * optString with a null fallback gives null for a missing key.
     */
    public static String getString(String key) {
        if (config == null) {
            return null;
        }

        return config.optString(key, null);
    }

    /**
     * Returns null both when the key is missing and when its value cannot be read as an int.
     */
    public static Integer getInt(String key) {
        if (config == null) {
            return null;
        }
        try {
            return config.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        if (config == null) {
            return defaultVal;
        }

        return config.optBoolean(key, defaultVal);
    }

}
