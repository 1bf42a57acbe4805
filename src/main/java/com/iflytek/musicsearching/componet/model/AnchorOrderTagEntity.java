/*
 * A scene tag for an order, with its id and text read from JSON through Gson keys, plus an
 * isSelected flag that is set and read through its accessors.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 订单场景标签
 * 
 */
public class AnchorOrderTagEntity{
	
	/**标签Id*/
	@Expose
	@SerializedName("tagId")
	public String tagId = "";
	
	/**标签文本值*/
	@Expose
	@SerializedName("value")
	public String value = "";
	
	/** 是否选中*/
	private boolean isSelected;
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
