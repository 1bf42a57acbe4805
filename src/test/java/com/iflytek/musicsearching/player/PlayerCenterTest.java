/*
 * Plays song previews through PlayerCenter as the screens trigger them. A listener on
 * StreamAudioPlayer counts decoded PCM bytes, and an adapter observer or callback records each
 * status change. The first home-feed play streams from the backend and is decoded to PCM. A second
 * play after the server stops must come from the disk cache via MediaPlayer, producing no PCM. A
 * separate test feeds unparsable data and expects the song to end in STOP. runUntil drives both
 * the looper clock and real time, because decoding runs on other threads.
 */
package com.iflytek.musicsearching.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.stream.player.streamplayer.StreamAudioPlayer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Song previews through PlayerCenter as the screens start them: the stream from the backend is
 * decoded by the native decoder and kept in the disk cache, the next play comes from that cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCenterTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Written from decoder threads, hence atomic.
     */
    private final AtomicLong pcmBytes = new AtomicLong();
    /** The song's play status each time PlayerCenter's observer was called. */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
    /** A field, as on the screens: PlayerCenter holds its observer only weakly. */
    private PlayerCenter.IPlayStateCallBack observer;

    @Before
    public void listenToPcm() {
        // Each callback adds the decoded chunk's length.
        StreamAudioPlayer.setIAudioListener((data, length) -> pcmBytes.addAndGet(length));
    }

    @After
    public void tearDown() {
        // The player is a singleton, so it is stopped after each test to keep playback from
        // reaching the next one.
        PlayerCenter.gloablInstance().stop();
        StreamAudioPlayer.setIAudioListener(null);
    }

    @Test
    public void homeFeedPreviewPlaysToItsEndThenAgainFromTheDiskCache() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        final ListView songs = (ListView) home.findViewById(R.id.hot_song);
        // Waits for both data and laid-out children, since the row is read with getChildAt.
        Backend.idleUntil(() -> songs.getAdapter().getCount() > 0 && songs.getChildCount() > 0);
        final SongEntity song = (SongEntity) songs.getItemAtPosition(0);
        assertTrue(song.getPlayUrl().endsWith("/media/song.mp3"));
        songs.getAdapter().registerDataSetObserver(new DataSetObserver() {
            // The adapter is notified on every play-state change, so the song's status is sampled
            // each time.
            @Override public void onChanged() { statuses.add(song.getPlayState().getPlayStatus()); }
        });
        View row = songs.getChildAt(0);

        row.findViewById(R.id.play_view).performClick();
        playUntilStopped();
        // song.mp3: an Info frame and 79 frames of 576 samples, 22.05 kHz mono, 16-bit PCM out
        assertEquals(79 * 576 * 2, pcmBytes.get());
        // 2063 ms truncates to 2 whole seconds.
        assertEquals("whole seconds of 2063 ms", 2, song.getPlayState().getPlayDurationinSecond());

        // the second tap plays the cached copy through MediaPlayer: no backend, no stream
        backend.server.stop();
        statuses.clear();
        pcmBytes.set(0);
        // The shadow MediaPlayer needs media info for the cached source to report a 2063 ms length
        // and complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2063, 0));
        songs.getChildAt(0).findViewById(R.id.play_view).performClick();
        playUntilStopped();
        // No PCM shows the stream decoder was bypassed.
        assertEquals(0, pcmBytes.get());
    }

    @Test
    public void brokenSongReachesTheErrorListener() throws Exception {
        byte[] junk = new byte[20000];
        for (int i = 0; i < junk.length; i++) {
            // 20000 bytes of repeated text, with no MP3 frames in it.
            junk[i] = (byte) "not an mp3 ".charAt(i % 11);
        }
        // Port 0 picks a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/broken.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, junk.length);
            exchange.getResponseBody().write(junk);
            exchange.close();
        });
        server.start();
        try {
            SongEntity song = new SongEntity();
            song.songNo = "broken";
            song.playUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/broken.mp3";
            observer = () -> statuses.add(song.getPlayState().getPlayStatus());
            // playOrPause answers WAITING at once; the outcome arrives later through the observer.
            assertEquals(PlayingState.WAITING, PlayerCenter.gloablInstance().playOrPause(observer, song));
            runUntil(() -> !statuses.isEmpty() && statuses.get(statuses.size() - 1) == PlayingState.STOP);
            // The decoder produced nothing from the junk before stopping.
            assertEquals(0, pcmBytes.get());
        } finally {
            // Stops the local server even when an assertion fails.
            server.stop(0);
        }
    }

    /** Runs the main looper (with its clock) until the song was playing and then stopped. */
    private void playUntilStopped() throws Exception {
        // Requires PLAYING somewhere and STOP last, so an initial stop does not end the wait.
        runUntil(() -> statuses.contains(PlayingState.PLAYING)
                && statuses.get(statuses.size() - 1) == PlayingState.STOP);
    }

    private void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out, statuses " + statuses, System.currentTimeMillis() < end);
            // Advances the looper clock 10 ms per round and sleeps 10 ms of real time so
            // background threads progress, with a 30 s overall limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
