/*
 * Holds the result of a send from JSON. It splits the total send count into hundreds, tens and
 * ones digits, computed on the first getter call and then cached.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.util.List;

public class SendResult implements Serializable
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4806262694684216954L;

    @Expose
	@SerializedName("sendRecordIds")
	public List<String> sendRecordIds;

    @Expose
	@SerializedName("sendTimes")
	public String sendTimes="0"; 	//总发送数量

    @Expose
	@SerializedName("shareDesc")
	public String shareDesc="";		//分享文案

    @Expose
	@SerializedName("sendTime")
	public String sendTime="";		//发送时间

	//数值计算
	private int mSendNumberHunred=-1;//"发送数量的百位";
	private int mSendNumberTen=-1;//"发送数量的十位";
	private int mSingle=-1;//"发送数量的个位";

	/**
	 * Each getter treats -1 as not yet computed. calculate sets all three digits at once, so later
	 * changes to sendTimes are not picked up.
	 */
	public int getHundred()
	{
		if (-1 == mSendNumberHunred)
		{
			calculate();
		}
		return mSendNumberHunred;
	}

	public int getTen()
	{
		if (-1 == mSendNumberTen)
		{
			calculate();
		}
		return mSendNumberTen;
	}

	public int getSingle()
	{
		if (-1 == mSingle)
		{
			calculate();
		}
		return mSingle;
	}

	private void calculate()
	{
		if (StringUtil.isBlank(sendTimes))
		{
			// A blank count is replaced in the field itself, so sendTimes reads 0 afterwards.
			sendTimes = "0";
		}
		int number = StringUtil.getIntegerFromStr(sendTimes, 1);
		// Counts above 999 are shown as 9, 9, 9; otherwise 257, for example, gives 2, 5 and 7.
		if (number > 999)
		{
			mSendNumberHunred = 9;
			mSendNumberTen = 9;
			mSingle = 9;
		}
		else
		{
			mSendNumberHunred = number / 100;
			mSendNumberTen = (number / 10) % 10;
			mSingle = number % 10;
		}
	}
}
