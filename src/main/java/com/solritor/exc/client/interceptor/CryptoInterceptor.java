/*
 * Encrypts request bodies and decrypts response bodies with the single key given at construction.
 * intercept encrypts the request, proceeds, then decrypts the response. Any failure is logged and
 * the unchanged request or response is used instead. Two public helpers undo the same framing on a
 * request or response and return plain strings rather than rebuilt messages.
 */
package com.solritor.exc.client.interceptor;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.RandomUtils;
import com.solritor.core.utils.encrypt.EncryptUtils;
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

/**
 * Encrypts non-empty POST bodies and decrypts 200 responses. Requests get 13 random alphanumeric
 * characters before the ciphertext; on response decryption the first 9 characters are dropped.
 */
public class CryptoInterceptor implements Interceptor {

    private static final String TAG = "BFR_" + "NET";

    private static final MediaType TEXT_PLAIN_TYPE = MediaType.parse("text/plain; charset=UTF-8");
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Fixed at construction; the constructor rejects null and empty values by throwing
     * RuntimeException.
     */
    private String key ;

    public CryptoInterceptor(String key) {
        if(key == null || key.isEmpty()){
            throw new RuntimeException("key cannot be empty");
        }
        this.key = key;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = encryptRequest(chain.request());
        Response response = chain.proceed(request);

        return decryptResponse(response);

    }

    private Response decryptResponse(Response response) {
        try {
            // A null or non-200 response is passed through, so its body stays in the server's
            // encrypted form.
            if(response == null || response.code() != 200){
                return  response;
            }
            ResponseBody responseBody = response.body();

            BufferedSource source = responseBody.source();
            // Reading from a clone leaves the source buffer unconsumed.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.getBuffer();
            Charset charset = UTF8_CHARSET;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // An unsupported charset is caught, and UTF-8 is kept.
                    charset = contentType.charset(UTF8_CHARSET);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }

            String originResponse = buffer.clone().readString(charset);
            // A body shorter than 9 characters throws here; the catch below then returns the
            // undecrypted response.
            originResponse  = originResponse.substring(9);
            originResponse =  EncryptUtils.decrypt(originResponse,key);
            DebugLog.debug(TAG, "originResponse" + originResponse);
            // The new body is always text/plain UTF-8, whatever content type the server sent.
            return response.newBuilder().body(ResponseBody.create(TEXT_PLAIN_TYPE, originResponse)).build();
        }catch (Exception e){
            DebugLog.error(TAG,"decryptResponse error", e);
        }

        return response;
    }

    private Request encryptRequest(Request request) {

        if(request == null) return request;

        try{
            //只对POST请求加密
            if (!("POST".equals(request.method()) && request.body()!=null && request.body().contentLength()!= 0)){
                return request;
            }

            RequestBody requestBody = request.body();
            String originRequest = null;
            //请求参数
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8_CHARSET;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Here an unsupported charset is not caught locally, so it lands in the outer
                    // catch and the request is sent as plaintext.
                    charset = contentType.charset(UTF8_CHARSET);
                }
                originRequest = buffer.readString(charset);
            }
            DebugLog.debug(TAG, "origin request " + originRequest);

            String encryptRequest = EncryptUtils.encrypt(originRequest, key);
            // For ciphertext "XYZ" the body becomes 13 random characters followed by "XYZ", 16
            // characters in all.
            encryptRequest  = RandomUtils.randomAlphanumeric(13)+ encryptRequest;
            // post() replaces the original content type with text/plain.
            return request.newBuilder().post(RequestBody.create(TEXT_PLAIN_TYPE, encryptRequest)).build();

        }catch (Exception e){
            DebugLog.error(TAG,"generateRequest error", e);
        }

        return request;
    }


    /**
     * Drops the 13 characters encryptRequest puts first and decrypts; no body, or any exception,
     * returns null.
     */
    public String decryptRequestBody(Request request){
        try{
            RequestBody requestBody = request.body();
            String body = null;
            //请求参数
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8_CHARSET;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8_CHARSET);
                }
                body = buffer.readString(charset);
            }
            if(body == null){
                return null;
            }
            // A body shorter than 13 characters throws, which is caught and yields null.
            String decryptRequest  = body.substring(13);
            decryptRequest =  EncryptUtils.decrypt(decryptRequest,key);
            DebugLog.debug(TAG, "decryptRequest " + decryptRequest);
            return decryptRequest;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns null for a null response or any exception. Unlike decryptResponse, it ignores the
     * status code and returns the plaintext instead of a new response.
     */
    public String decryptResponseBody(Response response){
        if(response == null){
            return null;
        }
        try {
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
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
            // Reading a clone leaves the body readable by later consumers.
            String body = buffer.clone().readString(charset);
            String decryptResponse = body.substring(9);
            decryptResponse =  EncryptUtils.decrypt(decryptResponse,key);
            DebugLog.debug(TAG, "decryptResponseBody " + decryptResponse);
            return decryptResponse;

        }catch (Exception e){
            return null;
        }
    }
}
