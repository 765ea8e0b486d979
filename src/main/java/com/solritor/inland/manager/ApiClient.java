/*
 * Builds one shared Retrofit client on first use and keeps the server-time reference for the
 * package. The constructor reads the base URL, decodes the crypto key and wires Gson, the call
 * adapter and an OkHttp client with four interceptors. Callers take getRetrofit() to create their
 * services. setServerTime seeds a ticking offset in TimerManager, and getServerTime reads that
 * offset back, using the device clock until a time is stored.
 */
package com.solritor.inland.manager;

import com.solritor.core.utils.encrypt.Base64;
import com.solritor.core.utils.gson.GsonBuilder;
import com.solritor.core.utils.gson.reflect.TypeToken;
import com.solritor.core.utils.ObjectTypeAdapter;
import com.solritor.exc.client.interceptor.AuthInterceptor;
import com.solritor.exc.client.interceptor.CryptoInterceptor;
import com.solritor.exc.client.interceptor.LoggingInterceptor;
import com.solritor.exc.client.network.impl.AdapterFactory;
import com.solritor.exc.client.network.okhttp3.OkHttpClient;
import com.solritor.exc.client.network.retrofit2.Retrofit;
import com.solritor.exc.client.network.retrofit2.converter.gson.GsonConverterFactory;
import com.solritor.inland.net.ServerTimeInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    private static ApiClient instance;
    private final String BASE_URL;

    private Retrofit retrofit;
    private long serverTimeMillis;


    private ApiClient(){
        // Read once, when the holder class creates the instance, so the system property must be
        // set before the first getInstance() call to have any effect.
        BASE_URL = System.getProperty("glue.api.baseUrl", "https://api.service.example/glue/v2/");
       initRetrofit();
    }


    public static ApiClient getInstance() {
        if(instance == null){
            // ApiClientHolder is loaded on this first access, which runs the constructor and
            // builds Retrofit; later calls return the cached field.
            instance = ApiClientHolder.instance;
        }
        return instance;
    }

    private void initRetrofit(){
        // The key is decoded on each build; if decoding fails, CryptoInterceptor receives
        // decodeKey's fallback value.
        String key = decodeKey();

        Retrofit.Builder retrofitBuilder =new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new ObjectTypeAdapter()).create()))
                .addCallAdapterFactory(new AdapterFactory())
                .baseUrl(BASE_URL)
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new CryptoInterceptor(key))
                        .addInterceptor(new AuthInterceptor())
                        .addInterceptor(new ServerTimeInterceptor())
                        .addInterceptor(new LoggingInterceptor())
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)

                        .build());

        retrofit =  retrofitBuilder.build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void setServerTime(long time) {
        // Only the first non-zero time seeds TimerManager. Later calls just overwrite
        // serverTimeMillis, so the offset keeps advancing from that first value on each timer
        // tick.
        if(serverTimeMillis == 0){
            TimerManager.getInstance().recordOffset(TimerManager.Key.SERVER_TIME,time);
        }
        serverTimeMillis = time;
    }

    public long getServerTime(){
        // Once a time is stored, this returns the ticking TimerManager offset, not
        // serverTimeMillis itself.
        if(serverTimeMillis == 0){
            return System.currentTimeMillis();
        }
        return TimerManager.getInstance().getOffset(TimerManager.Key.SERVER_TIME);
    }


    // The key is stored reversed and Base64-encoded; the first four decoded characters are dropped
    public static String decodeKey(){
        String encodeString = "=s0QClTQDdjRwgjMEljQGBzQCZUQ";
        encodeString = new StringBuilder(encodeString).reverse().toString();

        try {
            return Base64.decode(encodeString,"utf-8").substring(4);
        } catch (Base64.Base64DecoderException e) {
            e.printStackTrace();
        }
        return "";


    }

    static class ApiClientHolder{
        static ApiClient instance = new ApiClient();
    }

}
