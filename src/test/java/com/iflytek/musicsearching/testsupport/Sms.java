package com.iflytek.musicsearching.testsupport;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;

/** A text message arriving on the phone, as the radio delivers it. */
public final class Sms {
    private Sms() {
    }

    /** Sends SMS_RECEIVED (ordered, as the system does) with the message from this national number. */
    public static void deliver(Context context, String from, String text) throws Exception {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu(from, text)});
        sms.putExtra("format", "3gpp");
        context.sendOrderedBroadcast(sms, null);
    }

    /** A GSM SMS-DELIVER PDU from a national number, text in UCS2. */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81});
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        byte[] body = text.getBytes("UTF-16BE");
        pdu.write(new byte[]{0x00, 0x08, 0x42, 0x50, 0x10, 0x21, 0x43, 0x00, 0x23, (byte) body.length});
        pdu.write(body);
        return pdu.toByteArray();
    }
}
