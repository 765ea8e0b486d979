package com.solritor.core.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds objects under generated ids until they are taken back, once each.
 */
public class ObjectRegistry {
    private final Map<String, Object> objects = new HashMap<>();

    public synchronized String put(Object obj) {
        String id = UUID.randomUUID().toString().replace("-", "");
        objects.put(id, obj);
        return id;
    }

    /**
     * Removes and returns the object, or null when the id is unknown or holds another type.
     */
    public synchronized <T> T take(String id, Class<T> type) {
        Object obj = objects.get(id);
        if (!type.isInstance(obj)) {
            return null;
        }
        objects.remove(id);
        return type.cast(obj);
    }
}
