/*
 * Dispatches named calls to registered handlers along with a map of arguments. Subclasses register
 * handlers, merge copies in another router's handlers, and call looks a name up, runs its handler
 * and forwards the handler's result or error to an optional ReplyCallback. The reply is delivered
 * at most once, whether it comes from the handler, a thrown exception or an optional timeout
 * thread.
 */
package com.solritor.core.runtime;

import com.solritor.core.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

// 按方法名分发消息的路由
public class MessageRouter {
    /**
     * Error passed to callbacks; toString renders code, domain and message as JSON.
     */
    public static class RouteError {
        int code;
        String domain;
        String message;

        public RouteError(int code, String domain, String message) {
            this.code = code;
            this.domain = domain;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getDomain() {
            return domain;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("domain", domain);
            map.put("message", message);
            return JsonUtils.toJson(map);
        }
    }

    public interface ResultCallback {
        void onResult(Object result);
        void onError(RouteError err);
    }

    public interface MethodHandler {
        void handle(Map<String, Object> info, ResultCallback resultCallback);
    }

    public interface ReplyCallback {
        void onReply(RouteError err, Object result);
    }


    /**
     * Name to handler; registering a name again replaces the earlier handler.
     */
    private Map<String, MethodHandler> handlers = new HashMap<>();

    public MessageRouter() {
    }

    protected void register(String methodName, MethodHandler handler) {
        handlers.put(methodName, handler);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, MethodHandler> getHandlers() {
        return handlers;
    }

    /**
     * Handlers from other overwrite same-named ones here; it is a one-time copy, so handlers other
     * registers later are not seen. Null is ignored.
     */
    public MessageRouter merge(MessageRouter other) {
        if (other == null) {
            return this;
        }

        handlers.putAll(other.getHandlers());
        return this;
    }

    /**
     * No reply is wanted and no timeout thread is started.
     */
    public boolean call(String method, Map<String, Object> info) {
        return call(method, info, -1, null);
    }

    public boolean call(String method, Map<String, Object> info, ReplyCallback replyCallback) {
        return call(method, info, -1, replyCallback);
    }


    /**
     * Returns false without any reply when no handler is registered, else true. timeout is in
     * seconds, and a negative value means no timeout.
     */
    public boolean call(String method, Map<String, Object> info, int timeout, final ReplyCallback replyCallback) {
        final boolean[] replied = {false};
        // With no replyCallback every reply is dropped, but the handler still runs.
        final ReplyCallback singleReply = new ReplyCallback() {
            @Override
            public void onReply(RouteError err, Object result) {
                if (replyCallback == null) {
                    return;
                }
                // The handler and the timeout thread may reply at once, so the check and the set
                // are made under one lock.
                synchronized (replied) {
                    if (replied[0]) {
                        return;
                    }

                    replied[0] = true;
                }

                replyCallback.onReply(err, result);
            }
        };

        MethodHandler handler = handlers.get(method);
        if (handler == null) {
            return false;
        }
        // 注意，在以下执行过程中，callback可能会被触发
        try {
            handler.handle(info, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    singleReply.onReply(null, result);
                }

                @Override
                public void onError(RouteError err) {
                    singleReply.onReply(err, null);
                }
            });
        } catch (Exception e) {
            // A handler that throws after already replying changes nothing, because the reply
            // guard drops this second reply.
            singleReply.onReply(new RouteError(500, "MethodInvokeError", e.getMessage()), null);
        }

        // The timer starts only after handle returns. Example: timeout 3 sleeps 3000 ms and then
        // replies ReplyTimeOut unless the handler replied first; timeout 0 replies at once unless
        // the handler answered synchronously.
        if (timeout >= 0) {
            // 启动线程，等待回应
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeout * 1000);
                        singleReply.onReply(new RouteError(500, "ReplyTimeOut", "client reply timeout"), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        return true;
    }
}
