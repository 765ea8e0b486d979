/*
 * Holds the headers of one HTTP message in insertion order. reset clears both lists so the same
 * object can be reused for the next message.
 */
package com.facebook.stetho.server.a;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Stores header name and value pairs as two parallel public lists; duplicates are allowed, and
 * lookup returns the value of the first equal name.
 */
public class LightHttpMessage {

    /**
     * Public and final: callers may change the lists directly, and must keep them the same length
     * for lookups to pair names with values.
     */
    public final ArrayList<String> headerNames = new ArrayList();
    public final ArrayList<String> headerValues = new ArrayList();

    public void addHeader(String key, String value) {
        this.headerNames.add(key);
        this.headerValues.add(value);
    }

    @Nullable
    public String getFirstHeaderValue(String key) {
        int size = this.headerNames.size();
        // Name matching is exact and case-sensitive, so "Host" does not find "host".
        for (int i = 0; i < size; i++) {
            // A null key throws here rather than matching anything.
            if (key.equals(this.headerNames.get(i))) {
                return this.headerValues.get(i);
            }
        }
        return null;
    }

    public void reset() {
        this.headerNames.clear();
        this.headerValues.clear();
    }
}
