package com.facebook.stetho.server.a;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Stores pairs as two parallel public lists; duplicates are allowed, and lookup returns the value
 * of the first equal key.
 */
public class g {

    public final ArrayList<String> a = new ArrayList();
    public final ArrayList<String> b = new ArrayList();

    public void a(String key, String value) {
        this.a.add(key);
        this.b.add(value);
    }

    @Nullable
    public String a(String key) {
        int size = this.a.size();
        for (int i = 0; i < size; i++) {
            // A null key throws here rather than matching anything.
            if (key.equals(this.a.get(i))) {
                return this.b.get(i);
            }
        }
        return null;
    }

    public void a() {
        this.a.clear();
        this.b.clear();
    }
}
