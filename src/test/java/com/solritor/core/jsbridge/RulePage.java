/*
 * Shadows WebView so the SDK's scripts are collected in scripts and the page's MessageDriver
 * object can be fetched, then parses those scripts to find message ids and replies. Tests call
 * start to put a rule script into assets and start the SDK, then finishLoad or failLoad, then send
 * messages through driver and read results with reply, id or methods. All state is static and
 * nothing here clears scripts, so id and reply return the last matching entry.
 */
package com.solritor.core.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solritor.core.utils.JsonUtils;
import com.solritor.inland.excitation.Excitation;
import com.welmezo.standin.ServerSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays the rule page in tests (the WebView runs no JavaScript): the engine gets an empty page as
 * its script, native code's scripts are recorded, and tests call MessageDriver as the page would.
 * A test class using it declares @Config(shadows = RulePage.Recorder.class).
 */
public class RulePage {
    /**
     * Copy-on-write list, so the loops below can iterate while scripts are being added.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();
    /**
     * Matches scripts that begin MessageDriver.onNativeInvokeMessage("id","method",; group 1 is
     * the id (word characters, possibly empty) and group 2 the method up to the next quote. For
     * MessageDriver.onNativeInvokeMessage("3","getPlacementAdId",{}) it yields 3 and
     * getPlacementAdId.
     */
    private static final Pattern CALL = Pattern.compile("^MessageDriver\\.onNativeInvokeMessage\\(\"(\\w*)\",\"([^\"]*)\",");
    /**
     * Set whenever a WebView registers a JavaScript interface; finishLoad, failLoad and driver
     * dereference it, so they throw NullPointerException if no WebView has registered yet.
     */
    private static Recorder page;

    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        @Implementation
        protected void addJavascriptInterface(Object object, String name) {
            // Remembers this shadow before delegating, so the latest WebView to register an
            // interface is the one tests drive.
            page = this;
            super.addJavascriptInterface(object, name);
        }

        // Like a real WebView, it runs scripts only with JavaScript on.
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Scripts are recorded only when JavaScript is on, but are still passed to the default
            // shadow either way.
            if (getSettings().getJavaScriptEnabled()) {
                scripts.add(script);
            }
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Adds an empty rule script EXRL to the activity's assets (the test apk has none), then starts
     * the SDK as the game does. The page is left loading.
     */
    public static void start(Activity activity) throws Exception {
        // Builds a temporary zip whose only entry is assets/EXRL with no data; once added as an
        // asset path, the entry can be read as an asset of that name.
        File zip = File.createTempFile("rule", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/EXRL"));
        }
        // Added before initSdk, because the SDK looks for the script while starting and logs
        // RuleManagerInitFailed without it.
        activity.getAssets().addAssetPath(zip.getPath());
        Excitation.init(activity.getApplication());
        Excitation.initSdk(activity, null);
    }

    /** The WebView reports the page loaded. */
    public static void finishLoad() {
        page.getWebViewClient().onPageFinished(null, "file:///android_asset/");
    }

    /** The WebView reports that the page failed to load. */
    public static void failLoad() {
        page.getWebViewClient().onReceivedError(null, -1, "failed", "file:///android_asset/");
    }

    /** The page's MessageDriver object. */
    public static JsMessageBridge driver() {
        // The SDK registers the bridge under the name MessageDriver; if nothing is registered
        // under it, getJavascriptInterface returns null and the cast passes null through.
        return (JsMessageBridge) page.getJavascriptInterface("MessageDriver");
    }

    /** Methods native code called on the page, in order. */
    public static List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (String script : scripts) {
            Matcher m = CALL.matcher(script);
            // The pattern is anchored with ^, so find only accepts scripts that begin with the
            // call; reply scripts and other scripts are skipped.
            if (m.find()) {
                methods.add(m.group(2));
            }
        }
        return methods;
    }

    /** Message id of the last call of method that native code sent to the page. */
    public static String id(String method) {
        // id is overwritten on every match, so the last call of the method wins; it stays null if
        // the method was never called.
        String id = null;
        for (String script : scripts) {
            Matcher m = CALL.matcher(script);
            if (m.find() && m.group(2).equals(method)) {
                id = m.group(1);
            }
        }
        return id;
    }

    /** The page answers the last call of method with a result (JSON text). */
    public static void answer(String method, String resultJson) {
        // Replies with a null error and the given result; the id is null if native code never
        // called the method.
        driver().replyToNative(id(method), null, resultJson);
    }

    /** Native code's last reply to the page's message id, as "error,result"; null if none. */
    public static String reply(String id) {
        // The id is JSON-encoded before matching, so a string id is matched inside quotes.
        String prefix = "MessageDriver.onNativeInvokeResult(" + JsonUtils.toJson(id) + ",";
        String reply = null;
        for (String script : scripts) {
            if (script.startsWith(prefix)) {
                // Strips the prefix and the final character, the closing parenthesis, leaving
                // "error,result"; for MessageDriver.onNativeInvokeResult("1",null,"ok") that is
                // null,"ok".
                reply = script.substring(prefix.length(), script.length() - 1);
            }
        }
        return reply;
    }

    /** Runs the main looper (where other threads post to the page) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, about ten seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            // idle runs every task posted so far; the sleep gives other threads time to post more
            // tasks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met");
    }

    /** Whether the event module got the named event (the analytics stand-in logs each one). */
    public static boolean event(String name) {
        // ServerSession.event returns null for an event name that has not been logged.
        return ServerSession.event(name) != null;
    }
}
