/*
 * Carries messages both ways between native code and the page loaded in JsRunner. JS calls the
 * @JavascriptInterface methods either to invoke native routes, answered through
 * MessageDriver.onNativeInvokeResult, or to answer native requests. Native code calls sendToJs,
 * which posts MessageDriver.onNativeInvokeMessage and parks the callback in pendingRequests under
 * a message id. A parked request is completed by whichever comes first: replyToNative, a failed
 * post, or the timeout thread.
 */
package com.solritor.core.jsbridge;

import android.webkit.JavascriptInterface;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.runtime.MessageRouter;
import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.JsRunner;
import com.solritor.core.utils.JsonUtils;
import com.solritor.core.utils.MapUtils;
import com.solritor.core.utils.ObjectRegistry;

import java.util.Map;
import java.util.UUID;

public class JsMessageBridge {
    /**
     * Starts empty; setInvoker merges the caller's routes into it.
     */
    private MessageRouter invoker = new MessageRouter();
    /**
     * Outstanding native-to-JS requests, keyed by the id that put returns. Each completion path
     * removes the entry with take before replying, so the first one to get it answers and later
     * ones find nothing.
     */
    private ObjectRegistry pendingRequests = new ObjectRegistry();
    private JsRunner driver;
    private String tag = JsMessageBridge.class.getSimpleName();

    public JsMessageBridge(JsRunner driver) {
        this.driver = driver;
    }

    public void setInvoker(MessageRouter invoker) {
        this.invoker.merge(invoker);
    }

    @JavascriptInterface
    public String createMessageId() {
        // A random UUID with the dashes removed: 32 hex characters.
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }

    @JavascriptInterface
    public void sendToNative(final String messageId, final String method, final String message, int timeout) {
        DebugLog.info(tag, String.format("js sendToNative, [%s], message=%s, messageId=%s", method, message, messageId));
        Map<String, Object> params = JsonUtils.fromJsonMap(message);
        boolean canCall = this.invoker.call(method, params, timeout, new MessageRouter.ReplyCallback() {
            @Override
            public void onReply(MessageRouter.RouteError error, Object result) {
                DebugLog.info(tag, String.format("native reply to js, [%s], error=%s, result=%s, messageId=%s", method, error, result, messageId));
                driver.callJavascript("MessageDriver.onNativeInvokeResult", messageId, error, result);
            }
        });

        // With no route for method, JS still gets an answer: a 500 NoMethod error under the same
        // messageId.
        if (!canCall) {
            MessageRouter.RouteError error = new MessageRouter.RouteError(500, "NoMethod", "no method: " + method);
            driver.callJavascript("MessageDriver.onNativeInvokeResult", messageId, error, null);
        }
    }

    @JavascriptInterface
    public void sendToNativeNoReply(final String method, final String message) {
        // Takes the same path with a null id and timeout -1. Any reply the route sends still goes
        // to JS, carrying a null id.
        sendToNative(null, method, message, -1);
    }

    @JavascriptInterface
    public void replyToNative(final String messageId, final String errorJson, final String result) {
        // Unknown ids are ignored, including ids already answered or timed out.
        PendingRequest pending = pendingRequests.take(messageId, PendingRequest.class);
        if (pending == null || pending.callback == null) {
            return;
        }

        DebugLog.info(tag, String.format("js reply to native, [%s], error=%s, result=%s, messageId=%s", pending.method, errorJson, result, messageId));
        MessageRouter.RouteError error = null;
        // A null errorJson means success. JSON that does not convert to RouteError becomes code
        // 1000; for example "oops" gives the message "oops cannot be converted to MessageError".
        if (errorJson != null) {
            error = JsonUtils.fromJson(errorJson, MessageRouter.RouteError.class);
            if (error == null) {
                error = new MessageRouter.RouteError(1000, "ErrorConvertError", errorJson + " cannot be converted to MessageError");
            }
        }

        pending.callback.onReply(error, result);
    }

    class PendingRequest {
        String method;
        ReplyCallback callback;

        public PendingRequest(String method, ReplyCallback callback) {
            this.method = method;
            this.callback = callback;
        }
    }

    public interface ReplyCallback {
        void onReply(MessageRouter.RouteError error, String result);
    }

    public void sendToJs(final String method, final Map<String, Object> params, final int timeout, final ReplyCallback callback) {
        // Without a callback nothing is parked, and JS receives an empty id.
        String messageId = "";
        if (callback != null) {
            messageId = pendingRequests.put(new PendingRequest(method, callback));
        }

        try {
            DebugLog.info(tag, String.format("native send to js, [%s], params=%s, messageId=%s", method, JsonUtils.toJson(params), messageId));
            this.driver.callJavascript("MessageDriver.onNativeInvokeMessage", messageId, method, params);
        } catch (Exception e) {
            PendingRequest pending = pendingRequests.take(messageId, PendingRequest.class);
            if (pending != null && pending.callback != null) {
                pending.callback.onReply(new MessageRouter.RouteError(500, "JSRunError", e.getMessage()), null);
            }
        }

        final String id = messageId;
        // timeout is in seconds: 3 sleeps 3000 ms. The product is an int, so it overflows above
        // 2147483 seconds; a negative result makes sleep throw, and the catch swallows it.
        if (timeout > 0 && callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeout * 1000);
                        PendingRequest pending = pendingRequests.take(id, PendingRequest.class);
                        if (pending != null && pending.callback != null) {
                            // The timeout is reported to the rule module as logTimeOut with the
                            // method name before the caller hears of it.
                            ModuleRegistry.getRuleModule().call("logTimeOut", MapUtils.builder().put("cmd", method).build());
                            pending.callback.onReply(new MessageRouter.RouteError(500, "JSReturnTimeout", "call js timeout"), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
