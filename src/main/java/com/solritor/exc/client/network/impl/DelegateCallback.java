/*
 * Retrofit callback that checks each response, reports failures as networkError events, retries
 * under two RetryOptions counters, and posts final outcomes to the NetworkCallback on the main
 * thread. A response is good only when its HTTP status is successful and its body is non-null. Bad
 * responses and transport failures both go to retryOnFailed, which schedules rebuilt calls until
 * maxRetryTimes is exceeded. CallbackCall.retry drives retryOnSuccess. NewCaller.enqueue must set
 * the factory, the callback and both options before the first call.
 */
package com.solritor.exc.client.network.impl;

import android.os.Handler;
import android.os.Looper;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.utils.DebugLog;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Callback;
import com.solritor.exc.client.network.retrofit2.Response;

public class DelegateCallback<ParamT, DataT> implements Callback<DataT> {

    private static final String TAG = "BFR_NET";

    private NetworkCallback<ParamT, DataT> callback;
    /**
     * Handler bound to the main looper, so listener methods run on the UI thread no matter which
     * thread delivers the Retrofit callback.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private NewCaller.CallFactory<ParamT, DataT> callFactory;
    private RetryOptions retryOptionsOnSuccess;
    private RetryOptions retryOptionsOnFailed;

    /**
     * Set while a retry is scheduled, which blocks a second one. It is cleared when any response
     * or failure arrives, and when a limit is exceeded.
     */
    private boolean isRetrying = false;

    /**
     * NewCaller.create builds instances reflectively with newInstance, so subclasses need an
     * accessible no-argument constructor.
     */
    protected DelegateCallback() {}

    public void setCallback(NetworkCallback<ParamT, DataT> callback) {
        this.callback = callback;
    }

    public void setCallFactory(NewCaller.CallFactory<ParamT, DataT> callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public void onResponse(Call<DataT> call, Response<DataT> response) {
        isRetrying = false;

        try {
            checkResponse(response);
        } catch (Throwable e) {
            ModuleRegistry.getEventModule().newEvent("networkError")
                    .put("url", call.request().url())
                    .put("clientTime", System.currentTimeMillis())
                    .put("msg", e.getMessage())
                    .report();
            DebugLog.error(TAG, "checkResponse error," + "url: " + call.request().url(), new Throwable(e));
            // A bad status or an empty body is handled like a transport failure and uses up the
            // same failure retry budget.
            retryOnFailed(call, e);
            return;
        }

        callbackSuccess(call, response);
    }

    @Override
    public void onFailure(Call<DataT> call, Throwable t) {
        isRetrying = false;

        ModuleRegistry.getEventModule().newEvent("networkError")
                .put("url", call.request().url())
                .put("clientTime", System.currentTimeMillis())
                .put("msg", t.getMessage())
                .report();
        DebugLog.error(TAG, "network error ," + "url: " + call.request().url(), t);

        retryOnFailed(call, t);
    }

    /**
     * Each success gets a new CallbackCall tied to this delegate, so a retry from it reuses these
     * counters and options.
     */
    public void callbackSuccess(final Call call, final Response<DataT> response) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(new CallbackCall<>(DelegateCallback.this, call), response);
            }
        });
    }

    public void callbackFailed(final Call call, final Throwable t) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailed(call, t);
            }
        });
    }

    /**
     * Current body held by the factory; CallbackCall copies it when it is constructed.
     */
    public ParamT getParams() {
        return callFactory.getParams();
    }

    /**
     * Throws NetworkException with the HTTP code. For example, a 500 carries its status message,
     * while a 200 with a null body carries "Response empty".
     */
    protected <E> void checkResponse(Response<E> response) {
        if (!response.isSuccessful())
            throw new NetworkException(response.code(), response.message());

        if (response.body() == null)
            throw new NetworkException(response.code(), "Response empty");
    }

    public void setRetryOptionsOnSuccess(RetryOptions retryOptionsOnSuccess) {
        this.retryOptionsOnSuccess = retryOptionsOnSuccess;
    }

    public void setRetryOptionsOnFailed(RetryOptions retryOptionsOnFailed) {
        this.retryOptionsOnFailed = retryOptionsOnFailed;
    }

    /**
     * Resend after a successful answer. With maxRetryTimes 2, calls one and two resend, and the
     * third reports "over max retry times".
     */
    public void retryOnSuccess(final CallbackCall<ParamT, DataT> callbackCall) {
        if (isRetrying) return;

        isRetrying = true;
        // A success-triggered resend resets the failure counter, so each resend gets the full
        // failure retry budget again.
        retryOptionsOnFailed.retriedTimes = 0;
        retryOptionsOnSuccess.retriedTimes++;
        if (retryOptionsOnSuccess.retriedTimes > retryOptionsOnSuccess.maxRetryTimes) {
            isRetrying = false;
            callbackFailed(callbackCall.getRealCall(), new Throwable("over max retry times"));
            return;
        }

        // The delay uses the count just incremented, so the first resend waits retryInterval(1).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The handle's params replace the factory's body before build, so later failure
                // retries of this resend also send that body.
                callFactory.setParams(callbackCall.getParams())
                        .build().enqueue(DelegateCallback.this);
            }
        }, retryOptionsOnSuccess.retryInterval.retryInterval(retryOptionsOnSuccess.retriedTimes));
    }

    /**
     * With maxRetryTimes 3, failures one to three each schedule a new call; the fourth delivers
     * its error to onFailed. The default 0 fails at the first error.
     */
    private void retryOnFailed(final Call call, final Throwable t) {
        if (isRetrying) return;

        isRetrying = true;
        // This counter resets only in retryOnSuccess, so consecutive failures add up across
        // scheduled attempts.
        retryOptionsOnFailed.retriedTimes++;
        if (retryOptionsOnFailed.retriedTimes > retryOptionsOnFailed.maxRetryTimes) {
            isRetrying = false;
            callbackFailed(call, t);
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.log(TAG, String.format("retryOnFailed %s times, url=%s",
                        retryOptionsOnFailed.retriedTimes, call.request().url()));
                // A fresh Call is built for every attempt instead of enqueuing the failed one
                // again, and it carries whatever body the factory currently holds.
                callFactory.build().enqueue(DelegateCallback.this);
            }
        }, retryOptionsOnFailed.retryInterval.retryInterval(retryOptionsOnFailed.retriedTimes));
    }

    /**
     * Counter and limit for one kind of retry; a null interval keeps the default, which retries
     * with no delay.
     */
    static class RetryOptions {
        int retriedTimes = 0;
        int maxRetryTimes = 0;
        RetryInterval retryInterval = new RetryInterval() {
            @Override
            public long retryInterval(int retryTimes) {
                return 0;
            }
        };

        public RetryOptions(int maxRetryTimes, RetryInterval retryInterval) {
            this.maxRetryTimes = maxRetryTimes;
            if (retryInterval != null) {
                this.retryInterval = retryInterval;
            }
        }
    }

    /**
     * Maps the attempt number, starting at 1, to a delay in milliseconds for postDelayed.
     */
    public interface RetryInterval {
        long retryInterval(int retryTimes);
    }
}
