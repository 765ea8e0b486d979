package com.facebook.stetho.server.a;

/**
 * The key of a pair in b: decides whether a path belongs to the value stored beside it.
 */
public interface k {
    boolean a(String path);
}
