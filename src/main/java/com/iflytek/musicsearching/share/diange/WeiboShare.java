/*
 * Wraps the Sina Weibo share SDK. The constructor creates the SDK API object with the app key
 * looked up under share_sina_appkey and registers the app with the Weibo client, and
 * globalInstance builds one shared instance on its first call. sendMessage then wraps a
 * WeiboMultiMessage in a request and hands it to the client, or shows a toast when no usable
 * client is present. The nested builder returns messages to send: two come back empty, and one is
 * filled with text and media.
 */
package com.iflytek.musicsearching.share.diange;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.utils.common.ResourceUtil;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * @Description: 微博分享工具类
 */
public class WeiboShare {

	// ===========================================================
	// Field
	// ===========================================================

	private static WeiboShare weiboShare;

	private IWeiboShareAPI mWeiboShareAPI;
	
	/**
	 * Held by the static instance for its whole life.
	 */
	private Context context;

	// ===========================================================
	// Constructor
	// ===========================================================
	public WeiboShare(Context mContext) {
		context = mContext;
		mWeiboShareAPI = null;
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, ResourceUtil.getMetaValue("share_sina_appkey"));
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Lazy shared instance: only the first call's Context is used, and later arguments are
	 * ignored.
	 */
	public static WeiboShare globalInstance(Context mContext) {
		if (weiboShare == null) {
			weiboShare = new WeiboShare(mContext);
		}
		return weiboShare;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public IWeiboShareAPI getWeiboShareAPI() {
		// Returns the API object created and registered in the constructor.
		return mWeiboShareAPI;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void sendMessage(Activity activity, WeiboMultiMessage data) {
		// 检查是否安装微博客户端和当前客户端是否支持api调用
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

			if (supportApi >= 10351) {
			}

			// The request pairs the message with a transaction id taken from the current time in
			// milliseconds, so two sends in the same millisecond get the same id.
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = data;
			// The SDK sends the request to the Weibo client from the given activity.
			mWeiboShareAPI.sendRequest(activity, request);
		} else {
			// Reached when the client is missing or does not support the API: nothing is sent and
			// the user only sees a toast.
			ToastFactory.showSuccess("请检查是否安装了官方微博客户端");
		}
	}

	// ===========================================================
	// Inner class
	// ===========================================================
	public static class WeiboMsgBuilder {

		/** 获取录音分享信息内容 */
		public static WeiboMultiMessage buildWeiboRecordMessage() {

			// No text or media is set; the message is returned empty.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息

			return weiboMessage;
		}

		/** 获取分享成功后的分享信息内容 */
		public static WeiboMultiMessage buildWeiboSuccessMessage() {
			// Likewise returned with no content set.
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息

			return weiboMessage;
		}

		/**
		 * 创建多媒体（音乐、视频、声音、图片）消息用于分享。
		 * 
		 * @return 多媒体（音乐、视频、声音、图片）消息。
		 */
		public static WeiboMultiMessage buildWeiboMessage() {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();
			textObject.text = "测试真心点歌分享文本";
			weiboMessage.textObject = textObject;

			WebpageObject webPageObject = new WebpageObject();
			// Each media object gets its own freshly generated GUID as identify.
			webPageObject.identify = Utility.generateGUID();
			webPageObject.title = "网页链接title";
			webPageObject.description = "网页链接description";

			// Thumbnails are decoded from drawables through the application context, so no
			// Activity is needed to build the message.
			webPageObject.setThumbImage(BitmapFactory.decodeResource(MainApplication.globalContext().getResources(),
					R.drawable.ic_launcher));
			webPageObject.actionUrl = "http://m.app.example";
			webPageObject.defaultText = "网页链接defaultText";
			weiboMessage.mediaObject = webPageObject;

			MusicObject musicObject = new MusicObject();
			musicObject.identify = Utility.generateGUID();
			musicObject.title = "音乐链接title";
			musicObject.description = "音乐链接description";

			Bitmap bmp = BitmapFactory.decodeResource(MainApplication.globalContext().getResources(),
					R.drawable.clipview_bg);
			musicObject.setThumbImage(bmp);
			musicObject.actionUrl = "http://media.example/group1/M00/0B/3C/rBBGdVO2_NOAGBNgABeMbEC7ZJY542.mp3";
			musicObject.dataUrl = "www.weibo.com";
			musicObject.dataHdUrl = "www.weibo.com";

			musicObject.duration = 10;
			musicObject.defaultText = "音乐链接defaultText";
			// mediaObject holds one object, so this replaces the webpage object, and the video and
			// voice assignments below replace it in turn.
			weiboMessage.mediaObject = musicObject;

			VideoObject videoObject = new VideoObject();
			videoObject.identify = Utility.generateGUID();
			videoObject.title = "视频链接title";
			videoObject.description = "视频链接description";
			bmp = BitmapFactory.decodeResource(MainApplication.globalContext().getResources(),R.drawable.clipmask_00);
			videoObject.setThumbImage(bmp);
			videoObject.actionUrl = "http://video.sina.com.cn/p/sports/cba/v/2013-10-22/144463050817.html";
			videoObject.dataUrl = "www.weibo.com";
			videoObject.dataHdUrl = "www.weibo.com";
			videoObject.duration = 10;
			videoObject.defaultText = "视频链接defaultText";
			weiboMessage.mediaObject = videoObject;

			VoiceObject voiceObject = new VoiceObject();
			voiceObject.identify = Utility.generateGUID();
			voiceObject.title = "声音链接title";
			voiceObject.description = "声音链接description";
			bmp = BitmapFactory.decodeResource(MainApplication.globalContext().getResources(), R.drawable.clipmask_01);
			voiceObject.setThumbImage(bmp);
			voiceObject.actionUrl = "http://music.sina.com.cn/yueku/i/2850305.html";
			voiceObject.dataUrl = "www.weibo.com";
			voiceObject.dataHdUrl = "www.weibo.com";
			voiceObject.duration = 10;
			voiceObject.defaultText = "声音链接defaultText";
			weiboMessage.mediaObject = voiceObject;

			// The returned message carries the text object and the voice object as its media.
			return weiboMessage;
		}
	}
}
