/*
 * Hosts a web page through AppTrialWebHelper, loading it with the user's bound caller value from
 * UserCenter. The helper reports progress through the IWebLoad callbacks, and each callback sets
 * the three state views: spinner, failure warning, and their shared container. Fields and click
 * handlers are bound by xUtils annotations, and the refresh button asks the helper to reload.
 */
package com.iflytek.musicsearching.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.zxdgapptrial.AppTrialWebHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ApptialActivity extends BaseActivity implements AppTrialWebHelper.IWebLoad {
        private AppTrialWebHelper webHelper;
    @ViewInject(R.id.title_content)   private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apptrial);
        // Must follow setContentView, because injection looks up the annotated ids in the inflated
        // layout. Without it the fields stay null and the click handlers are never registered.
        ViewUtils.inject(this);
        WebView web = (WebView) findViewById(R.id.apptrial_weblayout);
        // Created before load and kept in a field, because the refresh handler reuses the same
        // helper.
        webHelper = new AppTrialWebHelper(this, web, this);
        webHelper.load(UserCenter.gloablInstance().getBindCaller());
    }


    @ViewInject(R.id.warning_state_layout)  private View loadingFailView;
    @ViewInject(R.id.loading_state_layout)  private View isLoadingView;
    @ViewInject(R.id.loadingView) private View loadingView;

    @Override
    public void onLoadingWeb() {
        loadingView.setVisibility(View.VISIBLE);
        isLoadingView.setVisibility(View.VISIBLE);
        loadingFailView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadWebSuccess() {
        loadingView.setVisibility(View.GONE);
        isLoadingView.setVisibility(View.GONE);
        loadingFailView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadWebFailure() {
        // On failure the shared container stays visible, and the spinner inside it is replaced by
        // the warning with its refresh button.
        loadingView.setVisibility(View.VISIBLE);
        isLoadingView.setVisibility(View.GONE);
        loadingFailView.setVisibility(View.VISIBLE);
    }
    @ViewInject(R.id.warning_refresh_button) private Button warning_refresh_button;
    @OnClick(R.id.warning_refresh_button)
    private void OnClickReload(View v) {
        webHelper.reload();
    }

    @OnClick(R.id.back_btn)
    private void OnClickBack(View view) {
        this.finish();
    }
}
