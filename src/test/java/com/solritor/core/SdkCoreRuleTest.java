/*
 * Tests SdkCore's calls into the rule page through the RulePage.Recorder shadow. Calls made while
 * the page loads are queued, and once loading finishes they are replayed in order after a
 * getPlacementAdId call. Replies are matched by call id and reach result or data callbacks. Error
 * JSON and unparseable replies become failures, and a call with no reply fails after its timeout
 * in seconds and logs a timeout event.
 */
package com.solritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.jsbridge.RulePage;
import com.solritor.core.utils.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class SdkCoreRuleTest {
    /**
     * A blocking queue lets the test wait, with poll and a timeout, for replies that can arrive
     * from another thread.
     */
    private final BlockingQueue<String> replies = new ArrayBlockingQueue<>(10);

    /**
     * Tags each reply with the call name and either ok or error.
     */
    private SdkCore.ResultCallback result(final String name) {
        return new SdkCore.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                replies.add(name + " ok " + data);
            }

            @Override
            public void onFailure(String error) {
                replies.add(name + " error " + error);
            }
        };
    }

    @Test
    public void ruleCallsReachThePageAndGetItsReplies() throws Exception {
        RulePage.start(Robolectric.setupActivity(Activity.class));
        SdkCore core = SdkCore.getInstance();
        core.callRuleWithResult("r1", MapUtils.builder().put("a", 1).build(), -1, result("r1"));
        core.callRuleWithDataCallback("r2", null, -1, new SdkCore.DataCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                replies.add("r2 ok " + data);
            }

            @Override
            public void onError(String error) {
                replies.add("r2 error " + error);
            }
        });
        core.callRule("r3", null);
        // Nothing reaches the page before it finishes loading.
        assertTrue(RulePage.methods().isEmpty());

        // queued while loading, replayed in order once the page is loaded
        RulePage.finishLoad();
        assertEquals(Arrays.asList("getPlacementAdId", "r1", "r2", "r3"), RulePage.methods());
        // Each call becomes a MessageDriver.onNativeInvokeMessage script built from a 32-character
        // id, the method name and the arguments as JSON.
        assertTrue(RulePage.scripts.get(1), RulePage.scripts.get(1).matches("MessageDriver\\.onNativeInvokeMessage\\(\"\\w{32}\",\"r1\",\\{\"a\":1\\}\\)"));

        // Answered out of order, yet each reply goes to its own callback, and r2's JSON object
        // arrives as a Map.
        RulePage.answer("r2", "{\"n\":2}");
        RulePage.answer("r1", "\"done\"");
        assertEquals("r2 ok {n=2}", replies.poll());
        assertEquals("r1 ok \"done\"", replies.poll());

        core.callRuleWithResult("r4", null, -1, result("r4"));
        RulePage.driver().replyToNative(RulePage.id("r4"), "{\"code\":7,\"domain\":\"Rule\",\"message\":\"bad\"}", null);
        assertEquals("r4 error {\"code\":7,\"domain\":\"Rule\",\"message\":\"bad\"}", replies.poll());
        core.callRuleWithResult("r5", null, -1, result("r5"));
        // A reply that is not JSON fails with code 1000 in the ErrorConvertError domain.
        RulePage.driver().replyToNative(RulePage.id("r5"), "bad", null);
        assertTrue(replies.poll().startsWith("r5 error {\"code\":1000,\"domain\":\"ErrorConvertError\""));

        // no reply: the caller's timeout (in seconds) ends the call and logTimeOut reaches the rule module
        core.callRuleWithResult("slow", null, 1, result("slow"));
        // poll without a wait returns null, since the one-second timeout has not fired yet.
        assertEquals(null, replies.poll());
        assertEquals("slow error {\"code\":500,\"domain\":\"JSReturnTimeout\",\"message\":\"call js timeout\"}", replies.poll(10, TimeUnit.SECONDS));
        assertTrue(RulePage.event("nativeCallJsTimeOut"));
    }
}
