/*
 * Holds the state of one recording (its file path, uploaded address, duration, remaining allowed
 * time, current volume and a completion code) and lets the player treat it as playable. The play
 * URL is the record file path itself. getPlayState builds its state from that path with an empty
 * second argument, so two entities with the same path pass the same arguments to
 * PlayingState.obtain. Equality also rests on the path alone.
 */
package com.iflytek.musicsearching.componet.model;

import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;

import java.io.Serializable;

/**
* RecordEntity
* @类说明：录音实体
*/
public class RecordEntity implements Serializable,PlayerCenter.IPlayable
{

	/**
	 * 文件录制完成-成功
	 */
	public static final int OK_SUCCESS=1;

	/**
	 * 文件录制完成-失败
	 */
	public static final int OK_FAIL=2;

	/**
	 * 文件录制未完成-文件过短
	 */
	public static final int OK_UNDERMIN=3;

	/**
	 * 文件录制取消
	 */
	public static final int OK_CANCEL=4;


	/**
	 * 版本号seri
	 */
	private static final long serialVersionUID = -2815244444049377966L;

	private String recordFile="";   //录音文件
	private String recordUploadUrl="";   //上传文件后的地址
	private int duration=0;	//录音时长
	private int recordLeftTime=0; //最长录音剩余时间
	private int recordVolumn=0; //当前录音音量
	/**
	 * Holds 0 until set. setOkType does not check the value, so callers must keep it to 0 or one
	 * of the OK_ constants above.
	 */
	private int okType=0; //0默认 1成功 2失败 3太短 4取消


	public RecordEntity(){};


	public RecordEntity(String recordFile)
	{
		this.recordFile=recordFile;
	}


	@Override
	public String getPlayUrl()
	{
		return recordFile;
	}


	@Override
	public PlayingState getPlayState()
	{
		//记录播放 本身就是个人录音 不需要添加来源参数
		return PlayingState.obtain(getPlayUrl(), "");
	}


	/*
	 * override this method to show up the info of record
	 */
	@Override
	public String toString() {
		return "RecordEntity{" + "recordFile='" + recordFile + '\'' + ", recordUrl='" + recordUploadUrl + '\'' + ", duration=" + duration + '}';
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RecordEntity that = (RecordEntity) o;
		// Compares only recordFile, so two recordings of the same file with different upload URLs
		// or durations are equal. A null recordFile on this side throws a NullPointerException.
		return recordFile.equals(that.getRecordFile());
	}


	public String getRecordFile() {
		return recordFile;
	}


	/**
	 * Path and duration are replaced together; there is no setter for the path alone.
	 */
	public void setRecordFile(String recordFile,int duration) {
		this.recordFile = recordFile;
		this.duration=duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getRecordUrl() {
		return recordUploadUrl;
	}

	public void setRecordUrl(String recordUploadUrl) {
		this.recordUploadUrl = recordUploadUrl;
	}


	public int getRecordLeftTime() {
		return recordLeftTime;
	}


	public void setRecordLeftTime(int recordLeftTime) {
		this.recordLeftTime = recordLeftTime;
	}


	public int getRecordVolumn() {
		return recordVolumn;
	}


	public void setRecordVolumn(int recordVolumn) {
		this.recordVolumn = recordVolumn;
	}


	public int getOkType() {
		return okType;
	}


	public void setOkType(int okType) {
		this.okType = okType;
	}








}
