/*
 * Tests the client's network layer against a GameServer. The first test builds a Retrofit with the
 * custom AdapterFactory. It checks that a method returning a plain Call still reaches the server
 * once. It also checks that a NewCaller query set to retry once hits the server twice before its
 * callback hears of the failure. The second test checks that getServerTime follows the device
 * clock until init and the server's clock after it, then advances in whole steps of 3000 ms.
 */
package com.solritor.inland.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solritor.exc.client.c.ApiResponse;
import com.solritor.exc.client.network.impl.AdapterFactory;
import com.solritor.exc.client.network.impl.CallbackCall;
import com.solritor.exc.client.network.impl.DelegateCallback;
import com.solritor.exc.client.network.impl.NetworkCallback;
import com.solritor.exc.client.network.impl.NewCaller;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Response;
import com.solritor.exc.client.network.retrofit2.Retrofit;
import com.solritor.exc.client.network.retrofit2.converter.gson.GsonConverterFactory;
import com.solritor.exc.client.network.retrofit2.http.GET;
import com.solritor.exc.client.network.retrofit2.http.Query;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * plain returns an ordinary Call and query returns a NewCaller, so the adapter factory is
     * offered both return types.
     */
    public interface Probe {
        @GET("plain")
        Call<ApiResponse> plain();

        @GET("probe")
        NewCaller<Object, ApiResponse> query(@Query("q") String q);
    }

    @Test
    public void plainCallsAreLeftToRetrofitAndAFailedQueryIsSentAgain() throws Exception {
        GameServer server = ServerSession.start();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.baseUrl()).addCallAdapterFactory(new AdapterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(Probe.class).plain().execute();
        assertEquals(1, server.count("plain"));

        final Throwable[] failed = {null};
        // retryOnFailed(1, null) allows one resend, so a failing probe reaches the server twice:
        // the first try plus one retry.
        NewCaller.create(Probe.class, retrofit, DelegateCallback.class).query("x").retryOnFailed(1, null)
                .enqueue(new NetworkCallback<Object, ApiResponse>() {
                    public void onSuccess(CallbackCall<Object, ApiResponse> call, Response<ApiResponse> response) {
                    }

                    public void onFailed(Call<ApiResponse> call, Throwable t) {
                        failed[0] = t;
                    }
                });
        // failed[0] is written from the callback, so the count is checked only after that has
        // happened.
        ServerSession.await(() -> failed[0] != null);
        assertEquals(2, server.count("probe"));
    }

    @Test
    public void serverTimeComesFromTheHeaderAndTicksWithTheTimer() {
        GameServer server = ServerSession.start();
        assertEquals(System.currentTimeMillis(), ApiClient.getInstance().getServerTime(), 1000);

        server.setClockOffset(DAY);
        assertEquals(1, ServerSession.init());
        long serverTime = ApiClient.getInstance().getServerTime();
        // After init with the clock a day ahead, the value is now plus 86,400,000 ms, within 10 s.
        assertEquals(System.currentTimeMillis() + DAY, serverTime, 10000);
        ServerSession.await(() -> ApiClient.getInstance().getServerTime() != serverTime);
        long ticked = ApiClient.getInstance().getServerTime() - serverTime;
        // The change is positive and a multiple of 3000, such as 3000 or 6000, so the time moves
        // in timer steps rather than following the device clock.
        assertTrue(ticked > 0 && ticked % 3000 == 0);
    }
}
