/*
 * Final-outcome receiver used by DelegateCallback: success brings a CallbackCall for resending,
 * and failure brings the last Call and its error.
 */
package com.solritor.exc.client.network.impl;

import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Response;

public interface NetworkCallback<ParamT, DataT> {
    void onSuccess(CallbackCall<ParamT, DataT> callbackCall, Response<DataT> response);
    void onFailed(Call<DataT> call, Throwable t);
}
