/*
 * Wraps a WebView for in-app pages. The constructor stores the page description and a
 * caller-supplied WebLoadCallback, then configures the view and installs an internal
 * WebViewClient, so startLoadUrl can be called right after construction. The client forwards page
 * start, finish and error events to the callback. It uses the loadingFail flag to report a
 * finished page as a failure once an error was seen. Links with the zxdgcallback scheme and
 * sendsong host are intercepted, turned into a SongEntity and handed to ActivityJumper instead of
 * being loaded.
 */
package com.iflytek.musicsearching.componet.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;

public class WebController {
    /**
     * Receives load events; the controller always passes code -1 and an empty URL to onLoadFail
     * rather than the WebView's own error values.
     */
    public interface WebLoadCallback {
        public void onLoadStart(WebView webView);

        public void onLoadSuccess(WebView webView);

        public void onLoadFail(WebView webView, int code, String failUrl);
    }

    /**
     * Constants matched case-insensitively against a link's scheme and host in handleUrlAction.
     */
    public interface WebCallbackAction {
        String WEBACTION_SCHEMA = "zxdgcallback";
        String WEBACTION_SENDSONG = "sendsong";
    }

    /**
     * 加载失败
     */
    private boolean loadingFail = false;
    private Context context;
    private WebView webView;
    /**
     * Must be non-null, since every WebViewClient event below calls it without a check.
     */
    private WebLoadCallback webLoadCallback;

    private WebEntity webEntity;

    private WebViewClient webViewClient = new WebViewClient() {
        // Returning true consumes the link so the WebView does not navigate; a zxdgcallback link
        // missing any of its four parameters returns false and is left to the WebView.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlAction(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webLoadCallback.onLoadStart(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The flag stays true after an error until reload() clears it, so a page that finishes
            // after onReceivedError is reported as a failure again rather than as a success.
            if (loadingFail) {
                webLoadCallback.onLoadFail(view, -1, "");
            } else {
                webLoadCallback.onLoadSuccess(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before notifying so that a later onPageFinished also sees the failure.
            loadingFail = true;
            webLoadCallback.onLoadFail(view, -1, "");
        }
    };

    public WebController(Context context, WebView webView, WebEntity webEntity,
                         WebLoadCallback webLoadCallback) {
        this.context = context;
        this.webView = webView;
        this.webEntity = webEntity;
        this.webLoadCallback = webLoadCallback;
        // Must run after the fields are assigned, because it installs webViewClient, whose
        // handlers use webLoadCallback.
        initWebView();
    }

    @SuppressLint("setJavaScriptEnabled")
    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings setting = webView.getSettings();
        // JavaScript must be on for the javascript: URL sent in onPause to run.
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true); // 设置缩放
        setting.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存加载方式
        setting.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(webViewClient);
    }

    public void startLoadUrl() {
        // passUrl already carries the appended device, phone and token parameters when user info
        // is supported.
        webView.loadUrl(webEntity.passUrl);
    }

    public void reload() {
        // Cleared first so the new attempt can report success.
        loadingFail = false;
        webView.reload();
    }

    public void onPause() {
        // Calls a global onPause function defined by the page, if it has one; the WebView itself
        // is not paused.
        webView.loadUrl("javascript:onPause()");
    }

    public void onDestroy() {
        // After this the WebView is unusable, so no other controller method may be called.
        webView.destroy();
    }

    public WebEntity getWebEntity() {
        return webEntity;
    }

    /**
     * 处理schame地址回调动作
     */
    private boolean handleUrlAction(String mUrl) {
        boolean handled = false;
        Uri srcUri = Uri.parse(mUrl);
        if (StringUtil.equalsIgnoreCase(srcUri.getScheme(),
                WebCallbackAction.WEBACTION_SCHEMA)
                && StringUtil.equalsIgnoreCase(srcUri.getHost(),
                WebCallbackAction.WEBACTION_SENDSONG)) {

            SongEntity mSongEntity = new SongEntity();
            mSongEntity.playUrl = srcUri.getQueryParameter("playurl");
            mSongEntity.singer = srcUri.getQueryParameter("singer");
            mSongEntity.songName = srcUri.getQueryParameter("songname");
            mSongEntity.songNo = srcUri.getQueryParameter("songno");
            // All four parameters must be non-empty; otherwise nothing is logged, no screen opens
            // and the link is not consumed.
            if (!StringUtil.isEmpty(mSongEntity.playUrl)
                    && !StringUtil.isEmpty(mSongEntity.singer)
                    && !StringUtil.isEmpty(mSongEntity.songName)
                    && !StringUtil.isEmpty(mSongEntity.songNo)) {
                handled = true;
                // Logs the page title together with the song fields before the song screen is
                // started.
                EventLogUtil.onEvent("click_discover_web_sendsong", "title",
                        webEntity.title, "songname", mSongEntity.songName,
                        "singer", mSongEntity.singer, "playurl",
                        mSongEntity.playUrl, "songno", mSongEntity.songNo);
                ActivityJumper.startDiange(context, mSongEntity);
            }
        }
        return handled;
    }

}
