/*
 * Serves 16-bit mono PCM from a local file opened read-only at construction, at the given sample
 * rate or 44100 Hz by default. Reads and seeks go straight to the RandomAccessFile, and close()
 * drops it so later reads fail through openRaf.
 */
package com.iflytek.stream.player;

import com.iflytek.stream.player.item.PCMItemBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PCMItem extends PCMItemBase {
	private String mPath;
	private RandomAccessFile mRaf;
	private int mLength;
	private int mSampleRate;

	public PCMItem(String path) {
		this(path, -1);
	}

	public PCMItem(String path, int sampleRate) {
		mPath = path;
		mSampleRate = sampleRate;
		File f = new File(mPath);
		// The byte length is fixed here: a missing file gives 0, and later growth of the file is
		// not seen.
		mLength = (int) (f.length());
		try {
			// If opening fails, mRaf stays null and any later read or seek throws
			// IOException.
			mRaf = new RandomAccessFile(f, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItem.PlayableItemType.Type_PCM;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypePCM;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		// The cast relies on isTheSameItem having already matched the item types.
		PCMItem pi = (PCMItem) item;
		return mPath.equals(pi.mPath);
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public PcmProperties getPcmProperties() {
		PcmProperties p = new PcmProperties();
		p.mBitsPerSample = 16;
		// A negative rate means none was given, as with the one-argument constructor.
		p.mSampleRateInHz = mSampleRate < 0 ? 44100 : mSampleRate;
		p.mChannel = 1;
		return p;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return openRaf().read(buffer, offset, length);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return openRaf().read(buffer);
	}

	@Override
	public void close() throws IOException {
		if (mRaf != null) {
			mRaf.close();
			mRaf = null;
		}
	}

	@Override
	public int getDataLength() {
		return mLength;
	}

	@Override
	public void seekTo(int dataLength) throws IOException {
		// The offset is in bytes from the start of the file.
		openRaf().seek(dataLength);
	}

	private RandomAccessFile openRaf() throws IOException {
		if (mRaf == null) {
			throw new IOException("PCM file not open: " + mPath);
		}
		return mRaf;
	}

}
