/*
 * Registers SmsReceiver2 on an activity next to a priority-0 receiver for the same action,
 * standing in for the inbox. It then delivers an ordered SMS_RECEIVED broadcast through
 * Sms.deliver and checks that the listener got the body and sender decoded from the PDU, and that
 * the lower receiver got nothing.
 */
package com.iflytek.musicsearching.util.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.iflytek.musicsearching.testsupport.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A code SMS reaches the listener decoded, and a consumed one goes no further. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsReceiver2Test {

    @Test
    public void consumedMessageIsDecodedAndAborted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] got = new String[2];
        SmsReceiver2 receiver = new SmsReceiver2();
        // Returning true claims the message, so the ordered broadcast should go no further.
        receiver.setSMSReceiveListener(new SmsReceiver2.OnSMSReceiveListener() {
            @Override
            public boolean onSMSReceived(String msgBody, String sender) {
                got[0] = msgBody;
                got[1] = sender;
                return true;
            }
        });
        // The inbox assertion below holds only if this receiver runs before the priority-0 one and
        // aborts the ordered broadcast.
        receiver.register(activity);
        final boolean[] inboxGotIt = {false};
        IntentFilter inboxFilter = new IntentFilter(SmsReceiver2.ACTION_SMS_RECEIVED);
        inboxFilter.setPriority(0);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inboxGotIt[0] = true;
            }
        }, inboxFilter);

        // The sender is a national number and the text is Chinese, so the PDU carries it in UCS2
        // and the receiver must decode it.
        Sms.deliver(activity, "10690000", "您的验证码是4821");
        // Runs the queued receivers in priority order.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您的验证码是4821", got[0]);
        assertEquals("10690000", got[1]);
        assertFalse(inboxGotIt[0]);
    }
}
