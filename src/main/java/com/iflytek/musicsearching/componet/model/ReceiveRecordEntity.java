/*
 * Describes one received record, mapped by Gson: the sender, send-record id, send mode and time,
 * resource type, and the song, greeting, TTS and anchor blocks. As a playable item it has no
 * single url. Instead, getPlayLists builds, once, an array of inner PlayEntity parts from
 * whichever blocks have a non-blank play address, and getPlayState merges the states of those
 * parts. Each part's state is keyed with the record's sendRecordId, so parts of different records
 * stay distinct even when they share a url.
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
 * 
 * 收到的记录简要信息
 *
 */
public class ReceiveRecordEntity implements Serializable, PlayerCenter.IPlayable
{
	private static final long serialVersionUID = -709151346301335289L;

	/**
	 * 发送者电话
	 */
	@Expose
	@SerializedName("sendertelno")
	public String sendeTelno = "";
	/**
	 * 发送者姓名，可能为空
	 */
	@Expose
	@SerializedName("sendername")
	public String senderName = "";
	/**
	 * 发送记录id
	 */
	@Expose
	@SerializedName("sendrecordid")
	public String sendRecordId = "";
	/**
	 * 	发送方式
	 */
	@Expose
	@SerializedName("sendtype")
	public int sendType = 1;
	/**
	 * 	定时发送时间 ""立即发送
	 */
	@Expose
	@SerializedName("sendtime")
	public String sendTime = "";
	/**
	 * 	创建时间
	 */
	@Expose
	@SerializedName("createdtime")
	public String createdTime = "";
	
	/**
	 * 资源类型 
	 */
	@Expose
	@SerializedName("resourcetype")
	public String resourceType = "";
	
	/**
	 * 歌曲信息
	 */
	@Expose
	@SerializedName("songinfo")
	public SongInfoEntity songInfo = new SongInfoEntity();
	/**
	 * tts信息
	 */
	@Expose
	@SerializedName("ttsinfo")
	public TtsInfoEntity ttsInfo;
	/**
	 * 问候语信息
	 */
	@Expose
	@SerializedName("greetinginfo")
	public GreetingInfoEntity greetingInfo;
	/**
	 * 主播信息
	 */
	@Expose
	@SerializedName("anchorinfo")
	public AnchorInfoEntity anchorInfo;
	
	
	/**
	 * Cached on the first getPlayLists call and never rebuilt, so later changes to resourceType or
	 * the info blocks do not change the parts.
	 */
	private PlayerCenter.IPlayable [] mPlayLists;



    @Override
    public String getPlayUrl() {
        // Returns null; the playable urls are exposed through getPlayLists.
        return null;
    }

    @Override
    public PlayingState getPlayState()
    {
        // Builds mPlayLists if it is not built yet, so the switch below can read its length.
        getPlayLists();

        PlayingState mPlayingState ;
        switch (mPlayLists.length) {

            // A single part reports its own state directly; with no playable part, the default
            // case gives a new PlayingState.
            case 1:
                    mPlayingState = mPlayLists[0].getPlayState();
                    break;
            case 2:
                // With two parts (greeting then song, when both have URLs), the combined status is
                // the first match in the order PLAYING, then WAITING, then PAUSE. If neither part has one of
                // these, the state stays a fresh PlayingState.
                PlayingState preState = mPlayLists[0].getPlayState();
                PlayingState nextState = mPlayLists[1].getPlayState();
                mPlayingState = new PlayingState();
                if (preState.getPlayStatus() == PlayingState.PLAYING || nextState.getPlayStatus() == PlayingState.PLAYING) {
                    mPlayingState.setPlayStatus(PlayingState.PLAYING);
                }
                else if (preState.getPlayStatus() == PlayingState.WAITING || nextState.getPlayStatus() == PlayingState.WAITING) {
                    mPlayingState.setPlayStatus(PlayingState.WAITING);
                }
                else if (preState.getPlayStatus() == PlayingState.PAUSE || nextState.getPlayStatus() == PlayingState.PAUSE) {
                    mPlayingState.setPlayStatus(PlayingState.PAUSE);
                }
                break;
            default:
                mPlayingState = new PlayingState();
                break;
                
        }
        return mPlayingState;
    }

    private ArrayList<PlayerCenter.IPlayable> getPlayList()
    {
        ArrayList<PlayerCenter.IPlayable > playLists = new ArrayList<PlayerCenter.IPlayable>();
        
        // Resource type "8", compared ignoring case, plays only the anchor recording. Any other
        // type plays the greeting first and then the song, each only when its url is non-blank, so
        // the list has zero, one or two entries.
        if (StringUtil.equalsIgnoreCase("8", resourceType)) {

            if(anchorInfo != null && StringUtil.isNotBlank(anchorInfo.recordUrl)) {
                playLists.add(new PlayEntity(anchorInfo.recordUrl));
            }

        }
        else{

            if(greetingInfo != null && StringUtil.isNotBlank(greetingInfo.getPlayUrl())) {

                playLists.add(new PlayEntity(greetingInfo.getPlayUrl()));
            }
            if(songInfo != null && StringUtil.isNotBlank(songInfo.getPlayUrl())) {
                playLists.add(new PlayEntity(songInfo.getPlayUrl()));
            }
        }

        return playLists;
    }

    public PlayerCenter.IPlayable[] getPlayLists() {
        
        if (null == mPlayLists) {

            ArrayList<PlayerCenter.IPlayable > playLists = getPlayList();
            // Copies the list into an array of matching size, e.g. a greeting and a song give a
            // two-element array with the greeting at index 0.
            mPlayLists = new PlayerCenter.IPlayable[playLists.size()];
            playLists.toArray(mPlayLists);
            
        }
        
        return mPlayLists;
    }

    /**
     * A non-static inner class, so each part reads sendRecordId from its enclosing record, and
     * serialising a part also serialises that record.
     */
    class PlayEntity implements PlayerCenter.IPlayable, Serializable{
        private static final long serialVersionUID = 7561383882123831747L;
        
        public String url;
        public PlayEntity (String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            else if (o instanceof PlayEntity) {

                PlayEntity pr = (PlayEntity) o;
                // Two parts are equal when their url plus "receiveid" plus the record's
                // sendRecordId match, e.g. url a.mp3 in record 42 gives a.mp3receiveid42.
                return StringUtil.equals(getUuid(), pr.getUuid());

            } else
                return false;

        }

        @Override
        public int hashCode() {
            return getUuid().hashCode();

        }

        public String getUuid(){
            return url + "receiveid" + sendRecordId;
        }

        @Override
        public String getPlayUrl()
        {
            return url;
        }

        @Override
        public PlayingState getPlayState()
        {
            // The same "receiveid" plus sendRecordId key is passed along with the url, tying the
            // state to this record.
            return PlayingState.obtain(getPlayUrl(), "receiveid" + sendRecordId);

        }
    }
    
    @Override
    public boolean equals(Object o) {
        
        if (this == o) {
            return true;
        }
        else if(!(o instanceof ReceiveRecordEntity)) {
            return false;
        }
        
        ReceiveRecordEntity rr = (ReceiveRecordEntity) o;
        
        // Records must match on createdTime and sendRecordId. After that, the first info block
        // that is null here decides the result by whether the other record's same block is also
        // null, checked in the order song, greeting, TTS, anchor. Only when all four are present
        // are all four compared with equals.
        boolean compara = StringUtil.equals(createdTime, rr.createdTime) && StringUtil.equals(sendRecordId, rr.sendRecordId);
        if (compara) {
            if (null == songInfo) {
                return null == rr.songInfo;
            }
            else if (null == greetingInfo) {
                return null == rr.greetingInfo;
            }
            else if (null == ttsInfo) {
                return null == rr.ttsInfo;
            }
            else if (null == anchorInfo) {
                return null == rr.anchorInfo;
            }
            
            return songInfo.equals(rr.songInfo) && greetingInfo.equals(rr.greetingInfo) && ttsInfo.equals(rr.ttsInfo) &&
                    anchorInfo.equals(rr.anchorInfo);
            
        }
        
        return false;
        
    }
    
    @Override
    public int hashCode() {
        // The hash combines sendRecordId's hash, multiplied by 127, with songInfo's hash.
        int hash = sendRecordId.hashCode() * 127;
        hash += songInfo.hashCode();
        return hash;
    }
}
