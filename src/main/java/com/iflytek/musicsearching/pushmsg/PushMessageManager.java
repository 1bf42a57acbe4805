/*
 * Turns a tap on a push notification into navigation. onNotificationClicked first logs and uploads
 * the message id. handleMsg then matches the type without regard to case and fills a Bundle with a
 * type key and an intent action; column and url payloads are checked first. openAppIfNeed either
 * routes that bundle at once through openPush, which reads the type back and starts the matching
 * screen, or, when the app is not running, sends all the extras in one launch intent. An unknown
 * type opens the splash screen directly.
 */
package com.iflytek.musicsearching.pushmsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.musicsearching.app.BaseActivity;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.componet.web.WebEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.json.JsonUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 自定义的message
 */
public class PushMessageManager {

	/**
	 * Type codes are compared, ignoring case, with PushEntity.tField in handleMsg and with the
	 * stored bundle type in openPush; a new code must be added to both chains to be routed.
	 */
	public static final String TYPE_BIRTH = "birth";
	public static final String TYPE_COLUMN = "column";
	public static final String TYPE_HOME = "home";
	public static final String TYPE_MINE = "mine";
	public static final String TYPE_URL = "url";
	public static final String TYPE_TEMPLATE = "template";
	public static final String TYPE_MYMV = "mymv";

	/**
	 * Uses the application context, so starting the push service does not need an activity.
	 */
	public static void initialPushService() {
		BaiduPushMessageReceiver.startFrontiaWork(MainApplication
				.globalContext());
	}

	/** 处理通知栏点击事件 */
	public void onNotificationClicked(Context context, PushEntity pushEntity) {
		// Feedback is sent before navigation, so the click is logged even when the type is
		// unsupported or its payload is rejected.
		feedBackId(pushEntity.iField);
		handleMsg(context, pushEntity);
	}

	/** 处理自定义的 msg段 */
	private void handleMsg(Context context, PushEntity pushEntity) {
		String type = pushEntity.tField;
		Bundle bundle = new Bundle();
		// Stays false when a column or url payload is rejected, so nothing opens for those; the
		// unknown-type branch opens the splash screen itself and also leaves it false.
		boolean isNeedOpenApp = false;
		if (StringUtil.equalsIgnoreCase(TYPE_COLUMN, type)) {
			isNeedOpenApp = showColumn(pushEntity, bundle);
		} else if (StringUtil.equalsIgnoreCase(TYPE_URL, type)) {
			isNeedOpenApp = showUrl(pushEntity, bundle);
		} else if (StringUtil.equalsIgnoreCase(TYPE_BIRTH, type)) {
			isNeedOpenApp = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_BIRTH);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.BirthList");
		} else if (StringUtil.equalsIgnoreCase(TYPE_MINE, type)) {
			isNeedOpenApp = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_MINE);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.HomeMyPageAction");
		} else if (StringUtil.equalsIgnoreCase(TYPE_HOME, type)) {
			isNeedOpenApp = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_HOME);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.HomeActivityAction");
		} else if (StringUtil.equalsIgnoreCase(TYPE_TEMPLATE, type)) {
			isNeedOpenApp = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_TEMPLATE);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.MVTemplate");
		} else if (StringUtil.equalsIgnoreCase(TYPE_MYMV, type)) {
			isNeedOpenApp = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_MYMV);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.MyMvWork");
		} else {
			BaiduPushMessageReceiver.logger.d("当前版本不支持的推送类型 type=" + type);
			openHomePush(context);
		}
		if (isNeedOpenApp) {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			openAppIfNeed(context, intent);
		}
	}
	
	/**
	 * Records a local click event keyed by the message id, posts the open-push feedback for that
	 * id, then triggers the upload.
	 */
	private void feedBackId(String pushMessageId) {
		EventLogUtil.onLog("push_clickmsg", "msgid",
				pushMessageId);
		// 反馈
		EventLogUtil.postOpenPushLog(pushMessageId);
		EventLogUtil.upload();
	}

	/** 处理歌单消息 */
	private boolean showColumn(PushEntity pushEntity, Bundle bundle) {
		String data = pushEntity.dField;
		boolean ok = false;
		// A null parse result or a blank progNo rejects the message; for example d = {"progNo":""}
		// logs an error and returns false.
		PushEntity.PushColumnEntity realEntity = JsonUtil.fromJson(data,
				PushEntity.PushColumnEntity.class);
		if (realEntity == null || StringUtil.isBlank(realEntity.progNo)) {
			ok = false;
			BaiduPushMessageReceiver.logger.e("歌单 解析失败 data=" + data);
		} else {
			ok = true;
			bundle.putString("AppDefine.PushMessage.Type", TYPE_COLUMN);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.ColumnDetailActivity");
			// Only progNo is filled in, so the detail screen receives an otherwise default
			// SongColumnEntity.
			SongColumnEntity entity = new SongColumnEntity();
			entity.progNo = realEntity.progNo;
			bundle.putSerializable("AppDefine.IntentExtra.COLUMN_ENTITY_INFO",
					entity);
		}
		return ok;
	}

	/** 处理网页消息 */
	private boolean showUrl(PushEntity pushEntity, Bundle bundle) {
		boolean ok = true;
		String url = pushEntity.dField;
		String title = pushEntity.title;
		String content = pushEntity.description;
		if (StringUtil.isBlank(url)) {
			ok = false;
			BaiduPushMessageReceiver.logger.e("URL 为空");
		} else {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			bundle.putString("AppDefine.PushMessage.Type", TYPE_URL);
			bundle.putString("AppDefine.PushMessage.Action",
					"com.iflytek.item.action.Web");
			// The push title and description become the title and content of the web entity.
			bundle.putSerializable("AppDefine.IntentExtra.WEB_ENTITY", WebEntity.Builder
					.createEntity(url, true, true, title, content));
		}
		return ok;
	}

	/**
	 * 跳转到网页
	 */
	private static void openUrlPush(Context context, Intent intent) {
		// The stored action string becomes the intent action, and all extras, including the
		// WebEntity, are forwarded. NEW_TASK lets startActivity work from a context that is not an
		// activity.
		Intent webIntent = new Intent(
				intent.getStringExtra("AppDefine.PushMessage.Action"));
		webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = intent.getExtras();
		webIntent.putExtras(bundle);
		context.startActivity(webIntent);
	}

	/**
	 * Only the action is copied and no extras are forwarded; SINGLE_TOP reuses the list if it is
	 * already on top.
	 */
	private static void openBirthListPush(Context context, Intent intent) {
		Intent birthIntent = new Intent();
		birthIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		birthIntent.setAction(intent
				.getStringExtra("AppDefine.PushMessage.Action"));
		context.startActivity(birthIntent);
	}

	/**
	 * Like the birth list, this starts only the stored action, with no extras.
	 */
	private static void openMinePush(Context context, Intent intent) {
		Intent mineIntent = new Intent();
		mineIntent.setAction(intent
				.getStringExtra("AppDefine.PushMessage.Action"));
		mineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mineIntent);
	}

	/**
	 * Ignores the push data and starts the splash activity by explicit component, in the
	 * ACTION_MAIN/LAUNCHER form that a launcher tap uses.
	 */
	private static void openHomePush(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("com.iflytek.musicsearching",
				"com.iflytek.musicsearching.app.SplashActivity");
		mainIntent.setComponent(cn);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(mainIntent);
	}

	/** 跳转到歌单 */
	private static void openColumnPush(Context context, Intent intent) {
		String action = intent.getStringExtra("AppDefine.PushMessage.Action");
		Intent columnIntent = new Intent(action);
		Bundle bundle = intent.getExtras();
		// Without extras the column entity is absent, so only an error is logged and nothing is
		// started.
		if (bundle == null) {
			BaiduPushMessageReceiver.logger.e("openPush，intent.getExtras为null");
			return;
		}
		columnIntent.putExtras(bundle);
		columnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(columnIntent);
	}

	/** 跳转到Mv模版 */
	private static void openTemplatePush(Context context, Intent intent) {
		// Same flow as openColumnPush: it forwards all extras under the stored action, or logs and
		// stops when there are none.
		String action = intent.getStringExtra("AppDefine.PushMessage.Action");
		Intent templateIntent = new Intent(action);
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			BaiduPushMessageReceiver.logger.e("openPush，intent.getExtras为null");
			return;
		}
		templateIntent.putExtras(bundle);
		templateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(templateIntent);
	}

	/** 跳转到我的MV作品，未登录时先去登录 */
	private static void openMymvPush(Context context, Intent intent) {
		String action = intent.getStringExtra("AppDefine.PushMessage.Action");
		// When the user is logged out, the login action replaces the stored one, and further down
		// the bundle is tagged with a next action so that login can continue to the MV works.
		// Login state is read twice, before and after the extras check.
		if (!UserCenter.gloablInstance().isLogin()) {
			action = "com.iflytek.item.action.LoginAction";
		}

		Intent mymvIntent = new Intent(action);
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			BaiduPushMessageReceiver.logger.e("openPush，intent.getExtras为null");
			return;
		}

		if (!UserCenter.gloablInstance().isLogin()) {// 未登录，需要做登陆，记录下next Action去我的MV
			bundle.putString("AppDefine.Login.NextAction",
					"AppDefine.Login.na_mymv");
		}
		mymvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mymvIntent.putExtras(bundle);
		context.startActivity(mymvIntent);

	}

	private static void openAppIfNeed(Context context, Intent intent) {
		// When isAppRunning is false, a single intent with the HomeMyPageAction.Push action
		// carries all the extras and openPush is not called here.
		if (BaseActivity.isAppRunning) {
			openPush(context, intent);
		} else {
			Intent mainIntent = new Intent(
					"com.iflytek.item.action.HomeMyPageAction.Push");
			// These are the extras built in handleMsg, which hold at least a type and an action
			// whenever this path is reached.
			mainIntent.putExtras(intent.getExtras());
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}
	}

	public static void openPush(Context context, Intent intent) {
		// A type that matches none of the seven codes falls through and starts nothing.
		String type = intent.getExtras().getString("AppDefine.PushMessage.Type");

		if (StringUtil.equalsIgnoreCase(type, PushMessageManager.TYPE_BIRTH)) {
			openBirthListPush(context, intent);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_COLUMN)) {
			openColumnPush(context, intent);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_HOME)) {
			openHomePush(context);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_MINE)) {
			openMinePush(context, intent);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_URL)) {
			openUrlPush(context, intent);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_TEMPLATE)) {
			openTemplatePush(context, intent);
		} else if (StringUtil.equalsIgnoreCase(type,
				PushMessageManager.TYPE_MYMV)) {
			openMymvPush(context, intent);
		}
	}
}
