/*
 * Watches incoming SMS broadcasts and forwards each message body containing the R.string.jallalor
 * text to the handler given at construction, as message 10005 with the body under "content".
 * Broadcasts with another action, no extras or no pdus array are ignored.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;

/**
 * 监听短信广播
 */
public class SmsMessageBroadcastReceiver extends BroadcastReceiver {
	private Handler handler;

	public SmsMessageBroadcastReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null
				|| !"android.provider.Telephony.SMS_RECEIVED".equals(intent
						.getAction())) {
			return;
		}
		// 获取短信内容
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdusObj = null;
		Object objects = (Object) bundle.get("pdus");
		// If "pdus" is missing or not an Object array, pdusObj stays null and the broadcast is
		// dropped.
		if (objects instanceof Object[]) {
			pdusObj = (Object[]) objects;
		}
		if (pdusObj == null) {
			return;
		}
		SmsMessage[] messages = new SmsMessage[pdusObj.length];
		for (int i = 0; i < messages.length; i++) {
			// Each pdu is decoded and checked on its own, so one broadcast can send several
			// messages to the handler.
			messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
		}
		for (SmsMessage sms : messages) {
			String content = sms.getMessageBody(); // 获得短信内容
			if (!TextUtils.isEmpty(content)
					&& content.contains(context.getResources().getString(R.string.jallalor))) {
				Message msg = handler.obtainMessage(10005);
				msg.getData().putString("content", content);
				handler.sendMessage(msg);
			}
		}

	}
}
