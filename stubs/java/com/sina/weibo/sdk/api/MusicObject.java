// Stand-in for the Sina Weibo SDK's MusicObject: a shared music card.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
}
