/*
 * Wraps a greeting sound as a playable item for PlayerCenter. It is filled from JSON via Gson
 * keys, or built from a scene greeting, a recorded clip or another instance. getPlayUrl exposes
 * soundUrl and getPlayState pairs it with greetingNo, which are the same two fields that equals
 * compares without regard to case.
 */
package com.iflytek.musicsearching.componet.model.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class GreetingInfoEntity implements Serializable, PlayerCenter.IPlayable{
	private static final long serialVersionUID = 75398450146231416L;

	/**
	 * 祝福语的编号
	 */
	@Expose
    @SerializedName("greetingno")
	public String greetingNo = "";

	/**
	 * 祝福语类型
	 */
	@Expose
    @SerializedName("greetingtype")
	public String greetingType = "";

	/**
	 * 祝福语播放路径
	 */
	@Expose
    @SerializedName("soundurl")
	public String soundUrl = "";

	/**
	 * 祝福语描述
	 */
	@Expose
    @SerializedName("greetingdesc")
	public String greetingDesc = "";
	/**
	 * 收费状态
	 */
	@Expose
    @SerializedName("feestatus")
	public String feestatus = "";

	public GreetingInfoEntity() {
	    super();
	}

	public GreetingInfoEntity(SceneEnity.GreetingEntity entity) {
		// Scene greetings are tagged with type "2", while clips built from a RecordEntity get "1".
		this.greetingType = "2";
		this.greetingNo = entity.greetingNo;
		this.greetingDesc = entity.desc;
		this.soundUrl = entity.playurl;
		this.feestatus = entity.feestatus;
	}

	public GreetingInfoEntity(GreetingInfoEntity entity) {
		this.greetingType = entity.greetingType;
    this.greetingNo = entity.greetingNo;
    this.greetingDesc = entity.greetingDesc;
    this.soundUrl = entity.soundUrl;
    this.feestatus = entity.feestatus;
	}
	
	public GreetingInfoEntity(RecordEntity entity){
		this.greetingType = "1";
		// Prefers the record's URL and falls back to its local file when the URL is blank.
		// greetingNo keeps its initial value, so equality between such clips rests on this sound
		// path.
		this.soundUrl = StringUtil.isBlank(entity.getRecordUrl()) ? entity.getRecordFile() : entity.getRecordUrl();
	}

	public void setUrlFromUpload(String url) {
		// Passes the current soundUrl to StringUtil.defaultString as the fallback value for url.
		this.soundUrl = StringUtil.defaultString(url, this.soundUrl);
	}

	@Override
	public String getPlayUrl() {
		return soundUrl;
	}

	@Override
	public PlayingState getPlayState() {
		return PlayingState.obtain(getPlayUrl(), greetingNo);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Because getClass must match exactly, an instance of a subclass never equals a plain
		// GreetingInfoEntity.
		if (o == null || getClass() != o.getClass())
			return false;

		GreetingInfoEntity that = (GreetingInfoEntity) o;

		if (!StringUtil.equalsIgnoreCase(soundUrl, that.soundUrl)) {
			return false;
		} else if (!StringUtil.equalsIgnoreCase(greetingNo, that.greetingNo)) {
			return false;
		}
		return true;

	}

	@Override
	public int hashCode() {
		int result = greetingNo.hashCode();
		result = 31 * result + soundUrl.hashCode();

		return result;
	}
}
