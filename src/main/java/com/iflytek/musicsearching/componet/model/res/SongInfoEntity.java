/*
 * Describes a song as a Gson-mapped, serializable PlayerCenter playable that converts to and from
 * the model SongEntity. getPlayState keys the playing state by playUrl and songNo, which is the
 * same pair that equals compares without regard to case. songName, singer and wholeSongPath play
 * no part in identity.
 */
package com.iflytek.musicsearching.componet.model.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class SongInfoEntity implements Serializable, PlayerCenter.IPlayable{
	private static final long serialVersionUID = -7974160810904454814L;


	@Expose
    @SerializedName("songname")
	public String songName = "";

	@Expose
    @SerializedName("singer")
	public String singer = "";

	/**
	 * 该歌曲在线地址
	 */
	@Expose
    @SerializedName("playurl")
	public String playUrl = "";

	/**
	 * 该歌曲的唯一标识
	 */
	@Expose
    @SerializedName("songno")
	public String songNo = "";

	/**
	 * 整首歌曲路径
	 */
	@Expose
    @SerializedName("wholesongpath")
	public String wholeSongPath = "";

	public SongInfoEntity() {
	    super();
	}

	public SongInfoEntity(SongEntity songEntity) {
		// Each value passes through StringUtil.defaultString, and so does every field in the copy
		// constructor.
		this.songName = StringUtil.defaultString(songEntity.songName);
		this.singer = StringUtil.defaultString(songEntity.singer);
		this.playUrl = StringUtil.defaultString(songEntity.playUrl);
		this.songNo = StringUtil.defaultString(songEntity.songNo);
		// wholeSongPath is seeded from the source's playUrl, so right after this constructor both
		// paths hold the same value.
		this.wholeSongPath = StringUtil.defaultString(songEntity.playUrl);
	}

	public SongInfoEntity(SongInfoEntity songEntity) {
		this.songName = StringUtil.defaultString(songEntity.songName);
		this.singer = StringUtil.defaultString(songEntity.singer);
		this.playUrl = StringUtil.defaultString(songEntity.playUrl);
		this.songNo = StringUtil.defaultString(songEntity.songNo);
		this.wholeSongPath = StringUtil.defaultString(songEntity.wholeSongPath);
	}

	/**
	 * Builds a fresh SongEntity from four fields and leaves wholeSongPath behind. A round trip
	 * through SongEntity and back therefore resets wholeSongPath from playUrl.
	 */
	public SongEntity toSongEntity() {
		SongEntity songEntity = new SongEntity();
		songEntity.songName = songName;
		songEntity.singer = singer;
		songEntity.playUrl = playUrl;
		songEntity.songNo = songNo;
		return songEntity;
	}

	@Override
	public String getPlayUrl() {
		return playUrl;
	}

	@Override
	public PlayingState getPlayState() {
		return PlayingState.obtain(getPlayUrl(), songNo);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Because an exact class match is required, subclass instances never compare equal to this
		// type.
		if (o == null || getClass() != o.getClass())
			return false;

		SongInfoEntity that = (SongInfoEntity) o;

		if (!StringUtil.equalsIgnoreCase(playUrl, that.playUrl)) {
			return false;
		} else if (!StringUtil.equalsIgnoreCase(songNo, that.songNo)) {
			return false;
		}
		return true;

	}

	@Override
	public int hashCode() {
		int result = songNo.hashCode();
		result = 31 * result + playUrl.hashCode();

		return result;
	}
}
