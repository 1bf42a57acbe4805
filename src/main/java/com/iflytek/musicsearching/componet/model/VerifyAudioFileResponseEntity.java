/*
 * Carries the outcome of an audio file check, with two separate success tests. isVerifySuccess
 * reads the integer ret_Code and isSuccess reads the string result code. No setter for one touches
 * the other.
 */
package com.iflytek.musicsearching.componet.model;

import java.io.Serializable;

/**
* VerifyAudioFileResponseEntity
* @类说明：录音文件校验结果
*/
public class VerifyAudioFileResponseEntity implements Serializable
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8666628431345729335L;


	private int ret_Code;
	private int type;
	private String song;
	@SuppressWarnings("unused")
	private String sens_info;
	private String ad_info;
	@SuppressWarnings("unused")
	private String recordurl;


	public String getRecordurl() {
		return recordurl;
	}


	public void setRecordurl(String recordurl) {
		this.recordurl = recordurl;
	}


	public int getRet_Code() {
		return ret_Code;
	}


	public void setRet_Code(int ret_Code) {
		this.ret_Code = ret_Code;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public String getSong() {
		return song;
	}


	public void setSong(String song) {
		this.song = song;
	}


	public String getSens_info() {
		return sens_info;
	}


	public void setSens_info(String sens_info) {
		this.sens_info = sens_info;
	}


	public String getAd_info() {
		return ad_info;
	}


	public void setAd_info(String ad_info) {
		this.ad_info = ad_info;
	}


	/**
	 * ret_Code defaults to 0, so a fresh instance with no code set counts as verified.
	 */
	public boolean isVerifySuccess(){
		return ret_Code==0;
	}

	private String mResultCode = "";

	/*
	 * 描述 服务器返回的描述信息
	 */
	private String mDesc = "";

	public String getmResultCode()
	{
		return mResultCode;
	}


	public void setmResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}


	public String getmDesc() {
		return mDesc;
	}


	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}


	/**
	 * 验证后台返回数据是否正确
	 *
	 * @return
	 */
	public boolean isSuccess(){
		// Null gives false. The code is trimmed before the case-insensitive match, so a value with
		// surrounding spaces such as " 0000 " still passes.
		return mResultCode != null && "0000".equalsIgnoreCase(mResultCode.trim());
	}

}
