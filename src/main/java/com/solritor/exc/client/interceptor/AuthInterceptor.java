/*
 * Adds headers to every outgoing request and captures tokens from responses, using ClientConfig as
 * the shared store. Extra params are copied into headers first. Authorization is then chosen by
 * URL: Basic with the app channel for init, Refresh for the token-refresh call, and Bearer with
 * the access token for all other requests. Token headers in the response are saved for later
 * requests.
 */
package com.solritor.exc.client.interceptor;

import com.solritor.core.utils.StringUtils;
import com.solritor.exc.client.b.ClientConfig;
import com.solritor.exc.client.network.okhttp3.Headers;
import com.solritor.exc.client.network.okhttp3.Interceptor;
import com.solritor.exc.client.network.okhttp3.Request;
import com.solritor.exc.client.network.okhttp3.Response;

import java.io.IOException;
import java.util.Map;

public class AuthInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Extra params are added on top of the request's existing headers; add appends, so a
        // duplicate name yields two values.
        Headers.Builder builder = buildHeaders(request);

        // Substring checks on the full URL, tried in order. When the refresh or access token is
        // empty, no Authorization header is sent.
        if(request.url().toString().contains("sys/android_init")){
            builder.add("Authorization", "Basic "+ ClientConfig.getInstance().getAppChannel());
        }
        else if(request.url().toString().contains("sys/refreshToken")){
            String refreshToken = ClientConfig.getInstance().getRefreshToken();
            if(!StringUtils.isEmpty(refreshToken)){
                builder.add("Authorization", "Refresh "+ refreshToken);
            }
        }
        else {
            String token = ClientConfig.getInstance().getToken();
            if(!StringUtils.isEmpty(token)){
                builder.add("Authorization", "Bearer "+ token);
            }
        }

        // The request's headers are replaced by the merged set.
        Response response = chain.proceed(request.newBuilder().headers(builder.build()).build());
        //获取响应头里面的token
        String token = response.header("X-ACCESS-TOKEN");
        // Only non-empty values overwrite the stored tokens; a response without these headers
        // keeps the previous ones.
        if(!StringUtils.isEmpty(token)){
            ClientConfig.getInstance().setToken(token);
        }
        String refreshToken = response.header("X-REFRESH-TOKEN");
        if(!StringUtils.isEmpty(refreshToken)){
            ClientConfig.getInstance().setRefreshToken(refreshToken);
        }
        String serverTime = response.header("X-SERVER-TIME");

        return response;
    }



    private Headers.Builder buildHeaders(Request request) {
        Headers.Builder builder = request.headers().newBuilder();
        for (Map.Entry<String, String> entry : ClientConfig.getInstance().getExtraParams().entrySet()) {
            // Entries with a null or empty key are skipped; values are not checked.
            if(entry != null && !StringUtils.isEmpty(entry.getKey())) {
                builder.add(entry.getKey(), entry.getValue());
            }
        };
        return builder;
    }
}
