/*
 * An anchor profile read from JSON through Gson keys, which the player can play through the
 * PlayerCenter.IPlayable methods. The play URL is showRecord, and the playing state is obtained
 * from that URL and the id as text. copyEntity refreshes an existing instance from another one,
 * and equality uses the id together with the name. getPraiseNumber formats the like count for
 * display, switching to units of ten thousand at 10000.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;

import java.io.Serializable;
import java.util.List;

/**
 * 主播实体
 * 
 */
public class AnchorEntity implements PlayerCenter.IPlayable, Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = -8183377552765690568L;

	/** 主播ID */
	@Expose
	@SerializedName("id")
	public long id;

	/** 用户ID */
	@Expose
	@SerializedName("userid")
	public long userid;

	/** 用户昵称 */
	@Expose
	@SerializedName("name")
	public String name = "";

	/** 年龄 */
	@Expose
	@SerializedName("age")
	public int age;

	/** 主播个性签名 */
	@Expose
	@SerializedName("signature")
	public String signature = "";

	/** 主播封面图片 */
	@Expose
	@SerializedName("headPortrait")
	public String headPortrait = "";

	/** 用于播放语音的展示 */
	@Expose
	@SerializedName("showPicture")
	public String showPicture = "";

	/** 主播包装语音录音素材 */
	@Expose
	@SerializedName("showRecord")
	public String showRecord = "";

	/** 评论数量 */
	@Expose
	@SerializedName("commentNumber")
	public long commentNumber;

	/** 录音素材数量 */
	@Expose
	@SerializedName("recordNumber")
	public long recordNumber;

	/** 总接单数量 */
	@Expose
	@SerializedName("totalOrderNumber")
	public long totalOrderNumber;

	/** 上周接单数量 */
	@Expose
	@SerializedName("lastOrderNumber")
	public long lastOrderNumber;
	
	/**
	 * 是否平台可接单状态
	 */
	@Expose
	@SerializedName("status")
	public String status = "";
	
	/**
	 * 主播在线状态
	 */
	@Expose
	@SerializedName("onlineStatus")
	public String onlineStatus = "";
	
	/**
	 * 主播图集-图片链接集合
	 */
	@Expose
	@SerializedName("albumPictures")
	public List<String> albumPictures;
	
	/**
	 * 收藏音频类型
	 */
	@Expose
	@SerializedName("recordTypes")
	public List<String> recordTypes;
	
	/**
	 * 点赞状态
	 */
	@Expose
	@SerializedName("praiseStatus")
	public String praiseStatus = "";
	
	/**总点赞数*/
	@Expose
	@SerializedName("praiseNumber")
	public long praiseNumber;
	
	/** 取消点赞 */
	public static final String UNPRAISE = "2";
	/** 点赞 */
	public static final String PRAISE = "1";
	
	/**
	 * Only the id is set; every other field keeps its initial value until filled in or copied with
	 * copyEntity.
	 */
	public AnchorEntity(long anchorId){
		this.id = anchorId;
	}
	
	/**
	 * id is not copied, and albumPictures and recordTypes share the source's lists rather than
	 * copying them.
	 */
	public void copyEntity(AnchorEntity other){
		this.userid = other.userid; 
		this.name = other.name;
		this.age= other.age;
		this.signature = other.signature;
		this.headPortrait = other.headPortrait;
		this.showPicture = other.showPicture;
		this.showRecord = other.showRecord;
		this.commentNumber = other.commentNumber;
		this.recordNumber = other.recordNumber;
		this.totalOrderNumber = other.totalOrderNumber;
		this.lastOrderNumber = other.lastOrderNumber;
		this.status = other.status;
		this.onlineStatus = other.onlineStatus;
		this.albumPictures = other.albumPictures;
		this.recordTypes = other.recordTypes;
		this.praiseStatus = other.praiseStatus;
		this.praiseNumber = other.praiseNumber;
	}
	
	@Override
	public String getPlayUrl() {
		return showRecord;
	}

	@Override
	public PlayingState getPlayState() {
		// Passes showRecord and the decimal id, for example "42" for id 42, to
		// PlayingState.obtain.
		return PlayingState.obtain(getPlayUrl(), String.valueOf(id));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes id and name, so two anchors with the same id but different names hash and compare
		// as different.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnchorEntity other = (AnchorEntity) obj;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	/**获取格式化点赞数*/
	public String getPraiseNumber(){
		StringBuilder sb = new StringBuilder();
		// Integer division drops the remainder, so 12345 becomes "1万" and 9999 stays "9999".
		if(praiseNumber >= 10000){
			sb.append(String.valueOf(praiseNumber/10000)).append("万");
		}else{
			sb.append(praiseNumber);
		}
		return sb.toString();
	}
}
