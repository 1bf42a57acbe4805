/*
 * Shows an upgrade dialog built from the UpdateInfo passed in the intent. It downloads the package
 * with xUtils HttpUtils into the apk directory, then hands the file to the system installer.
 * mForce is read once from updateFlag and decides three things: whether the dialog can be
 * dismissed, what back does, and whether the page stays open after the installer starts. The
 * running download handle is kept so onDestroy can cancel it.
 */
package com.iflytek.musicsearching.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.upgrade.UpdateInfo;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 升级提示 (action com.iflytek.item.action.Upgrade): 显示新版本说明, 下载安装包并打开安装;
 * 强制升级时不能取消, 返回即退出应用.
 */
public class UpgradeActivity extends BaseActivity {

    private UpdateInfo mUpdateInfo;
    private boolean mForce;
    private HttpHandler<File> mDownload;
    private Button mOkButton;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateInfo = (UpdateInfo) getIntent().getSerializableExtra(AppDefine.IntentExtra.UPDATE_INFO);
        // Without update info there is nothing to show. Finishing before setContentView means no
        // views are bound and no download exists for onDestroy to cancel.
        if (mUpdateInfo == null) {
            finish();
            return;
        }
        mForce = UpdateInfo.UPGRADE_TYPE_FORCE.equals(mUpdateInfo.updateFlag);
        setContentView(R.layout.activity_upgrade);
        // A forced upgrade ignores touches outside the dialog, so the dialog cannot be dismissed
        // that way.
        setFinishOnTouchOutside(!mForce);

        ((TextView) findViewById(R.id.upgrade_title)).setText("发现新版本 " + StringUtil.defaultString(mUpdateInfo.lastVersionNo));
        // 每行说明前带 "|"
        StringBuilder desc = new StringBuilder();
        // split takes a regex, so the bar is escaped. Blank pieces are dropped and the rest
        // trimmed: "|fix A| add B" becomes "fix A" and "add B" on two lines.
        for (String line : StringUtil.defaultString(mUpdateInfo.descInfo).split("\\|")) {
            if (StringUtil.isNotBlank(line)) {
                // A newline is added only between kept lines, so the text never starts with an
                // empty line.
                desc.append(desc.length() > 0 ? "\n" : "").append(line.trim());
            }
        }
        ((TextView) findViewById(R.id.upgrade_desc)).setText(desc);

        mProgress = (ProgressBar) findViewById(R.id.upgrade_progress);
        mOkButton = (Button) findViewById(R.id.upgrade_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        View cancel = findViewById(R.id.upgrade_cancel);
        cancel.setVisibility(mForce ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void download() {
        // Disabling the button stops a second tap from starting another download while one is
        // running.
        mOkButton.setEnabled(false);
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        // The file name is fixed, so each download overwrites the previously downloaded package.
        String target = FilePath.getModelFilePath("upgrade.apk", FilePath.apkDir);
        mDownload = new HttpUtils().download(mUpdateInfo.updateUrl, target, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // An unknown length (total of 0 or less) leaves the bar unchanged. Otherwise the
                // percentage is computed in long before the cast: 512 of 2048 bytes gives 25.
                if (total > 0) {
                    mProgress.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Cleared so onDestroy does not try to cancel a request that has already finished.
                mDownload = null;
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                // NEW_TASK starts the installer in its own task, separate from this page.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                // A forced upgrade keeps the page open and re-enables the button, so a user who
                // backs out of the installer can download and install again. An optional upgrade
                // simply closes.
                if (mForce) {
                    mOkButton.setEnabled(true);
                    mProgress.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Restores the button and hides the bar, so the same button serves for retrying.
                mDownload = null;
                mOkButton.setEnabled(true);
                mProgress.setVisibility(View.GONE);
                ToastUtil.toast("下载失败，请重试");
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mForce) {
            // In forced mode, back closes every live page of the app instead of only this dialog.
            exitApp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a download that is still running, so it does not continue after the page is gone.
        if (mDownload != null) {
            mDownload.cancel();
        }
        super.onDestroy();
    }
}
