/*
 * Builds the settings page by binding each row to an action: going back, checking for updates,
 * pushing feedback or about pages onto the host stack, opening the trial page, and showing the
 * share panel. A cached update flag and a config switch decide whether the new-version marker and
 * the trial entry are shown. The trial entry needs a logged-in user. Without one it stores a
 * deferred action, starts login, and runs that action when login returns OK. A back press first
 * closes the share panel before falling back to the base behavior.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.ApptialActivity;
import com.iflytek.musicsearching.app.FragmentStackActivity;
import com.iflytek.musicsearching.app.widget.AppShareView;
import com.iflytek.musicsearching.cache.UpdateInfoCache;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.upgrade.UpdateMgr;
import com.iflytek.utils.common.ToastUtil;

/**
 * 设置
 *
 */
public class SettingFragment extends BaseFragment {
    private UpdateMgr updateMgr;
    private AppShareView shareAppView;

    /**
     * The arguments bundle is ignored.
     */
    public static Fragment newInstance(Bundle argus) {
        return new SettingFragment();
    }

    public int getLayoutId() {
        return R.layout.fragment_setting_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        ((TextView) rootView.findViewById(R.id.title_content)).setText("设置");
        ImageView mGoBackView = (ImageView) rootView.findViewById(R.id.go_back);
        mGoBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        View checkUpdateView = rootView.findViewById(R.id.setting_update);
        View viewNew = rootView.findViewById(R.id.fragment_setting_update_new);
        // The new-version marker reflects the cached update info at view creation only.
        checkViewNewStatus(viewNew);
        checkUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateMgr is assigned by initupgrade before onCreateView returns, so it exists
                // before any click.
                updateMgr.requestUpgrade();
            }
        });

        View feedbackView = rootView.findViewById(R.id.setting_feedback);
        // The host activity must be a FragmentStackActivity, or the cast throws.
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentStackActivity) getActivity()).addFragmentToStack(new FeedbackFragment());
            }
        });


        rootView.findViewById(R.id.app_trial_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppTrial();
            }
        });

        String switchConfig = CommonConfig.getConfig("APPTRIAL_open");
        // Boolean.valueOf gives true only for "true" in any letter case. A missing or other value
        // hides the trial button.
        rootView.findViewById(R.id.app_trial_btn).setVisibility(Boolean.valueOf(switchConfig) ? View.VISIBLE : View.GONE);

        View aboutView = rootView.findViewById(R.id.setting_about);
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentStackActivity) getActivity()).addFragmentToStack(new AboutFragment());
            }
        });

        shareAppView = (AppShareView) rootView.findViewById(R.id.share_app_view);
        View appRecommendView = rootView.findViewById(R.id.app_recommend);
        appRecommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppView.setVisibility(View.VISIBLE);
            }
        });

        initupgrade();

        return rootView;
    }

    private void initupgrade() {
        updateMgr = new UpdateMgr();
        // Failures toast the error text. A completed request toasts the no-new-version string.
        updateMgr.setRequestListener(new UpdateMgr.OnUpdateListener() {
            @Override
            public void onRequestFailed(String error) {
                ToastUtil.toast(error);
            }

            @Override
            public void onRequestComplete() {
                ToastUtil.toast(R.string.upgrade_nonew);
            }
        });
    }


    /**
     * Flags "1", "2" and "3" show the marker. Missing cache or any other value, including the
     * empty default, hides it.
     */
    private void checkViewNewStatus(View viewNew) {
        String updateflag = "";
        if (UpdateInfoCache.getUpdateInfo() != null) {
            updateflag = UpdateInfoCache.getUpdateInfo().updateFlag;
        }
        if ("1".equals(updateflag) || "2".equals(updateflag) || "3".equals(updateflag)) {
            viewNew.setVisibility(View.VISIBLE);
        } else {
            viewNew.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onBackPress() {
        // An open share panel is closed and the back press is consumed. Otherwise the base
        // fragment decides.
        if (shareAppView.getVisibility() == View.VISIBLE) {
            shareAppView.setVisibility(View.GONE);
            return true;
        } else {
            return super.onBackPress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login result is handled, and it runs the pending action if one was
        // stored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 登录成功
                case AppDefine.RequestCode.request_login:
                    if (logAfterAction != null) {
                        logAfterAction.run();
                    }
                    break;
            }
        }
    }

    /**
     * Pending action to run after a successful login. It is null when nothing is waiting.
     */
    private Runnable logAfterAction = null;

    private void startAppTrial() {
        // When not logged in, the stored action calls startAppTrial again after login, which then
        // opens the trial page, and clears itself.
        if (UserCenter.gloablInstance().isLogin()) {
            startActivity(new Intent(getActivity(), ApptialActivity.class));
        } else {
            logAfterAction = new Runnable() {
                @Override
                public void run() {
                    startAppTrial();
                    logAfterAction = null;
                }
            };
            ActivityJumper.startLoginActivity(this);
        }
    }
}
