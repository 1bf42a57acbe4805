/*
 * Builds a song-dedication order in one shared DiangeEntity through setters, then sends it to the
 * server. send logs an analytics event, stores the sender name in a most-recently-used list on
 * disk, and chooses between two paths. If the greeting points at a local recording,
 * UploadRecordTask uploads and verifies it first, and success rewrites the URL and calls request.
 * Otherwise request posts the order directly. Each path reports once through OnDiangeSendCallBack
 * with an error code, and uploadTask and diangeRequest stay non-null only while their work is in
 * flight, so they act as busy guards.
 */
package com.iflytek.musicsearching.componet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.SendSongSuccessDialog;
import com.iflytek.musicsearching.cache.SerializableDiskCache;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.model.VerifyAudioFileResponseEntity;
import com.iflytek.musicsearching.componet.model.res.GreetingInfoEntity;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.componet.user.SendRecordListComponet;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.response.RespBaseResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.DiangeRequest;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.Base64;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.FileUploader;
import com.iflytek.musicsearching.util.Md5Helper;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiangeController {
	/**
	 * The order being assembled. Every setter writes into it and the post sends it, so values stay
	 * in place across repeated sends on the same controller.
	 */
	private DiangeEntity diangeEntity;
	private OnDiangeSendCallBack onDiangeSendCallBack;
	/**
	 * Non-null only while a post is outstanding. request refuses to start a second one, and each
	 * of its three callbacks and cancel clear it.
	 */
	private DiangeRequest diangeRequest;
	/**
	 * Non-null only while an upload runs. It is cleared in onPostExecute, onCancelled and cancel,
	 * which lets a later send upload again.
	 */
	private UploadRecordTask uploadTask;

	/**
	 * Most-recently-used sender names, newest first and at most five after a save. The list is
	 * filled lazily from the disk cache on the first getSenderList.
	 */
	private List<String> senderNames;
	private SerializableDiskCache<String> senderNamesCache;

	public static Logger logger = Logger.log2File("DiangeController");

	public DiangeController(DiangeEntity diangeEntity) {
		this.diangeEntity = diangeEntity;
	}

	public void setOnDiangeSendCallBack(
			OnDiangeSendCallBack onDiangeSendCallBack) {
		this.onDiangeSendCallBack = onDiangeSendCallBack;
	}

	public void setSongInfo(SongEntity songEntity) {
		diangeEntity.resinfo.songinfo = new SongInfoEntity(songEntity);
		logger.d("setSongInfo SongEntity = " + songEntity);
	}

	public void setRecordInfo(RecordEntity recordEntity) {

		// Each call reloads both SMS templates from config, including the nested call that
		// setGreetingInfo makes. Values passed earlier to setSendSmsContent are therefore
		// overwritten.
		this.setSendSmsContent(CommonConfig.getConfig("new_sms_model"),
				CommonConfig.getConfig("new_times_sms_model"));

		if (recordEntity == null) {
			diangeEntity.resinfo.greetinginfo = null;
			diangeEntity.resourcetype = "3";
			logger.d("setRecordInfo RecordEntity = None");
		} else {
			// Clearing the preset greeting first keeps a recording and a greeting from coexisting.
			// The nested call only resets to type "3", and this branch then sets the recording and
			// type "4".
			setGreetingInfo(null);
			diangeEntity.resinfo.greetinginfo = new GreetingInfoEntity(
					recordEntity);
			diangeEntity.resourcetype = "4";
			logger.d("setRecordInfo RecordEntity = " + recordEntity);
		}
	}

	public void setGreetingInfo(SceneEnity.GreetingEntity greetingEntity) {
		if (greetingEntity == null) {
			diangeEntity.resinfo.greetinginfo = null;
			diangeEntity.resourcetype = "3";
			logger.d("setGreetingInfo GreetingEntity = None");
		} else {
			// Mirrors setRecordInfo: the recording is reset (type "3"), then the greeting sets
			// type "9". The nested setRecordInfo(null) takes its null branch and does not call
			// back here, so the mutual calls stop after one level.
			setRecordInfo(null);
			diangeEntity.resinfo.greetinginfo = new GreetingInfoEntity(
					greetingEntity);
			diangeEntity.resourcetype = "9";
			logger.d("setGreetingInfo GreetingEntity = " + greetingEntity);
		}
	}

	public void setBespeakTime(String timelabel) {
		diangeEntity.sendtime = timelabel;
		// A blank label gives send type "1" and any other label gives "2". showShareDlg also reads
		// a blank sendtime as immediate delivery.
		diangeEntity.sendtype = StringUtil.isBlank(timelabel) ? "1" : "2";
		logger.d("setBespeakTime timelabel =" + timelabel);
	}

	public void setSendTo(List<ContactEntity> contactEntities) {
		// Replaces the receivers rather than appending to them. The argument must be non-null.
		diangeEntity.receivers.clear();
		diangeEntity.receivers.addAll(contactEntities);

		StringBuilder sb = new StringBuilder();
		for (ContactEntity contactEntity : contactEntities) {
			sb.append("name=").append(contactEntity.mName).append("  tel=")
					.append(contactEntity.mPhoneNumber).append(" ; ");
		}
		logger.d("setSendTo contactEntities =" + sb.toString());
	}

	public void setSenderName(String name) {
		diangeEntity.username = name;
		logger.d("setSenderName name =" + name);
	}

	public void setSenderTelNo(String telNo) {
		diangeEntity.usertelno = telNo;
		logger.d("setSenderTelNo telNo =" + telNo);
	}

	public List<String> getSenderList() {
		// Loads only on first access. Later calls return the same mutable list that
		// saveSenderNames reorders in place.
		if (senderNames == null) {
			loadSenderNames();
		}

		return senderNames;
	}

	public void setIsSendSmsUser(boolean isSendSmsUser) {
		// The coding is inverted: true stores "0" and false stores "1".
		diangeEntity.smstype = isSendSmsUser ? "0" : "1";
		logger.d("setIsSendSmsUser isSendSmsUser =" + isSendSmsUser);
	}

	public void setSendSmsContent(String smsContent, String timedSmsContent) {
		diangeEntity.sendSmsContent = smsContent;
		diangeEntity.timedSmsContent = timedSmsContent;
		logger.d("setSendSmsContent smsContent =" + smsContent
				+ "  timedSmsContent=" + timedSmsContent);
	}

	public DiangeEntity getDiangeEntity() {
		return diangeEntity;
	}

	public SendResult getSendResult() {
		return diangeEntity.result;
	}

	public PlayerCenter.IPlayable[] getDiangePlayables() {
		// The greeting is listed before the song so it plays first. Without a greeting, only the
		// song is returned.
		if (diangeEntity.resinfo.greetinginfo != null)
			return new PlayerCenter.IPlayable[] { diangeEntity.resinfo.greetinginfo,
					diangeEntity.resinfo.songinfo };
		else
			return new PlayerCenter.IPlayable[] { diangeEntity.resinfo.songinfo };
	}

	/**
	 * @return 是否成功提交
	 */
	public boolean send() {
		// Returns true when an upload or post was started, and false when the matching one is
		// already in flight. The actual outcome arrives later through OnDiangeSendCallBack.
		logger.d("*******send**********");
		StringBuilder receieverstr = new StringBuilder();
		for (ContactEntity receiver : diangeEntity.receivers) {
			receieverstr.append(receiver.mName + "|" + receiver.mPhoneNumber
					+ "|");
		}
		// Joins receivers as name|phone pairs and drops the trailing separator: A/111 and B/222
		// give "A|111|B|222". receivers must not be empty, because an empty builder makes
		// substring(0, -1) throw.
		String recievers = receieverstr.toString().substring(0,
				receieverstr.length() - 1);
		// The anchor event is logged only when no song is set. Both other branches read
		// songinfo.songNo, so songinfo must be set unless an anchor is.
		if (diangeEntity.resinfo.songinfo == null
				&& diangeEntity.resinfo.anchorinfo != null) {
			EventLogUtil.onEvent("order_send",
					"sendername", diangeEntity.username,
					"recivers", recievers,
					"anchorid",
					"" + diangeEntity.resinfo.anchorinfo.anchorId,
					"recordid",
					"" + diangeEntity.resinfo.anchorinfo.recordId);
		} else if (diangeEntity.resinfo.greetinginfo != null) {
			EventLogUtil.onEvent("order_send",
					"sendername", diangeEntity.username,
					"recivers", recievers,
					"songid",
					diangeEntity.resinfo.songinfo.songNo,
					"greetingno",
					diangeEntity.resinfo.greetinginfo.greetingNo,
					"greetingtype",
					diangeEntity.resinfo.greetinginfo.greetingType);
		} else {
			EventLogUtil.onEvent("order_send",
					"sendername", diangeEntity.username,
					"recivers", recievers,
					"songid",
					diangeEntity.resinfo.songinfo.songNo);
		}
		// The name is stored before any network work, so it is remembered even if the upload or
		// post fails.
		saveSenderNames();

		// A non-blank path means the greeting recording must be uploaded first. The upload's
		// success then calls request itself.
		String needUploadFilePath = needUpload();
		if (StringUtil.isNotBlank(needUploadFilePath)) {
			return upload(needUploadFilePath);
		} else {
			return request();
		}

	}

	public void cancel() {
		if (uploadTask != null) {
			// cancel(false) does not interrupt the worker thread, but AsyncTask then skips
			// onPostExecute, so a cancelled upload never reaches the callback.
			uploadTask.cancel(false);
			uploadTask = null;
		}

		if (diangeRequest != null) {
			diangeRequest.cancelRequest();
			diangeRequest = null;
		}
	}

	public void showShareDialog(Context context) {
		if (context instanceof Activity) {
			showShareDlg(context);
		}
	}

	private boolean request() {
		// Refuses while a post is outstanding, and send passes the false back to its caller.
		if (diangeRequest != null) {
			return false;
		}

		logger.d("*********request**********");

		diangeRequest = new DiangeRequest(diangeEntity,
				new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<DiangeRequest.Result>>() {

					@Override
					public void onResponseSuccess(
							ResponseEntity<DiangeRequest.Result> response) {
						EventLogUtil.upload();
						// Cleared in each of the three callbacks so the guard at the top of
						// request lets a later post through.
						diangeRequest = null;
						logger.d("*********request**********Success "
								+ "response: " + response);
						// The server result is stored only when returncode matches the success
						// code, compared ignoring case. The sent-records list is then flagged to
						// refresh through needUpdate.
						if (StringUtil.equalsIgnoreCase(
								response.Base.returncode,
								RespBaseResult.CODE_SUCCESS)) {
							diangeEntity.result = response.Result.sendResult;
							if (onDiangeSendCallBack != null) {
								onDiangeSendCallBack.onDiangeComplete(
										diangeEntity.result,
										OnDiangeSendCallBack.NONE_ERROR, "");
							}
							SendRecordListComponet.needUpdate = true;
						} else {
							if (onDiangeSendCallBack != null) {
								onDiangeSendCallBack.onDiangeComplete(null,
										OnDiangeSendCallBack.ERROR_REQUEST,
										response.Base.description);
							}
						}
					}

					@Override
					public void onResponseFailed(
							ResponseEntity<DiangeRequest.Result> response) {
						diangeRequest = null;
						logger.d("*********request**********Failed : "
								+ response);
						if (onDiangeSendCallBack != null) {
							onDiangeSendCallBack.onDiangeComplete(null,
									OnDiangeSendCallBack.ERROR_REQUEST,
									response.Base.description);
						}
					}
				}), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport-level error carries no server description, so a generic
						// connection-error string from resources is passed instead.
						diangeRequest = null;
						logger.d("*********request**********ErrorResponse : "
								+ error.getMessage());
						if (onDiangeSendCallBack != null) {
							onDiangeSendCallBack
									.onDiangeComplete(
											null,
											OnDiangeSendCallBack.ERROR_REQUEST,
											ResourceUtil
													.getString(R.string.connect_error));
						}
					}

				});

		diangeRequest.postRequest();

		return true;
	}

	private String needUpload() {
		GreetingInfoEntity greetingInfoEntity = diangeEntity.resinfo.greetinginfo;
		if (greetingInfoEntity != null
				&& !StringUtil.isBlank(greetingInfoEntity.soundUrl)
				&& !greetingInfoEntity.soundUrl.startsWith("http://"))
			return greetingInfoEntity.soundUrl;
		else
			return "";
	}

	/**
	 * On Honeycomb and later, executeOnExecutor with THREAD_POOL_EXECUTOR runs the upload in
	 * parallel instead of queuing it behind other tasks on AsyncTask's default serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean upload(String filePath) {
		if (uploadTask != null) {
			return false;
		}

		logger.d("*********upload**********");
		uploadTask = new UploadRecordTask();

		// 异步中自定义并发
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			uploadTask.execute(filePath);
		} else {
			uploadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,
					filePath);
		}

		return true;
	}

	private void onUploadSuccess(String soundUrl) {
		// Replaces the local path with the server URL, so needUpload no longer sees a local file,
		// and then posts the order.
		diangeEntity.resinfo.greetinginfo.setUrlFromUpload(soundUrl);
		request();
	}

	private void loadSenderNames() {
		initialNameCache();

		// Fills the fresh list from key "senderNamesCache", the same key saveSenderNames writes
		// under.
		senderNamesCache.loadCache("senderNamesCache", senderNames);
	}

	private void saveSenderNames() {
		// Called for its side effect of loading senderNames and creating the cache.
		getSenderList();

		if (StringUtil.isNotBlank(diangeEntity.username)) {
			// Moves the name to the front without duplicating it, then trims to five. [A,B,C,D,E]
			// sending C gives [C,A,B,D,E]. Sending F gives six entries, and E is dropped.
			senderNames.remove(diangeEntity.username);
			senderNames.add(0, diangeEntity.username);

			while (senderNames.size() > 5) {
				senderNames.remove(senderNames.size() - 1);
			}
		}

		senderNamesCache.saveCache("senderNamesCache", senderNames);
	}

	private void initialNameCache() {
		if (senderNames == null) {
			senderNames = new ArrayList<String>();
		}

		if (senderNamesCache == null) {
			senderNamesCache = new SerializableDiskCache<String>();
		}
	}

	private void showShareDlg(final Context context) {
		String sendTile = "祝福电话 ";
		final String sendTip = "猜猜Ta是否喜欢，去“我的”看看吧";
		// Display pattern month, day, then HH:mm. With a one-digit month, five characters come
		// before the time.
		final DateFormat sSendDateFormat = new SimpleDateFormat("M月dd日HH:mm");
		String downloadTime = "";
		downloadTime = sSendDateFormat.format(System.currentTimeMillis())
				.substring(2, 4);

		Date nowDate = new Date(System.currentTimeMillis());

		// With no scheduled time, the title says the greeting is being delivered now.
		if (StringUtil.isBlank(diangeEntity.sendtime)) {
			downloadTime = sSendDateFormat.format(System.currentTimeMillis());
			sendTile = "祝福正在电话派送";// 已开始派送
		} else {
			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			try {
				Date date = null;
				// sendtime must be in "yyyy-MM-dd HH:mm:ss" form. Unparsable text falls back to
				// the same immediate-delivery title.
				date = dateFormat.parse(diangeEntity.sendtime);
				String time = sSendDateFormat.format(date.getTime());

				// Compares only day of month and month against now, not the year.
				if (nowDate.getDate() == date.getDate()
						&& nowDate.getMonth() == date.getMonth()) {
					// substring(5) keeps only the time. For a formatted value like "3月05日14:30",
					// it yields "14:30".
					sendTile += "今天" + time.substring(5) + "送达";
				} else {
					sendTile += time + "送达";
				}

			} catch (ParseException e) {
				sendTile = "祝福正在电话派送";// 已开始派送
			}
		}

		// songinfo must be non-null here, since its fields are read without a check.
		SongInfoEntity songInfoEntity = diangeEntity.resinfo.songinfo;

		final SendSongSuccessDialog dlg = new SendSongSuccessDialog(context,
				songInfoEntity.songNo, songInfoEntity.songName,
				songInfoEntity.singer, songInfoEntity.playUrl, sendTip,
				sendTile, new SendSongSuccessDialog.Listener() {
					@Override
					public void onGotoRecordView() {

					}

					@Override
					public void onToMain() {
						ActivityJumper.startHomePage(context);
					}

					@Override
					public void onSendSms() {

					}
				});

		dlg.show();

		WindowManager.LayoutParams lp = dlg.getWindow()
				.getAttributes();
		// Resized after show to 92% of screen width and 90% of screen height.
		lp.width = (int) (PhoneUtil.getScreenWidth() * 0.92);
		lp.height = (int) (PhoneUtil.getScreenHeight() * 0.9);
		dlg.getWindow().setAttributes(lp);
	}

	/**
	 * Takes a file path, uploads the file with FileUploader to a signed URL, and returns the raw
	 * server text. The sentinel "noradio" is returned when there is nothing to upload.
	 */
	private class UploadRecordTask extends AsyncTask<String, Void, String> {

		/**
		 * Set by FileUploader's listener while bytes are being written and nulled when it ends.
		 * onCancelled uses them to close a live upload.
		 */
		private DataOutputStream mOutputStream;
		private HttpURLConnection mUploadConn;

		@Override
		protected String doInBackground(String... params) {
			String response = "";

			if (params.length == 0) {
				// "noradio" marks a missing argument or a missing file. onPostExecute treats it,
				// like a blank reply, as an upload failure.
				response = "noradio";
			} else {
				String filepath = params[0];

				final File recordfilew = new File(filepath);

				logger.d("*********upload**********File : " + filepath);
				if (!recordfilew.exists()) {
					response = "noradio";
				} else {
					String uploadUrl = getServerUrl();
					logger.d("*********upload**********serverUrl : " + uploadUrl);
					response = FileUploader.uploadFile(recordfilew,
							uploadUrl, new FileUploader.UploadListener() {

								@Override
								public void onBeginUpload(
										DataOutputStream outputStream,
										HttpURLConnection connection) {
									mOutputStream = outputStream;
									mUploadConn = connection;
								}

								@Override
								public void onEndUpload() {
									mOutputStream = null;
									mUploadConn = null;
								}

							});

				}
			}

			return response;
		}

		@Override
		protected void onPreExecute() {
			logger.d("*********upload**********Start");
		}

		@Override
		protected void onPostExecute(String result) {
			logger.d("*********upload**********Result : " + result);
			// Cleared before the callback so the listener can start a new send straight away.
			uploadTask = null;
			if (StringUtil.isBlank(result) || result.equals("noradio")) {
				if (onDiangeSendCallBack != null) {
					onDiangeSendCallBack.onDiangeComplete(null,
							OnDiangeSendCallBack.ERROR_UPLOAD, "上传失败，请稍后重试");
				}
			} else {
				VerifyAudioFileResponseEntity resultentity = parseVerifyAudioFileResponse(result);
				// Both the request-success and verification checks must pass. Otherwise the
				// server's desc is appended to the failure message.
				if (resultentity.isSuccess()
						&& resultentity.isVerifySuccess()) {
					onUploadSuccess(resultentity.getRecordurl());
				} else {
					if (onDiangeSendCallBack != null) {
						onDiangeSendCallBack
								.onDiangeComplete(
										null,
										OnDiangeSendCallBack.ERROR_UPLOAD,
										"审核失败，请重新录制，失败原因："
												+ resultentity.getmDesc());
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// The close failure is ignored because the stream is discarded either way.
			// Disconnecting then releases the connection.
			if (mOutputStream != null) {
				try {
					mOutputStream.close();
				} catch (IOException e) {

				}
				mOutputStream = null;
			}

			if (mUploadConn != null) {
				mUploadConn.disconnect();
				mUploadConn = null;
			}

			uploadTask = null;
		}

		private String getServerUrl() {
			DateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateTime;
			try {
				dateTime = sDateFormat.format(new Date());
			} catch (Exception e) {
				return "";
			}

			// Characters 4 to 11 of yyyyMMddHHmmss are MMddHHmm, so the year and seconds are
			// dropped from the signed part.
			String partTime = dateTime.substring(4, 12);

			// The signature input is MMddHHmm followed by a fixed string, hashed with Md5Helper.
			String part1 = partTime, part2 = "YOUR_AUDIO_UPLOAD_SALT";
			String orgi = part1 + part2;

			String md5 = "";
			try {
				md5 = Md5Helper.encryptMD5(orgi);
			} catch (Exception e1) {
				return "";
			}

			StringBuilder args = new StringBuilder();

			// t carries the Base64 of the full timestamp and s the Base64 of the UTF-8 digest,
			// each URL-encoded. Any failure in building them returns "" instead of a URL.
			args.append("t=");
			try {
				String timedate = Base64.encode(dateTime.getBytes());
				args.append(URLEncoder.encode(timedate));
			} catch (Exception e1) {
				return "";
			}

			args.append("&s=");
			try {
				String md5a = Base64.encode(md5.getBytes("utf-8"));
				args.append(URLEncoder.encode(md5a));
			} catch (Exception e) {
				return "";
			}

			return RequestController.UrlConfig.getAudioUrl() + "?" + args.toString();
		}

		protected VerifyAudioFileResponseEntity parseVerifyAudioFileResponse(
				String result) {

			VerifyAudioFileResponseEntity entity = new VerifyAudioFileResponseEntity();

			JSONObject json;
			try {
				// Missing keys get opt defaults. A JSON parse failure returns the entity with only
				// the fields set before the failure.
				json = new JSONObject(result);

				entity.setmResultCode(json.optString("resultCode"));
				entity.setmDesc(json.optString("desc"));

				// resultContent is optional. Without it, only resultCode and desc are filled.
				JSONObject content = json.optJSONObject("resultContent");

				if (content != null) {
					entity.setRecordurl(content.optString("recordurl"));
					entity.setRet_Code(content.optInt("ret_code"));
					entity.setType(content.optInt("type"));
					entity.setSong(content.optString("song"));
					entity.setSens_info(content.optString("sens_info"));
					entity.setAd_info(content.optString("ad_info"));

				}
			} catch (JSONException e) {
				return entity;
			}

			return entity;
		}
	}

	public interface OnDiangeSendCallBack {
		/**
		 * Error codes passed to onDiangeComplete: 0 for success, -1 for a failed or rejected
		 * upload, and -2 for a failed post or connection.
		 */
		public static final int NONE_ERROR = 0;
		public static final int ERROR_UPLOAD = -1;
		public static final int ERROR_REQUEST = -2;

		public void onDiangeProgress(int percent);

		public void onDiangeComplete(SendResult result, int error,
				String errorDesc);
	}

}
