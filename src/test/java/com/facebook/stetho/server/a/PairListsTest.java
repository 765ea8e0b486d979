package com.facebook.stetho.server.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PairListsTest {
    private static k prefix(final String p) {
        return new k() {
            public boolean a(String path) { return path.startsWith(p); }
        };
    }

    @Test
    public void firstMatchWinsAndOnlyTheSameValueIsRemoved() {
        b pairs = new b();
        k json = prefix("/json");
        c first = new c();
        c second = new c();
        pairs.a(json, first);
        pairs.a(prefix("/"), second);
        assertSame(first, pairs.a("/json/list"));
        assertSame(second, pairs.a("/other"));
        assertNull(pairs.a("none"));

        assertFalse(pairs.b(json, second));
        assertSame(first, pairs.a("/json/list"));
        assertTrue(pairs.b(json, first));
        assertSame(second, pairs.a("/json/list"));
    }

    @Test
    public void headerPairsFirstEqualKeyWins() {
        g headers = new g();
        headers.a("Host", "one");
        headers.a("Host", "two");
        assertEquals("one", headers.a("Host"));
        assertNull(headers.a("host"));
        headers.a();
        assertNull(headers.a("Host"));
    }
}
