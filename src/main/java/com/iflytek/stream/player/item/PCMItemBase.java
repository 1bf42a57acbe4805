/*
 * Abstract base for items that supply raw PCM samples. Subclasses report the sample format through
 * PcmProperties and expose the bytes through two read methods, a seek hook, close and a data
 * length.
 */
package com.iflytek.stream.player.item;

import com.iflytek.stream.player.PlayableItem;

import java.io.IOException;

public abstract class PCMItemBase extends PlayableItem{
	public static class PcmProperties  {
		/**
		 * Each field stays -1 until a subclass sets it, so -1 means the value is unknown.
		 */
		public int mSampleRateInHz = -1;
		public int mChannel = -1;
		public int mBitsPerSample = -1;
	}
	public abstract PcmProperties getPcmProperties();
	public abstract int read(byte[] buffer,int offset,int length) throws IOException;
	public abstract int read(byte[] buffer) throws IOException;
	public abstract void seekTo(int dataLength) throws IOException;
	public abstract void close() throws IOException;
	public abstract int getDataLength() ;
}
