/*
 * Unchecked error that carries an HTTP status code and message, thrown by
 * DelegateCallback.checkResponse.
 */
package com.solritor.exc.client.network.impl;

import java.util.Locale;

public class NetworkException extends RuntimeException {
    private int code;
    private String msg;

    public NetworkException(int code, String msg) {
        this(code, msg, null);
    }

    public NetworkException(int code, String msg, Throwable cause) {
        // The message reads like "NetWorkError ! code:404  message:Not Found", and a null msg
        // prints as the text null.
        super(String.format(Locale.getDefault(),
                "NetWorkError ! code:%d  message:%s",
                code,
                msg == null ? "null" : msg),
                cause);
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }
}
