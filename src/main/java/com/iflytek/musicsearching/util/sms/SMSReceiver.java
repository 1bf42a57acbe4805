/*
 * Logs to standard output the action of each broadcast it gets. For the SMS send and delivery
 * actions that SmsSendHelper attaches to its PendingIntents, it also logs success or failure from
 * the result code. Any other action, including the SMS_RECEIVED constant, is only printed.
 */
package com.iflytek.musicsearching.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class SMSReceiver extends BroadcastReceiver {

	private static final String ACTION_SMS_DELIVERY = "com.iflytek.sms.delivery";
	
	private static final String ACTION_SMS_SEND = "com.iflytek.sms.send";
	
	private static final String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";
	
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null) {
			System.out.println(intent);
		} else {
			String action = intent.getAction();
			System.out.println(action);
			// The result code is the one set on the broadcast, and RESULT_OK marks success. The
			// send branch has no default case, so other send codes print nothing beyond the
			// action.
			int resultCode = getResultCode();
			if (action.equals(ACTION_SMS_SEND)) {

				switch (resultCode) {
				case Activity.RESULT_OK:
					System.out.println("发送成功");
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					System.out.println("发送失败");
					break;
				}

			} else if (action.equals(ACTION_SMS_DELIVERY)) {

				switch (resultCode) {
				case Activity.RESULT_OK:
					System.out.println("接收成功");
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					System.out.println("接收失败");
					break;
				// A delivery result code outside the listed cases is logged separately from
				// success and failure.
				default:
					System.out.println("接收default");
				
				}

			} 
		}
	}

}
