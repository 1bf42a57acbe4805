/*
 * Drives StreamAudioPlayer on local files and records its listener callbacks in order. The shared
 * play helper installs a static PCM listener that sums decoded bytes, hooks up the prepared,
 * started, completed and error listeners, prepares, and then runs the main looper until the
 * expected final event arrives or 30 s pass. The first test copies a bundled MP3 and checks the
 * events, the duration, the PCM total and that the file is closed afterwards. The second writes
 * plain text and expects only an error. tearDown clears the static listener so later tests do not
 * inherit it.
 */
package com.iflytek.stream.player.streamplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A local MP3 file played by StreamAudioPlayer through the native decoder to an AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamAudioPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the callbacks as they run on the main looper; the tests compare its printed form
     * with the expected sequence.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Sum of the length argument of every audio listener call, that is, the decoded PCM bytes.
     */
    private final AtomicLong pcmBytes = new AtomicLong();

    @After
    public void tearDown() {
        StreamAudioPlayer.setIAudioListener(null);
    }

    @Test
    public void localMp3PlaysToCompletion() throws Exception {
        File mp3 = tmp.newFile("sine.mp3");
        // The resource is copied to a real file because the player takes a path, not a stream.
        try (InputStream in = getClass().getResourceAsStream("/mp3/sine_stereo_44k.mp3");
             FileOutputStream out = new FileOutputStream(mp3)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        StreamAudioPlayer player = play(mp3, "completed");
        assertEquals("[prepared, started, completed]", events.toString());
        // 78 frames × 1152 samples = 89856 samples; × 1000 / 44100 gives 2037 ms after integer
        // division. The PCM check below expects 78 × 1152 × 4 = 359424 bytes, at 2 channels × 2
        // bytes per sample.
        assertEquals(78 * 1152 * 1000 / 44100, player.getDuration());
        // every decoded frame (all but the last, as the decoder is never told the stream ended)
        // went to the track as 16-bit stereo
        assertEquals(78 * 1152 * 4, pcmBytes.get());
        // the file read to its end is closed again
        for (long end = System.currentTimeMillis() + 2000; isOpen(mp3) && System.currentTimeMillis() < end; ) {
            // The file may be closed after the completion event, so this polls for up to 2 s
            // before asserting.
            Thread.sleep(10);
        }
        assertFalse(isOpen(mp3));
        player.release();
    }

    /** Whether this process holds the file open (Linux's /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // Each entry in /proc/self/fd is a symbolic link to what that descriptor has open, so this
        // works only on Linux.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // toRealPath resolves links in the temporary folder's path, so it matches the
                    // fully resolved target that the descriptor link holds.
                    if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) return true;
                } catch (IOException closedMeanwhile) {
                    // the descriptor went away while the folder was read
                }
            }
        }
        return false;
    }

    @Test
    public void fileWithoutMp3FramesReachesErrorListener() throws Exception {
        File broken = tmp.newFile("broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // 2000 copies of the 10-byte text give a 20000-byte file, which the test expects the
            // decoder to reject.
            for (int i = 0; i < 2000; i++) {
                out.write("not an mp3".getBytes("US-ASCII"));
            }
        }
        StreamAudioPlayer player = play(broken, "error");
        // prepare still returned true in the helper, so the failure is expected only through the
        // error listener, with no prepared or started event.
        assertEquals("[error]", events.toString());
        player.release();
    }

    private StreamAudioPlayer play(File file, String last) throws InterruptedException {
        // The audio listener is static and not tied to this player, which is why tearDown resets
        // it.
        StreamAudioPlayer.setIAudioListener((data, length) -> pcmBytes.addAndGet(length));
        // Callbacks are delivered through this main-looper handler, which is why the wait loop
        // below idles the main looper.
        StreamAudioPlayer player = new StreamAudioPlayer(new Handler(Looper.getMainLooper()));
        player.setOnPreparedListener(mp -> {
            events.add("prepared");
            // Playback starts only from the prepared callback, so "started" can never come before
            // "prepared".
            mp.play();
        });
        player.setOnStartedListener(mp -> events.add("started"));
        player.setOnCompletionListener(mp -> events.add("completed"));
        player.setOnErrorListener((mp, what, extra) -> events.add("error"));
        player.setDataSource(file.getAbsolutePath());
        assertTrue(player.prepare());
        // Each turn idles the main looper so posted callbacks run, and sleeps so decoding can move
        // on. The loop stops at the expected last event or after 30 s, leaving the caller's
        // assertions to show what arrived.
        for (long end = System.currentTimeMillis() + 30000; !events.contains(last) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return player;
    }
}
