/*
 * Lets init fail after four incomplete answers, then sends a connectivity broadcast and checks
 * that it starts no new init. A NetWorkStateReceiver is registered, yet the init count stays at
 * four and the manager is not ready.
 */
package com.solritor.inland.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solritor.inland.manager.SdkManager;
import com.solritor.inland.model.ExchangeRecord;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {

    @Test
    public void aFailedInitIsNotRetriedWithoutTheRuleModulesListener() {
        GameServer server = ServerSession.start();
        server.answerIncompleteInits(4);
        // All four answers are incomplete, so init gives 0 after exactly four requests.
        assertEquals(0, ServerSession.init());
        assertTrue(SdkManager.getInstance().isInitFailed());
        assertEquals(4, server.count(ApiService.PATH_INIT));

        Application app = RuntimeEnvironment.getApplication();
        NetWorkStateReceiver receiver = new NetWorkStateReceiver();
        // The receiver sees a connected network, so the broadcast describes a live connection.
        assertTrue(receiver.isNetworkConnected(receiver.getNetworkType(app)));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast on the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetWorkStateReceiver));
        // a call sent after the broadcast has its answer: an init started by the receiver would have reached the server
        ServerSession.Answer<List<ExchangeRecord>> history = new ServerSession.Answer<>();
        PropertyApiClient.getInstance().getAllHistory(history);
        ServerSession.await(history::arrived);
        assertEquals(4, server.count(ApiService.PATH_INIT));
        assertFalse(SdkManager.getInstance().isReady());
    }
}
