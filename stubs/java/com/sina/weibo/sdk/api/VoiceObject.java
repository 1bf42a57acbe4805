// Stand-in for the Sina Weibo SDK's VoiceObject: a shared voice card.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
}
