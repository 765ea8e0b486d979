/*
 * Process-wide key/value storage held in memory only, backed by two static HashMaps: one flat
 * namespace and one of named groups, each group its own map. Nothing is persisted, and entries
 * last until removed or until the process ends.
 */
package com.solritor.core.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class MemoryStore {
    private static final Map<String, Object> memory = new HashMap<>();
    private static final Map<String, Map<String, Object>> mapMemory = new HashMap<>();

    /**
     * The group is created on first write. Groups are never deleted, even when emptied.
     */
    public static void putInMap(String groupName, String key, Object value) {
        Map<String, Object> map = mapMemory.get(groupName);
        if (map == null) {
            map = new HashMap<>();
            mapMemory.put(groupName, map);
        }

        map.put(key, value);
    }

    public static void removeFromMap(String groupName, String key) {
        Map<String, Object> map = mapMemory.get(groupName);
        if (map == null) {
            return;
        }

        map.remove(key);
    }


    /**
     * Returns null alike for a missing group, a missing key or a stored null.
     */
    public static Object getFromMap(String groupName, String key) {
        Map<String, Object> map = mapMemory.get(groupName);
        if (map == null) {
            return null;
        }

        return map.get(key);
    }

    public static void put(String key, Object value) {
        memory.put(key, value);
    }

    public static void remove(String key) {
        memory.remove(key);
    }

    public static Object get(String key) {
        return memory.get(key);
    }
}
