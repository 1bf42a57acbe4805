// Stand-in for the Sina Weibo SDK's VideoObject: a shared video card.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
}
