// Stand-in for the WeChat SDK's IWXAPI: the calls the app makes to the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
