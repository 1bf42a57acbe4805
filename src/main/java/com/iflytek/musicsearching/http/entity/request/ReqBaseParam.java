/*
 * Holds the device and app fields sent in the "base" block of every request body, kept as one
 * lazily created shared instance. The private constructor fills the fields once from PhoneUtil,
 * NetWorkUtil and CommonConfig. getInstanceAndUpdate hands that same object to each RequestEntity,
 * so a later updateApn or updateUserId call changes what every later request serializes. Gson
 * writes each field under its @SerializedName key.
 */
package com.iflytek.musicsearching.http.entity.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.util.Md5Helper;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;

public class ReqBaseParam
{
    /**
     * Null until the first getInstanceAndUpdate call; after that, every RequestEntity's Base
     * points to this object.
     */
    private static ReqBaseParam instance = null;

    private ReqBaseParam()
    {
        initFromContext();
    }

    private void initFromContext()
    {
        IMSI = PhoneUtil.getIMSI();
        Imei = PhoneUtil.getIMEI();
        updateApn();
        VersionNo = PhoneUtil.getPkgVersionName();
        Osid = "Android";
        AppId = CommonConfig.getConfig("app_id");
        BizId = CommonConfig.getConfig("biz_id");
        ChannelId = CommonConfig.getConfig("channel_id");
        ProtocolNo = CommonConfig.getConfig("protocol_no");
        // Must come after the Imei assignment, since UID is computed from it.
        UID = Md5Helper.Md516(Imei);
    }

    public void updateApn()
    {
        // Joins three values with "|", so values A, B and C give "A|B|C"; call this again after
        // the network changes, because the constructor fills it only once.
        APN = NetWorkUtil.getAPN() + "|" + NetWorkUtil.getSimType().name() +
                "|" + NetWorkUtil.getNetWorkType().name();
    }

    public void updateUserId(long userId)
    {
        this.userId = userId;
    }

    @SerializedName("appid")
    @Expose
    public String AppId = "";

    @SerializedName("bizid")
    @Expose
    public String BizId = "";

    @SerializedName("channelid")
    @Expose
    public String ChannelId = "";

    @SerializedName("uid")
    @Expose
    public String UID = "";

    @SerializedName("pictype")
    @Expose
    public String picType = "";

    @SerializedName("imsi")
    @Expose
    public String IMSI = "";

    @SerializedName("imei")
    @Expose
    public String Imei = "";

    @SerializedName("sid")
    @Expose
    public String SID = "";

    @SerializedName("apn")
    @Expose
    public String APN = "";

    @SerializedName("userid")
    @Expose
    public long userId;

    @SerializedName("versionno")
    @Expose
    public String VersionNo = "";

    @SerializedName("protocolno")
    @Expose
    public String ProtocolNo = "";

    @SerializedName("osid")
    @Expose
    public String Osid = "";

    /**
     * Creates the instance on the first call only; later calls return it without rereading any
     * device values.
     */
    public static ReqBaseParam getInstanceAndUpdate()
    {
        if (null == instance)
        {
            instance = new ReqBaseParam();
        }

        return instance;
    }
}
