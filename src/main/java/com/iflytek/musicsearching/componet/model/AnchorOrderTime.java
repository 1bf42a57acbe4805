package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 下单时间段
 * 
 */
public class AnchorOrderTime {
	
	/** 开始时间*/
	@Expose
	@SerializedName("start")
	public String start = "";
	
	/** 结束时间*/
	@Expose
	@SerializedName("end")
	public String end = "";
}
