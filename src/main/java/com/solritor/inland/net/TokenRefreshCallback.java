package com.solritor.inland.net;

import com.solritor.exc.client.b.ResponseDispatcher;
import com.solritor.exc.client.c.ApiResponse;
import com.solritor.exc.client.network.impl.DelegateCallback;
import com.solritor.exc.client.network.impl.NetworkException;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Response;

/**
 * Treats HTTP 498 as an expired token. It refreshes the token and replays the request with this
 * same callback.
 */
public class TokenRefreshCallback<ParamT, DataT> extends DelegateCallback<ParamT, DataT> {

    private boolean hasRefreshed = false;

    @Override
    public void onResponse(final Call<DataT> call, final Response<DataT> response) {
        // 498: token expired, refresh it and replay the call
        if (response.code() == 498) {
            refreshToken(call);
            return;
        }
        // Any other answer ends the refresh, so a later 498 to this callback refreshes again.
        hasRefreshed = false;
        super.onResponse(call, response);
    }

    private void refreshToken(final Call<DataT> call) {
        // A second 498 right after a successful refresh fails the call instead of refreshing
        // again, so each replay gets at most one refresh. The flag is cleared for the next use.
        if (hasRefreshed) {
            hasRefreshed = false;
            onFailure(call, new Throwable("last refreshToken is success, but still return 498"));
            return;
        }
        PropertyApiClient.getInstance().refreshToken(new ResponseDispatcher.Listener<Object>() {
            @Override
            public void onResult(ResponseDispatcher.ErrorInfo error, Object result) {
                if (error != null) {
                    callbackFailed(call, new Throwable(error.toString()));
                    return;
                }
                hasRefreshed = true;
                // A call that has already run cannot be enqueued again, so a clone is replayed.
                // Passing this keeps hasRefreshed set for the replay.
                call.clone().enqueue(TokenRefreshCallback.this);
            }

            @Override
            public void onError(Throwable t) {
                callbackFailed(call, t);
            }
        });
    }

    /**
     * Bodies that are not an ApiResponse, or that have no status, become a NetworkException
     * carrying the HTTP code.
     */
    @Override
    protected <E> void checkResponse(Response<E> response) {
        super.checkResponse(response);
        E body = response.body();
        if (!(body instanceof ApiResponse)) {
            throw new NetworkException(response.code(), "Response cannot be formatted!");
        }
        else if (((ApiResponse) body).status == null) {
            throw new NetworkException(response.code(), "Response state is null");
        }
    }
}
