/*
 * Carries one lip-sync MV record as Gson-mapped strings, with status codes for requested,
 * succeeded, failed and new-face selection. As a playable item for the MV player, it reports url
 * as the play address and derives its play state from url and mvid. copy merges a later server
 * result into an existing object.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

/**
 * mv元数据
 *
 */
public class MVInfo implements MvPlayerCenter.IMvPlayable, Serializable {

    private static final long serialVersionUID = -3136768814043833516L;
    /**
     * 请求口型制作
     */
    public static final String OPREATION = "0";
    /**
     * 口型制作成功，只可播放
     */
    public static final String SUCCESS = "1";
    /**
     * 口型制作失败，只可再次制作
     */
    public static final String ERROR = "2";
    /**
     * 新的人脸选择
     */
    public static final String REOPREATION = "3";
    
	/**
	 * Mv的ID
	 */
	@Expose
	@SerializedName("mvid")
	public String mvid = "";
	/**
	 * Mv的名称
	 */
	@Expose
	@SerializedName("name")
	public String name = "";
	/**
	 * Mv的预览地址，该字段可能为空，为空时取url地址，gif格式
	 */
	@Expose
	@SerializedName("preurl")
	public String preurl = "";
	/**
	 * 请求成功后，播放地址为该字段。
	 */
	@Expose
	@SerializedName("url")
	public String url = "";
	/**
	 * 下载链接到播放约需要的时间
	 */
	@Expose
	@SerializedName("waitmin")
	public String waitmin = "";
	/**
	 * 口型制作状态
	 */
	@Expose
	@SerializedName("status")
	public String status = "";
	/**
	 * 添加时间
	 */
	@Expose
	@SerializedName("createdtime")
	public String createdtime = "";
	/**
	 * 分享图片的URL
	 */
	@Expose
	@SerializedName("sharepicurl")
	public String sharepicurl = "";
	/**
	 * 分享内容
	 */
	@Expose
	@SerializedName("sharedesc")
	public String sharedesc = "";
	/**
	 * 口型制作中标，只做UI显示用
	 */
	public boolean isUpdateStatus = false;
	
	@Override
	public String getPlayMvUrl() {
		return url;
	}

	@Override
	public MvPlayingState getMvPlayState(){
		// The state is obtained from url together with mvid, not from url alone.
		return MvPlayingState.obtain(url, mvid);
	}
	
	/**
	 * 用传入对象的值更新当前对象，传入值为空时保留原值。
	 */
	public void copy(MVInfo mvInfo) {
		// Each field takes the incoming value unless StringUtil.defaultString falls back to the
		// current one. Only these four fields are merged, so mvid, name, createdtime and the share
		// fields stay unchanged.
		preurl = StringUtil.defaultString(mvInfo.preurl, preurl);
		status = StringUtil.defaultString(mvInfo.status, status);
		url = StringUtil.defaultString(mvInfo.url, url);
		waitmin = StringUtil.defaultString(mvInfo.waitmin, waitmin);
	}
	
}
