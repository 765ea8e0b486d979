/*
 * Drives the rule page's message bridge end to end against a GameServer whose clock runs ten days
 * behind the device. The page sends getUserInfo, getSdkInfo and getUTCTime. Each reply is parsed
 * and bounded by server-time and elapsed-time readings taken just before and just after the calls.
 * Progress messages then raise coin and diamond locally and on the server, and the event name is
 * carried into the property update body. Last, a rule call that runs out of time must fail to its
 * callback without raising the timeout event.
 */
package com.solritor.inland.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.SdkCore;
import com.solritor.core.jsbridge.JsMessageBridge;
import com.solritor.core.jsbridge.RulePage;
import com.solritor.core.utils.JsonUtils;
import com.solritor.inland.manager.ApiClient;
import com.solritor.inland.manager.TimerManager;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.net.ApiService;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class InlandBridgeTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Each reply is recorded as text up to a comma followed by the result JSON. These replies
     * begin with "null,", and that prefix is cut off before the rest is parsed into a map.
     */
    private static Map<String, Object> result(String id) {
        return JsonUtils.fromJsonMap(RulePage.reply(id).substring("null,".length()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageReadsUserAndTimesAndRaisesProgress() throws Exception {
        GameServer server = GameServer.start();
        server.set("rewardAmount", 250);
        server.setClockOffset(-10 * DAY);
        server.setOnlineParam("timeoutLogEnable", true);
        RulePage.start(Robolectric.setupActivity(Activity.class));
        RulePage.finishLoad();
        assertEquals(1, ServerSession.init());
        // Init must have completed before the page is driven. This wait makes sure the timer has
        // started, so e0 and e1 bound a running count.
        ServerSession.await(() -> TimerManager.getInstance().getElapsedMillis() > 0);
        JsMessageBridge page = RulePage.driver();

        long t0 = ApiClient.getInstance().getServerTime();
        long e0 = TimerManager.getInstance().getElapsedMillis();
        page.sendToNative("1", "getUserInfo", "{}", -1);
        page.sendToNative("2", "getSdkInfo", "{}", -1);
        page.sendToNative("3", "getUTCTime", "{}", -1);
        long t1 = ApiClient.getInstance().getServerTime();
        long e1 = TimerManager.getInstance().getElapsedMillis();
        // The clock offset is minus ten days, so a server time earlier than nine days ago shows
        // the value comes from the server, not the device clock.
        assertTrue(t1 < System.currentTimeMillis() - 9 * DAY);

        Map<String, Object> user = result("1");
        assertEquals(10001L, user.get("userId"));
        assertEquals(250L, user.get("balance"));
        Map<String, Object> time = (Map<String, Object>) user.get("time");
        long unixtime = (Long) time.get("unixtime");
        assertTrue(t0 <= unixtime && unixtime <= t1);
        SimpleDateFormat shanghai = new SimpleDateFormat("y M d H m s");
        shanghai.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // The same instant formatted in Asia/Shanghai, with its fields joined by spaces, must
        // match the reply's broken-down time field by field.
        assertEquals(shanghai.format(unixtime), time.get("year") + " " + time.get("month") + " " + time.get("day")
                + " " + time.get("hours") + " " + time.get("minutes") + " " + time.get("seconds"));

        Map<String, Object> sdk = result("2");
        assertEquals(true, sdk.get("isInit"));
        long serverTime = (Long) sdk.get("serverTime");
        long onlineTime = (Long) sdk.get("onlineTime");
        assertTrue(t0 <= serverTime && serverTime <= t1 && e0 <= onlineTime && onlineTime <= e1);
        // The reply's milliseconds run eight hours ahead of UTC, so taking 8 × 3600 × 1000 off
        // must land between t0 and t1.
        long utc = (Long) result("3").get("timeMilliseconds") - 8 * 3600 * 1000L;
        assertTrue(t0 <= utc && utc <= t1);

        page.sendToNative("4", "increaseTaskPro", "{\"key\":\"coin\",\"value\":30,\"event\":\"level\"}", -1);
        assertEquals("null,\"ok\"", RulePage.reply("4"));
        // The local coin is 30 as soon as the call returns, while the server copy is only awaited.
        assertEquals(30, UserManager.getInstance().getCoin());
        ServerSession.await(() -> server.get("coin") == 30);
        assertEquals("level", server.lastBody(ApiService.PATH_PROPERTY_UPDATE).get("event"));
        page.sendToNative("5", "increaseTaskPros", "{\"event\":\"box\",\"taskPros\":[{\"key\":\"coin\",\"value\":5},{\"key\":\"diamond\",\"value\":2}]}", -1);
        assertEquals("null,\"ok\"", RulePage.reply("5"));
        ServerSession.await(() -> server.get("diamond") == 2);
        // The batch adds 5 to the earlier 30, so the server holds 35, and both keys go out under
        // the one event "box".
        assertEquals(35, server.get("coin"));
        assertEquals("box", server.lastBody(ApiService.PATH_PROPERTY_UPDATE).get("event"));

        // timeoutLogEnable in the user's extra info: a rule call that runs out of time is not reported
        BlockingQueue<String> failures = new ArrayBlockingQueue<>(1);
        SdkCore.getInstance().callRuleWithResult("slow", null, 1, new SdkCore.ResultCallback() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailure(String error) {
                failures.add(error);
            }
        });
        // poll gives null if no failure arrives within ten seconds, and the test then fails on the
        // contains call.
        assertTrue(failures.poll(10, TimeUnit.SECONDS).contains("JSReturnTimeout"));
        assertFalse(RulePage.event("nativeCallJsTimeOut"));
    }
}
