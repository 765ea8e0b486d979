/*
 * Callback contract that hands the caller either an exception or a string response.
 */
package com.valdera.wechatlib.utils;

public interface ResultCallback {
    void onError(Exception e);
    void onResult(String response);
}
