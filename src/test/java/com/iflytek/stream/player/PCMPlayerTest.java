/*
 * Plays a PCM file through PCMPlayer under Robolectric and counts the bytes handed to the shadowed
 * AudioTrack through a static audio-data listener. It then polls until every byte has arrived or
 * ten seconds pass. The listener is registered on ShadowAudioTrack as a whole, so it is removed in
 * finally to keep it out of later tests.
 */
package com.iflytek.stream.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/** A raw PCM file played by PCMPlayer to an AudioTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PCMPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void everyByteOfThePcmFileReachesTheTrack() throws Exception {
        File pcm = tmp.newFile("tone.pcm");
        // 2 × 8000 × 2 gives 32000 bytes; the content stays zero, since only the count is checked.
        byte[] data = new byte[2 * 8000 * 2]; // two seconds of 16-bit mono at 8000 Hz
        Files.write(pcm.toPath(), data);
        AtomicLong written = new AtomicLong();
        // The count is atomic because it keeps growing while the test thread sleeps, so the track
        // is fed from another thread.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> written.addAndGet(bytes.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            PCMPlayer player = new PCMPlayer();
            player.create(RuntimeEnvironment.getApplication());
            // A return of 0 is what the test takes as play having started.
            assertEquals(0, player.play(new PCMItem(pcm.getPath(), 8000)));
            // The loop leaves as soon as all 32000 bytes are counted or after 10 s, so a shortfall
            // is reported by the next assertion instead of hanging the test.
            for (long end = System.currentTimeMillis() + 10000; written.get() < data.length && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertEquals(data.length, written.get());
            player.stop();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
