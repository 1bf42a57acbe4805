/*
 * Sets up the application process: app-trial SDK, then, outside the push service process only,
 * configuration, HTTP, user, birthday components and the image loader, and finally event logging
 * and Frontia in every process. checkPushProcess decides which process is running by its name
 * suffix, so the heavy setup is skipped in the push service process.
 */
package com.iflytek.musicsearching.app;

import com.baidu.frontia.FrontiaApplication;
import com.iflytek.app.BaseApplication;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.zxdgapptrial.Config;
import com.iflytek.zxdgapptrial.sdk.ApptrialHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用主类.
 */

public class MainApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initialApp();
		initialThirdParty();
	}

	/**
	 * Returns true only when the current process name is non-blank and ends with "bdservice_v1"; a
	 * blank or unknown name counts as the main process.
	 */
	public static boolean checkPushProcess() {
		String currentProcessName = PhoneUtil.getCurrentProcessName();
		if (StringUtil.isNotBlank(currentProcessName)
				&& currentProcessName.endsWith("bdservice_v1")) {
			return true;
		}
		return false;
	}

	private void initialApp() {
		// Runs in every process, before the push-process check.
		initAppTrial();

		if (!checkPushProcess()) {
			CommonConfig.init();
			RequestController.initial(this);
			UserCenter.initial(this);
			BirthComponet.globalInstance().init();

			// Done last in this block, so the loader is ready before any activity displays images.
			initImageLoader();
		}

	}

	private void initialThirdParty() {
		EventLogUtil.initial(this);
		FrontiaApplication.initFrontiaApplication(this);
	}

	private void initImageLoader() {
		int resId = R.drawable.fragment_main_list_item_default;
		// The same drawable is used while loading, for empty URIs and on failure, and images are
		// cached both in memory and on disk.
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.showImageOnLoading(resId).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultDisplayImageOptions).build();
		ImageLoader.getInstance().init(config);
	}

	private void initAppTrial() {
		// Debug mode is only set when logging is enabled, and then depends on whether the base_url
		// config starts with "61".
		if (Logger.logFlag) {
			Config.DebugMode(CommonConfig.getConfig("base_url")
					.startsWith("61"));
		}
		Config.setBaseUrl(CommonConfig.getConfig("APPTRIAL_url"));
		ApptrialHelper.init(this,
				CommonConfig.getConfig("APPTRIAL_appid"),
				CommonConfig.getConfig("APPTRIAL_userId"),
				-1,
				R.drawable.ic_launcher);
	}
}
