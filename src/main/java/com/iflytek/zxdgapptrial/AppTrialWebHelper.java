/*
 * Shows a server-built trial page in a given WebView and reloads it when the monitor service
 * broadcasts an update. load creates the WebHelper, configures the WebView and fetches the HTML,
 * and reload repeats the fetch. The receiver registered in the constructor calls reload on each
 * matching broadcast. Progress, success and failure go to the IWebLoad callback until cancel
 * clears it, unregisters the receiver and cancels the WebHelper.
 */
package com.iflytek.zxdgapptrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * apptrialWEB帮助类
 */
public class AppTrialWebHelper {

    protected final Context context;
    /** 要初始化的WebView */
    protected final WebView webView;

    protected WebHelper apptrialHandler;

    /** 网页加载回调 */
    protected IWebLoad callBack;

    /* 网页加载回调接口 */
    public interface IWebLoad {
        /** 网页加载动画显示 */
        void onLoadingWeb();

        /** 加载网页成功 */
        void onLoadWebSuccess();

        /** 加载网页失败 */
        void onLoadWebFailure();
    }

    public AppTrialWebHelper(Context context, WebView webView, IWebLoad callBack) {
        this.context = context;
        this.webView = webView;
        this.callBack = callBack;
        // Registered at construction, so cancel must be called exactly once to unregister it;
        // Android throws if a receiver is unregistered when it is not registered.
        this.context.registerReceiver(reloadRecv, new IntentFilter(Config.UpdateAction(context)));
    }

    /**
     * 取消ApptrialWEB操作
     */
    public void cancel() {
        callBack = null;
        context.unregisterReceiver(reloadRecv);
        if (apptrialHandler != null) {
            apptrialHandler.cancel();
        }
    }

    /**
     * 网页加载成功后有数据更新的接收器
     */
    private BroadcastReceiver reloadRecv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Config.UpdateAction must build the same string here as in
            // MonitorHelper.onNotifyUser, which sends it; a broadcast arriving before load is
            // ignored because apptrialHandler is still null.
            if (StringUtil.equals(action, Config.UpdateAction(context))) {
                if (apptrialHandler != null) {
                    reload();
                }
            }
        }
    };

    /** 初始化WebView */
    private void initWebView() {
        if (webView == null) {
            throw new RuntimeException("assert getWebView() == null");
        }
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows goes to WebHelper first; returning true keeps the
                // WebView from loading that URL itself.
                boolean bRet = apptrialHandler.handleCallBack(Uri.parse(url));
                return bRet;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callBack != null) {
                    callBack.onLoadWebSuccess();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error instead of proceeding.
                handler.cancel();
            }

        });
    }

    /** 加载webView */
    public final void load(String phone) {
        apptrialHandler = new WebHelper(context, phone);
        initWebView();
        // reload dereferences apptrialHandler, so load must run before any direct call to reload.
        reload();
    }

    public final void reload()
    {
        if (callBack != null) {
            callBack.onLoadingWeb();
        }
        apptrialHandler.load(new WebHelper.IOnLoad() {
            @Override
            public void onLoadSuccess(String data) {
                // The HTML arrives as a string; passing Config.BaseUrl() as the base lets relative
                // links and resources in it resolve against the server.
                webView.loadDataWithBaseURL(Config.BaseUrl(), data, "text/html",  "utf-8", null);
            }
            @Override
            public void onLoadFailure() {
                if (callBack != null) {
                    callBack.onLoadWebFailure();
                }
            }
        });
    }
}
