/*
 * Posts and removes status-bar notifications that tell the user when a snoozed reminder or a
 * public notice ends. Both show methods format the end time as a clock string in the device's 12-
 * or 24-hour setting. Each builds a broadcast PendingIntent whose cancel action carries the item
 * id, then posts an ongoing notification. The notification id is the same number as the
 * PendingIntent request code, and for snooze items with a positive id it comes from
 * UiUtils.buildRequestCode. cancelNotification must therefore receive that derived number, not the
 * raw item id.
 */
package cn.ralvitor.ecalendar.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

public class SnoozeNotifier {
	
	private static SnoozeNotifier instance = null;

	private SnoozeNotifier(){};
	
	public static SnoozeNotifier getInstance() {
		if(instance==null){
			instance = new SnoozeNotifier();
		}
		return instance;
	}
	
	/**
	 * The id has to be the one given to notify. For positive snooze ids that is the
	 * buildRequestCode result, not alertData.id.
	 */
	public void cancelNotification(Context context,int notification_id) {
		getNotificationManager(context).cancel(notification_id);
	}
	
	public NotificationManager getNotificationManager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void showSnoozeNotification(long endTime,CalendarEvent alertData,Context context) {
		String title = "";
		// The title falls back from title to note to the subcategory name. For example, an empty
		// title with the note "Call" shows "Call".
		if (!TextUtils.isEmpty(alertData.title)) {
			title = alertData.title;
		} else if(!TextUtils.isEmpty(alertData.note)){
			title = alertData.note;
		}else {
			title = UiUtils.getSubCatName(context,alertData.subCatId);
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTime);

		Intent cancelIntent = new Intent();
		// Subcategory 5001 gets the alarm-snooze cancel action with an "alarmId" extra, and every
		// other subcategory gets the notice-snooze action with a "noticeId" extra.
		if(alertData.subCatId == 5001) {
			cancelIntent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMSNOOZE_CANCEL");
			cancelIntent.putExtra("alarmId", alertData.id);
		}else {
			cancelIntent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_NOTICESNOOZE_CANCEL");
			cancelIntent.putExtra("noticeId", alertData.id);
		}
		int notification_id = alertData.id;
		// Ids of zero or less are used unchanged. Only positive ids go through buildRequestCode,
		// which receives kind 1 here and kind 2 for public notices.
		if(alertData.id>0) notification_id = UiUtils.buildRequestCode(context,alertData.id, 1);
		PendingIntent pi = PendingIntent.getBroadcast(context, notification_id, cancelIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		String content = context.getString(R.string.alarm_notify_snooze_text,formatTime(context, c));
		// setOngoing keeps the entry from being swiped away. Tapping it sends the cancel
		// broadcast, and auto-cancel then removes it.
		builder.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(UiUtils.getNotificationIcon())
				.setAutoCancel(true)
				.setOngoing(true)
				.setTicker(content)
				.setContentIntent(pi);
		NotificationManager mNotification = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotification.notify(notification_id, builder.build());
	}

	public void showPublicNotification(Context context,long endTime,int noticeId,String title) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTime);

		Intent cancelIntent = new Intent();
		cancelIntent.putExtra("noticeId", noticeId);
		cancelIntent.setAction("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_CANCEL");

		// The kind argument here is 2 where snooze notifications pass 1, and every noticeId goes
		// through buildRequestCode regardless of sign.
		int notification_id = UiUtils.buildRequestCode(context,noticeId, 2);
		PendingIntent pi = PendingIntent.getBroadcast(context, notification_id, cancelIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		String content = context.getString(R.string.alarm_notify_snooze_text,formatTime(context, c));
		builder.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(UiUtils.getNotificationIcon())
				.setAutoCancel(true)
				.setOngoing(true)
				.setTicker(content)
				.setContentIntent(pi);
		NotificationManager mNotification = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotification.notify(notification_id, builder.build());
	}

	/**
	 * Formats the given time as either 24 hour time (kk:mm) or 12 hour time (h:mm am/pm).
	 */
	private String formatTime(Context context, Calendar c) {
		// With android DateFormat, "kk" counts hours 1 to 24, so 00:30 shows as "24:30". "h:mm aa"
		// gives, for example, "3:05 PM".
		String formatString = is24HourFormat(context) ? "kk:mm" : "h:mm aa";
		return c == null ? "" : (String) DateFormat.format(formatString, c);
	}
	
	/**
	 * Determines whether 24-hour time format should be used based on the current locale and the user's settings.
	 */
	 private boolean is24HourFormat(Context context) {
		 return DateFormat.is24HourFormat(context);
	 }
}
