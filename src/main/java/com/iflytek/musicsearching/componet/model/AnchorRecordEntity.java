/*
 * One recording by an anchor, read from JSON through Gson keys and playable through
 * PlayerCenter.IPlayable, with recordUrl as the play URL. Its hash and equality depend on id only.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;

import java.io.Serializable;

/**
 * 主播录音素材实体
 * 
 */
public class AnchorRecordEntity implements PlayerCenter.IPlayable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 5043458239884612880L;

	/** 录音ID */
	@Expose
	@SerializedName("id")
	public long id;

	/** 录音标题 */
	@Expose
	@SerializedName("title")
	public String title = "";

	/** 录音描述 */
	@Expose
	@SerializedName("desc")
	public String desc = "";

	/** 录音素材图片封面 */
	@Expose
	@SerializedName("picture")
	public String picture = "";

	/** 录音素材播放句柄 */
	@Expose
	@SerializedName("recordUrl")
	public String recordUrl = "";

	/** 录音素材总时长 */
	@Expose
	@SerializedName("duration")
	public int duration;

	/** 录音素材创建时间 */
	@Expose
	@SerializedName("createTime")
	public String createTime;

	/** 是否是最新 */
	@Expose
	@SerializedName("isNew")
	public String isNew;
	
	@Override
	public String getPlayUrl() {
		return recordUrl;
	}

	@Override
	public PlayingState getPlayState() {
		// The state is obtained from recordUrl and the id as decimal text, so id 7 passes "7".
		return PlayingState.obtain(getPlayUrl(), String.valueOf(id));
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int and adds 31, so id 1 hashes to 32.
		return 31 + ((int) (id ^ (id >>> 32)));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnchorRecordEntity other = (AnchorRecordEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}

}
