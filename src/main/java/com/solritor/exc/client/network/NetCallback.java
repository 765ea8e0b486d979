/*
 * Callback pair that reports either a result value or the failure's throwable.
 */
package com.solritor.exc.client.network;

public interface NetCallback<DataT> {

    void onSuccess(DataT result);

    void onFailed(Throwable throwable);
}
