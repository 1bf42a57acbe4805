package com.iflytek.zxdgapptrial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

class WebHelper {
	protected final Context context;
	protected Logger logger;
	private HttpHandler<String> httpHandler;

	/**
	 * Config.phone is assigned before the blank check, so the shared static is set even when the
	 * constructor throws.
	 */
	public WebHelper(Context context, String phone) {
		super();
		this.context = context;
		Config.phone = phone;
		if (StringUtil.isBlank(phone))
			throw new RuntimeException("AppTrial phone不可以为空");

		// logger exists only when Logger.logFlag is set, and every use checks the same flag.
		if (Logger.logFlag)
			logger = Logger.log2File(context, "APPTRIAL_SDK");
	}

	public void load(final IOnLoad callback) {
		// Only one request at a time; a call while one is pending returns without ever invoking
		// the callback.
		if (httpHandler == null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.setContentType("application/json");
			try {
				StringEntity stringEntity = new StringEntity(
						createPostBody(), "utf-8");
				params.setBodyEntity(stringEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					createLoadUrl(), params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Cleared in both callbacks so the next load can send again.
							httpHandler = null;
							if (Logger.logFlag)
								logger.d("下载 web 成功");
							callback.onLoadSuccess(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							httpHandler = null;
							if (Logger.logFlag)
								logger.d("下载 web 失败" + " e code =" + error.getExceptionCode() + " msg = " + error.getMessage());
							callback.onLoadFailure();
						}
					});
		}
	}

	protected String createLoadUrl() {
		String ret = Config.BaseUrl() + "?appid=" + Config.appid;
		if (Logger.logFlag)
			logger.d("生成URL= " + ret);
		return ret;
	}

	protected String createPostBody() {
		ClientInfo client = new ClientInfo();
		client.mobilephone = Config.phone;
		client.appid = Config.appid;
		client.token = "";
		client.ablity = "1";
		client.apn = ApnUtil.getApn(context);
		client.imei = ApnUtil.getIMEI(context);
		client.versionno = ApnUtil.getPkgVersionName(context);
		// Runs after ablity, apn, imei and versionno are filled in, because getToken reads them;
		// token itself is not an input.
		client.token = client.getToken();
		String json = new Gson().toJson(client);
		if (Logger.logFlag)
			logger.d("POST参数= " + json);
		return json;
	}

	public boolean handleCallBack(Uri uri) {
		if (Logger.logFlag)
			logger.d("handleCallBack  uri= " + uri);
		if (uri.getScheme().equals("apptrialcallback")) {
			String method = uri.getHost();
			if ("download".equals(method)) {
				handleDownload(uri);
				return true;
			}
		}
		return false;
	}

	protected void handleDownload(Uri uri) {
		// createLabelInSec and launchTimeInSec stay 0 here. A task missing any required field is
		// dropped without notice.
		MonitorTask task = new MonitorTask();
		task.schemaid = uri.getQueryParameter("schemaid");
		task.appname = uri.getQueryParameter("appname");
		task.url = uri.getQueryParameter("url");
		task.leasttime = uri.getQueryParameter("leasttime");
		task.appcode = uri.getQueryParameter("appcode");
		if (task.isValid()) {
			Intent intent = new Intent(context, MonitorService.class);
			intent.putExtra("MonitorTask", task);
			context.startService(intent);
		}
	}

	public void cancel() {
		// The broadcast is sent whether or not a request is pending.
		context.sendBroadcast(new Intent(Config.CancelAction(context)));
		if (httpHandler != null)
			httpHandler.cancel();
	}

	public interface IOnLoad {
		void onLoadSuccess(String content);

		void onLoadFailure();
	}

	private static class ClientInfo {
		String mobilephone = "";
		String appid = "";
		String token = "";
		String ablity = "";
		String username = "";
		String headicon = "";
		String imei = "";
		String apn = "";
		String versionno = "";
		String osid = "android";
		String realname = "";

		/**
		 * Passes every field except token, ordered alphabetically by name.
		 */
		public String getToken() {
			return Config.getTokenWithKey(ablity, apn, appid, headicon, imei,
					mobilephone, osid, realname, username, versionno);
		}
	}
}
