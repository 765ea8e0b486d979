/*
 * Helpers for the loosely typed maps parsed from JSON: a builder for a HashMap, and readers that
 * accept a null map and fall back to a default when a key is missing or holds the wrong kind of
 * value.
 */
package com.solritor.core.utils;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same map, so puts made after build still change the map that was
         * returned.
         */
        private final Map<String, Object> map = new HashMap<>();

        public Builder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return map;
        }
    }

    /**
     * The value as text; the default when the map or the value is missing.
     */
    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Any non-null value becomes text, so the Long 5 gives "5" and a nested map gives its
        // toString.
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * A number or numeric text as a Long; the default when missing or not numeric.
     */
    public static Long getLong(Map<String, Object> map, String key, Long defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Numbers are narrowed to long, so 2.9 gives 2 and a Double too large for long gives
        // Long.MAX_VALUE.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text must be a plain integer: "42" gives 42, while "42.0" or " 42" throw
            // NumberFormatException and give the default.
            return value == null ? defaultValue : Long.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The object as a map, or null when it is none.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> asMap(Object obj) {
        // The cast is unchecked, so a map with keys that are not strings passes here and fails
        // only where a key is used as a String.
        return obj instanceof Map ? (Map<String, Object>) obj : null;
    }
}
