package com.iflytek.musicsearching.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.OAuthHelper;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.request.GetVCodeRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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
        until(condition, Duration.ZERO);
    }

    /** Like idleUntil, but the main looper's clock runs on (50 ms a pass), so delayed posts fire. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        until(condition, Duration.ofMillis(50));
    }

    /**
     * Runs main-looper tasks one at a time until the condition holds: the two-second song may be
     * prepared and finished by the time a whole idle() returns.
     */
    public static void stepUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
    }

    private static void until(Callable<Boolean> condition, Duration step) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until every request posted through RequestController has been answered
     * (Volley finishes a request after its listener ran), as the app's own in-flight guards see it.
     */
    public static void idleUntilAnswered() throws Exception {
        final RequestQueue queue = (RequestQueue) field(RequestController.class, null, "requestQueue");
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

    /** Logs in through the app's own calls: the code request, then UserCenter.bindUser with the code the server sent. */
    public void logIn(String tel) throws Exception {
        final AtomicReference<Object> sent = new AtomicReference<>();
        new GetVCodeRequest(tel, r -> sent.set(r), e -> sent.set(e)).postRequest();
        idleUntil(() -> sent.get() != null);
        final AtomicReference<String> failure = new AtomicReference<>();
        UserCenter.gloablInstance().bindUser(RuntimeEnvironment.getApplication(), tel, server.lastVCode(tel),
                (ok, msg) -> failure.set(ok ? "" : "login failed: " + msg));
        idleUntil(() -> failure.get() != null);
        assertTrue(failure.get(), failure.get().isEmpty());
    }

    /** Edits what the running server answers to getRunConfig (a test-side look into the stand-in). */
    public void editRunConfig(Consumer<JsonObject> edit) throws Exception {
        editSeed(seed -> edit.accept(seed.getAsJsonObject("runConfig")));
    }

    /** Edits the running server's seed data (a test-side look into the stand-in). */
    public void editSeed(Consumer<JsonObject> edit) throws Exception {
        Object api = field(BackendServer.class, server, "api");
        synchronized (api) {
            edit.accept((JsonObject) field(api.getClass(), api, "seed"));
        }
    }

    /** A field of the app or the stand-in that no call reaches, read for a test's look into it. */
    public static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
