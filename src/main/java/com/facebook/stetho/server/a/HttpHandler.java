package com.facebook.stetho.server.a;

/**
 * The value of a pair in HandlerRegistry. HandlerRegistry only stores it, hands it back and
 * compares it by identity, so it carries no members of its own.
 */
public class HttpHandler {
}
