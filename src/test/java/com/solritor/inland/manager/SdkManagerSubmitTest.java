/*
 * Covers SdkManager property submission. Before init a submit fails at once. After init it changes
 * the local value immediately and resends when the server's data version is stale. A batch with an
 * unknown key still applies the known ones, and a refused change is reported and rolled back
 * locally. A reward that cannot be applied raises UPDATE_MONEY_FAILED.
 */
package com.solritor.inland.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritor.inland.model.PropertyProgress;
import com.solritor.inland.net.ApiService;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerSubmitTest {

    /**
     * One-slot holder the callback writes to, holding either "success" or the error's message.
     */
    private final String[] outcome = {null};
    private final SdkManager.RequestCallback callback = new SdkManager.RequestCallback() {
        @Override
        public void onSuccess() {
            outcome[0] = "success";
        }

        @Override
        public void onError(Throwable e) {
            outcome[0] = e.getMessage();
        }
    };

    /**
     * propertyValue carries the amount to add, not the new value.
     */
    private static PropertyProgress progress(String key, long delta) {
        PropertyProgress progress = new PropertyProgress();
        progress.propertyKey = key;
        progress.propertyValue = delta;
        return progress;
    }

    @Test
    public void submitChangesTheLocalValueThenTheServersResendingOnAStaleVersion() {
        GameServer server = ServerSession.start();
        SdkManager.getInstance().submitRequest(progress("coin", 20), true, callback);
        // This is checked straight after the call, so the not-initialised failure is delivered
        // synchronously.
        assertEquals("GameClient no init", outcome[0]);

        server.set("coin", 100);
        assertEquals(1, ServerSession.init());
        // Raising the server's dataVer by 3 leaves the client's version stale, so the first update
        // is turned down and sent again, which makes two update requests.
        server.set("dataVer", server.get("dataVer") + 3);
        SdkManager.getInstance().submitRequest(progress("coin", 20), true, callback);
        // 100 + 20 = 120 locally, before the server answers.
        assertEquals(120, UserManager.getInstance().getCoin());
        ServerSession.await(() -> "success".equals(outcome[0]));
        assertEquals(120, server.get("coin"));
        assertEquals(2, server.count(ApiService.PATH_PROPERTY_UPDATE));

        SdkManager.getInstance().submitBatch(new ArrayList<>(Arrays.asList(
                progress("coin", 1), progress("noSuchProperty", 7), progress("diamond", 2))), true);
        ServerSession.await(() -> server.get("diamond") == 2);
        assertEquals(121, server.get("coin"));
        // The batch brings the update count from 2 to 4. Coin ends at 120 + 1 = 121 on both sides,
        // while noSuchProperty leaves no trace in these checks.
        assertEquals(4, server.count(ApiService.PATH_PROPERTY_UPDATE));
        assertEquals(121, UserManager.getInstance().getCoin());

        // the server refuses a change: the caller hears of it and the local value is taken back
        long userId = (Long) UserManager.getInstance().getUserInfo().get("userId");
        SdkManager.getInstance().submitRequest(progress("userId", 1), true, callback);
        ServerSession.await(() -> !"success".equals(outcome[0]));
        // The server's refusal reaches onError with a message holding -1002, and the local userId
        // is put back.
        assertTrue(outcome[0], outcome[0].contains("-1002"));
        assertEquals(userId, UserManager.getInstance().getUserInfo().get("userId"));

        // a reward that cannot be applied locally is reported as failed
        UserManager.getInstance().getUserInfo().remove("rewardAmount");
        UserManager.getInstance().addReward(25, "levelEnd");
        assertNotNull(ServerSession.event("UPDATE_MONEY_FAILED"));
    }
}
