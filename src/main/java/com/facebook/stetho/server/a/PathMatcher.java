/*
 * Declares the one test HandlerRegistry runs against a path during lookup.
 */
package com.facebook.stetho.server.a;

/**
 * The key of a pair in HandlerRegistry: decides whether a path belongs to the value stored beside
 * it.
 */
public interface PathMatcher {
    boolean match(String path);
}
