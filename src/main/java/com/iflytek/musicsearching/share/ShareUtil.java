/*
 * Shares app links, song-request pictures and MV links to WeChat friends or Moments, QQ, Qzone,
 * Sina Weibo and SMS, through each platform's SDK or an Intent. A caller makes a Builder with one
 * of its factories and passes it to a shareTo method, which logs the event and hands the share
 * off. The WeChat and Weibo paths first download picUrl into mDefaultBit, which becomes the
 * thumbnail, and send only once the picture has loaded. Progress goes to one static
 * ShareStateListener that every instance shares, so the last setOnShareStateListener call wins.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.share.diange.WeiboShare;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.musicsearching.util.Md5Helper;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.image.BitmapUtils;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class ShareUtil{
    /**
     * Side length of the square thumbnail: getShareImage scales any bitmap over 130 * 130 = 16900
     * pixels down to exactly 130 by 130.
     */
    private static final int    THUMB_SIZE       = 130;
    /**
     * Manifest meta-data key whose value, read by ResourceUtil.getMetaValue, is the WeChat app id
     * given to WXAPIFactory and registerApp.
     */
    private static final String MetaShareWeiXinKey = "share_weixin_appid";
    /**
     * Meta-data key for the QQ app id given to Tencent.createInstance.
     */
    private static final String MetaShareQQKey = "share_qq_appid";

    private IWXAPI api;
    /**
     * Last picture loaded by downloadPic. When it is set, getShareImage uses it instead of the
     * bundled logo and does not recycle it, and it stays set for later shares on this instance.
     */
    private Bitmap mDefaultBit = null;
    /**
     * Both are created on the first QQ or Qzone share, from mTencent's token.
     */
    private QQShare mQQShare ;
    private QzoneShare mQzoneShare ;
    private Tencent         mTencent;
    private WeiboShare mWeiboShare;
    /**
     * Application context, set by the field initializer before the constructor runs the init
     * methods that need it.
     */
    private Context mContext = MainApplication.globalContext();


    /**
     * Picks the target within a shared path: WEIXIN and WEIXIN_CICLE choose the WeChat scene, and
     * QQ and QZone choose the Bundle layout in getBundle.
     */
    public enum IShareMedia {
        WEIXIN, WEIXIN_CICLE, QQ, QZone,
    }

    public static interface ShareStateListener {
        void onShareStart();
        void onShareSuccess();
        void onShareFail(String msg);
    }

    /**
     * Static, so one listener serves every ShareUtil. The shareTo paths call onShareStart when
     * they hand off, downloadPic failures and a missing WeChat call onShareFail, and only the
     * QQ/Qzone listener calls onShareSuccess.
     */
    public static ShareStateListener mShareStateListener ;

    /**
     * Holds what to share. The factories set type, which decides the message kind on WeChat, QQ,
     * Qzone and Weibo, and typeDes, which is logged as share_type.
     */
    public static class Builder {
        public String   title         = "";
        public String   content       = "";
        public String   shareUrl      = "";
        /**
         * Read only by getBundle, which sends it as audio_url when it is not blank; none of the
         * factories set it.
         */
        public String   playUrl       = "";
        /**
         * Cover image URL. When it is not blank, WeChat and Weibo shares wait for it to download,
         * and QQ and Qzone send it as the image; otherwise they send the bundled share_logo.png
         * path.
         */
        public String   picUrl        = "";
        public String   sharePic      = "";
        /**
         * Local file decoded into the WeChat thumbnail for SHARE_PIC, while sharePic is the full
         * image file.
         */
        public String   sharePicSmall = "";
        public MEDIA_TYPE type;
        public String typeDes = ""; // 用于统计

        public enum MEDIA_TYPE {
            SHARE_APP, SHARE_PIC, SHARE_VIDEO
        }

        public static Builder createApp(String title,String content,String shareUrl) {
            Builder ins = new Builder();
            ins.title = title;
            ins.content = content;
            ins.shareUrl = shareUrl;
            ins.type = MEDIA_TYPE.SHARE_APP;
            ins.typeDes = "App分享";
            return ins;
        }

        /**
         * Picture share from local files: the title, content and link are fixed, so callers give
         * only the two paths.
         */
        public static Builder createPic(String picPath,String picSmall) {
            Builder ins = new Builder();
            ins.title = "真心点歌";
            ins.sharePic = picPath;
            ins.type = MEDIA_TYPE.SHARE_PIC;
            ins.sharePicSmall = picSmall;
            ins.typeDes = "点歌分享";
            ins.content = "点歌分享";
            ins.shareUrl = "http://m.share.example";
            return ins;
        }

        /**
         * MV share whose link getMvShareUrl builds for the current user, so the logged-in user id
         * is read when this is called.
         */
        public static Builder createVideo(String mvTitle, String mvContent,
                                           String picUrl, String mvid, String senderName) {
            Builder ins = new Builder();
            ins.title = mvTitle;
            ins.content = mvContent;
            ins.shareUrl = getMvShareUrl(mvid,senderName);
            ins.picUrl = picUrl;
            ins.type = MEDIA_TYPE.SHARE_VIDEO;
            ins.typeDes = "Mv分享";
            return ins;
        }

        /**
         * Uses the same type as createApp, so it is sent as a web page; only typeDes differs,
         * which keeps H5 shares apart in the logs.
         */
        public static Builder createWebShare(String title, String content,
                                          String url) {
            Builder ins = new Builder();
            ins.title = title;
            ins.content = content;
            ins.shareUrl = url;
            ins.type = MEDIA_TYPE.SHARE_APP;
            ins.typeDes = "H5分享";
            return ins;
        }

        /**
         * Builds the MV link by appending userId, mid, app, sec and uname to the share base URL.
         * sec is Md5Helper.Md516 of a constant prefix followed by the user id and mvid, so it
         * changes with both.
         */
        private static String getMvShareUrl(String mvid, String nickname) {
            String userId = "" + UserCenter.gloablInstance().getUserId();
            String md5Key = "SHARE_SALT_PLACEHOLDER" + userId + mvid;
            String shareUrl = FormatUtil.getURLEncoderAppend(RequestController.UrlConfig.getShareMvUrl(), "userId",
               userId, "mid", mvid, "app","APP_ID_PLACEHOLDER", "sec", Md5Helper.Md516(md5Key),"uname",nickname);
            return shareUrl;
        }
    }

    // 获取图片数据
    private byte[] getShareImage() {
        // Only a logo loaded here is recycled afterwards; a downloaded mDefaultBit is kept for
        // reuse.
        boolean needRecycle = mDefaultBit == null ? true : false;
        Bitmap thumb = mDefaultBit != null ? mDefaultBit : ResourceUtil
            .getAssertBitmap("drawable/share_logo.png");
        // Example: a 200x100 bitmap has 20000 pixels, over 16900, so it becomes 130x130 and loses
        // its aspect ratio; a 120x140 one has 16800 pixels and is kept as it is.
        if (thumb.getWidth() * thumb.getHeight() > THUMB_SIZE * THUMB_SIZE) {
            thumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        }
        byte[] rst = null;
        // A bitmap that is already recycled gives null, so the message goes out with no thumbnail
        // bytes.
        if (!thumb.isRecycled()) {
            rst = BitmapUtils.bmpToByteArray(thumb, 80);
            if (needRecycle) {
                thumb.recycle();
            }

        }
        return rst;
    }

    /**
     * Sets up the QQ, WeChat and Weibo clients at once, so every share method can assume mTencent,
     * api and mWeiboShare exist.
     */
    public ShareUtil() {
        initQQShare();
        initWXShare();
        initWeiBoShare();
    }

    private void initWXShare() {
        String AppId = ResourceUtil.getMetaValue(MetaShareWeiXinKey);
        api = WXAPIFactory.createWXAPI(mContext, AppId, true);
        api.registerApp(AppId);
    }

    private void initQQShare() {
        // The null check makes repeated calls reuse the first Tencent instance.
        if(mTencent == null){
            String AppId = ResourceUtil.getMetaValue(MetaShareQQKey);
            mTencent = Tencent.createInstance(AppId,MainApplication.globalContext());
        }
    }

    private void initWeiBoShare(){
        mWeiboShare = WeiboShare.globalInstance(mContext);
    }
    public void shareToWxPlatForm(Builder builder) {
        shareToWxPlatFormByType(builder, IShareMedia.WEIXIN) ;
    }

    public void shareToWxCircle(Builder builder) {
        shareToWxPlatFormByType(builder, IShareMedia.WEIXIN_CICLE);
    }

    /**
     * Logs the event, then calls onShareStart before handing off; the result comes back through
     * getTecentErrorListener.
     */
    public void shareToQzone(Activity context, Builder builder) {
        EventLogUtil.onEvent("share","to","QQ空间","share_type", builder.typeDes);
        EventLogUtil.postShareLog("QQ空间", builder.typeDes);

        if(mQzoneShare == null) {
            mQzoneShare = new QzoneShare(mContext, mTencent.getQQToken());
        }
        Bundle params = getBundle(IShareMedia.QZone, builder);
        if (mShareStateListener != null ){
            mShareStateListener.onShareStart();
        }
        mQzoneShare.shareToQzone(context, params, getTecentErrorListener());
    }

    /**
     * Follows the same steps as shareToQzone, but with QQShare and the QQ layout from getBundle.
     */
    public void shareToQQ(Activity context, Builder builder) {

        EventLogUtil.onEvent("share","to","QQ","share_type", builder.typeDes);
        EventLogUtil.postShareLog("QQ", builder.typeDes);
        if (mQQShare == null) {
            mQQShare =  new QQShare(mContext, mTencent.getQQToken());
        }
        Bundle params = getBundle(IShareMedia.QQ, builder);
        if (mShareStateListener != null ){
            mShareStateListener.onShareStart();
        }
        mQQShare.shareToQQ(context, params, getTecentErrorListener());
    }

    public void shareToSMS(Activity context, Builder builder) {

        EventLogUtil.onEvent("share","to","短信","share_type", builder.typeDes);
        EventLogUtil.postShareLog("短信", builder.typeDes);

        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW,smsToUri);
        // The message body is content and shareUrl joined with no separator.
        intent.putExtra("sms_body", builder.content + builder.shareUrl);
        // setType clears the smsto: data set by the constructor, so the first attempt carries only
        // the SMS MIME type.
        intent.setType("vnd.android-dir/mms-sms");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity takes the typed intent, it is retried as ACTION_SENDTO; setData in
            // turn clears the type.
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(smsToUri);
            context.startActivity(intent);
        }
        // onShareStart runs after the SMS screen is launched, and nothing reports success or
        // failure for this path.
        if (mShareStateListener != null ){
            mShareStateListener.onShareStart();
        }
    }

    public void shareToSinaWeibo(final Activity context, final Builder builder) {
        EventLogUtil.onEvent("share","to","新浪微博","share_type", builder.typeDes);

        EventLogUtil.postShareLog("新浪微博", builder.typeDes);
        // downloadPic returns true when picUrl is blank, and the share starts at once. Otherwise
        // it returns false, and the share starts from the callback after the image loads, or not
        // at all if loading fails.
        if (downloadPic(builder.picUrl, new onDownloadListener() {
            @Override
            public void downloadComplete() {
                startWeiBoShare(context, builder);
            }
        })){
           startWeiBoShare(context, builder);
        }
    }

    private void startWeiBoShare(Activity context, Builder builder) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Picture shares send the decoded sharePic file. Web-style shares send a web page object
        // with the title, content, link and the thumbnail from getShareImage.
        if (builder.type == Builder.MEDIA_TYPE.SHARE_PIC) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapDecoder.decodeFile(builder.sharePic));
            weiboMessage.imageObject = imageObject;
            mWeiboShare.sendMessage(context, weiboMessage);
        }else if (builder.type == Builder.MEDIA_TYPE.SHARE_VIDEO || builder.type == Builder.MEDIA_TYPE.SHARE_APP) {
            WebpageObject webPageObject = new WebpageObject();
            webPageObject.identify = Utility.generateGUID();
            webPageObject.title = builder.title;
            webPageObject.description = builder.content;
            webPageObject.actionUrl = builder.shareUrl;
            webPageObject.thumbData = getShareImage();
            webPageObject.defaultText = builder.content;
            weiboMessage.mediaObject = webPageObject;
            mWeiboShare.sendMessage(context, weiboMessage);
        }
        if (mShareStateListener != null ){
            mShareStateListener.onShareStart();
        }
    }


    /**
     * Checks whether the Qzone publish activity resolves, without starting it; startShareActivity
     * targets the same component.
     */
    public boolean hasQQZoneAPK(){
        Intent MyIntent = new Intent(Intent.ACTION_SEND);
        ComponentName apk = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        MyIntent.setComponent(apk);
        return mContext.getPackageManager().resolveActivity(MyIntent, 0) != null;
    }

    /**
     * Sends straight to the Qzone publish screen: the sharePic image if one is set, else plain
     * text. The title argument fills subject, title, text and sms_body, and the builder's own
     * title and content are not sent.
     */
    public void startShareActivity(Context context,Builder builder,String title) {
        EventLogUtil.onEvent("share","to","QQ空间","share_type", builder.typeDes);
        EventLogUtil.postShareLog("QQ空间", builder.typeDes);
        Intent MyIntent = new Intent(Intent.ACTION_SEND);
        ComponentName apk = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        MyIntent.setComponent(apk);
        if (StringUtil.isNotBlank(builder.sharePic)) {
            MyIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(builder.sharePic)));
            MyIntent.setType("image/*");
        }else{
            MyIntent.setType("text/plain");
        }
        MyIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        MyIntent.putExtra(Intent.EXTRA_TITLE, title);
        MyIntent.putExtra(Intent.EXTRA_TEXT, title);
        MyIntent.putExtra("sms_body",title);
        // NEW_TASK lets a context that is not an Activity start the screen.
        MyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure, such as the app being absent, is only printed, and the listener is not
        // told.
        try {
        context.startActivity(MyIntent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When WeChat is not installed, the listener gets onShareFail and nothing is sent. Otherwise
     * the share waits for the picture download in the same way as shareToSinaWeibo.
     */
    private void shareToWxPlatFormByType(final Builder builder,final IShareMedia type) {
        if (api.isWXAppInstalled()) {
            if (downloadPic(builder.picUrl, new onDownloadListener() {
                @Override
                public void downloadComplete() {
                     startShareWxPlatorm(type,builder);
                }
            })){
                startShareWxPlatorm(type,builder);
            }
        }
        else if (mShareStateListener != null) {
            mShareStateListener.onShareFail("客户端未安装~");
        }

    }

    /**
     * Called by downloadPic once the picture has loaded and been stored in mDefaultBit.
     */
    public interface onDownloadListener{
        void downloadComplete();
    }

    /**
     * Returns true when there is nothing to download and the caller should share now. Returns
     * false once loading has started, and then l runs only on success. A failure calls just
     * onShareFail, and a cancel does nothing, so in both cases the share is dropped.
     */
    private boolean downloadPic(String url, final onDownloadListener l) {
        if(StringUtil.isNotBlank(url)) {

            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                    if (mShareStateListener != null ){
                        mShareStateListener.onShareFail("分享失败");
                    }
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    // Stored before the callback, so getShareImage in the share step uses this
                    // picture as the thumbnail.
                    mDefaultBit = loadedImage;
                    l.downloadComplete();
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Builds the WeChat request in two stages: the builder type decides the media object and the
     * transaction prefix, then the target picks the scene and logs the event.
     */
    private void startShareWxPlatorm(IShareMedia type,Builder builder){
        WXMediaMessage.IMediaObject wxMedia = null;
        WXMediaMessage msg = new WXMediaMessage();
        if (builder.type == Builder.MEDIA_TYPE.SHARE_VIDEO || builder.type == Builder.MEDIA_TYPE.SHARE_APP) {
            wxMedia = new WXWebpageObject();
            ((WXWebpageObject) wxMedia).webpageUrl = builder.shareUrl;
            msg.title = builder.title;
            msg.description = builder.content;
            msg.thumbData = getShareImage();
        }
        else if (builder.type == Builder.MEDIA_TYPE.SHARE_PIC) {
            wxMedia = new WXImageObject();
            ((WXImageObject) wxMedia).setImagePath(builder.sharePic);
            msg.thumbData = BitmapUtils.bmpToByteArray(BitmapDecoder.decodeFile(builder.sharePicSmall),
                Bitmap.CompressFormat.JPEG, 95, true, 32 * 1024L);
        }
        msg.mediaObject = wxMedia;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (builder.type == Builder.MEDIA_TYPE.SHARE_VIDEO || builder.type == Builder.MEDIA_TYPE.SHARE_APP) {
            req.transaction = buildTransaction("webpage");
        }
        else if (builder.type == Builder.MEDIA_TYPE.SHARE_PIC) {
            req.transaction = buildTransaction("img");
        }
        switch (type) {
            case WEIXIN:
                EventLogUtil.onEvent("share","to","微信","share_type", builder.typeDes);
                EventLogUtil.postShareLog("微信", builder.typeDes);
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case WEIXIN_CICLE:

                EventLogUtil.onEvent("share","to","朋友圈","share_type", builder.typeDes);
                EventLogUtil.postShareLog("朋友圈", builder.typeDes);
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                // 网页类型消息在朋友圈只显示标题，用分享内容代替
                if (msg.getType() == 5 &&  StringUtil.isNotBlank(builder.content)) {
                    msg.title = builder.content;
                }
                break;
        }
        // Here onShareStart fires before sendReq, whereas the Weibo path calls it after sending.
        if (mShareStateListener != null ){
            mShareStateListener.onShareStart();
        }
        req.message = msg;
        api.sendReq(req);

    }

    /**
     * Shared by QQ and Qzone: success calls onShareSuccess, an error only shows a toast without
     * telling the listener, and a cancel does nothing.
     */
    private IUiListener getTecentErrorListener(){
        return new IUiListener() {
            @Override
            public void onError(UiError arg0) {
                ToastFactory.showWarnToast("分享失败!");
            }

            @Override
            public void onComplete(Object arg0) {
                if (mShareStateListener != null) {
                    mShareStateListener.onShareSuccess();
                }
            }

            @Override
            public void onCancel() {

            }
        };
    }

    /**
     * Builds the Tencent share parameters. The title is always added, while summary, targetUrl and
     * audio_url are added only when not blank; image keys then depend on the target. For example,
     * a QQ MV share with a blank picUrl gets the share_logo.png path under the SD assets folder as
     * imageUrl. Other targets get only the common keys.
     */
    private Bundle getBundle(final IShareMedia type, Builder builder) {
        Bundle params = new Bundle();
        params.putString("title", builder.title);
        if (StringUtil.isNotBlank(builder.content)) {
            params.putString("summary", builder.content);
        }
        if (StringUtil.isNotBlank(builder.shareUrl)) {
            params.putString("targetUrl", builder.shareUrl);
        }
        if (StringUtil.isNotBlank(builder.playUrl)) {
            params.putString("audio_url", builder.playUrl);
        }
        String mPictureUrl = StringUtil.isNotBlank(builder.picUrl) ? builder.picUrl :
                FilePath.getSdAssetsPath("drawable", "share_logo.png");
        switch (type){
            case QQ:
                params.putString("appName", mContext.getString(R.string.app_name));
                if (builder.type == Builder.MEDIA_TYPE.SHARE_VIDEO || builder.type == Builder.MEDIA_TYPE.SHARE_APP) {
                    params.putString("imageUrl", mPictureUrl);
                    params.putInt("req_type", 1);
                }else if (builder.type == Builder.MEDIA_TYPE.SHARE_PIC) {
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", builder.sharePic);
                }
                break;
            case QZone:
                // Qzone takes a list, here of one image: the cover or its fallback for web-style
                // shares, and the local sharePic for pictures. req_type is 1 in both cases.
                ArrayList<String> imageUrls = new ArrayList<String>();
                if (builder.type == Builder.MEDIA_TYPE.SHARE_VIDEO || builder.type == Builder.MEDIA_TYPE.SHARE_APP){
                    imageUrls.add(mPictureUrl);
                }else if (builder.type == Builder.MEDIA_TYPE.SHARE_PIC){
                    imageUrls.add(builder.sharePic);
                }
                params.putInt("req_type", 1);
                params.putStringArrayList("imageUrl", imageUrls);
                break;
        }

        return params;
    }


    //微信分享回调key
    private String buildTransaction(final String type) {
        // With type "img" the tag is "img" followed by the current time in milliseconds, and a
        // null type gives the time alone. The ternary covers the whole concatenation, so the
        // concatenation is the non-null branch.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
            + System.currentTimeMillis();
    }

    /**
     * Replaces the static listener for every ShareUtil instance. Passing null turns callbacks off,
     * since each call site checks for null.
     */
    public void setOnShareStateListener(ShareStateListener l) {
        mShareStateListener = l;
    }

}
