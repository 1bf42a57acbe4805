package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 下单须知
 * 
 */
public class AnchorOrderNote {
	
	/** 下单须知*/
	@Expose
	@SerializedName("value")
	public String value = "";
}
