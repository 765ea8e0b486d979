/*
 * Owns the single WebView-based JS runtime and the persistent store that JsApiHandler also uses.
 * init builds a JsRunner and a JsMessageBridge wired to the given router, loads the WebView,
 * exposes the bridge to JS as MessageDriver, and then decodes a bundled asset and loads it as the
 * page. invoke forwards a named call to JS through the bridge. The initializing and ready flags
 * together decide whether each call is sent, queued or rejected.
 */
package com.solritor.core.jsbridge;

import android.content.Context;

import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.encrypt.HtmlDecoder;
import com.solritor.core.utils.JsRunner;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.PreferenceStore;
import com.solritor.core.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single shared instance that loads the JS runtime into a WebView. invoke calls made while loading
 * are queued and replayed once it is ready, or failed if the load fails.
 */
public class JsBridgeCore {
    private String tag = JsBridgeCore.class.getSimpleName();

    private PreferenceStore localStorage;
    private JsRunner webBridge;
    private JsMessageBridge messageDriver;
    /**
     * initializing and ready are never both true. When both are false, init was never called or
     * the last attempt failed, and init may then run again.
     */
    private boolean initializing = false;
    private boolean ready = false;

    /**
     * Holder idiom: the instance is built when getInstance first touches InstanceHolder, through
     * JVM class initialization.
     */
    private static class InstanceHolder {
        static JsBridgeCore instance = new JsBridgeCore();
    }

    public static JsBridgeCore getInstance() {
        return JsBridgeCore.InstanceHolder.instance;
    }

    public void init(final Context context, MessageRouter router, final InitCallback callback) {
        // A second init while loading, or after success, returns without ever calling its
        // callback.
        if (this.initializing || this.ready) {
            return;
        }

        this.initializing = true;
        // Reuses any store created earlier through getStorage, for example by JsApiHandler, since
        // getStorage only creates one when none exists.
        this.localStorage = getStorage(context);
        this.webBridge = new JsRunner();

        this.messageDriver = new JsMessageBridge(this.webBridge);
        this.messageDriver.setInvoker(router);
        this.webBridge.initWebView(context, new JsRunner.JsLoadCallback() {
            @Override
            public void onLoadSuccess() {
                // Exposed once the WebView has loaded and before the page that calls it is set.
                webBridge.addJsInterface(JsBridgeCore.this.messageDriver, "MessageDriver");
                String base64 = "";
                try {
                    // decrypt the bundled asset
                    base64 = HtmlDecoder.decode("asdjklqwnl", context.getAssets().open("EXRL"));
                } catch (Exception e) {
                    // A missing or undecodable asset fails init the same way a load failure does.
                    initializing = false;
                    callback.onFailure();
                    failPendingCalls();
                    return;
                }

                webBridge.setHtml(base64).load(new JsRunner.JsLoadCallback() {
                    @Override
                    public void onLoadSuccess() {
                        initializing = false;
                        ready = true;
                        callback.onReady();
                        // ready is already true, so each replayed invoke goes straight to JS in
                        // queue order instead of being queued again.
                        for (PendingCall call : pendingCalls) {
                            DebugLog.info(tag, String.format("run invokeCache list, cache=%s", JsonUtils.toJson(call)));
                            invoke(call.method, call.params, call.timeout, call.callback);
                        }
                        pendingCalls.clear();
                    }

                    @Override
                    public void onLoadFailure() {
                        initializing = false;
                        callback.onFailure();
                        failPendingCalls();
                    }
                });
            }

            @Override
            public void onLoadFailure() {
                initializing = false;
                callback.onFailure();
                failPendingCalls();
            }
        });
    }

    /**
     * After a failed load, each queued call is replayed in arrival order and so fails as a call
     * made without init does.
     */
    private void failPendingCalls() {
        for (PendingCall call : pendingCalls) {
            invoke(call.method, call.params, call.timeout, call.callback);
        }
        pendingCalls.clear();
    }

    public interface InitCallback {
        void onReady();

        void onFailure();
    }

    /**
     * Creates the store once. Later calls return it and ignore their context argument.
     */
    public PreferenceStore getStorage(Context context) {
        if (localStorage == null) {
            this.localStorage = new PreferenceStore(context, ".as.sad");
        }
        return localStorage;
    }

    /**
     * Holds the arguments of one invoke call queued during init.
     */
    class PendingCall {
        public String method;
        public Map<String, Object> params;
        public int timeout;
        public InvokeCallback callback;

        private PendingCall(String method, Map<String, Object> params, int timeout, InvokeCallback callback) {
            this.method = method;
            this.params = params;
            this.timeout = timeout;
            this.callback = callback;
        }
    }

    private List<PendingCall> pendingCalls = new ArrayList<>();

    public interface InvokeCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    /**
     * timeout is handed to JsMessageBridge.sendToJs, which counts it in seconds and sets no timer
     * when it is zero or less.
     */
    public void invoke(final String method, final Map<String, Object> params, final int timeout, final InvokeCallback callback) {

        if (!ready) {
            if (initializing) {
                // Queueing happens on the main thread, and ready is checked again there. A call
                // posted before the load finished is then sent directly if ready is already set,
                // or fails if init failed meanwhile.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ready || !initializing) {
                            invoke(method, params, timeout, callback);
                        } else {
                            pendingCalls.add(new PendingCall(method, params, timeout, callback));
                        }
                    }
                });
            } else {
                // Rejected at once when init was never called or has failed. A null callback is
                // allowed.
                if (callback != null) {
                    callback.onError("JavascriptCore init not called");
                }
            }
            return;
        }

        // Lets callers pass a null callback, since the reply path below calls the wrapper
        // unconditionally.
        final InvokeCallback wrapper = new InvokeCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
        this.messageDriver.sendToJs(method, params, timeout, new JsMessageBridge.ReplyCallback() {
            @Override
            public void onReply(MessageRouter.RouteError error, String result) {
                if (error != null) {
                    // The RouteError is flattened to its toString text for the caller.
                    wrapper.onError(error.toString());
                } else {
                    wrapper.onSuccess(result);
                }
            }
        });
    }
}
