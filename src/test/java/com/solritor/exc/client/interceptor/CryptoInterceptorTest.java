/*
 * Checks CryptoInterceptor in two ways. A full SDK init against a GameServer must send a raw body
 * that is not readable JSON, while the decrypted body holds the expected fields. A local OkHttp
 * chain then has an inner interceptor return plain text that the crypto interceptor cannot
 * decrypt.
 */
package com.solritor.exc.client.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solritor.exc.client.network.okhttp3.MediaType;
import com.solritor.exc.client.network.okhttp3.OkHttpClient;
import com.solritor.exc.client.network.okhttp3.Protocol;
import com.solritor.exc.client.network.okhttp3.Request;
import com.solritor.exc.client.network.okhttp3.RequestBody;
import com.solritor.exc.client.network.okhttp3.Response;
import com.solritor.exc.client.network.okhttp3.ResponseBody;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.net.ApiService;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoInterceptorTest {

    @Test
    public void theWireCarriesCipherTextBothWays() {
        GameServer server = ServerSession.start();
        assertEquals(1, ServerSession.init());

        // lastWire is the body as sent and lastBody the decrypted, parsed one; the wire form may
        // contain neither a brace nor the cpId text.
        String wire = server.lastWire(ApiService.PATH_INIT);
        assertFalse(wire, wire.contains("{") || wire.contains("cp-1001"));
        assertEquals("cp-1001", server.lastBody(ApiService.PATH_INIT).get("cpId"));
        // The user id taken from the init reply shows that the response was decrypted as well.
        assertEquals("10001", UserManager.getInstance().getUserId());
    }

    @Test
    public void aBodyThatCannotBeDecryptedIsLeftAsItCame() throws Exception {
        // The second interceptor answers without any network access, so the URL is never
        // contacted; interceptors run in the order added, so CryptoInterceptor wraps the canned
        // reply.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CryptoInterceptor("0123456789abcdef"))
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("text/plain"), "not cipher text")).build())
                .build();
        Request request = new Request.Builder().url("http://127.0.0.1/")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        // A body that fails decryption is passed through unchanged instead of raising an error.
        assertEquals("not cipher text", client.newCall(request).execute().body().string());
    }
}
