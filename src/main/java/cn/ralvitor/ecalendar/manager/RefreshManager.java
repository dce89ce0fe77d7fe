/*
 * Turns record-change calls into EventBus events, broadcasts and sync starts, using a handler to
 * debounce the broadcasts. refreshReminder and refreshDatabase each replace any pending message of
 * their kind with a new one delayed 1.5 s; when it fires, the handler hands the broadcasts to a
 * single-thread executor. getInstance must run first because every broadcast goes through the
 * static appContext it sets.
 */
package cn.ralvitor.ecalendar.manager;

import de.greenrobot.event.EventBus;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.event.GroupItem;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.service.SnoozeNotifier;
import cn.ralvitor.ecalendar.sync.SynService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefreshManager {

	private static RefreshManager instance = null;
	/**
	 * With one worker thread, broadcast batches run one at a time in the order the handler queued
	 * them.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * that thread needs a looper. Message 0 carries the action type in arg1 and the notice id in
	 * arg2.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				final int noticeId = msg.arg2;
				final int actionType = msg.arg1;
				// The broadcasts run on a shared single-thread executor, so they never run on the
				// handler's thread.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						UiUtils.log("e", "RefreshManager", "Thread.start......");
						Intent intent = new Intent();
						intent.putExtra("noticeId", noticeId);
						// Type 7 sends the delete action, 6 the update action, and 5 or any other
						// value the add action.
						switch (actionType) {
						case 7:
							intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DelOneNotice");
							break;
						case 5:
							intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_AddOneNotice");
							break;
						case 6:
							intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_UpdateOneNotice");
							break;
						default:
							intent.setAction("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_AddOneNotice");
							break;
						}
						appContext.sendBroadcast(intent);
						Intent zero_intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE");
						appContext.sendBroadcast(zero_intent);

						Intent month_zero_intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
						appContext.sendBroadcast(month_zero_intent);

						Intent festival_page_intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.FESTIVAL_TASK_HAS_CHANGED");
						appContext.sendBroadcast(festival_page_intent);
						UiUtils.log("e", "RefreshManager", "Thread.end......");
					}
				});
			} else if (msg.what == 1) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DBCHANGED");
						appContext.sendBroadcast(intent);
						Intent zero_intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE");
						appContext.sendBroadcast(zero_intent);

						Intent month_zero_intent = new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
						appContext.sendBroadcast(month_zero_intent);

						Intent festival_page_intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.FESTIVAL_TASK_HAS_CHANGED");
						appContext.sendBroadcast(festival_page_intent);
					}
				});
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Overwritten with the application context on every getInstance call, and null until the first
	 * one.
	 */
	private static Context appContext;

	public static RefreshManager getInstance(Context context) {
		if (instance == null) {
			instance = new RefreshManager(context.getApplicationContext());
		}
		appContext = context.getApplicationContext();
		return instance;
	}

	private RefreshManager(Context context) {
	}

	public void notifyChange(int action_type, int remind_id, int year, int month) {
		notifyChangeWithText(action_type, remind_id, year, month, false, "");
	}

	public void notifyChangeWithType(int action_type, int action_id, int year, int month, int flag) {
		notifyChangeFull(action_type, action_id, year, month, false, "", flag);
	}

	/**
	 * Forwards an empty text with flag 0, so when posting is allowed the plain postEvent path is
	 * taken.
	 */
	public void notifyChangeWithText(int action_type, int action_id, int year, int month, boolean nopost, String sql) {
		notifyChangeFull(action_type, action_id, year, month, nopost, "", 0);
	}

	/**
	 * Steps run in this order: optional event post, then a notebook-widget broadcast when year is
	 * 1, otherwise a database refresh for month 5001 or a reminder refresh; then a sync start
	 * unless flag is 1, and a GroupItem event for action_id 7.
	 */
	public void notifyChangeFull(int action_type, int action_id, int year, int month, boolean nopost, String sql, int flag) {
		if (!nopost) {
			if (flag == 1) {
				postEventWithType(action_id, year, month, flag);
			} else {
				if (TextUtils.isEmpty(sql)) {
					postEvent(action_id, year, month);
				} else {
					postEventWithText(action_id, year, month, sql);
				}
			}
		}

		if (year == 1) {
			appContext.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
		} else {
			if (month == 5001) {
				refreshDatabase(action_id, action_type);
			} else {
				refreshReminder(action_id, action_type);
			}
		}
		if (flag != 1) {
			SynService.startIfNeeded(appContext);
		}

		if (action_id == 7) {
			EventBus.getDefault().post(new GroupItem());
		}
	}

	/**
	 * Type 5 and id -1 make both refreshes skip the notification and alarm cancelling and only
	 * schedule their delayed broadcasts.
	 */
	public void notifyAllChanged() {
		EventBus.getDefault().post(new ReminderItem(9));
		appContext.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
		refreshDatabase(5, -1);
		refreshReminder(5, -1);
		SynService.startIfNeeded(appContext);
	}

	public void refreshReminder(int action_type, int remind_id) {
		UiUtils.log("w", "@@@", "refresh:" + System.currentTimeMillis());
		// 5 表示新增
		if (action_type != 5) {
			SnoozeNotifier.getInstance().cancelNotification(appContext, UiUtils.buildRequestCode(appContext, remind_id, 1));
		}
		// Removing the pending message debounces the refresh: three calls 500 ms apart produce one
		// broadcast 1.5 s after the last call, carrying its arguments.
		handler.removeMessages(0);
		Message msg = handler.obtainMessage(0, action_type, remind_id);
		handler.sendMessageDelayed(msg, 1500);
	}

	private void refreshDatabase(int action_type, int remind_id) {
		// Cancelling happens only for a real id and a non-add action.
		if (remind_id != -1 && action_type != 5) {
			SnoozeNotifier.getInstance().cancelNotification(appContext, UiUtils.buildRequestCode(appContext, remind_id, 1));
			cancelAlarm(appContext, remind_id, true);
		}
		handler.removeMessages(1);
		Message msg = handler.obtainMessage(1);
		handler.sendMessageDelayed(msg, 1500);
	}

	private void cancelAlarm(Context mContext, int remind_id, boolean refresh) {
		if (refresh) {
			CalendarDatabase.getInstance(mContext).refreshOtherData(remind_id);
		}
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent4 = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID");
		// Cancel only matches the alarm if the action and request code are the same as when it was
		// scheduled.
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(mContext, UiUtils.buildRequestCode(mContext, remind_id, 1), intent4, 0);
		alarmManager.cancel(pendingIntent4);
	}

	private void postEvent(int noteID, int fromYear, int fromMonth) {
		ReminderItem item = new ReminderItem(0);
		item.setDate(noteID, fromYear, fromMonth);
		EventBus.getDefault().post(item);
	}

	private void postEventWithType(int noteID, int fromYear, int fromMonth, int flag) {
		ReminderItem item = new ReminderItem(0);
		item.setDate(noteID, fromYear, fromMonth);
		item.setFlag(flag);
		EventBus.getDefault().post(item);
	}

	private void postEventWithText(int noteID, int fromYear, int fromMonth, String sql) {
		// Unlike postEvent, the text goes into the ReminderItem constructor along with type 0.
		ReminderItem item = new ReminderItem(0, sql);
		item.setDate(noteID, fromYear, fromMonth);
		EventBus.getDefault().post(item);
	}
}
