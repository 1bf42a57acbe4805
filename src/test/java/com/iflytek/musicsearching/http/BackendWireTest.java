/*
 * Sends GetVCodeRequest and BindUserRequest over real HTTP to a BackendServer started per test,
 * with every RequestController base URL pointed at it. Callbacks store their answers in
 * AtomicReferences. Volley delivers on the main looper, so await pumps that looper until an answer
 * or a transport error arrives. OAuthHelper's clock offset is static, so it is reset after each
 * test together with stopping the server.
 */
package com.iflytek.musicsearching.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.BindUserRequest;
import com.iflytek.musicsearching.http.request.GetVCodeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The app's request classes (GetVCodeRequest, BindUserRequest) against the stand-in backend (stubs/server), over real HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BackendWireTest {
    private static final String TEL = "13800000001";
    private BackendServer server;
    /**
     * Shared by all requests of a test; any transport error fails the next await.
     */
    private final AtomicReference<VolleyError> error = new AtomicReference<>();
    private final Response.ErrorListener onError = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError e) { error.set(e); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through port().
        server = BackendServer.start(0);
        // Initialised before the URLs are changed, so the controller is set up when the base URL
        // is replaced.
        RequestController.initial(RuntimeEnvironment.getApplication());
        String host = "127.0.0.1:" + server.port();
        RequestController.UrlConfig.updateBaseUrl(host, host, host, host);
    }

    @After
    public void stopServer() {
        // The offset is static and would otherwise skew requests in later tests.
        OAuthHelper.setMistiming(0);
        server.stop();
    }

    private <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Loops for at most 20 s, sleeping 10 ms between rounds so network threads can finish.
        for (long end = System.currentTimeMillis() + 20000; answer.get() == null && error.get() == null
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An error takes precedence over a possibly set answer.
        if (error.get() != null) throw new AssertionError("transport error", error.get());
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /**
     * Adapts a reference into a Volley listener that keeps the last response.
     */
    private static <T> Response.Listener<T> into(final AtomicReference<T> ref) {
        return new Response.Listener<T>() {
            @Override public void onResponse(T r) { ref.set(r); }
        };
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        AtomicReference<ResponseEntity<GetVCodeRequest.Result>> sent = new AtomicReference<>();
        new GetVCodeRequest(TEL, into(sent), onError).postRequest();
        assertEquals("000000", await(sent).Base.returncode);
        assertEquals("1065800000", sent.get().Result.spNumber);

        AtomicReference<ResponseEntity<BindUserRequest.Result>> bound = new AtomicReference<>();
        // Binds with the code the server actually generated for this number.
        new BindUserRequest(TEL, server.lastVCode(TEL), into(bound), onError).postRequest();
        UserInfo user = await(bound).Result.userInfo;
        assertEquals(TEL, user.telNo);
        assertTrue(user.userId > 0);
    }

    @Test
    public void wrongCodeReachesOnResponseFailed() throws Exception {
        final AtomicReference<ResponseEntity<BindUserRequest.Result>> failed = new AtomicReference<>();
        // DefaultResponseDelivery routes a parsed response to success or failure by its content,
        // so a rejected code arrives here rather than at onError.
        new BindUserRequest(TEL, "123456", new DefaultResponseDelivery<>(
                new DefaultResponseDelivery.ResponseListener<ResponseEntity<BindUserRequest.Result>>() {
                    @Override public void onResponseSuccess(ResponseEntity<BindUserRequest.Result> r) { fail("accepted a code never sent"); }
                    @Override public void onResponseFailed(ResponseEntity<BindUserRequest.Result> r) { failed.set(r); }
                }), onError).postRequest();
        assertEquals("999999", await(failed).Base.returncode);
        assertEquals("验证码错误", failed.get().Base.description);
    }

    @Test
    public void skewedClockIsCorrectedFromThe401TimestampAndRetried() throws Exception {
        OAuthHelper.setMistiming(-60 * 60 * 1000L);   // the device clock runs an hour fast
        AtomicReference<ResponseEntity<GetVCodeRequest.Result>> sent = new AtomicReference<>();
        new GetVCodeRequest(TEL, into(sent), onError).postRequest();
        // The request only succeeds after the server's 401 timestamp has corrected the offset and
        // the request was sent again.
        assertEquals("000000", await(sent).Base.returncode);
        assertNotNull(server.lastVCode(TEL));
    }
}
