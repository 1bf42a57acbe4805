/*
 * Holds one chunk of audio bytes as its own copy, along with a progress value that callers set
 * separately. Every constructor copies through fillData, and fillData replaces the array each time
 * it is called.
 */
package com.iflytek.stream.player.streamplayer;

public class DataItem {
	private byte[] mData = null;
	
	private long mProgress;
	
	public DataItem(byte[] data) {
		fillData(data, 0, data.length);
	}

	public DataItem(byte[] data, int length) {
		fillData(data, 0, length);
	}
	
	public DataItem(byte[] data, int offset, int length) {
		fillData(data, offset, length);
	}
	
	// 返回data的引用，部分使用方式可能造成数据被改写。有风险。舍不得内存注意
	public byte[] getData() {
		return mData;
	}
	public int getLength() {
		return mData.length;
	}
	
	public void fillData(byte[] buffer, int offset, int length) {
		if (buffer == null) {
			throw new StreamBufferException("buffer cannot be null");
		}
		
		// The array is sized to length, so getLength reports the copied byte count, not the size
		// of the source buffer.
		mData = new byte[length];
		System.arraycopy(buffer, offset, mData, 0, length);
	}

	public void setProgress(long progress) {
		mProgress = progress;
	}

	public long getProgress() {
		return mProgress;
	}
}
