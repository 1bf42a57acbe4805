/*
 * parseAudioData scans for the first frame header that frameSize accepts and that a matching next
 * header confirms, where the buffer reaches that far. It fills an AudioParam from that frame, and
 * parsePlayDuration later turns the AudioParam and a byte count into milliseconds. frameSize both
 * validates a header and gives the step to the next one.
 */
package com.iflytek.stream.player.streamplayer;

/**
 * Reads the format of an MP3 (MPEG 1/2/2.5 Layer III) stream from its first bytes: skips an ID3v2
 * tag, finds the first frame header, and takes the frame count from a Xing/Info or VBRI header.
 * Holds no state, so one instance serves every player.
 */
public class MP3FileParser extends BaseAudioParser {

	private static final int[][] BITRATES = { // kbit/s, [MPEG-1, MPEG-2/2.5][index]
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	@Override
	public AudioParam parseAudioData(byte[] data) {
		if (data == null) {
			return null;
		}
		int pos = 0;
		// ID3v2: "ID3", version, flags, 4 synchsafe size bytes; a footer adds 10 more
		if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// Each size byte carries 7 bits. Size bytes 00 00 02 01 give 2*128+1 = 257, so the
			// scan starts at 267. Flag bit 0x10 marks the footer.
			pos = 10 + ((data[5] & 0x10) != 0 ? 10 : 0) + ((data[6] & 0x7f) << 21)
					+ ((data[7] & 0x7f) << 14) + ((data[8] & 0x7f) << 7) + (data[9] & 0x7f);
		}
		for (; pos + 4 <= data.length; pos++) {
			int size = frameSize(data, pos);
			if (size <= 0) {
				continue;
			}
			// a false sync is unlikely to be followed by a matching header
			int next = pos + size;
			// The sync, version and layer bits and the sample-rate index must match, while the
			// bitrate may differ between frames. A candidate whose next header lies past the
			// buffer is accepted unchecked.
			if (next + 4 <= data.length && (frameSize(data, next) <= 0
					|| (data[next + 1] & 0xfe) != (data[pos + 1] & 0xfe)
					|| (data[next + 2] & 0x0c) != (data[pos + 2] & 0x0c))) {
				continue;
			}
			int version = (data[pos + 1] >> 3) & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
			boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
			AudioParam param = new AudioParam();
			param.setSampleRate(sampleRate(data, pos));
			param.setChannel(mono ? 1 : 2);
			param.setBitsPerSample(16);
			param.setFrameSize(size);
			param.setFirstFrameOffset(pos);
			param.setFrameCount(frameCount(data, pos, version == 3, mono));
			return param;
		}
		return null;
	}

	/**
	 * Play time in milliseconds: from the frame count when the stream carries one, otherwise from
	 * the byte count at the first frame's size (constant bit rate).
	 */
	@Override
	public int parsePlayDuration(AudioParam param, long bytesCount) {
		if (param == null || param.getSampleRate() <= 0) {
			return 0;
		}
		int rate = param.getSampleRate();
		// A frame holds 1152 samples at MPEG-1 rates and 576 at the lower MPEG-2/2.5 rates. For
		// example, 1000 frames at 44100 Hz give 1000*1152*1000/44100 = 26122 ms.
		double samplesPerFrame = rate >= 32000 ? 1152 : 576;
		double frames;
		if (param.getFrameCount() > 0) {
			frames = param.getFrameCount();
		} else if (bytesCount > param.getFirstFrameOffset() && param.getFrameSize() > 0) {
			// For example, 417-byte frames and 4170000 bytes after the first frame give 10000
			// frames.
			frames = (double) (bytesCount - param.getFirstFrameOffset()) / param.getFrameSize();
		} else {
			return 0;
		}
		return (int) (frames * samplesPerFrame * 1000 / rate);
	}

	private static int sampleRate(byte[] d, int p) {
		int version = (d[p + 1] >> 3) & 3;
		int rate = SAMPLE_RATES[(d[p + 2] >> 2) & 3];
		return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
	}

	/** Size in bytes of the Layer III frame whose header starts at p, or 0 if none starts there. */
	private static int frameSize(byte[] d, int p) {
		if ((d[p] & 0xff) != 0xff || (d[p + 1] & 0xe0) != 0xe0) {
			return 0;
		}
		int version = (d[p + 1] >> 3) & 3;
		int layer = (d[p + 1] >> 1) & 3;
		int bitrateIndex = (d[p + 2] >> 4) & 0xf;
		int rateIndex = (d[p + 2] >> 2) & 3;
		// Rejects the reserved version 1, layers other than III (code 1), the free-format and bad
		// bitrate indexes, and the reserved rate index 3.
		if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
			return 0;
		}
		int bitrate = BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000;
		int padding = (d[p + 2] >> 1) & 1;
		// For example, MPEG-1 at 128 kbit/s and 44100 Hz gives 144*128000/44100 = 417 in integer
		// division, or 418 with padding.
		return (version == 3 ? 144 : 72) * bitrate / sampleRate(d, p) + padding;
	}

	/** Frame count from a Xing/Info header (after the side info) or a VBRI header, else 0. */
	private static int frameCount(byte[] d, int p, boolean mpeg1, boolean mono) {
		// The side info before the Xing/Info tag is 32 bytes for MPEG-1 stereo, 17 for MPEG-1 mono
		// or MPEG-2/2.5 stereo, and 9 for MPEG-2/2.5 mono.
		int xing = p + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
		if (xing + 12 <= d.length && (tagAt(d, xing, "Xing") || tagAt(d, xing, "Info"))
				&& (d[xing + 7] & 1) != 0) {
			return readInt(d, xing + 8);
		}
		int vbri = p + 36;
		if (vbri + 18 <= d.length && tagAt(d, vbri, "VBRI")) {
			return readInt(d, vbri + 14);
		}
		return 0;
	}

	private static boolean tagAt(byte[] d, int p, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			if (d[p + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int readInt(byte[] d, int p) {
		return ((d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
	}
}
