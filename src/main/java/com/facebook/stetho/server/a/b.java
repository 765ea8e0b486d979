package com.facebook.stetho.server.a;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Keeps two parallel lists in which index i of one list pairs with index i of the other; add and
 * remove always change both lists together so the pairs never shift.
 */
public class b {

    private final ArrayList<k> a = new ArrayList();
    private final ArrayList<c> b = new ArrayList();

    public synchronized void a(k key, c value) {
        this.a.add(key);
        this.b.add(value);
    }

    public synchronized boolean b(k key, c value) {
        int oldIndex = this.a.indexOf(key);
        // Removes the pair only when the stored value is the very same object, not merely an equal
        // one.
        if (oldIndex < 0 || value != this.b.get(oldIndex)) {
            return false;
        }
        this.a.remove(oldIndex);
        this.b.remove(oldIndex);
        return true;
    }

    @Nullable
    public synchronized c a(String path) {
        int size = this.a.size();
        // Searches in insertion order, so the first key that matches wins.
        for (int i = 0; i < size; i++) {
            if (this.a.get(i).a(path)) {
                return this.b.get(i);
            }
        }
        return null;
    }
}
