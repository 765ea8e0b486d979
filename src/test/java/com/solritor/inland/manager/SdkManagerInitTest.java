/*
 * Runs init against a GameServer whose first init answer is incomplete and checks that the second
 * answer is taken. That means two init requests, the app identifiers in the request body, the
 * user's task groups and uid, and the userProperty event. Stopping the server then makes a fresh
 * init with a null callback still end with the failed flag set.
 */
package com.solritor.inland.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritor.exc.client.b.ClientConfig;
import com.solritor.inland.net.ApiService;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerInitTest {

    @Test
    public void initTakesTheAnswerAfterAnIncompleteOneAndFailsOnADeadServer() {
        GameServer server = ServerSession.start();
        server.answerIncompleteInits(1);

        assertEquals(1, ServerSession.init());
        // One incomplete answer plus the accepted one gives two requests to the init path.
        assertEquals(2, server.count(ApiService.PATH_INIT));
        Map<String, Object> appInfo = server.lastBody(ApiService.PATH_INIT);
        assertEquals("cp-1001", appInfo.get("cpId"));
        assertEquals("game-2002", appInfo.get("gameId"));
        assertEquals("com.qwerui.mars.brf", appInfo.get("pn"));
        assertFalse(appInfo.get("puid").toString().isEmpty());
        assertNotNull(appInfo.get("deviceInfo"));
        assertTrue(SdkManager.getInstance().isReady());
        assertEquals(2, UserManager.getInstance().getTaskGroups().size());
        assertEquals("10001", ClientConfig.getInstance().getExtraParams().get("uid"));
        assertEquals("userProperty uid=10001", ServerSession.event("userProperty"));
        assertFalse(SdkManager.getInstance().isInitFailed());

        server.stop();
        // a failed init is noted also when nobody waits for it
        SdkManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ServerSession.await(SdkManager.getInstance()::isInitFailed);
        // With the server stopped, an init that is waited on now reports 0.
        assertEquals(0, ServerSession.init());
    }
}
