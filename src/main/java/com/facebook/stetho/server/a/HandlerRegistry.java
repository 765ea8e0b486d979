/*
 * Maps request paths to handlers by trying each registered PathMatcher in insertion order.
 * register appends a pair, unregister removes a pair found through the matcher's equals and the
 * handler's identity, and lookup scans the pairs. All three are synchronized on the registry, so a
 * lookup never sees one list changed without the other.
 */
package com.facebook.stetho.server.a;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Keeps two parallel lists in which index i of one list pairs with index i of the other; add and
 * remove always change both lists together so the pairs never shift.
 */
public class HandlerRegistry {

    private final ArrayList<PathMatcher> pathMatchers = new ArrayList();
    private final ArrayList<HttpHandler> httpHandlers = new ArrayList();

    /**
     * The same matcher may be registered more than once; each call adds another pair.
     */
    public synchronized void register(PathMatcher key, HttpHandler value) {
        this.pathMatchers.add(key);
        this.httpHandlers.add(value);
    }

    public synchronized boolean unregister(PathMatcher key, HttpHandler value) {
        // indexOf uses equals and finds the first occurrence, so when a matcher is registered
        // twice only the earliest pair is compared with value.
        int oldIndex = this.pathMatchers.indexOf(key);
        // Removes the pair only when the stored value is the very same object, not merely an equal
        // one.
        if (oldIndex < 0 || value != this.httpHandlers.get(oldIndex)) {
            return false;
        }
        // Both removals use the same index, so later pairs move down together and stay matched.
        this.pathMatchers.remove(oldIndex);
        this.httpHandlers.remove(oldIndex);
        return true;
    }

    @Nullable
    public synchronized HttpHandler lookup(String path) {
        int size = this.pathMatchers.size();
        // Searches in insertion order, so the first key that matches wins.
        for (int i = 0; i < size; i++) {
            if (this.pathMatchers.get(i).match(path)) {
                return this.httpHandlers.get(i);
            }
        }
        // Returns null when no matcher accepts the path, which includes an empty registry.
        return null;
    }
}
