/*
 * Reads and writes SharedPreferences by file name, with a default file for boolean flags. put and
 * getBoolean take the file name on every call, while putBoolean always writes to "sdk_game_info".
 * Every file is opened in MODE_PRIVATE.
 */
package com.base.util.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static SharedPreferences helpers. Every write is applied asynchronously.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /**
     * The file the three-argument methods use: "sdk_game_info", where PermissionUtils keeps all its
     * flags (setShootAsked writes through putBoolean, isShootAsked reads that file by name).
     */
    private static SharedPreferences getDefault(Context context) {
        return get(context, "sdk_game_info");
    }

    /**
     * The context returns the same preferences object for the same name, so helpers writing to one
     * name share one file.
     */
    private static SharedPreferences get(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean as a boolean and any other value as its String.valueOf text.
     */
    public static void put(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = get(context, prefName).edit();
        // Only a Boolean keeps its type. A number such as 5 is stored as the string "5", and null
        // as the text "null", so reading such a key with getInt or getBoolean throws
        // ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, so a read straight
        // afterwards already sees the value.
        editor.apply();
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
        // If put stored a non-Boolean value under this key, the key holds a string and this call
        // throws ClassCastException.
        return get(context, prefName).getBoolean(key, defaultValue);
    }

    /**
     * Writes to the default file ("sdk_game_info").
     */
    public static void putBoolean(Context context, String key, boolean value) {
        getDefault(context).edit().putBoolean(key, value).apply();
    }
}
