/*
 * Handle passed to NetworkCallback.onSuccess that lets the caller resend a request after a good
 * response, optionally with a new body. It starts with the body held by the delegate's call
 * factory. retry passes the handle to DelegateCallback.retryOnSuccess, which rebuilds the call
 * from these params.
 */
package com.solritor.exc.client.network.impl;

import com.solritor.exc.client.network.retrofit2.Call;

public class CallbackCall<ParamT, DataT> {

    private DelegateCallback<ParamT, DataT> delegateCallback;
    private Call<DataT> realCall;
    private ParamT params;

    public CallbackCall(DelegateCallback<ParamT, DataT> delegateCallback, Call<DataT> realCall) {
        this.delegateCallback = delegateCallback;
        this.params = delegateCallback.getParams();
        this.realCall = realCall;
    }

    /**
     * Call this before retry to change the body that the resent request carries.
     */
    public CallbackCall setParams(ParamT params) {
        this.params = params;
        return this;
    }

    public ParamT getParams() {
        return params;
    }

    public Call<DataT> getRealCall() {
        return realCall;
    }

    public void retry() {
        delegateCallback.retryOnSuccess(this);
    }

}
