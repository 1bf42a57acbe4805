/*
 * Maps one song from JSON and makes it playable, passing its play URL and song number to
 * PlayingState.obtain.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class SongEntity implements Serializable ,PlayerCenter.IPlayable
{

    @Expose
    @SerializedName("songNo")
	public String songNo="";
    @Expose
    @SerializedName("singer")
	public String singer="";
    @Expose
    @SerializedName("songName")
	public String songName="";
    @Expose
    @SerializedName("playUrl")
	public String playUrl="";

    @Expose
	@SerializedName("sendTimes")
    public long sendTimes;

    @Expose
	@SerializedName("label")
    public String label;

    @Expose
	@SerializedName("duration")
    public int duration;

    @Override
    public String toString()
    {
        return "SongEntity{" + "songNo='" + songNo + '\'' + ", singer='" + singer + '\'' + ", songName='" + songName + '\'' + ", playUrl='" + playUrl + '\'' + '}';
    }


	@Override
	public String getPlayUrl()
	{
		return this.playUrl;
	}


	@Override
	public PlayingState getPlayState()
	{
		return PlayingState.obtain(this.getPlayUrl(), songNo);
	}


	/**
	 * 返回当前数据与另外数据是否相同,用播放地址和歌曲id来判断
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SongEntity that = (SongEntity) o;

		// Both playUrl and songNo must match, ignoring case; other fields such as singer, label or
		// duration do not count.
		if (!StringUtil.equalsIgnoreCase(playUrl, that.playUrl)) return false;
		return StringUtil.equalsIgnoreCase(songNo, that.songNo);

	}

	@Override
	public int hashCode() {
		// Requires songNo and playUrl to be non-null, as calling hashCode on a null field throws.
		// The two hashes are combined with multiplier 31.
		int result = songNo.hashCode();
		result = 31 * result + playUrl.hashCode();
		return result;
	}
}
