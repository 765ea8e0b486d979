/*
 * Logs each request and its response while DebugLog is enabled, tagging both with the same random
 * UUID so they can be paired. Request method, URL, headers and body are logged before proceeding,
 * then the response code, URL, headers and body. The response is returned unchanged; when logging
 * is disabled, bodies are never read.
 */
package com.solritor.exc.client.interceptor;

import com.solritor.core.utils.DebugLog;
import com.solritor.exc.client.network.okhttp3.Interceptor;
import com.solritor.exc.client.network.okhttp3.MediaType;
import com.solritor.exc.client.network.okhttp3.Request;
import com.solritor.exc.client.network.okhttp3.RequestBody;
import com.solritor.exc.client.network.okhttp3.Response;
import com.solritor.exc.client.network.okhttp3.ResponseBody;
import com.solritor.exc.client.network.okio.Buffer;
import com.solritor.exc.client.network.okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "BFR_" + "net";
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");


    @Override
    public Response intercept(Chain chain) throws IOException {

        if(!DebugLog.isEnabled()) return chain.proceed(chain.request());


        // If UUID creation fails, the empty string is used as the tag.
        String uuid = "";
        try {
            //创建UUID
            uuid = UUID.randomUUID().toString();

        }catch (Exception e){
            DebugLog.error(TAG +"uuid create error ",e);
        }

        Request request = chain.request();
        RequestBody requestBody = request.body();
        String originRequest = null;
        //请求参数
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is copied into a separate buffer; the request passed to proceed is the
            // original object.
            requestBody.writeTo(buffer);
            Charset charset = UTF8_CHARSET;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // Unlike the response side, an unsupported charset here is not caught, so it
                // propagates out of intercept.
                charset = contentType.charset(UTF8_CHARSET);
            }
            originRequest = buffer.readString(charset);
        }
        DebugLog.debug(TAG, "发送请求: method："
                + request.method() + "\nurl："
                + request.url() + "\n请求头："
                + request.headers()
                + "\n请求参数: " + originRequest
                + "\nuuid："+ uuid);

        // Timing covers only the downstream chain call.
        long t1 = System.nanoTime();

        //放行请求 获取请求
        Response response = chain.proceed(request);
        long gapTime = System.nanoTime() - t1;
        TimeUnit.NANOSECONDS.toMillis(gapTime);


        // The body is used without a null check.
        ResponseBody responseBody = response.body();

        BufferedSource source = responseBody.source();
        // The whole body is loaded into the source's buffer, and the clone is read so the caller
        // still receives the full, unconsumed body.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.getBuffer();
        Charset charset = UTF8_CHARSET;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8_CHARSET);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        String resp = buffer.clone().readString(charset);
        DebugLog.debug(TAG, "收到响应: code:"+response.code()
                + "\n请求url："+response.request().url()
                + "\n响应header："+ response.headers().toString()
                + "\nResponse: "+resp
                + "\nuuid："+ uuid);

        return response;
    }
}
