/*
 * Upgrade details read by Gson from the server response: description, version number, upgrade URL
 * and prompt text map from the lowercase JSON keys in the annotations, and updateFlag holds one of
 * the four codes below.
 */
package com.iflytek.musicsearching.upgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * <STRONG>升级信息</STRONG>
 */
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = -5412482462554664246L;

    // 0：当前为最新版本，无需升级；1：APP立即提示升级-----非强制、2：APP立即提示升级-----强制、3：表示待机升级
    public static final String UPGRADE_TYPE_NO = "0";

    /**
     * Codes are compared with equals; RunConfigMgr and UpdateMgr turn any other flag into "1" and
     * copy the normalized flag into updateFlag.
     */
    public static final String UPGRADE_TYPE_NORMAL = "1";

    public static final String UPGRADE_TYPE_FORCE = "2";

    public static final String UPGRADE_TYPE_BACK = "3";

    // 最新版本说明
    @Expose
    @SerializedName(value = "lastversiondes")
    public String lastVersionDes = "";

    // 最新版本号
    @Expose
    @SerializedName(value = "lastversionno")
    public String lastVersionNo = "";

    // 升级地址
    @Expose
    @SerializedName(value = "updateurl")
    public String updateUrl = "";

    // 更新提示描述，当updateflag为1或2时，该描述需提示给用户,多行描述中的每行描述前包含“|”分隔符；当updateflag为0或3时，默认返回无此值
    @Expose
    @SerializedName(value = "descinfo")
    public String descInfo = "";
    
    //    0：当前为最新版本，无需升级；1：APP立即提示升级-----非强制、2：APP立即提示升级-----强制、3：表示待机升级
    public String updateFlag = UPGRADE_TYPE_NO;
}
