// Stand-in for the WeChat SDK's WXMediaMessage: title, description, thumbnail and media object of a share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** The media object's type: 2 for a picture, 5 for a web page; 0 when there is none. */
    public int getType() {
        return mediaObject == null ? 0 : mediaObject.type();
    }

    public interface IMediaObject {
        int type();
    }
}
