/*
 * Covers three bridge paths: an unknown method name, a call sent without a reply id, and a call
 * the page must answer within a timeout. All replies are read from the scripts RulePage records.
 */
package com.solritor.core.jsbridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class JsMessageBridgeTest {

    @Test
    public void unknownMethodsNoReplyCallsAndSilentHandlers() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RulePage.start(activity);
        RulePage.finishLoad();
        JsMessageBridge page = RulePage.driver();

        // An unknown method is answered at once with a NoMethod error that names it.
        page.sendToNative("1", "noSuchMethod", "{}", 5);
        assertEquals("{\"code\":500,\"domain\":\"NoMethod\",\"message\":\"no method: noSuchMethod\"},null", RulePage.reply("1"));

        // The no-reply call still does the write, and its result is recorded under a null id,
        // which reply(null) finds.
        page.sendToNativeNoReply("setStringLocalStorage", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", activity.getSharedPreferences(".as.sad", 0).getString("k", null));
        assertEquals("null,\"ok\"", RulePage.reply(null));

        // With a timeout of 1 there is no reply at first; await idles the looper until the
        // ReplyTimeOut error has been posted.
        page.sendToNative("2", "timeout", "{}", 1);
        assertEquals(null, RulePage.reply("2"));
        RulePage.await(() -> RulePage.reply("2") != null);
        assertEquals("{\"code\":500,\"domain\":\"ReplyTimeOut\",\"message\":\"client reply timeout\"},null", RulePage.reply("2"));
    }
}
