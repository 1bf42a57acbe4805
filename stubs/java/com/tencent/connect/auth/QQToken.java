// Stand-in for the Tencent Open SDK's QQToken: the QQ app id a share is made under.
package com.tencent.connect.auth;

public class QQToken {
    final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
