/*
 * Holds one Diange request as Gson-mapped data: send mode and time, sender details, billing flags,
 * the receiver list and a nested resource block with song, greeting, TTS or anchor info. It also
 * keeps UI state that is not exposed to Gson, such as the share-dialog flag and the two SMS
 * templates. The constructor is protected, so the nested Builder's static factories create
 * instances. Each factory builds a fresh entity and fills only the fields for its source: a song,
 * a scene, an anchor recording, a contact with an appointment time, a send record or a receive
 * record. Fields a factory leaves alone keep their declared defaults, such as fromtype "0" and
 * needbilling "3".
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.res.AnchorInfoEntity;
import com.iflytek.musicsearching.componet.model.res.GreetingInfoEntity;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.componet.model.res.TtsInfoEntity;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 电歌实体类
 *
 */
public class DiangeEntity implements Serializable  {
    private static final long serialVersionUID = 1100034809658329211L;
    
    /**
     * 发送结果
     */
    public SendResult result;
    
	/**
	 * 电歌的发送方式：1不定时，2定时
	 */
	@Expose
	@SerializedName("sendtype")
	public String sendtype;
	/**
	 * 定时电歌的发送时间
	 */
	@Expose
	@SerializedName("sendtime")
	public String sendtime;
	/**
	 * 资源类型：3电歌
	 */
	@Expose
	@SerializedName("resourcetype")
	public String resourcetype;
	/**
	 * 用户电话号码
	 */
	@Expose
	@SerializedName("usertelno")
    public String usertelno = "";
	/**
	 * 档次码
	 */
	@Expose
	@SerializedName("feetype")
    public String feetype = "";
	
	/**
	 * 电歌费用
	 */
	@Expose
    @SerializedName("fee")
	public String fee = "";
	/**
	 * 用户名
	 */
	@Expose
	@SerializedName("username")
    public String username = "";
	/**
	 * 是否需要计费
	 */
	@Expose
	@SerializedName("needbilling")
    public String needbilling = "3";
	/**
	 * 来源：0新建，1发送记录，2收到的记录
	 */
	@Expose
	@SerializedName("fromtype")
    public String fromtype = "0";
	/**
	 * 发送记录id
	 */
	@Expose
	@SerializedName("sendrecordid")
    public String sendrecordid = "";
	
	/**
	 * 接收者
	 */	
	@Expose
	@SerializedName("receivers")
	public final List<ContactEntity> receivers = new ArrayList<ContactEntity>();
	/**
	 * 资源
	 */
	@Expose
	@SerializedName("resinfo")
	public final DiangeResInfo resinfo = new DiangeResInfo();
	/**
	 * 记录选取的场景实体
	 */
    public String sceneEntityNoSelected = "";
    /**
     * 是否显示分享页面
     */
    public boolean isShowShareDlg = true;
    /**
     * 记录短信模版
     */
    public String sendSmsContent = CommonConfig.getConfig("sms_model") ;
    /**
     * 定时电歌的短信模版
     */
    public String timedSmsContent = CommonConfig.getConfig("times_sms_model");
    /**
     * 短信类型 0 给电歌短信 1给重发的短信
     */
	@Expose
	@SerializedName("smstype")
	public String smstype = "0";

	
	/**
	 * 电歌的资源信息
	 */
	public static class DiangeResInfo implements Serializable{
	    private static final long serialVersionUID = -4988219471833093136L;
        /**
		 * 歌曲信息
		 */
		@Expose
		@SerializedName("songinfo")
		public SongInfoEntity songinfo;
		/**
		 * 问候语信息
		 */
		@Expose
		@SerializedName("greetinginfo")
		public GreetingInfoEntity greetinginfo;
		/**
		 * tts信息
		 */
		@Expose
		@SerializedName("ttsinfo")
		public TtsInfoEntity ttsinfo;
		/**
		 * 主播资源信息
		 */
		@Expose
		@SerializedName("anchorinfo")
		public AnchorInfoEntity anchorinfo;
	}
	
	/**
	 * 构造器
	 */
	protected DiangeEntity() {
	}
	
	
		/**
		 * 电歌建造者
		 */
		public static class Builder {
			/**
			 * 创建一个电歌
			 * @param song 歌曲实体
			 * @return DiangeEntity
			 */
			public static DiangeEntity create (SongEntity song) {
				// Only the song block and resource type are set; receivers, sendtype and sendtime
				// stay unset and sceneEntityNoSelected stays empty.
				DiangeEntity diange = new DiangeEntity();
				diange.resinfo.songinfo = new SongInfoEntity(song);
				diange.resourcetype = "3";
				return diange;
			}
			/**
			 * 创建一个电歌
			 * @param song 歌曲实体
			 * @return DiangeEntity
			 */
			public static DiangeEntity create (SongEntity song, String progNo) {
				DiangeEntity diange = new DiangeEntity();
				diange.resinfo.songinfo = new SongInfoEntity(song);
				// Works like the one-argument form, but also records the given program number as
				// the selected scene.
				diange.sceneEntityNoSelected = progNo;
				diange.resourcetype = "3";
				return diange;
			}
			
			/**
			 * 创建一个主播电歌
			 * @return DiangeEntity
			 */
			public static DiangeEntity create (AnchorEntity anchor, AnchorRecordEntity record){
				DiangeEntity diange = new DiangeEntity();
				// Anchor entries carry anchorinfo instead of songinfo and use resource type "8".
				diange.resinfo.anchorinfo = new AnchorInfoEntity(anchor, record);
				diange.resourcetype = "8";
				diange.isShowShareDlg = true;
				//新版短信
                diange.sendSmsContent = CommonConfig.getConfig("new_sms_model");
                diange.timedSmsContent = CommonConfig.getConfig("new_times_sms_model");	
				return diange;
			}
			/**
			 * 创建一个场景电歌
			 * @return DiangeEntity
			 */
			public static DiangeEntity create (SceneEnity scene){
				DiangeEntity diange = new DiangeEntity();
				// A null or empty song list leaves songinfo null; otherwise only the first song is
				// used, e.g. a scene with three songs yields songinfo built from songs.get(0).
				if (scene.songs != null && scene.songs.size() > 0 ) {
					diange.resinfo.songinfo = new SongInfoEntity(scene.songs.get(0));
				}
				// The scene's progNo becomes the selected scene, as in the song-plus-progNo
				// factory.
				diange.sceneEntityNoSelected = scene.progNo;
				diange.resourcetype = "3";
				return diange;
			}
			/**
			 * 创建一个预约电歌
			 * 
			 * @param contact
			 *            联系人实体
			 * @return DiangeEntity
			 */
			public static DiangeEntity create(ContactEntity contact, String yuyueTime) {
				DiangeEntity diange = new DiangeEntity();
				// The contact becomes the sole receiver, and a fixed scene number is preselected.
				diange.receivers.add(contact);
				diange.sceneEntityNoSelected = "1002000001";
				diange.resourcetype = "3";
				// A null time leaves both sendtime and sendtype null. A blank string such as ""
				// gives sendtype "1" (not timed), and any other string gives "2" (timed), with the
				// string kept as sendtime.
				if (yuyueTime != null) {
					diange.sendtime = yuyueTime;
					if (StringUtil.isBlank(diange.sendtime))
						diange.sendtype = "1";
					else
						diange.sendtype = "2";
				}
				return diange;
			}
			/**
			 * 根据发送记录创建电歌详情
			 */
			public static DiangeEntity create(SendRecordEntity send) {
				DiangeEntity diange = new DiangeEntity();
				// Marks the entity as coming from a send record (fromtype "1") and keeps that
				// record's id.
				diange.sendrecordid = send.sendRecordId;
				diange.fromtype = "1";
				// Resource type "8" copies only the anchor info. Any other type copies the song
				// and the greeting when they are present, and TTS info is not copied. The record's
				// resource type is kept in both branches.
				if (StringUtil.equals("8", send.resourceType)){
					diange.resinfo.anchorinfo = new AnchorInfoEntity(send.anchorInfo);
					diange.resourcetype = send.resourceType;
				}
				else {
					if (send.songInfo != null) {
                        diange.resinfo.songinfo = new SongInfoEntity(
                                send.songInfo);
                    }
					diange.resourcetype = send.resourceType;

					if (send.greetingInfo != null)
						diange.resinfo.greetinginfo = new GreetingInfoEntity(send.greetingInfo);
				}
				return diange;
			}
			/**
			 * 给电歌详情添加重发的场景
			 */
			public static DiangeEntity createRetry(SendRecordEntity send) {
				// Starts a new send rather than reopening the record: sendrecordid is cleared and
				// fromtype is set back to "0". The resource block is rebuilt the same way as in
				// create(SendRecordEntity).
				DiangeEntity diange = new DiangeEntity();
				diange.sendrecordid = "";
				diange.fromtype = "0";
				if (StringUtil.equals("8", send.resourceType)){
					diange.resinfo.anchorinfo = new AnchorInfoEntity(send.anchorInfo);
					diange.resourcetype = send.resourceType;
				}
				else {
					if (send.songInfo != null) {
                        diange.resinfo.songinfo = new SongInfoEntity(
                                send.songInfo);
                    }
					diange.resourcetype = send.resourceType;

					if (send.greetingInfo != null)
						diange.resinfo.greetinginfo = new GreetingInfoEntity(
								send.greetingInfo);
				}
				//重发不显示分享界面
				diange.isShowShareDlg = false;
				// The original receiver becomes the only receiver, with a name looked up from
				// contacts by phone number. The original sender's number and name are reused as
				// the sender.
				diange.receivers.add(new ContactEntity(ContactComponet.getInstance().findNameByPhone(send.receiverTelno), send.receiverTelno));
				diange.usertelno = send.senderTelno;
				diange.username = send.senderName;
				// A resend always goes out immediately (sendtype "1"), and smstype "1" selects the
				// resend SMS form.
				diange.sendtype = "1";
				//短信的方式修改为重发
				diange.smstype = "1";
				return diange;
			}
			/**
			 * 创建一个收到的电歌详情
			 */
			public static DiangeEntity create(ReceiveRecordEntity receive) {
				DiangeEntity diange = new DiangeEntity();
				// Received entries use fromtype "2" and keep the record's id. The receivers list
				// holds the sender, built from the record's sender name and number. No resource
				// block is filled in, and resourcetype is fixed to "3".
				diange.sendrecordid = receive.sendRecordId;
				diange.fromtype = "2";
				diange.receivers.add(new ContactEntity(receive.senderName, receive.sendeTelno));
				diange.resourcetype = "3";
				return diange;
			}
		}
	}
