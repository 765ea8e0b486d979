/*
 * Keeps one shared Gson for the SDK, with ObjectTypeAdapter registered for Map<String, Object> so
 * that fromJsonMap goes through it. Parse failures come back as null instead of exceptions.
 */
package com.solritor.core.utils;

import com.solritor.core.utils.gson.Gson;
import com.solritor.core.utils.gson.GsonBuilder;
import com.solritor.core.utils.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtils {
    /**
     * The TypeToken captures the generic map type, which a plain Class cannot express, and the
     * adapter is registered for exactly this type.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    /**
     * A Gson instance is thread-safe, so this one static instance serves all callers.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(MAP_TYPE, new ObjectTypeAdapter())
            .create();

    /**
     * A null object gives the text null.
     */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Returns null when the text is not JSON of that type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Every exception is caught, not only syntax errors, so JSON of the wrong shape also
            // gives null.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whole numbers come back as Long, arrays as lists. Returns null for null, empty or invalid
     * text.
     */
    public static Map<String, Object> fromJsonMap(String json) {
        try {
            return GSON.fromJson(json, MAP_TYPE);
        } catch (Exception e) {
            return null;
        }
    }
}
