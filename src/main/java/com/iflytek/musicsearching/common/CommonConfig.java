/*
 * Resolves named settings through three layers in order: values saved in a SharedPrefConfig file,
 * then the bundled properties resource R.raw.application, then a static default map, then an empty
 * result. The static getConfig and saveConfig create the single instance on demand through init.
 * saveConfig(Result) copies server run settings into the saved layer, so they then override the
 * bundled values. Building the instance also turns logging on or off from the bundled log switch.
 */
package com.iflytek.musicsearching.common;

import com.iflytek.config.ProtertiesConfig;
import com.iflytek.config.SharedPrefConfig;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.http.request.GetRunConfigRequest;
import com.iflytek.utils.string.StringUtil;

import java.util.HashMap;

public class CommonConfig {

    private ProtertiesConfig appConfig;
    private SharedPrefConfig mSharedPrefConfig;

    /**
     * Package-private; set once by init and then reused by every static accessor.
     */
    static CommonConfig commonConfig;

    private CommonConfig() {
        appConfig = new ProtertiesConfig(R.raw.application);
        mSharedPrefConfig = new SharedPrefConfig();
        mSharedPrefConfig.open("com.iflytek.musicsearching.CommonConfig");
        // Logging is on only when the bundled log_switch equals "zxdgapp"; saved preferences do
        // not affect it.
        Logger.logFlag = appConfig.getString(APP.LOG_SWITCH, "").equals(APP.LOG_SWITCH_ON);
    }

    /**
     * Last-resort values, consulted only when the preferences and the properties both give a blank
     * value for the name.
     */
    private static HashMap<String, String> defaultValues = new HashMap<String, String>();
    static {
        defaultValues.put(URL.SHARE_THIRD_URL, "http://t.cn/RZu04ve");
        defaultValues.put(URL.CONTACT_AUTH_TIP_URL, "http://help.example/help.html");
        defaultValues.put(TEXT.FEE_SWITCH, "false");
        defaultValues
                .put(
                        TEXT.SHARE_THIRD_CONTENT,
                        "天空飘来五个字，祝福新玩意儿！抛弃传统的短信祝福吧，来尝试下你没玩过的惊喜！点下你就知道");

        defaultValues.put(BIRTH.PROGNO, "1001000010");
        defaultValues.put(BIRTH.SYNCNUM, "50");
        defaultValues.put(APPTRIAL.APPID, "YOUR_APPTRIAL_APPID");
        defaultValues.put(APPTRIAL.APPKEY, "YOUR_APPTRIAL_KEY");
    }

    public static void init() {
        if (commonConfig == null) {
            commonConfig = new CommonConfig();
        }
    }

    public interface URL {
        String BASE = "base_url";
        String SHARE_MUSIC = "share_url";
        String SHARE_MV = "share_mv_url";
        String AUDIO = "audio_url";
        String SHARE_THIRD_URL = "share_third_url";
        String CONTACT_AUTH_TIP_URL = "contact_auth_tip_url";
        String USER_RESEARCH_URL = "user_research_url";
    }

    /**
     * LOG_SWITCH_ON is the value compared against, not a key.
     */
    public interface APP {
        String PROTOCOL = "protocol_no";
        String APPID = "app_id";
        String BIZID = "biz_id";
        String CHANNEL = "channel_id";
        String LOG_SWITCH = "log_switch";
        String LOG_SWITCH_ON = "zxdgapp";
    }

    public interface TEXT {
        String VIP_FEE_DES = "fee_des";
        String FEE_RANGE = "fee_range";
        String DIANGE_SMS = "sms_model";
        String NEW_DIANGE_SMS = "new_sms_model";
        String FEE_SWITCH = "fee_switch";
        String DIANGE_SMS_YUYUE = "times_sms_model";
        String NEW_DIANGE_SMS_YUYUE = "new_times_sms_model";
        String SHARE_THIRD_CONTENT = "share_third_content";
    }

    public interface IMAGE {

        String SPLASH_ICON = "splash_icon";
        String SPLASH_IMAGEURL = "splash_image_filepath";
        String MV_POPUP_PIC_URL = "mv_popup_pic_url";
        String MV_ENTRY_PIC_URL = "mv_entry_pic_url";
    }

    public interface BIRTH {
        String SYNCNUM = "BIRTH_SYNCNUM";
        String PROGNO = "BIRTH_PROGNO";
        String HOMEPAGE_PICURL = "BIRTH_HOMEPAGE_PICURL";
    }

    public interface PUSH {
        String APPID = "PUSH_appid";
        String USERID = "PUSH_userId";
        String CHANNELID = "PUSH_channelId";
        String REQUESTID = "PUSH_requestId";
    }

    public interface APPTRIAL {
        String APPID = "APPTRIAL_appid";
        String APPKEY = "APPTRIAL_userId";
        String SWITCH = "APPTRIAL_open";
    }
    
    public interface DIANGE{
        String MAX_SEND = "DIANGE_maxsend";
    }

    public static String getConfig(String name) {
        init();
        return commonConfig.getConfigValue(name);
    }

    public static void saveConfig(String name, String value) {
        init();
        commonConfig.saveConfigValue(name, value);
    }

    /**
     * result must be non-null. A blank field is still written, but getConfigValue treats blank as
     * absent, so the lookup falls back to the properties or default value instead of the empty
     * string.
     */
    public static void saveConfig(GetRunConfigRequest.Result result) {
        saveConfig(IMAGE.SPLASH_IMAGEURL, result.welcomeUrl);
        saveConfig(IMAGE.MV_POPUP_PIC_URL, result.mvDialogPicUrl);
        saveConfig(IMAGE.MV_ENTRY_PIC_URL, result.mvEntryPicUrl);
        saveConfig(TEXT.DIANGE_SMS, result.smsTemplate);
        saveConfig(TEXT.DIANGE_SMS_YUYUE, result.timedSmsTemplate);
        saveConfig(TEXT.NEW_DIANGE_SMS, result.newsmsTemplate);
        saveConfig(TEXT.NEW_DIANGE_SMS_YUYUE, result.newtimedSmsTemplate);

        // needbilling is turned into text here; isFee parses it back with Boolean.valueOf.
        saveConfig(TEXT.FEE_SWITCH, String.valueOf(result.needbilling));
        saveConfig(TEXT.VIP_FEE_DES, result.billingtext);
        saveConfig(TEXT.FEE_RANGE, result.billingrange);
        saveConfig(TEXT.SHARE_THIRD_CONTENT, result.sharedesc);
        saveConfig(URL.USER_RESEARCH_URL,result.userResearchUrl);

        saveConfig(URL.SHARE_THIRD_URL, result.shareurl);
        saveConfig(BIRTH.SYNCNUM , result.birthsyncnum);
        saveConfig(BIRTH.PROGNO , result.birthprogno);
        saveConfig(BIRTH.HOMEPAGE_PICURL, result.birthbgpicurl);
        saveConfig(APPTRIAL.SWITCH, result.apptrialflag);
        saveConfig(DIANGE.MAX_SEND, result.contactnums);
    }

    /**
     * Charges only when the fee switch is "true" and either the range is "2" (everything is
     * charged) or the range is "1" and the resource itself is chargeable. Example: switch "true",
     * range "1", isResourceFee false gives false; with range "2" it gives true whatever the
     * argument.
     */
    public static boolean isFee(boolean isResourceFee) {
        return Boolean.valueOf(getConfig(TEXT.FEE_SWITCH)) && (
                "1".equals(getConfig(TEXT.FEE_RANGE)) && isResourceFee
                || "2".equals(getConfig(TEXT.FEE_RANGE)));
    }

    /**
     * Example: if FEE_SWITCH was saved as "true", that wins over the default "false"; if nothing
     * was saved and the properties lack the key, the default "false" is returned.
     */
    protected String getConfigValue(String name) {

        String value = mSharedPrefConfig.getString(name, "");

        if (StringUtil.isNotBlank(value)) {
            return value;
        }

        value = appConfig.getString(name, "");
        if (StringUtil.isNotBlank(value)) {
            return value;
        }

        // Names with no entry in any layer reach here as null from the map.
        value = defaultValues.get(name);
        return StringUtil.defaultString(value);

    }

    /**
     * Writes only the preferences layer; saving an empty string makes later lookups fall back to
     * the properties and defaults.
     */
    protected void saveConfigValue(String name, String value) {
        mSharedPrefConfig.putString(name, value);
    }

}
