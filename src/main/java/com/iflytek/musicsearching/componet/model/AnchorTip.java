package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 主播接单提示
 * 
 */
public class AnchorTip {
	
	/** 提示文本*/
	@Expose
	@SerializedName("value")
	public String value = "";
}
