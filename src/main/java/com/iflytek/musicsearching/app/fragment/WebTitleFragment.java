/*
 * Hosts a web page in a WebView under a title bar that has a back button, a share button and
 * loading and failure overlays. Once the activity exists, initData reads a serialized WebEntity
 * from the arguments, passes it with the WebView and a load callback to a WebController, and
 * starts loading. The controller then reports start, success and failure through that callback,
 * which switches the overlays, sets the title and fills the share panel. The click handlers and
 * the back press open or close that panel, reload the page or finish the activity, and pause and
 * destroy are forwarded to the controller once it exists.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.WebShareView;
import com.iflytek.musicsearching.componet.web.WebController;
import com.iflytek.musicsearching.componet.web.WebEntity;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class WebTitleFragment extends BaseFragment {

    private Logger logger = Logger.log2File("WebTitleFragment");

    /**
     * These views are filled by ViewUtils.inject in onCreateView and are null before that call.
     */
    @ViewInject(R.id.webView)
    private WebView mWebView;
    @ViewInject(R.id.title_content)
    private TextView mTitle;
    @ViewInject(R.id.go_back)
    private ImageView mBackBtn;
    @ViewInject(R.id.title_share)
    private ImageView mShare;
    @ViewInject(R.id.shareView)
    private WebShareView shareView;
    @ViewInject(R.id.loading_state_layout)
    private View isLoadingView;
    @ViewInject(R.id.warning_state_layout)
    private View loadingFailView;
    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.warning_refresh_button)
    private Button warning_refresh_button;

    /**
     * Null until initData finds a WebEntity; the pause, destroy and reload handlers skip their
     * work while it is null.
     */
    private WebController webController;

    /**
     * The arguments must carry the WebEntity under the key read in initData, or the hosting
     * activity is finished as soon as it is created.
     */
    public static Fragment newInstance(Bundle args) {
        WebTitleFragment fragment = new WebTitleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (attachToRoot false) because the fragment's container adds the
        // returned view itself.
        View mView = layoutInflater.inflate(R.layout.web_activity, container, false);
        ViewUtils.inject(this, mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs both getActivity() and the
        // injected WebView.
        initData();
    }

    private void initData() {
        Bundle args = getArguments();
        // With no arguments at all nothing is loaded and the activity stays open on an empty page;
        // with arguments but no entity the activity is finished.
        if (args != null) {
            WebEntity webEntity = (WebEntity) args.getSerializable("AppDefine.IntentExtra.WEB_ENTITY");
            if (webEntity == null) {
                getActivity().finish();
                logger.d("打开H5页面失败，透传参数有误 webEntity ==null");
            } else {
                logger.d("打开H5页面 打开地址为" + webEntity.passUrl + " 分享地址为" + webEntity.shareUrl + " 原始地址为" + webEntity.origUrl);
                webController = new WebController(getActivity(), mWebView, webEntity, webLoadCallback);
                webController.startLoadUrl();
                // Hidden up front for pages without sharing; onLoadSuccess sets the button's
                // visibility again once the page has loaded.
                if (!webEntity.supportShare) {
                    mShare.setVisibility(View.GONE);
                }
            }
        }
    }

    private WebController.WebLoadCallback webLoadCallback = new WebController.WebLoadCallback() {

        @Override
        public void onLoadSuccess(WebView webView) {
            loadingView.setVisibility(View.GONE);
            isLoadingView.setVisibility(View.GONE);
            loadingFailView.setVisibility(View.GONE);
            // Without sharing the button becomes INVISIBLE rather than GONE, so it still keeps its
            // place in the title bar.
            mShare.setVisibility(webController.getWebEntity().supportShare ? View.VISIBLE : View.INVISIBLE);
            // A page with a blank title falls back to the app name.
            if (StringUtil.isNotBlank(webView.getTitle())) {
                mTitle.setText(webView.getTitle());
            } else {
                mTitle.setText(getString(R.string.app_name));
            }

            if (webController.getWebEntity().supportShare) {
                // A blank share title is replaced by the app name and written back into the
                // entity, so every later read of it sees the fallback.
                if (StringUtil.isBlank(webController.getWebEntity().title)) {
                    webController.getWebEntity().title = getString(R.string.app_name);
                }
                shareView.setShareInfo(webController.getWebEntity().title, webController.getWebEntity().content, webController.getWebEntity().shareUrl);
                mShare.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadStart(WebView webView) {
            loadingView.setVisibility(View.VISIBLE);
            isLoadingView.setVisibility(View.VISIBLE);
            loadingFailView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFail(WebView webView, int errorCode, String description) {
            // The outer loading view stays visible while the progress layout is swapped for the
            // failure layout, whose refresh button calls reload.
            loadingView.setVisibility(View.VISIBLE);
            isLoadingView.setVisibility(View.GONE);
            loadingFailView.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.INVISIBLE);
            mTitle.setText(webView.getTitle());
        }
    };

    @OnClick(R.id.title_share)
    private void OnShareClick(View view) {
        shareView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.go_back)
    private void OnClickBack(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.warning_refresh_button)
    private void OnClickReload(View view){
        if (webController != null) {
            webController.reload();
        }
    }

    /**
     * A first press closes an open share panel; otherwise the activity is finished. Returning true
     * in both cases marks the press as handled here.
     */
    @Override
    public boolean onBackPress() {
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webController != null) {
            webController.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webController != null) {
            webController.onDestroy();
        }
    }
}
