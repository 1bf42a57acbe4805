/*
 * Holds one push message: a title and description for the notification, plus the type code,
 * payload and feedback id, which Gson maps from the JSON keys t, d and i.
 */
package com.iflytek.musicsearching.pushmsg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushEntity {

	/**
	 * 推送消息标题
	 */
	public String title = "";

	/**
	 * 推送消息内容
	 */
	public String description = "";
	
	/**
	 * 推送消息内部的具体类型。例如column type对应的值为:"column".
	 */
	@Expose
	@SerializedName(value = "t")
	public String tField = "";
	
	/**
	 * 当tField为column type的时候, 这里relate value是PushColumnEntity的json结构.
	 * 当tField为url type的时候，这里relate value是url.
	 */
	@Expose
	@SerializedName(value = "d")
	public String dField = "";
	
	/**
	 * 唯一ID，用于反馈。
	 */
	@Expose
	@SerializedName(value = "i")
	public String iField = "";
	
	/**
	 * Parsed from dField when the type is column; only progNo is read.
	 */
	public static class PushColumnEntity {
		@Expose
		@SerializedName(value = "progNo")
		public String progNo = "";
	}
}
