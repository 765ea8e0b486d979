package com.solritor.exc.client.network.retrofit2.sdk;

import com.solritor.exc.client.c.ApiStatus;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Callback;
import com.solritor.exc.client.network.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrofit2 的相关工具类
 */

public class SDKRetrofitHelper {
    /*
     * 全局header
     */
    private Map<String, String> globalHeader = new HashMap<>();

    /**
     * The constructor is private, so getInstance() is the only way to reach the shared instance.
     */
    private SDKRetrofitHelper() {

    }

    /**
     * Holder class: the instance is created the first time getInstance() touches it. JVM class
     * initialisation makes sure only one instance is ever built.
     */
    private static class Instance {
        private static SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    public static SDKRetrofitHelper getInstance() {
        return Instance.instance;
    }

    /**
     * 添加全局header
     *
     * @param key
     * @param value
     * @return SDKRetrofitHelper
     */
    public SDKRetrofitHelper addGlobalHeader(String key, String value) {
        // A null or whitespace-only key or value is ignored without any error. An existing key is
        // overwritten.
        if (!isEmptyString(key) && !isEmptyString(value)) {
            globalHeader.put(key, value);
        }
        return this;
    }

    /**
     * 移除单个全局header
     *
     * @param key
     * @return SDKRetrofitHelper
     */
    public SDKRetrofitHelper removeGlobalHeader(String key) {
        // A null or blank key is ignored, matching addGlobalHeader.
        if (!isEmptyString(key)) {
            globalHeader.remove(key);
        }
        return this;
    }

    /**
     * True for null, for "" and for strings made only of whitespace.
     */
    private boolean isEmptyString(String value) {
        return (value == null) || (value.trim().length() == 0);
    }

    /**
     * 获取全局的header
     *
     * @return
     */
    public Map<String, String> getGlobalHeader() {
        // Returns the backing map itself, not a copy, so a caller's changes alter the global
        // headers.
        return globalHeader;
    }


    /**
     * 异步调用接口，支持重试机制：当接口调用失败时，会触发重试。例如，由于网络原因接口调用失败，失败后再试可能就能调用成功了。
     * <p>
     * Asynchronously send the request and notify {@code callback} of its response or if an error
     * occurred talking to the server, creating the request, or processing the
     * response.
     *
     * @param call          The actual call.
     * @param callback      The callback you would like to hear the request back on and parsed
     *                      response.
     * @param maxTryTimes   The max retry times({@code maxTryTimes} may be zero for no retry).
     * @param <T>           The type that the {@link Call} is expected to emit.
     */
    public <T> void retryEnqueue(final Call<T> call, final RetryCallback<T> callback, final int maxTryTimes) {
        if (call == null) {
            return;
        }

        // Every attempt runs on a new thread, so all callbacks arrive on that thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This counts total attempts, not extra retries. With 3 the call runs at most
                // three times; 0, 1 and negative values all allow one attempt.
                int maxAllowTryTimes = maxTryTimes > 0 ? maxTryTimes : 0;
                int currentTryTimes = 1;
                Call<T> currentCall = call, nextCall;
                Response<T> response;

                while (true) {
                    // The clone is taken before execute(), so the next attempt gets a copy that
                    // has not run yet.
                    nextCall = currentCall.clone();

                    response = null;
                    try {
                        // Only a thrown exception counts as failure. Any returned Response,
                        // whatever its status, ends the loop and goes to onResponse.
                        response = currentCall.execute();
                    } catch (Throwable t) {
                        // request failed

                        if (currentTryTimes >= maxAllowTryTimes) {
                            // retry limited, call onFailure and return
                            if (callback != null) {
                                // onFailure receives the call of the last attempt, which may be a
                                // clone rather than the call passed in.
                                callback.onFailure(currentCall, t);
                            }
                            return;
                        }

                        long delayTimeMillis = 0;
                        if (callback != null) {
                            // call onRetryFailure and return a retry interval time
                            callback.onRetryFailure(currentCall, t, currentTryTimes);
                            // onRetryDelay is only asked when a callback exists. Without one,
                            // retries follow each other with no delay.
                            delayTimeMillis = callback.onRetryDelay(currentTryTimes);
                        }
                        // adjust delay time, ensure not negative
                        if (delayTimeMillis < 0) {
                            delayTimeMillis = 0;
                        }

                        // retry next
                        currentTryTimes++;
                        // An interrupted sleep is only printed, and the retry still goes ahead.
                        try {
                            // sleep current thread by {@code delayTimeMillis} milliseconds
                            Thread.sleep(delayTimeMillis);
                        } catch (Throwable t1) {
                            t1.printStackTrace();
                        }

                        currentCall = nextCall;
                    }

                    if (response != null) {
                        // request succeeded
                        break;
                    }
                }

                // onResponse receives the call that succeeded, which may be a clone of the
                // original.
                if (callback != null) {
                    callback.onResponse(currentCall, response);
                }
            }
        }).start();
    }

    /**
     * After a failed attempt that still has tries left, onRetryFailure is called first, then
     * onRetryDelay, with the same try number.
     */
    public interface RetryCallback<T> extends Callback<T> {

        /**
         * Callback method that will be called at the beginning of each retry-after-failure.
         *
         * @param currentCall       current call
         * @param currentThrowable  current exception
         * @param currentTryTimes   current try times(begin with {@code 1})
         */
        void onRetryFailure(Call<T> currentCall, Throwable currentThrowable, int currentTryTimes);

        /**
         * Callback method request call retry delay time. Please return positive integer, otherwise it will be adjust to zero.
         *
         * @param currentTryTimes   current try times(begin with {@code 1})
         * @return the retry interval time, in milliseconds
         */
        long onRetryDelay(int currentTryTimes);
    }

    /**
     * 检测请求的响应体是否是请求成功状态码
     *
     * @param status 请求响应
     * @return true 请求响应状态为成功
     */
    public static boolean isSucceedState(ApiStatus status) {
        if (status == null) {
            return false;
        }
        // Only code 0 counts as success; a null status counts as failure.
        return status.code == 0;
    }
}
