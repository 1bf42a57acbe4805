/*
 * Provides PCM data read from a file path. The constructor records the file length and opens the
 * file with RandomAccessFile, and every read goes straight to that handle until close releases it.
 * The audio format is always reported as 16-bit, 44100 Hz, mono, whatever the file holds. If
 * opening fails, the error is only printed and the handle stays null, so each read throws
 * IOException.
 */
package com.iflytek.stream.player.item;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PCMItem extends PCMItemBase{
	
	private String mPath;
	private RandomAccessFile mRaf;
	private int mLength;
	
	public PCMItem(String path){
		this.mPath=path;
		File file=new File(mPath);
		// The length is read only once, here. File.length gives 0 for a missing file.
		this.mLength=(int)file.length();
		try {
			this.mRaf=new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_PCM;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypePCM;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		PCMItem pcmi=(PCMItem)item;
		if(mPath.equals(pcmi.mPath))return true;
		return false;
	}
	
	public String getPath(){
		return mPath;
	}
	
	public int getDataLength(){
		return this.mLength;
	}

	@Override
	public PcmProperties getPcmProperties() {
		PcmProperties pp=new PcmProperties();
		pp.mBitsPerSample=16;
		pp.mSampleRateInHz=44100;
		pp.mChannel=1;
		return pp;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if(mRaf==null)throw new IOException("PCM file not open: "+mPath);
		return mRaf.read(buffer, offset, length);
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		if(mRaf==null)throw new IOException("PCM file not open: "+mPath);
		return mRaf.read(buffer);
	}

	@Override
	public void close() throws IOException {
		if(mRaf==null)return;
		mRaf.close();
		// Clearing the handle makes a second close do nothing and makes later reads throw.
		mRaf=null;
	}

	@Override
	public void seekTo(int dataLength) throws IOException {
		
	}

}
