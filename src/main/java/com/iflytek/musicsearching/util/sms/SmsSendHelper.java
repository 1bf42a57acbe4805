/*
 * Sends one text to a list of contacts in one of two ways. sendMessageByMy sends directly through
 * SmsManager, with send and delivery broadcasts whose action strings match those SMSReceiver
 * checks. sendMessageBySystem opens the messaging app with the recipients and body filled in,
 * leaving the user to send it.
 */
package com.iflytek.musicsearching.util.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信发送，对应于业务处理中发送短信的功能
 */

public class SmsSendHelper {

	private static Logger logger = Logger.log2File("SmsSendHelper");

	public static final String ACTION_SMS_DELIVERY = "com.iflytek.sms.delivery";
	public static final String ACTION_SMS_SEND = "com.iflytek.sms.send";

	/**
	 * 用手机系统发送短信
	 */
	public static void sendMessageByMy(List<ContactEntity> sendList,
			String content) {

		// A null or empty list, or blank content, sends nothing.
		if (sendList == null || sendList.size() <= 0
				|| StringUtil.isBlank(content))
			return;
		logger.d("发送短信，内容为 " + content);
		SmsManager manager = SmsManager.getDefault();
		Intent sendIntent = new Intent(ACTION_SMS_SEND);
		// One sent and one delivered PendingIntent, both with request code 0 and flags 0, are
		// shared by every recipient and every part.
		PendingIntent pi = PendingIntent.getBroadcast(
				MainApplication.globalContext(), 0, sendIntent, 0);
		Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
		PendingIntent delpi = PendingIntent.getBroadcast(
				MainApplication.globalContext(), 0, deliveryIntent, 0);
		// Content longer than 70 characters takes the multipart path, and divideMessage decides
		// how it is split.
		if (content.length() > 70) {
			ArrayList<String> msgs = manager.divideMessage(content); // 因为一条短信有字数限制，因此要将长短信拆分
			for (int i = 0; i < sendList.size(); i++) {

				ArrayList<PendingIntent> spi = new ArrayList<PendingIntent>();
				spi.add(pi);
				ArrayList<PendingIntent> delpis = new ArrayList<PendingIntent>();
				delpis.add(delpi);
				try{
				manager.sendMultipartTextMessage(sendList.get(i).mPhoneNumber,
						null, msgs, spi, delpis);
				}catch(Exception e){
					// Any exception shows the permission warning toast and returns, so recipients
					// after the failing one are not sent to.
					ToastFactory.showLongWarnToast(MainApplication.globalContext().
							getString(R.string.send_sms_permission_denied_warning));
					return;
				}
				logger.d("Send a sms receiver is "
						+ sendList.get(i).mPhoneNumber + "  content is "
						+ content);
			}

		} else {
			for (int i = 0; i < sendList.size(); i++) {
				try{
				manager.sendTextMessage(sendList.get(i).mPhoneNumber, null,
						content, pi, delpi);	
				}catch(Exception e){
					// Same handling as the multipart path: toast, then stop without trying the
					// remaining recipients.
					ToastFactory.showLongWarnToast(MainApplication.globalContext().
							getString(R.string.send_sms_permission_denied_warning));
					return;
				}
				logger.d("Send a sms receiver is "
						+ sendList.get(i).mPhoneNumber + "  content is "
						+ content);
			}

		}
	}

	/**
	 * 用系统短信发送短信
	 */
	public static void sendMessageBySystem(List<ContactEntity> sendList,
			String content) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO); // 其中smsto表示短信，mmsto表示彩信
		String data = "smsto:";
		for (int i = 0; i < sendList.size(); i++) {
			// Numbers are joined with ";", so "111" and "222" give "smsto:111;222;".
			data = data + sendList.get(i).mPhoneNumber + ";";
		}
		sendIntent.setData(Uri.parse(data));

		sendIntent.putExtra("sms_body", content); // 前面为短信的关键字，后面为短信内容
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an Activity.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.globalContext().startActivity(sendIntent); // 启动程序，发送短信
	}

}
