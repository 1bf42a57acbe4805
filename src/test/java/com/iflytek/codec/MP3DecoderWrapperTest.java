/*
 * Feeds whole MP3 resources to MP3DecoderWrapper in chunks the size the player uses, collects
 * every PCM block returned and turns the bytes into 16-bit samples. Each test then checks the
 * sample count against the frame count; the stereo test also checks that the channels match and
 * the peak level.
 */
package com.iflytek.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.musicsearching.testsupport.Bytes;
import com.iflytek.stream.player.streamplayer.StreamAudioPlayer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The native "mad" decoder turns the test MP3s, fed in 4 KB pieces as StreamAudioPlayer feeds them,
 * into the PCM of all their frames (the last one waits for input that never comes). Robolectric
 * runs it so that the library is loaded by the same class loader as in the player tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MP3DecoderWrapperTest {

    @Test
    public void stereoFileDecodesToInterleavedPcmOfEveryFrame() throws Exception {
        // 44.1 kHz stereo: an Info frame + 78 audio frames of 1152 samples, 440 Hz at amplitude 12000
        short[] pcm = decode("/mp3/sine_stereo_44k.mp3");
        // 78 frames x 1152 samples x 2 channels = 179712 shorts; the Info frame adds no PCM.
        assertEquals(78 * 1152 * 2, pcm.length);
        int peak = 0;
        // Samples alternate left and right, so each pair is one instant.
        for (int i = 0; i < pcm.length; i += 2) {
            assertTrue(Math.abs(pcm[i] - pcm[i + 1]) <= 1); // left == right
            peak = Math.max(peak, Math.abs(pcm[i]));
        }
        // The tone's amplitude is 12000, so the peak must land within 1000 of it.
        assertTrue("peak " + peak, peak > 11000 && peak < 13000);
    }

    @Test
    public void monoMpeg2FileAfterId3TagDecodes() throws Exception {
        // 22.05 kHz mono with an ID3v2 tag: Xing frame + 60 frames of 576 samples
        assertEquals(60 * 576, decode("/mp3/sine_mono_22k.mp3").length);
    }

    private short[] decode(String resource) throws Exception {
        byte[] mp3 = Bytes.resource(resource);
        BaseAudioDecoder decoder = new MP3DecoderWrapper(MP3DecoderWrapper.RECOMMENDED_BUFFER_LEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pos = 0; pos < mp3.length; pos += StreamAudioPlayer.SAP_RAW_BLOCK_SIZE) {
            // The last chunk holds only the remainder; e.g. a 10000-byte file in 4096-byte blocks
            // ends with 1808 bytes.
            int n = Math.min(StreamAudioPlayer.SAP_RAW_BLOCK_SIZE, mp3.length - pos);
            byte[] chunk = new byte[n];
            System.arraycopy(mp3, pos, chunk, 0, n);
            byte[] pcm = decoder.decode(chunk, n, false);
            // A chunk may yield no PCM; a null result is skipped.
            if (pcm != null) {
                out.write(pcm);
            }
        }
        // Checked before release, while the decoder still holds its state.
        assertTrue(decoder.getDecoderProgress() > 0);
        decoder.release();
        byte[] bytes = out.toByteArray();
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian: the low byte is masked and the high byte sign-extended, e.g. 0x30,
            // 0xF8 gives -2000.
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }
}
