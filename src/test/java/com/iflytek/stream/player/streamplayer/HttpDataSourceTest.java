/*
 * Serves a 1,228,800-byte pattern from a local HTTP server that answers ranged GETs with 206
 * responses and cuts the first response off at half its declared length. The test then checks that
 * HttpDataSource still delivers every byte in order, reports the total from Content-Range, and
 * made more than two requests. Bytes arrive through the stream-data listener into a buffer, and
 * the end or error event counts down a latch that the test thread waits on before checking.
 */
package com.iflytek.stream.player.streamplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Streaming a song: ranged fragments, a dropped connection resumed, the total length reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDataSourceTest {

    @Test
    public void droppedDownloadResumesToCompleteBytes() throws Exception {
        final byte[] song = new byte[1200 * 1024];
        // The pattern depends on position, so a lost, repeated or misplaced fragment shows up in
        // the final array comparison.
        for (int i = 0; i < song.length; i++) song[i] = (byte) (i * 31 + 7);
        // A one-element array, so the anonymous handler can count the requests it has served.
        final int[] requests = {0};
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The handler expects a closed range of the form "bytes=from-to"; substring(6)
                // drops the "bytes=" prefix.
                String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
                int from = Integer.parseInt(range[0]);
                // Clamps the end to the last byte: for example, a request for
                // bytes=1228000-1232095 is served as 1228000-1228799 out of 1228800.
                int to = Math.min(Integer.parseInt(range[1]), song.length - 1);
                ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + song.length);
                // Content-Length promises the whole range even when the body is cut short, so the
                // client sees the connection close early.
                ex.sendResponseHeaders(206, to - from + 1);
                // the first response breaks off halfway
                int len = ++requests[0] == 1 ? (to - from + 1) / 2 : to - from + 1;
                ex.getResponseBody().write(song, from, len);
                ex.close();
            }
        });
        server.start();

        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        final long[] length = {0};
        // An error counts the latch down too, so a failed download ends the wait at once and the
        // assertions below report it.
        final CountDownLatch end = new CountDownLatch(1);
        HttpDataSource source = new HttpDataSource();
        source.setOnStreamDataListener(new BaseDataSource.OnStreamDataListener() {
            public void onStreamData(byte[] data, int n) { got.write(data, 0, n); }
        });
        source.setOnDataSourceEventListener(new BaseDataSource.OnDataSourceEventListener() {
            public void onDataSourceOpened() { }
            public void onDataSourceClosed() { }
            public void onDataSourceEnd() { end.countDown(); }
            public void onDataSourceError(int err) { end.countDown(); }
            public void onDataSourceLength(long total) { length[0] = total; }
            public void onDataSourceHeaders(Map<String, List<String>> headers) { }
        });
        source.open("http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3", 4096, true);
        try {
            // If the latch is not released within 20 s the test fails, and the finally block still
            // closes the source and stops the server.
            assertTrue(end.await(20, TimeUnit.SECONDS));
        } finally {
            source.close();
            server.stop(0);
        }
        assertEquals(song.length, length[0]);
        assertArrayEquals(song, got.toByteArray());
        // Besides the broken first response and its resume, at least one more ranged request was
        // needed to finish the song.
        assertTrue(requests[0] > 2);
    }
}
