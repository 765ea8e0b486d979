/*
 * Static wrapper over one SharedPreferences file: init opens the named file in private mode and
 * keeps a single editor, put writes one value and commits it at once, and get uses the type of its
 * default to pick the matching getter. init must run before put or get, since both use the fields
 * it sets.
 */
package com.solritor.ads.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString text.
     * commit writes to disk before returning.
     */
    public static void put(String name, Object value) {
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            editor.putString(name, value.toString());
        }
        editor.commit();
    }

    /**
     * The default's type picks the getter, so a key stored as an int must be read with an Integer
     * default; any other default, null included, reads the key as a String with null as the
     * fallback.
     */
    public static Object get(String key, Object defValue) {
        if (defValue instanceof String) {
            return prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else {
            return prefs.getString(key, null);
        }
    }
}
