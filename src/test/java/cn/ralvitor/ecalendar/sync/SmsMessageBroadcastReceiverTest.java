package cn.ralvitor.ecalendar.sync;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmsMessageBroadcastReceiverTest {

    /** A GSM SMS-DELIVER from 10690000 in UCS-2. */
    private static byte[] pdu(String text) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        byte[] body = text.getBytes("UTF-16BE");
        out.write(body.length);
        out.write(body);
        return out.toByteArray();
    }

    @Test
    public void aVerificationSmsIsHandedToTheScreen() throws Exception {
        final List<Message> got = new ArrayList<Message>();
        SmsMessageBroadcastReceiver receiver = new SmsMessageBroadcastReceiver(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu("你的验证码是 482913"), pdu("晚上一起吃饭")});
        receiver.onReceive(RuntimeEnvironment.getApplication(), sms);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(10005, got.get(0).what);
        assertEquals("你的验证码是 482913", got.get(0).getData().getString("content"));
    }

    @Test
    public void broadcastsOtherThanAnIncomingSmsAreIgnored() {
        final List<Message> got = new ArrayList<Message>();
        SmsMessageBroadcastReceiver receiver = new SmsMessageBroadcastReceiver(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.intent.action.TIME_TICK"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("android.provider.Telephony.SMS_RECEIVED"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, got.size());
    }
}
