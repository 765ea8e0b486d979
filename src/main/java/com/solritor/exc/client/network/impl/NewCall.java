/*
 * Wrapper around a Retrofit Call that AdapterFactory selects by type; subclasses reach the wrapped
 * call through getCall.
 */
package com.solritor.exc.client.network.impl;

import com.solritor.exc.client.network.retrofit2.Call;

public class NewCall<DataT> {
    private Call<DataT> call;

    protected NewCall(Call<DataT> call) {
        this.call = call;
    }

    protected Call<DataT> getCall() {
        return call;
    }
}
