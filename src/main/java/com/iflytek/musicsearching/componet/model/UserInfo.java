/*
 * Holds a user's profile, order and birthday fields from JSON, and copyInfo merges another copy
 * into this one.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.utils.string.StringUtil;

/**
* UserInfo
* @类说明：用户信息
*/
public class UserInfo
{
    @Expose
	@SerializedName("userId")
    public long userId = 0;
    @Expose
	@SerializedName("telNo")
    public String telNo="";
    @Expose
	@SerializedName("nickName")
    public String nickName="";
    @Expose
	@SerializedName("headIcon")
    public String headIcon="";
    @Expose
	@SerializedName("userType")
    public String userType="";
    @Expose
	@SerializedName("lastOrder")
    public long lastOrder;
    /**
     * Has no Expose or SerializedName annotation, and copyInfo does not touch it, so it keeps
     * whatever value it was given locally.
     */
    public String orderStatus="";
    @Expose
	@SerializedName("dailyOrder")
    public long dailyOrder;

    //生日信息
    @Expose
	@SerializedName("birthtype")
    public String birthtype="";
    @Expose
	@SerializedName("birthday")
    public String birthday="";

    /**
     * 复制对象信息
     */
    public void copyInfo(UserInfo info)
    {
        // Birthday and birth type are taken only when not blank, so an empty value in info leaves
        // the current one in place.
        if(StringUtil.isNotBlank(info.birthday))
        {
            this.birthday = info.birthday;
        }
        if(StringUtil.isNotBlank(info.birthtype))
        {
            this.birthtype=info.birthtype;
        }

        // userId, dailyOrder and lastOrder are always overwritten, even with 0. The strings
        // instead go through StringUtil.defaultString with the current value as the second
        // argument.
        this.userId = info.userId;
        this.telNo = StringUtil.defaultString(info.telNo, this.telNo);
        this.headIcon = StringUtil.defaultString(info.headIcon, this.headIcon);
        this.userType = StringUtil.defaultString(info.userType, this.userType);
        this.dailyOrder = info.dailyOrder;
        this.lastOrder = info.lastOrder;
        this.nickName = StringUtil.defaultString(info.nickName, this.nickName);
    }
}
