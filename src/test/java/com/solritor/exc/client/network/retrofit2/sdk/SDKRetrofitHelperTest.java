/*
 * Tests SDKRetrofitHelper's retrying enqueue, its success check on ApiStatus and its global
 * headers against a JDK HttpServer on a free local port. The handler throws for the first failures
 * hits, so those connections drop without a response. Callbacks push strings into events, which
 * the tests poll in order. Each test gets a fresh server, hit counter and Retrofit proxy from
 * setUp.
 */
package com.solritor.exc.client.network.retrofit2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritor.exc.client.c.ApiStatus;
import com.solritor.exc.client.network.okhttp3.OkHttpClient;
import com.solritor.exc.client.network.retrofit2.Call;
import com.solritor.exc.client.network.retrofit2.Response;
import com.solritor.exc.client.network.retrofit2.Retrofit;
import com.solritor.exc.client.network.retrofit2.converter.gson.GsonConverterFactory;
import com.solritor.exc.client.network.retrofit2.http.GET;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Against a local server whose first `failures` answers break the connection. */
@RunWith(RobolectricTestRunner.class)
public class SDKRetrofitHelperTest {
    /**
     * Retrofit interface whose one call is a GET of state relative to the base URL.
     */
    interface StateApi {
        @GET("state")
        Call<ApiStatus> state();
    }

    private HttpServer server;
    /**
     * Counts every request, failed or not, so tests can check how many tries were made.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * volatile because the server thread reads the value the test thread sets.
     */
    private volatile int failures;
    /**
     * volatile for the same reason; a test changes it between requests.
     */
    private volatile String body = "{\"code\":0,\"msg\":\"ok\"}";
    private StateApi api;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * onRetryDelay returns 10, so retries wait briefly. onRetryFailure receives the number of
     * tries so far, so the events read retry1, retry2 and then a final response or failure.
     */
    private final SDKRetrofitHelper.RetryCallback<ApiStatus> callback = new SDKRetrofitHelper.RetryCallback<ApiStatus>() {
        public void onRetryFailure(Call<ApiStatus> call, Throwable t, int tries) { events.add("retry" + tries); }
        public long onRetryDelay(int tries) { return 10; }
        public void onResponse(Call<ApiStatus> call, Response<ApiStatus> response) {
            events.add("response:" + SDKRetrofitHelper.isSucceedState(response.body()));
        }
        public void onFailure(Call<ApiStatus> call, Throwable t) { events.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/state", exchange -> {
            // Hits up to failures throw inside the handler, so the exchange ends without a
            // response; with failures 2, hits 1 and 2 fail and hit 3 is answered.
            if (hits.incrementAndGet() <= failures) {
                throw new IllegalStateException("connection dropped");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .client(new OkHttpClient.Builder().retryOnConnectionFailure(false).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(StateApi.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String next() throws InterruptedException {
        // Waits up to ten seconds for the next event; it returns null on timeout, which then fails
        // the assertEquals.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void retryEnqueueRetriesUntilTheServerAnswers() throws Exception {
        failures = 2;
        // Three tries allowed and two failures: two retry events, then a successful response, and
        // exactly three hits.
        SDKRetrofitHelper.getInstance().retryEnqueue(api.state(), callback, 3);
        assertEquals("retry1", next());
        assertEquals("retry2", next());
        assertEquals("response:true", next());
        assertEquals(3, hits.get());
    }

    @Test
    public void retryEnqueueFailsAfterTheGivenTries() throws Exception {
        failures = Integer.MAX_VALUE;
        // Every hit fails and two tries are allowed: one retry event, then a failure. The 200 ms
        // poll shows that nothing follows, and hits stays at 2.
        SDKRetrofitHelper.getInstance().retryEnqueue(api.state(), callback, 2);
        assertEquals("retry1", next());
        assertEquals("failure", next());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(2, hits.get());
    }

    @Test
    public void succeedStateOfTheServerStateClass() throws Exception {
        assertTrue(SDKRetrofitHelper.isSucceedState(api.state().execute().body()));
        // Code 0 counted as success; code 1002 does not, and neither does a null body.
        body = "{\"code\":1002,\"msg\":\"token expired\"}";
        assertFalse(SDKRetrofitHelper.isSucceedState(api.state().execute().body()));
        assertFalse(SDKRetrofitHelper.isSucceedState(null));
    }

    @Test
    public void globalHeadersSkipBlankKeysAndValues() {
        // The blank key " ", the null value and the removed header are all missing from the
        // result, leaving only X-Channel.
        SDKRetrofitHelper helper = SDKRetrofitHelper.getInstance()
                .addGlobalHeader("X-Channel", "standin").addGlobalHeader(" ", "v").addGlobalHeader("X-Empty", null)
                .addGlobalHeader("X-Gone", "1").removeGlobalHeader("X-Gone");
        assertEquals(java.util.Collections.singletonMap("X-Channel", "standin"), helper.getGlobalHeader());
    }
}
