/*
 * Shows the launch screen for two seconds, then logs an "appstart" event with the bound caller,
 * opens the home page and finishes. The main image is a disk-cached download named by config,
 * falling back to a built-in drawable, and the icon is read from the SD-card assets folder. The
 * same onCreate also copies assets to the SD card and clears the user make directory, and a back
 * press cancels the pending jump.
 */
package com.iflytek.musicsearching.app;

import android.os.Bundle;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.MakeMVController;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.DelayHandle;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * 欢迎页.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Kept in a field so cancelLoad can remove the exact runnable that delayAutoNext scheduled.
	 */
	private Runnable autoNextRunnable;
	private ImageView imageView;
	private ImageView iconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		imageView = (ImageView) findViewById(R.id.splash_image);
		iconView = (ImageView) findViewById(R.id.splash_icon);
		setImageView();
		setIconView();
		delayAutoNext();
		FilePath.copyAssetsToSd();
		MakeMVController.initclearUserMakeDir();

	}

	private void setIconView() {
		DisplayImageOptions displayIconOptions = DisplayImageOptions
				.createSimple();
		String uri = ImageDownloader.Scheme.FILE.wrap(FilePath.getSdAssetsPath("drawable",
				CommonConfig.getConfig("splash_icon")));
		ImageLoader.getInstance().displayImage(uri, iconView,
				displayIconOptions);

	}

	private void setImageView() {
		File file = null;

		int resId = R.drawable.launcher_main_content;
		String splashUrl = CommonConfig.getConfig("splash_image_filepath");
		// Three cases: blank config shows the drawable; a cached, non-empty file is shown with
		// EXACTLY scaling; a missing or empty cached file also shows the drawable.
		if (StringUtil.isNotBlank(splashUrl)) {
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(resId).showImageOnFail(resId)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			file = ImageLoader.getInstance().getDiskCache().get(splashUrl);
			if (file != null && file.exists() && file.length() > 0) {
				String uri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
				ImageLoader.getInstance().displayImage(uri, imageView,
						displayImageOptions);
			} else {
				imageView.setImageResource(resId);
			}
		} else {
			imageView.setImageResource(resId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The superclass handles the press first, then the pending jump is removed so the home
		// page does not open after the user left.
		super.onBackPressed();
		cancelLoad();
	}

	private void delayAutoNext() {
		autoNextRunnable = new Runnable() {

			@Override
			public void run() {
				EventLogUtil.onEvent("appstart", "phone", UserCenter
						.gloablInstance().getBindCaller());
				ActivityJumper.startHomePage(SplashActivity.this);
				finish();
			}
		};
		// 2000 ms after onCreate the runnable runs unless cancelLoad has removed it.
		DelayHandle.delay(2000, autoNextRunnable);
	}

	private void cancelLoad() {
		DelayHandle.remove(autoNextRunnable);
	}

}
