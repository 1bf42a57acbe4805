/*
 * One order's recording playback as read from JSON through Gson keys: record file, creator, sender
 * and receiver names, scene tag, completion time and cancel reason. The status constants hold
 * string codes "0" to "3"; string fields start empty and numbers at zero.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 主播订单录音回放实体
 * 
 */
public class AnchorOrderEntity{
	
	/**
	 * The codes are strings, so they must be compared with equals rather than ==.
	 */
	public static final String STATUS_PROCESSING = "1";
	public static final String STATUS_FAIL = "0";
	public static final String STATUS_RECORDING = "2";
	public static final String STATUS_SUCCESS = "3";

	/** 订单Id*/
	@Expose
	@SerializedName("id")
	public long id;
	
	/** 录音地址*/
	@Expose
	@SerializedName("recordFile")
	public String recordFile = "";
	
	/** 制作录音者昵称*/
	@Expose
	@SerializedName("userNickName")
	public String userNickName = "";
	
	/** 录音制作结束状态*/
	@Expose
	@SerializedName("checkstatus")
	public String checkstatus = "";
	
	/** 制作录音者头像*/
	@Expose
	@SerializedName("userHeadIcon")
	public String userHeadIcon = "";
	
	/** 场景标签Id*/
	@Expose
	@SerializedName("tagId")
	public String tagId = "";
	
	/** 场景标签*/
	@Expose
	@SerializedName("tagValue")
	public String tagValue = "";
	
	/** 订单取消原因*/
	@Expose
	@SerializedName("content")
	public String content = "";
	
	/** 订单完成时间*/
	@Expose
	@SerializedName("time")
	public String time = "";
	
	/** 订单发送者昵称*/
	@Expose
	@SerializedName("senderName")
	public String senderName = "";
	
	/** 订单接收者昵称*/
	@Expose
	@SerializedName("receiverName")
	public String receiverName = "";
	
	/** 订单接收者Id*/
	@Expose
	@SerializedName("userId")
	public long userId;
}
