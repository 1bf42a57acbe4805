/*
 * Models one send record from JSON and makes it playable as a whole. Its parts become up to two
 * inner PlayEntity items. When resourceType is 8, the only item is the anchor recording; otherwise
 * the greeting comes first and the song second. Each item is added only when its URL is not blank.
 * The list is built on the first call to getPlayLists and then kept, and getPlayState merges the
 * items' states into one. Each item's identity and player state combine its URL with sendRecordId,
 * so the same URL under two records gets different identifiers.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.res.AnchorInfoEntity;
import com.iflytek.musicsearching.componet.model.res.GreetingInfoEntity;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.componet.model.res.TtsInfoEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SendRecordEntity
 * @说明:	发送记录实体
 */
public class SendRecordEntity implements Serializable,PlayerCenter.IPlayable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4207006151355442330L;

    @Expose
    @SerializedName("status")
	public int status;//"status":"1",   #0 待审核 1 审核通过 2 审核失败 3 发送成功 4 发送失败
    @Expose
    @SerializedName("sendertelno")
	public String senderTelno="";//"sendertelno":"1",   #发送者号码
    @Expose
    @SerializedName("sendername")
	public String senderName="";//"sendername":"",   #发送者昵称
    @Expose
    @SerializedName("receivertelno")
	public String receiverTelno="";//"receivertelno":"",   #接收者号码
    @Expose
    @SerializedName("sendrecordid")
	public String sendRecordId="";// "sendrecordid": "",   #发送记录id
    @Expose
    @SerializedName("sendtype")
	public int sendType=1;///发送类别 1 TTS 2录音 3 节目单彩信
    @Expose
    @SerializedName("sendtime")
	public String sendTime="";//"sendtime": "",   #发送时间
    @Expose
    @SerializedName("createdtime")
	public String createdTime="";//"createdtime": "",   #创建时间
    @Expose
    @SerializedName("curprice")
	public String curPrice="";//"curprice": "0",   #当前价格
    @Expose
    @SerializedName("songinfo")
	public SongInfoEntity songInfo=new SongInfoEntity();//"songinfo": {},   #歌曲信息null
    @Expose
    @SerializedName("greetinginfo")
	public GreetingInfoEntity greetingInfo;//"greetinginfo": {},    #问候语信息null
    @Expose
    @SerializedName("ttsinfo")
	public TtsInfoEntity ttsInfo;//"ttsinfo": {},   #TTS内容null
    @Expose
	@SerializedName("resourcetype")
    public String resourceType="";//资源类型 8 为主播录音
    @Expose
	@SerializedName("receivedesc")
    public String receiveDesc;//接收状态描述

	//主播信息
    @Expose
	@SerializedName("anchorinfo")
    public AnchorInfoEntity anchorInfo;
	// 内部类型 集合歌曲、问候语、录音
	private PlayerCenter.IPlayable[] mPlayLists;


	/**
	 * Non-static inner class, so each item reads sendRecordId from its enclosing record at call
	 * time. equals and hashCode both go through getUuid, which keeps them consistent.
	 */
	class PlayEntity implements Serializable, PlayerCenter.IPlayable {

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = -1551164963885866033L;
		public String url = "";

		public PlayEntity(String url) {
			this.url = url;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			} else if (o instanceof PlayEntity) {
				PlayEntity pr = (PlayEntity) o;
				return StringUtil.equals(getUuid(), pr.getUuid());
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.getUuid().hashCode();
		}

		/**
		 * @description
		 * @return 用于区分录音文本的唯一标识
		 */
		public String getUuid() {
			// For example, url a.mp3 with sendRecordId 42 gives a.mp3sendid42.
			return url + "sendid" + sendRecordId;
		}

		@Override
		public String getPlayUrl() {
			return this.url;
		}

		@Override
		public PlayingState getPlayState() {
			// The second argument is sendid plus the record id, which differs from what SongEntity
			// and RecordEntity pass for the same URL.
			return PlayingState.obtain(getPlayUrl(), "sendid" + sendRecordId);
		}
	}

	@Override
	public String getPlayUrl() {
		// Returns null because a record may hold two URLs; its items are exposed through
		// getPlayLists instead.
		return null;
	}

	/*
	 * 获取节目 需要对不同的节目类型进行不同的控制
	 */
	@Override
	public PlayingState getPlayState() {
		// Fills mPlayLists if needed, since the switch below reads the field directly. getPlayList
		// adds at most two items, so the default branch only ever covers an empty list, which
		// yields a fresh PlayingState.
		getPlayLists();
		PlayingState playingState;
		switch (mPlayLists.length) {
			//只有一个播放地址时直接使用其状态
			case 1:
				return mPlayLists[0].getPlayState();
			case 2: {
				PlayingState state1 = mPlayLists[0].getPlayState();
				PlayingState state2 = mPlayLists[1].getPlayState();
				// If neither state is PLAYING, WAITING or PAUSE, the combined state keeps the default status of a
				// new PlayingState.
				playingState = new PlayingState();
				//任一为状态1则取1，否则任一为4取4，否则任一为2取2
				if (state1.getPlayStatus() == PlayingState.PLAYING ||
						state2.getPlayStatus() == PlayingState.PLAYING) {
					// For example, one item in PAUSE and the other in WAITING gives WAITING, since
					// WAITING is checked before PAUSE.
					playingState.setPlayStatus(PlayingState.PLAYING);
				}
				else if (state1.getPlayStatus() == PlayingState.WAITING ||
						state2.getPlayStatus() == PlayingState.WAITING) {
					playingState.setPlayStatus(PlayingState.WAITING);
				}
				else if (state1.getPlayStatus() == PlayingState.PAUSE ||
						state2.getPlayStatus() == PlayingState.PAUSE) {
					playingState.setPlayStatus(PlayingState.PAUSE);
				}
			}
			break;
			default:
				playingState = new PlayingState();
				break;
		}
		return playingState;
	}

	private ArrayList<PlayerCenter.IPlayable> getPlayList() {
		ArrayList<PlayerCenter.IPlayable> playables = new ArrayList<PlayerCenter.IPlayable>();
		// Matches 8 ignoring case; any other value, including blank, takes the greeting-and-song
		// branch. The greeting is added before the song, which fixes their order and thus which
		// one is mPlayLists[0].
		if (StringUtil.equalsIgnoreCase("8", resourceType)) {
			if (anchorInfo != null && StringUtil.isNotBlank(anchorInfo.recordUrl)) {
				playables.add(new PlayEntity(anchorInfo.recordUrl));
			}

		} else {
			if (greetingInfo != null && StringUtil.isNotBlank(greetingInfo.getPlayUrl())) {
				playables.add(new PlayEntity(greetingInfo.getPlayUrl()));
			}
			if (songInfo != null && StringUtil.isNotBlank(songInfo.getPlayUrl())) {
				playables.add(new PlayEntity(songInfo.getPlayUrl()));
			}

		}


		return playables;
	}

	public PlayerCenter.IPlayable[] getPlayLists() {
		// Built once and kept, so changing resourceType, anchorInfo, greetingInfo or songInfo
		// after the first call changes neither the list nor the merged state.
		if (mPlayLists == null) {
			ArrayList<PlayerCenter.IPlayable> playList = getPlayList();
			mPlayLists = new PlayerCenter.IPlayable[playList.size()];
			playList.toArray(mPlayLists);
		}
		return mPlayLists;
	}

	/**
	 * description
	 * 对象是否相等的
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof SendRecordEntity) {
			SendRecordEntity mdata = (SendRecordEntity) o;
			// Records must first share createdTime and sendRecordId. After that, the first null
			// field among songInfo, greetingInfo, ttsInfo and anchorInfo decides the result, by
			// whether the other record also has null there.
			if (StringUtil.equals(createdTime, mdata.createdTime) && StringUtil.equals(sendRecordId, mdata.sendRecordId)) {
				if (songInfo == null) {
					return mdata.songInfo == null;
				} else if (greetingInfo == null) {
					return mdata.greetingInfo == null;
				} else if (ttsInfo == null) {
					return mdata.ttsInfo == null;
				} else if (anchorInfo == null) {
					return mdata.anchorInfo == null;
				} else {
					return songInfo.equals(mdata.songInfo) && greetingInfo.equals(mdata.greetingInfo) && ttsInfo.equals(mdata.ttsInfo) && anchorInfo.equals(mdata.anchorInfo);
				}
			}
		}
		return false;
	}

	/**
	 * description
	 * hashcode的重写
	 * @return
	 */
	@Override
	public int hashCode() {
		// Combines sendRecordId and songInfo with multiplier 127; a null in either counts as 0.
		int result = sendRecordId != null ? sendRecordId.hashCode() : 0;

		result = 127 * result + (songInfo != null ? songInfo.hashCode() : 0);
		return result;
	}
}
