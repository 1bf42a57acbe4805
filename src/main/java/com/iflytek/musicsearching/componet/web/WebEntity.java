package com.iflytek.musicsearching.componet.web;

import android.net.Uri;

import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.util.Md5Helper;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class WebEntity implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -3304592533882794347L;
    /**
     * 原始url
     */
    public String origUrl = "";
    /**
     * 分享url
     */
    public String shareUrl = "";
    /**
     * 内部使用url
     */
    public String passUrl = "";

    /**
     * Used as the share title, and logged by WebController when a song is sent.
     */
    public String title= "";
    public String content = "";

    /**
     * 是否支持下发用户信息
     */
    public boolean supportUserInfo = false;

    /**
     * 是否支持分享
     */
    public boolean supportShare = false;

    /**
     * 应用keyId
     */
    private static final String appId = "APP_ID_PLACEHOLDER";

    /**
     * 应用key
     */
    private static final String appKey = "APP_KEY_PLACEHOLDER";

    /**
     * 协议版本
     */
    private static final String protocolversioon = "1.1.0";

    /**
     * The only way for outside code to get an instance, since both constructors are private;
     * callers must handle a null result.
     */
    public static class Builder {
        /**
         *
         * @param url
         *            原始地址
         * @param supportUserInfo
         *            是否支持下发用户中心信息
         * @param supportShare
         *            是否支持分享
         * @param title
         *            分享见面标题
         * @param content
         *            分享内容
         */
        public static WebEntity createEntity(String url, boolean supportUserInfo,
                                             boolean supportShare, String title, String content) {
            WebEntity webEntity = null;
            // A null or empty url yields null instead of an entity.
            if (!StringUtil.isEmpty(url)) {
                webEntity = new WebEntity(url, supportUserInfo, supportShare, title, content);
            }
            return webEntity;
        }

        /**
         * 用于活动地址创建
         */
        public static WebEntity createEntity(BigDiscoverEntity bigDiscoverEntity) {
            WebEntity webEntity = null;
            // Dereferences bigDiscoverEntity.props, so a null entity or props throws; an empty
            // pageurl gives null.
            if (!StringUtil.isEmpty(bigDiscoverEntity.props.pageurl)) {
                webEntity = new WebEntity(bigDiscoverEntity);
            }
            return webEntity;
        }

    }

    private WebEntity(BigDiscoverEntity bigDiscoverEntity) {
        // Discover items always allow sharing and user info, so the shareUrl branch below always
        // runs.
        supportShare = true;
        supportUserInfo = true;
        title = bigDiscoverEntity.title;
        content = bigDiscoverEntity.desc;
        origUrl = bigDiscoverEntity.props.pageurl;
        if (StringUtil.isEmpty(content)) {
            // Fallback share text used when the item has no description.
            content = "真心点歌又有新活动啦~精彩继续赶快来吧！";
        }
        if (supportShare) {
            shareUrl = generateDiscoverUrl(bigDiscoverEntity, true);
        }
        // passUrl carries the encrypted bound phone number; shareUrl is built with it blanked.
        passUrl = generateDiscoverUrl(bigDiscoverEntity, false);
    }

    private WebEntity(String origUrl, boolean supportUserInfo, boolean supportShare,
                      String title, String content) {
        this.supportShare = supportShare;
        this.supportUserInfo = supportUserInfo;
        this.title = title;
        this.content = content;
        this.origUrl = origUrl;
        if (!origUrl.startsWith("http://") && !origUrl.startsWith("https://")) {
            origUrl = "http://" + origUrl;
        }
        if (supportShare) {
            shareUrl = generateUrl(origUrl, true);
        }
        if (supportUserInfo) {
            passUrl = generateUrl(origUrl, false);
        } else {
            // Without user info the page loads the address unsigned, with only the scheme prefix
            // added.
            passUrl = origUrl;
        }
    }

    private String generateDiscoverUrl(BigDiscoverEntity bigDiscoverEntity,
                                       boolean isShareUrl) {
        String tempUrl = bigDiscoverEntity.props.pageurl;
        if (!tempUrl.startsWith("http://") && !tempUrl.startsWith("https://")) {
            tempUrl = "http://" + tempUrl;
        }
        Uri mUri = Uri.parse(tempUrl);
        // Whether a query exists decides if the parameters start with ? or &.
        String queStr = mUri.getQuery();

        // Loading URLs send ablity 128 and share URLs an empty value; because ablity also enters
        // the token, the two tokens differ.
        String ablity = "128";
        if (isShareUrl) {
            ablity = "";
        }
        String mobilephone = UserCenter.gloablInstance().getBindCaller();
        String tokenMobile = "";
        String type = bigDiscoverEntity.type;
        String programno = bigDiscoverEntity.progNo;
        if (isShareUrl) {
            mobilephone = "";
        }
        try {
            if (StringUtil.isNotBlank(mobilephone)) {
                // The key is the first 8 characters of appKey, since DES takes an 8-byte key. If
                // encrypt returns null, bytes2hex02 throws, the empty catch swallows it and
                // tokenMobile stays empty.
                byte[] tokenBytes = encrypt(mobilephone.getBytes(), appKey.substring(0, 8));
                tokenMobile = bytes2hex02(tokenBytes);
            } else {
                tokenMobile = "";
            }
        } catch (Exception e) {
        }
        // Token input order is ablity, appId, encrypted phone, programno, type, appKey; appKey is
        // hashed in but never put into the URL.
        String token = ablity + appId + tokenMobile + programno + type + appKey;

        try {
            token = Md5Helper.Md516(token);
        } catch (Exception e) {
            // A hashing failure leaves an empty token parameter instead of aborting the build.
            token = "";
        }
        String url = "";
        if (StringUtil.isBlank(queStr)) {
            url = tempUrl + "?appid=" + appId;
        } else {
            url = tempUrl + "&appid=" + appId;
        }
        url = url + "&mobilephone=" + tokenMobile;
        url = url + "&token=" + token;
        url = url + "&ablity=" + ablity;
        url = url + "&type=" + type;
        url = url  + "&programno=" + programno;
        return url;
    }

    /**
     * 生成url
     */
    private String generateUrl(String tempUrl, boolean isShare) {
        Uri mUri = Uri.parse(tempUrl);
        String queStr = mUri.getQuery();
        String imei = PhoneUtil.getIMEI();
        String imsi = PhoneUtil.getIMSI();
        String mac = PhoneUtil.getMacAddress();
        String mobilephone = UserCenter.gloablInstance().getBindCaller();
        String nettype = NetWorkUtil.getNetWorkType().name();
        String apn = NetWorkUtil.getAPN();
        // Milliseconds since the epoch; the nonce below is a random UUID with its dashes removed
        // (32 hex digits), so every loading URL differs per call.
        String timestamp = String.valueOf(new Date().getTime());
        String nonce = UUID.randomUUID().toString();
        nonce = nonce.replaceAll("-", "");
        // Share URLs blank every device and per-call value, so their token depends only on appId,
        // protocolversioon and appKey and is identical for every share.
        if (isShare) {
            imei = "";
            imsi = "";
            mac = "";
            mobilephone = "";
            nettype = "";
            apn = "";
            timestamp = "";
            nonce = "";
        }
        String url = "";
        if (StringUtil.isBlank(queStr)) {
            // ablity is always sent empty here and is not part of the token.
            url = tempUrl + "?ablity=";
        } else {
            url = tempUrl + "&ablity=";
        }
        url = url + "&apn=" + apn;
        url = url + "&appid=" + appId;
        url = url + "&imei=" + imei;
        url = url + "&imsi=" + imsi;
        url = url + "&mac=" + mac;
        String tokenMobile = "";
        try {
            if (StringUtil.isNotBlank(mobilephone)) {
                byte[] tokenBytes = encrypt(mobilephone.getBytes(), appKey.substring(0, 8));
                tokenMobile = bytes2hex02(tokenBytes);
            } else {
                tokenMobile = "";
            }
        } catch (Exception e) {
        }
        url = url + "&mobilephone=" + tokenMobile;
        url = url + "&nettype=" + nettype;
        url = url + "&nonce=" + nonce;
        url = url + "&protocolversioon=" + protocolversioon;
        url = url + "&timestamp=" + timestamp;

        // The token input follows the URL parameter order from apn through timestamp, then adds
        // appKey, which is never put in the URL.
        String token = "";
        token = token + apn;
        token = token + appId;
        token = token + imei;
        token = token + imsi;
        token = token + mac;
        token = token + tokenMobile;
        token = token + nettype;
        token = token + nonce;
        token = token + protocolversioon;
        token = token + timestamp;
        token = token + appKey;
        try {
            token = Md5Helper.Md516(token);
        } catch (Exception e) {
            token = "";
        }
        url = url + "&token=" + token;
        return url;
    }

    /**
     * Each byte becomes two lowercase hex digits: 0xFF & b turns -1 into 255, giving ff, and 10
     * gives a, padded to 0a. An empty array gives an empty string and a null array throws.
     */
    public static String bytes2hex02(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (byte aByte : bytes) {
            tmp = Integer.toHexString(0xFF & aByte);
            if (tmp.length() == 1) {// 每个字节8为2个16进制数字。当结果是一个,前面补一个0
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();

    }

    /**
     * Description 根据键值进行加密
     *
     * @param datasource
     *            待加密数据
     * @param password
     *            加密密码
     */
    private byte[] encrypt(byte[] datasource, String password) {
        byte[] bt;
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec uses the first 8 bytes of the password bytes and throws if there are
            // fewer.
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Plain "DES" leaves the mode and padding to the provider's default.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            bt = cipher.doFinal(datasource);
        } catch (Throwable e) {
            e.printStackTrace();
            bt = null;
        }
        return bt;
    }
}
