/*
 * Runs the MP3 parser on two bundled sine files and checks the sample rate, channel layout and
 * duration it derives. For a VBR file, the duration comes from the frame count in the Xing header.
 * For a CBR stream with no such header, it comes from the byte count.
 */
package com.iflytek.stream.player.streamplayer;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;

import com.iflytek.musicsearching.testsupport.Bytes;

import java.util.Arrays;

import org.junit.Test;

/** The format and play time StreamAudioPlayer gets for an MP3 stream from its first 8 KB. */
public class MP3FileParserTest {

    /**
     * The parser is taken from the format registry by MIME type, as the player gets it.
     */
    private final BaseAudioParser parser = AudioFormatFactory.getInstance().getFormatInfo("audio/mpeg").getParser();

    @Test
    public void vbrMonoAfterId3TagTakesDurationFromXingFrameCount() throws Exception {
        byte[] mp3 = Bytes.resource("/mp3/sine_mono_22k.mp3");
        AudioParam param = parser.parseAudioData(mp3);
        assertEquals(22050, param.getSampleRate());
        assertEquals(AudioFormat.CHANNEL_CONFIGURATION_MONO, param.getChannel());
        // MPEG-2 layer III frames hold 576 samples each, so 60 frames at 22050 Hz gives 34,560,000
        // / 22050 = 1567 ms in integer division.
        assertEquals(60 * 576 * 1000 / 22050, parser.parsePlayDuration(param, mp3.length));
    }

    @Test
    public void cbrStereoWithoutTagTakesDurationFromByteCount() throws Exception {
        byte[] mp3 = Bytes.resource("/mp3/sine_stereo_44k.mp3");
        // The first frame here is the Info frame, so its size is the offset where the audio frames
        // begin.
        int infoFrame = parser.parseAudioData(mp3).getFrameSize();
        // without its Info frame the stream carries no frame count: 78 frames of 417.96 bytes remain
        byte[] audio = Arrays.copyOfRange(mp3, infoFrame, mp3.length);
        // Only the first PARSE_FORMAT_DETAIL_MIN_LENGTH bytes are parsed for the format; the
        // duration below is computed from the full byte count.
        AudioParam param = parser.parseAudioData(Arrays.copyOf(audio, StreamAudioPlayer.PARSE_FORMAT_DETAIL_MIN_LENGTH));
        assertEquals(44100, param.getSampleRate());
        assertEquals(AudioFormat.CHANNEL_CONFIGURATION_STEREO, param.getChannel());
        // 78 frames × 1152 samples at 44100 Hz gives 89,856,000 / 44100 = 2037 ms, allowing 10 ms
        // for the fractional frame size.
        assertEquals(78 * 1152 * 1000 / 44100, parser.parsePlayDuration(param, audio.length), 10);
    }
}
