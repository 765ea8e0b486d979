package com.solritor.inland.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void serverTimeComesFromTheHeaderAndTicksWithTheTimer() {
        GameServer server = ServerSession.start();
        assertEquals(System.currentTimeMillis(), ApiClient.getInstance().getServerTime(), 1000);

        server.setClockOffset(DAY);
        assertEquals(1, ServerSession.init());
        long serverTime = ApiClient.getInstance().getServerTime();
        assertEquals(System.currentTimeMillis() + DAY, serverTime, 10000);
        ServerSession.await(() -> ApiClient.getInstance().getServerTime() != serverTime);
        long ticked = ApiClient.getInstance().getServerTime() - serverTime;
        assertTrue(ticked > 0 && ticked % 3000 == 0);
    }
}
