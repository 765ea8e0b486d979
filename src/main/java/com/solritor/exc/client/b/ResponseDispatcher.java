/*
 * Turns a parsed ApiResponse into one Listener call. A success status passes the payload with a
 * null error. Any other status passes an ErrorInfo built from the status code and message, with
 * null data. Thrown errors go to onError instead. A null listener makes both dispatch methods
 * return without doing anything.
 */
package com.solritor.exc.client.b;

import com.solritor.core.utils.JsonUtils;
import com.solritor.exc.client.c.ApiResponse;

/**
 * <p/>将接口响应或异常分发给监听器。
 * */
public class ResponseDispatcher {

    /**
     * On success the error is null; on failure the data is null, so implementers can branch on the
     * error alone.
     */
    public interface Listener<DataT> {
        void onResult(ErrorInfo error, DataT data);
        void onError(Throwable throwable);
    }

    public static <T> void dispatch(Listener<T> listener, ApiResponse<T> response) {
        if (listener == null) {
            return ;
        } else if (response.isSuccess()) {
            listener.onResult(null, response.data);
        } else {
            listener.onResult(new ErrorInfo(response.status.code, response.status.msg), null);
        }
    }

    public static void dispatchError(Listener listener, Throwable throwable) {
        if (listener == null) {
            return ;
        } else {
            listener.onError(throwable);
        }
    }

    public static class ErrorInfo {
        private int code;
        private String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            // The text form is the JSON that JsonUtils produces for this object.
            return JsonUtils.toJson(this);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
