// Stand-in for the WeChat SDK's WXImageObject: a shared picture file.
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    private String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public int type() {
        return 2;
    }
}
