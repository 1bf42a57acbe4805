/*
 * Playable item for a file in the app's assets. It resolves the name once, at construction, to a
 * file descriptor with a start offset and length for a player to read. Two items count as the same
 * when their names match ignoring case.
 */
package com.iflytek.stream.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class AssetsPlayItem extends PlayableItem {

	private String mFileName;
	private FileDescriptor mFD;
	private long mOffset;
	private long mLength;
	
	public AssetsPlayItem(Context context, String fileName) {
		// A null name or a missing asset throws IllegalArgumentException, so every constructed
		// item has a descriptor.
		if (fileName == null) {
			throw new IllegalArgumentException("AssetsPlayItem: 文件名不能为空");
		}
		
		try {
			mFileName = fileName;
			AssetFileDescriptor afd = context.getAssets().openFd(fileName);
			mFD = afd.getFileDescriptor();
			// The offset and length are kept because an asset descriptor can point into a larger
			// file, so the asset is only this byte range.
			mOffset = afd.getStartOffset();
			mLength = afd.getLength();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("AssetsPlayItem: 文件不存在");
		}
	}
	
	public FileDescriptor getFileDescriptor() {
		return mFD;
	}
	
	public long getStartOffset() {
		return mOffset;
	}
	
	public long getLength() {
		return mLength;
	}
	
	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Assets;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeAssets;
	}
	
	@Override
	protected boolean isTheSame(PlayableItem item) {
		// The cast assumes the caller passes another AssetsPlayItem; any other type throws
		// ClassCastException.
		AssetsPlayItem ip = (AssetsPlayItem)item;
		return (mFileName != null && mFileName.equalsIgnoreCase(ip.mFileName));
	}
}
