/*
 * Connects the push SDK to the app. startFrontiaWork registers with the API key from the manifest,
 * and the SDK later calls onBind with the ids this device received. Those ids are saved to
 * CommonConfig and, for a logged-in user, sent on at once. A tapped notification becomes a
 * PushEntity built from its title, description and JSON custom content, and is passed to a new
 * PushMessageManager. Pass-through messages are only logged.
 */
package com.iflytek.musicsearching.pushmsg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.user.UserCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送的回调：绑定成功时保存推送标识，点击通知时交给 PushMessageManager 处理。
 */
public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {

    public static Logger logger = Logger.log2File("BaiduPush");

    /** 用 manifest 中 meta-data "api_key" 启动百度推送，结果由 onBind 收到。 */
    public static void startFrontiaWork(Context context) {
        // Stays null when the manifest has no meta-data or no "api_key" entry; startWork is still
        // called with it.
        String apiKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                apiKey = metaData.getString("api_key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.e("读取 api_key 失败", e);
        }
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
    }

    /**
     * The four ids are kept for UserCenter.sendPushInfo, which also sends them after each login;
     * a logged-in user gets them sent now.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                       String requestId) {
        logger.d("onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
                + " channelId=" + channelId + " requestId=" + requestId);
        // A failed bind saves nothing and leaves CommonConfig as it was.
        if (errorCode != 0) {
            return;
        }
        CommonConfig.saveConfig(CommonConfig.PUSH.APPID, appid);
        CommonConfig.saveConfig(CommonConfig.PUSH.USERID, userId);
        CommonConfig.saveConfig(CommonConfig.PUSH.CHANNELID, channelId);
        CommonConfig.saveConfig(CommonConfig.PUSH.REQUESTID, requestId);
        // The ids are saved first, so they are already stored when sendPushInfo runs.
        if (UserCenter.gloablInstance().isLogin()) {
            UserCenter.gloablInstance().sendPushInfo();
        }
    }

    /** 透传消息：应用没有对应的处理，只记录。 */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        logger.d("onMessage message=" + message + " customContent=" + customContentString);
    }

    /** The custom content is the JSON {"t": type, "d": data, "i": message id}. */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        logger.d("onNotificationClicked title=" + title + " description=" + description
                + " customContent=" + customContentString);
        PushEntity entity = new PushEntity();
        // A null title or description becomes "", so PushMessageManager gets "" instead of null.
        entity.title = title != null ? title : "";
        entity.description = description != null ? description : "";
        if (customContentString != null && customContentString.length() > 0) {
            try {
                JSONObject content = new JSONObject(customContentString);
                // optString gives "" for a missing key, so any of t, d and i may be empty.
                entity.tField = content.optString("t");
                entity.dField = content.optString("d");
                entity.iField = content.optString("i");
            } catch (JSONException e) {
                // Bad JSON is only logged. The entity still goes to PushMessageManager, with title
                // and description but no t, d or i set here.
                logger.e("自定义内容解析失败 customContent=" + customContentString);
            }
        }
        new PushMessageManager().onNotificationClicked(context, entity);
    }
}
