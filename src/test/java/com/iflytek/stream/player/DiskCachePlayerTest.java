/*
 * Serves an MP3 from a local HttpServer in two parts, holding the second behind a latch.
 * DiskCachePlayer plays it and seeks once prepared, while the rest is still held back. The test
 * then checks the event order, that exactly one request without a Range header was made, and that
 * the MusicCache entry for the URL's hash matches the file byte for byte.
 */
package com.iflytek.stream.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iflytek.cache.DiskCacheUtil;
import com.iflytek.cache.DiskLruCache;
import com.iflytek.musicsearching.testsupport.Bytes;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An http MP3 streamed by DiskCachePlayer (set up as PlayerCenter sets it up) ends up whole in the
 * disk cache, even when the listener seeks while the download is still running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskCachePlayerTest {

    /**
     * Synchronized because the player's listeners add to it while await polls it from the test
     * thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    @After
    public void tearDown() {
        // The server is still null if the test failed before creating it.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void seekWhileDownloadingKeepsTheCacheWrite() throws Exception {
        byte[] mp3 = Bytes.resource("/mp3/sine_stereo_44k.mp3");
        List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch seeked = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song/sine.mp3", exchange -> {
            // getFirst gives null when there is no Range header, and valueOf turns that into the
            // string "null" that the final assertion expects.
            ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The full length is declared up front, so the client sees one fixed-length body even
            // though it is written in two parts.
            exchange.sendResponseHeaders(200, mp3.length);
            OutputStream out = exchange.getResponseBody();
            out.write(mp3, 0, 12288); // enough to prepare; the rest follows the seek
            out.flush();
            try {
                // Waits up to 10 seconds for the seek, then sends the rest anyway.
                seeked.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the remaining bytes are written.
                Thread.currentThread().interrupt();
            }
            out.write(mp3, 12288, mp3.length - 12288);
            out.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song/sine.mp3";
        Application app = RuntimeEnvironment.getApplication();

        DiskCachePlayer player = new DiskCachePlayer(app);
        // With fragments on, the download would go out as ranged requests, and ranges would no
        // longer read [null].
        player.setUseFragmentDownload(false); // PlayerCenter's call, made before any data source
        player.setOnPreparedListener(mp -> {
            events.add("prepared");
            mp.start();
        });
        player.setOnCompletionListener(mp -> events.add("completed"));
        assertTrue(player.setDataSource(url));
        assertTrue(player.prepare());
        await("prepared");
        // Seeks while the server is still holding back everything after the first 12288 bytes.
        player.seekTo(1000);
        // Only now may the server write the second part, so the seek always comes before the
        // download ends.
        seeked.countDown();
        await("completed");
        // The cache is read only after the player has been released.
        player.release();

        assertEquals("[prepared, completed]", events.toString());
        assertEquals("one plain request, no fragments", "[null]", ranges.toString());
        MusicCache cache = new MusicCache(app);
        // The cache key is hashKeyForDisk of the same URL the player was given; value 0 of the
        // snapshot holds the file.
        DiskLruCache.Snapshot snapshot = cache.get(DiskCacheUtil.hashKeyForDisk(url));
        assertArrayEquals(mp3, Bytes.read(snapshot.getInputStream(0)));
        cache.closeCache();
    }

    /**
     * Pumps the main looper every 10 ms until the event is recorded or 30 seconds pass. On timeout
     * it returns without failing, so the assertions after it report the missing event.
     */
    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !events.contains(event) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
