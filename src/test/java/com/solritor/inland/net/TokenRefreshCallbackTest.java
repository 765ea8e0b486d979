/*
 * Checks that a call answered with an expired token is refreshed and replayed. It also checks the
 * authorisation used: Basic for init, Refresh for the refresh and Bearer for ordinary calls. An
 * update that meets both an expired token and a stale version is refreshed twice on its way to the
 * final value. When even the refreshed token is expired, the call fails with a fixed message.
 */
package com.solritor.inland.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritor.inland.model.ExchangeRecord;
import com.solritor.inland.model.PropertyData;
import com.solritor.inland.model.PropertyProgress;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshCallbackTest {

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallReplayedOnce() {
        GameServer server = ServerSession.start();
        assertEquals(1, ServerSession.init());
        server.expireToken();

        ServerSession.Answer<List<ExchangeRecord>> history = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().getAllHistory(history);
        ServerSession.await(history::arrived);
        assertNotNull(history.data);
        assertEquals(1, server.count(ApiService.PATH_REFRESH_TOKEN));
        // The history path is hit twice: the first try and its replay after one refresh.
        assertEquals(2, server.count(ApiService.PATH_ALL_HISTORY));
        assertTrue(server.lastAuthorization(ApiService.PATH_INIT).startsWith("Basic "));
        assertTrue(server.lastAuthorization(ApiService.PATH_REFRESH_TOKEN).startsWith("Refresh "));
        assertTrue(server.lastAuthorization(ApiService.PATH_ALL_HISTORY).startsWith("Bearer "));

        // an update refreshed and replayed onto a stale version: its resend meets an expired token
        // again and is refreshed again
        server.expireToken();
        server.set("dataVer", server.get("dataVer") + 1);
        server.set("coin", 100);
        PropertyProgress coins = new PropertyProgress();
        coins.propertyKey = "coin";
        coins.propertyValue = 5;
        ServerSession.Answer<PropertyData> update = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().updateProperty(coins, update);
        // Waiting for the second update request before expiring the token again makes the
        // stale-version resend meet an expired token.
        ServerSession.await(() -> server.count(ApiService.PATH_PROPERTY_UPDATE) == 2);
        server.expireToken();
        ServerSession.await(update::arrived);
        // 100 + 5 = 105. The refresh count of 3 is the one from before plus two for this update.
        assertEquals(105, update.data.propertyValue);
        assertEquals(3, server.count(ApiService.PATH_REFRESH_TOKEN));

        // A token lifetime of 0 leaves the refreshed token expired as well, so the replay is
        // turned away and the answer carries the thrown error.
        server.setTokenLifetime(0);
        server.expireToken();
        ServerSession.Answer<List<ExchangeRecord>> failed = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().getAllHistory(failed);
        ServerSession.await(failed::arrived);
        assertEquals("last refreshToken is success, but still return 498", failed.thrown.getMessage());
    }
}
