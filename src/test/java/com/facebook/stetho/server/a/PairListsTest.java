/*
 * Exercises two ordered collections. HandlerRegistry answers a lookup with the first registered
 * matcher that accepts the path, and removes an entry only when both its matcher and its value
 * match. LightHttpMessage headers compare names case-sensitively, return the first value added for
 * a name, and are emptied by reset.
 */
package com.facebook.stetho.server.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PairListsTest {
    /**
     * Builds a matcher that accepts any path beginning with p.
     */
    private static PathMatcher prefix(final String p) {
        return new PathMatcher() {
            public boolean match(String path) { return path.startsWith(p); }
        };
    }

    @Test
    public void firstMatchWinsAndOnlyTheSameValueIsRemoved() {
        HandlerRegistry pairs = new HandlerRegistry();
        PathMatcher json = prefix("/json");
        HttpHandler first = new HttpHandler();
        HttpHandler second = new HttpHandler();
        pairs.register(json, first);
        // Registered after the "/json" matcher, so "/json/list" goes to first while that entry
        // exists. "none" has no leading slash and matches neither.
        pairs.register(prefix("/"), second);
        assertSame(first, pairs.lookup("/json/list"));
        assertSame(second, pairs.lookup("/other"));
        assertNull(pairs.lookup("none"));

        // The json matcher was never paired with second, so the call returns false and the first
        // entry stays.
        assertFalse(pairs.unregister(json, second));
        assertSame(first, pairs.lookup("/json/list"));
        assertTrue(pairs.unregister(json, first));
        assertSame(second, pairs.lookup("/json/list"));
    }

    @Test
    public void headerPairsFirstEqualKeyWins() {
        LightHttpMessage headers = new LightHttpMessage();
        headers.addHeader("Host", "one");
        headers.addHeader("Host", "two");
        assertEquals("one", headers.getFirstHeaderValue("Host"));
        // A lowercase name finds nothing, because names are compared case-sensitively.
        assertNull(headers.getFirstHeaderValue("host"));
        headers.reset();
        assertNull(headers.getFirstHeaderValue("Host"));
    }
}
