package com.iflytek.musicsearching.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.iflytek.musicsearching.http.OAuthHelper;
import com.iflytek.musicsearching.http.RequestController;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test rule: starts the stand-in backend (stubs/server) on a free port for each test and points
 * the app's request URLs at it, as res/raw/application points the running app at 127.0.0.1.
 */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = BackendServer.start(0);
        String host = "127.0.0.1:" + server.port();
        RequestController.UrlConfig.updateBaseUrl(host, host, host, host);
    }

    @Override
    protected void after() {
        OAuthHelper.setMistiming(0);
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until every request posted through RequestController has been answered
     * (Volley finishes a request after its listener ran), as the app's own in-flight guards see it.
     */
    public static void idleUntilAnswered() throws Exception {
        Field field = RequestController.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        final RequestQueue queue = (RequestQueue) field.get(null);
        idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                final int[] inFlight = {0};
                // the filter counts the requests still in the queue and cancels none
                queue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override public boolean apply(Request<?> request) { inFlight[0]++; return false; }
                });
                return inFlight[0] == 0;
            }
        });
    }
}
