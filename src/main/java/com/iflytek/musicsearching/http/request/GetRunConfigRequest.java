/*
 * Fetches the app's run configuration. The caller gives an update-check flag, a width and a
 * height. The reply carries a base URL, an update flag and update info, SMS templates, share text,
 * billing settings, birthday settings and MV picture URLs. All parameter and result values travel
 * as strings except needbilling and updateInfo.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.upgrade.UpdateInfo;

public class GetRunConfigRequest extends JsonRequest<GetRunConfigRequest.Result> {

	static final String PATH = "/diange-app2/getRunConfig";

	public static class Param {

		/**
		 * 判断是否需要进行更新检查，默认传0
		 */
		@Expose
		@SerializedName("checkupdate")
		public String checkUpdate = "0";

		@Expose
		@SerializedName("width")
		public String width;

		@Expose
		@SerializedName("height")
		public String height;

		/**
		 * Arguments come in the order check flag, height, width, which is the order the outer
		 * constructor also uses, while the fields are declared width before height. Swapping them
		 * at a call site sends the sizes under the wrong keys.
		 */
		public Param(String checkupdate, String height, String width) {
			this.checkUpdate = checkupdate;
			this.height = height;
			this.width = width;
		}
	}

	public static class Result {
		/**
		 * 请求服务的基地址
		 */
		@Expose
		@SerializedName("baseurl")
		public String baseUrl = "";

		/**
		 * 是否需要更新，0代表检查的时候不需要更新，非0表示需要更新
		 */
		@Expose
		@SerializedName("updateflag")
		public String updateFlag = "0";

		/**
		 * 如果需要更新，更新包的最新版本的信息
		 */
		@Expose
		@SerializedName("updateinfo")
		public UpdateInfo updateInfo;

		/**
		 * 欢迎页的图片的URL地址
		 */
		@Expose
		@SerializedName("welcomeurl")
		public String welcomeUrl;

		/**
		 * 用户体验调研问卷地址
		 */
		@Expose
		@SerializedName("researchurl")
		public String userResearchUrl;

		/**
		 * 开始分享送彩铃短信的内容模板
		 */
		@Expose
		@SerializedName("smstemplate")
		public String smsTemplate;

		/**
		 * 开始分享送彩铃短信的内容模板
		 */
		@Expose
		@SerializedName("newsmstemplate")
		public String newsmsTemplate;

		/**
		 * 发送定时短信的内容模板
		 */
		@Expose
		@SerializedName("timedsmstemplate")
		public String timedSmsTemplate;

		/**
		 * 发送定时模板
		 */
		@Expose
		@SerializedName("newtimedsmstemplate")
		public String newtimedSmsTemplate;

		/**
		 * 分享的页面地址
		 */
		@Expose
		@SerializedName("shareurl")
		public String shareurl;

		@Expose
		@SerializedName("sharedesc")
		public String sharedesc;

		@Expose
		@SerializedName("contactnums")
		public String contactnums;

		@Expose
		@SerializedName("needbilling")
		public boolean needbilling;

		@Expose
		@SerializedName("billingrange")
		public String billingrange;

		@Expose
		@SerializedName("billingtext")
		public String billingtext;

		@Expose
		@SerializedName("apptrialflag")
		public String apptrialflag;

		@Expose
		@SerializedName("birthprogno")
		public String birthprogno;

		@Expose
		@SerializedName("birthbgpicurl")
		public String birthbgpicurl;

		@Expose
		@SerializedName("birthsyncnum")
		public String birthsyncnum;

		@Expose
		@SerializedName("mventrypicurl")
		public String mvEntryPicUrl;

		@Expose
		@SerializedName("mvdialogpicurl")
		public String mvDialogPicUrl;

		/**
		 * The anonymous TypeToken subclass records ResponseEntity<Result> for Gson.
		 */
		public static final TypeToken<ResponseEntity<GetRunConfigRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetRunConfigRequest.Result>>() {
			};
		}
	}

	public GetRunConfigRequest(String checkupdate, String height, String width, Response.Listener<ResponseEntity<GetRunConfigRequest.Result>> listener, Response.ErrorListener errorListener) {
		// No offset or limit is sent; the one-argument RequestEntity wraps Param alone.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(checkupdate, height, width)), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public Object getTag() {
		return PATH;
	}

}
