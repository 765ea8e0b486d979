/*
 * Checks that the page's local-storage calls write through to a SharedPreferences file and read
 * back as one JSON object. A string and an int are stored, then the file is read directly and
 * getLocalStorage is matched in either key order. Finally a non-numeric int value fails without
 * touching the stored number.
 */
package com.solritor.core.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class JsApiHandlerStorageTest {

    @Test
    public void pageKeepsValuesInLocalStorage() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RulePage.start(activity);
        RulePage.finishLoad();
        JsMessageBridge page = RulePage.driver();

        page.sendToNative("1", "setStringLocalStorage", "{\"key\":\"name\",\"value\":\"Ann\"}", -1);
        assertEquals("null,\"ok\"", RulePage.reply("1"));
        page.sendToNative("2", "setIntLocalStorage", "{\"key\":\"level\",\"value\":7}", -1);
        assertEquals("null,\"ok\"", RulePage.reply("2"));
        // Mode 0 is Context.MODE_PRIVATE; the file name must be the one the handler writes.
        SharedPreferences prefs = activity.getSharedPreferences(".as.sad", 0);
        assertEquals("Ann", prefs.getString("name", null));
        // The int call stores a long, so 7 is read back with getLong; reading it with getInt would
        // throw ClassCastException.
        assertEquals(7L, prefs.getLong("level", 0));

        page.sendToNative("3", "getLocalStorage", "{}", -1);
        // Both key orders are accepted, so the test does not depend on the order of keys in the
        // reply.
        assertTrue(RulePage.reply("3"), RulePage.reply("3").matches("null,\\{(\"level\":7,\"name\":\"Ann\"|\"name\":\"Ann\",\"level\":7)}"));

        page.sendToNative("4", "setIntLocalStorage", "{\"key\":\"level\",\"value\":\"high\"}", -1);
        // The parse failure's message, For input string: "high", comes back as a
        // MethodInvokeError, and the earlier 7 stays stored.
        assertEquals("{\"code\":500,\"domain\":\"MethodInvokeError\",\"message\":\"For input string: \\\"high\\\"\"},null", RulePage.reply("4"));
        assertEquals(7L, prefs.getLong("level", 0));
    }
}
