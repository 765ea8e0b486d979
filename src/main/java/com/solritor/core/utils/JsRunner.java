/*
 * Wraps one WebView that runs a script page. initWebView creates it, addJsInterface exposes Java
 * objects, setHtml and load put the page in, and callJavascript evaluates calls. Each WebView step
 * is handed to ThreadUtils.runOnMainThread, and initWebView's runnable must have run first, or
 * webView is still null when the others run. The WebViewClient reports each page outcome through
 * finishLoad, which passes it to the callback saved by load.
 */
package com.solritor.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs a script page in a WebView of its own: native objects are added to the page, and JS
 * functions are called with JSON arguments. Every WebView call is made on the main thread.
 */
public class JsRunner {

    /**
     * Used twice: once by initWebView when the WebView is created, and once per page by load.
     */
    public interface JsLoadCallback {
        void onLoadSuccess();

        void onLoadFailure();
    }

    /**
     * Null until initWebView's runnable has run; it is touched only inside main-thread runnables.
     */
    private WebView webView;
    private String html;
    /**
     * Set by load and cleared by finishLoad, so it holds the callback of the page load still
     * waiting for an outcome.
     */
    private JsLoadCallback pageCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(final Context context, final JsLoadCallback callback) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable thrown while the WebView is created or configured is caught and
                // reported to the callback as a failure.
                try {
                    webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // If an error was reported first, the callback is already cleared and
                            // this success is ignored.
                            finishLoad(true);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // Errors from subresources are ignored; only the main frame decides
                            // the outcome, and a null request counts as the main frame.
                            if (request == null || request.isForMainFrame()) {
                                finishLoad(false);
                            }
                        }

                        // Before API 23 only this form is called, and only for the main frame.
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            finishLoad(false);
                        }
                    });
                } catch (Throwable e) {
                    DebugLog.error("JsRunner", "WebView init failed", e);
                    callback.onLoadFailure();
                    return;
                }
                // Success here means only that the WebView exists, not that any page has loaded.
                callback.onLoadSuccess();
            }
        });
    }

    // Only the first outcome of a load is reported.
    private void finishLoad(boolean success) {
        JsLoadCallback callback = pageCallback;
        // Clearing the field before calling out means a later outcome for the same load finds null
        // and returns.
        pageCallback = null;
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onLoadSuccess();
        } else {
            callback.onLoadFailure();
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(final Object object, final String name) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // webView must already exist. Objects added here become visible to the page only
                // from its next load, so they should be added before load.
                webView.addJavascriptInterface(object, name);
            }
        });
    }

    /**
     * Only stores the text; nothing is shown until load runs.
     */
    public JsRunner setHtml(String html) {
        this.html = html;
        return this;
    }

    public void load(final JsLoadCallback callback) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Stored just before loading starts, so the first outcome for this page reaches
                // it. Calling load again before that outcome replaces it, and the earlier callback
                // is never called.
                pageCallback = callback;
                // The asset base URL lets relative paths in the HTML resolve against the app's
                // assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Evaluates function(arg1, arg2, ...) with each argument written as JSON.
     */
    public void callJavascript(String function, Object... args) {
        // For example, callJavascript("onEvent", "ready", 3) builds onEvent("ready",3), and with
        // no arguments it builds onEvent().
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // Gson's JSON text is also a valid JS literal, so strings arrive quoted and escaped
            // and a null argument becomes null.
            script.append(JsonUtils.toJson(args[i]));
        }
        final String js = script.append(')').toString();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null callback throws away any value the call returns.
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
