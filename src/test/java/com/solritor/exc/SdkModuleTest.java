/*
 * Runs a reward check against a GameServer: a new user's init, then an ad_done excitation whose
 * price raises the balance, then the same check after the server stops. The rule module's callback
 * outcomes are collected in order in outcomes. The events the SDK logs are read through
 * ServerSession.
 */
package com.solritor.exc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.modules.excitation.ExcitationModule;
import com.solritor.inland.net.ApiService;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkModuleTest {

    /**
     * Records callbacks in the order they arrive; the final assertions compare the whole sequence.
     */
    private static final List<String> outcomes = new CopyOnWriteArrayList<>();

    /**
     * Stores an info map holding the event and the price, checks it by the returned id, and
     * returns the update_reward event text, which is read right after the call without waiting.
     */
    private static String check(long price) {
        Map<String, Object> info = new HashMap<>();
        info.put("event", "ad_done");
        info.put("price", price);
        ExcitationModule rules = ModuleRegistry.getRuleModule();
        rules.checkExcitation(rules.storeExcitation(info), new ExcitationModule.ExcitationCallback() {
            public void onDone() {
                outcomes.add("done");
            }

            public void onError(String msg) {
                outcomes.add("error");
            }
        });
        return ServerSession.event("update_reward");
    }

    @Test
    public void checkReportsIsNewForANewUserThenTheReward() {
        GameServer server = ServerSession.start();
        server.set("rewardAmount", 100);
        // init returns 1 here, and the server holds isNew as 1 afterwards.
        assertEquals(1, ServerSession.init());

        // With 100 stored and a price of 25, the update carries a balance of 125 (100 + 25).
        String update = check(25);
        assertTrue(update, update.contains("\"balance\":125") && update.contains("\"price\":25")
                && update.contains("\"event\":\"ad_done\""));
        // The money-update result arrives later, so the test waits for the success event before
        // reading it.
        ServerSession.await(() -> ServerSession.event("UPDATE_MONEY_SUCCEED") != null);
        String succeed = ServerSession.event("UPDATE_MONEY_SUCCEED");
        assertTrue(succeed, succeed.contains("\"oldValue\":100") && succeed.contains("\"currentValue\":125")
                && succeed.contains("\"propertyValue\":25"));
        assertEquals(1, server.get("isNew"));
        assertEquals(125, server.get("rewardAmount"));
        // One check leads to two requests on the property-update path.
        assertEquals(2, server.count(ApiService.PATH_PROPERTY_UPDATE));
        assertEquals(Arrays.asList("done"), outcomes);

        server.stop();
        // With the server down, a price of 10 logs UPDATE_MONEY_FAILED with the old 125 and the
        // computed 135, and the callback reports an error after the earlier done.
        check(10);
        ServerSession.await(() -> ServerSession.event("UPDATE_MONEY_FAILED") != null);
        String failed = ServerSession.event("UPDATE_MONEY_FAILED");
        assertTrue(failed, failed.contains("\"oldValue\":125") && failed.contains("\"currentValue\":135"));
        assertEquals(Arrays.asList("done", "error"), outcomes);
    }
}
