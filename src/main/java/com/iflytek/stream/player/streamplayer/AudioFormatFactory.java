/*
 * Maps a format name to the decoder generator and parser that handle it. A single shared instance
 * holds a fixed table with one MP3 entry, matched by "mp3", "audio/mpeg" or "audio/mp3", ignoring
 * case. getFormatInfo returns the first entry that accepts the name, or null. Callers then ask
 * that entry for a new decoder and for its parser.
 */
package com.iflytek.stream.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

public class AudioFormatFactory {

	private static AudioFormatFactory mInstance = null;
	private AudioFormatItem[] mItems = new AudioFormatItem[] { new AudioFormatItem(
			new String[] { "mp3", "audio/mpeg", "audio/mp3" },
			new MP3DecoderGenerator(), new MP3FileParser() ),
	};

	public static AudioFormatFactory getInstance() {
		if (mInstance == null)
			mInstance = new AudioFormatFactory();
		return mInstance;
	}

	private AudioFormatFactory() {

	}

	public AudioFormatItem getFormatInfo(String format) {
		AudioFormatItem result = null;
		for (int i = 0; i < mItems.length; i++) {
			AudioFormatItem item = mItems[i];
			if (item.isCompatible(format)) {
				result = item;
				break;
			}
		}
		// Returns null when no entry matches, which includes a null format name.
		return result;
	}

	public static class AudioFormatItem {
		private String[] mName;
		private BaseDecoderGenerator mGenerator;
		private BaseAudioParser mParser;

		public AudioFormatItem(String[] name,
				BaseDecoderGenerator decoderGenerator,
				BaseAudioParser audioParser) {
			this.mName = name;
			this.mGenerator = decoderGenerator;
			this.mParser = audioParser;
		}

		public boolean isCompatible(String formatName) {
			if (formatName == null || mName == null)
				return false;

			boolean result = false;
			for (int i = 0; i < mName.length; i++) {
				if (mName[i].equalsIgnoreCase(formatName)) {
					result = true;
					break;
				}
			}
			return result;
		}

		/**
		 * Each call builds a new decoder from the generator, whereas getParser returns the same
		 * parser object every time.
		 */
		public BaseAudioDecoder generate() {
			return this.mGenerator.newDecoder();
		}

		public BaseAudioDecoder generate(int recommendBufferLen) {
			return this.mGenerator.newDecoder(recommendBufferLen);
		}

		public BaseAudioParser getParser() {
			return this.mParser;
		}
	}

}
