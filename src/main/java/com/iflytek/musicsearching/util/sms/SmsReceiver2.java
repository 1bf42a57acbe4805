/*
 * Receives incoming SMS only while registered against an Activity. register replaces any earlier
 * registration with a new high-priority one. onReceive rebuilds the message from its PDUs and
 * passes the body and sender to the listener. unRegister drops the registration, and because
 * mContext records where it is held, unRegister can be called any number of times.
 */
package com.iflytek.musicsearching.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Dynamic, high-priority receiver of incoming SMS: joins the PDUs of one delivery into one text,
 * hands it to the listener and aborts the (ordered) broadcast when the listener consumed it.
 */
public class SmsReceiver2 extends BroadcastReceiver {

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /** The highest priority an app may ask for (SYSTEM_HIGH_PRIORITY is reserved). */
    private static final int PRIORITY = IntentFilter.SYSTEM_HIGH_PRIORITY - 1;

    public interface OnSMSReceiveListener {
        /** Returns true when the message was consumed and should reach no one else. */
        boolean onSMSReceived(String msgBody, String sender);
    }

    private OnSMSReceiveListener mListener;
    private Context mContext;

    public void setSMSReceiveListener(OnSMSReceiveListener listener) {
        mListener = listener;
    }

    public void register(Activity activity) {
        // Unregistering first keeps the receiver from being registered twice when register is
        // called again.
        unRegister();
        IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVED);
        filter.setPriority(PRIORITY);
        mContext = activity;
        activity.registerReceiver(this, filter);
    }

    public void unRegister() {
        if (mContext != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered; catching it lets mContext still be cleared.
            try {
                mContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // 未注册
            }
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_SMS_RECEIVED.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // The "pdus" extra holds one byte array per segment of a multi-part message.
        Object[] pdus = extras != null ? (Object[]) extras.get("pdus") : null;
        if (pdus == null || pdus.length == 0) {
            return;
        }
        // "format" may be absent; createFromPdu then falls back to the single-argument parser.
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        String sender = null;
        for (Object pdu : pdus) {
            // Segments that fail to parse are skipped. The sender comes from the first parsed
            // segment, and bodies are appended in array order.
            SmsMessage message = createFromPdu((byte[]) pdu, format);
            if (message == null) {
                continue;
            }
            if (sender == null) {
                sender = message.getOriginatingAddress();
            }
            if (message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        // Nothing is delivered when no segment could be parsed.
        if (sender == null) {
            return;
        }
        OnSMSReceiveListener listener = mListener;
        // Aborting applies only to ordered broadcasts, so it is attempted only for those and only
        // when the listener returns true.
        if (listener != null && listener.onSMSReceived(body.toString(), sender) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    @SuppressWarnings("deprecation")
    private static SmsMessage createFromPdu(byte[] pdu, String format) {
        // The format-aware overload exists from API 23 (M). Older releases, or a missing format,
        // use the deprecated one-argument parser.
        if (format != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return SmsMessage.createFromPdu(pdu, format);
        }
        return SmsMessage.createFromPdu(pdu);
    }
}
