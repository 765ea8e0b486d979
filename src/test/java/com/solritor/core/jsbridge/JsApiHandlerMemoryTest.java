/*
 * Exercises the page's in-memory key/value calls through the bridge: save, read and remove in the
 * default map, then in a named map, then with invalid parameters. The call helper sends a message
 * and reads the recorded reply at once, so these handlers must answer before sendToNative returns.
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
public class JsApiHandlerMemoryTest {

    /**
     * Message id counter; each call uses the next number as its id.
     */
    private int calls;

    private String call(String method, String params) {
        String id = String.valueOf(++calls);
        RulePage.driver().sendToNative(id, method, params, -1);
        // Read right after sending, so this returns null if the handler has not replied by then.
        return RulePage.reply(id);
    }

    @Test
    public void pageKeepsValuesInMemory() throws Exception {
        RulePage.start(Robolectric.setupActivity(Activity.class));
        RulePage.finishLoad();

        assertEquals("null,\"ok\"", call("saveToMemory", "{\"key\":\"k\",\"value\":{\"n\":1}}"));
        assertEquals("null,{\"n\":1}", call("getFromMemory", "{\"key\":\"k\"}"));
        assertEquals("null,\"ok\"", call("removeFromMemory", "{\"key\":\"k\"}"));
        // After removal, a missing key gives a JSON null result rather than an error.
        assertEquals("null,null", call("getFromMemory", "{\"key\":\"k\"}"));

        assertEquals("null,\"ok\"", call("saveToMemory", "{\"mapName\":\"g\",\"key\":\"k\",\"value\":2}"));
        // A value saved under mapName g is not found without that mapName, so the default map and
        // named maps hold separate entries.
        assertEquals("null,null", call("getFromMemory", "{\"key\":\"k\"}"));
        assertEquals("null,2", call("getFromMemory", "{\"mapName\":\"g\",\"key\":\"k\"}"));
        // With a value field present, removeFromMemory answers with that value, "x", instead of
        // "ok".
        assertEquals("null,\"x\"", call("removeFromMemory", "{\"mapName\":\"g\",\"key\":\"k\",\"value\":\"x\"}"));
        assertEquals("null,null", call("getFromMemory", "{\"mapName\":\"g\",\"key\":\"k\"}"));

        String badKey = "{\"code\":400,\"domain\":\"Request Error\",\"message\":\"params {key} invalid\"},null";
        // A missing key and a non-string key (5) give the same 400 error; a non-string mapName
        // gets its own message naming mapName.
        assertEquals(badKey, call("saveToMemory", "{\"value\":1}"));
        assertEquals(badKey, call("getFromMemory", "{\"key\":5}"));
        assertEquals("{\"code\":400,\"domain\":\"Request Error\",\"message\":\"params {mapName} invalid\"},null",
                call("removeFromMemory", "{\"mapName\":1,\"key\":\"k\"}"));
    }
}
