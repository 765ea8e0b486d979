/*
 * Interceptor that reads the X-SERVER-TIME response header, parses it as a long and stores it in
 * ApiClient, then returns the response unchanged.
 */
package com.solritor.inland.net;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.StringUtils;
import com.solritor.exc.client.network.okhttp3.Interceptor;
import com.solritor.exc.client.network.okhttp3.Response;
import com.solritor.inland.config.Constants;
import com.solritor.inland.manager.ApiClient;

import java.io.IOException;

public class ServerTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Parse or setter errors are only logged, so a bad header never fails the request. A
        // missing or empty header is skipped.
        try {
            String serverTimeStr = response.header("X-SERVER-TIME");
            if (!StringUtils.isEmpty(serverTimeStr)) {
                ApiClient.getInstance().setServerTime(Long.parseLong(serverTimeStr));
            }
        }
        catch (Exception ex) {
            DebugLog.error(Constants.LogTags.tagInland, "ServerTimeInterceptor error", ex);
        }
        return response;
    }
}
