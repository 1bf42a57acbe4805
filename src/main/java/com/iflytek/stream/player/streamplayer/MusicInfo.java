package com.iflytek.stream.player.streamplayer;

import java.io.Serializable;

/**
 * Plain Serializable holder; keep serialVersionUID fixed so earlier serialized copies can still be
 * read.
 */
public class MusicInfo implements Serializable {
	private static final long serialVersionUID = 1008915672689970097L;
	public String mTitle; // 音频的标题。
	public String mAuthor; // 音频的作者。
	public String mAlbum; // 音频的专辑。
	public String mComment; // 音频的注释。
	public int mTrack; // 音频抓取自CD音轨的数目。
	public String mGenre; // 音频流的类别或者风格名字。
	public String mUrl; // 音频的网络链接。
	public String mSongUrl; // 下载音频的网络链接。
	public String mFileSize; // 音频的文件大小。
	public long mDuration; // 音频播放时长。
	public String mCopyRight; // 音频作者的版权
	public boolean mHasPic = false; // 音频是否是含有图片的
	
	
}
