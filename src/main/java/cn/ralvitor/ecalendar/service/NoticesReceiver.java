/*
 * Receives the app's broadcast actions and sends each one to a matching reaction. Reactions
 * include setting exact alarms for today's reminders, showing a reminder screen or notification
 * when an alarm fires, and restarting the notification-bar services. Light refresh work goes
 * through the inner handler, whose message codes start the daily, weekly or almanac notification
 * service or rebroadcast database changes. loadNotices fills the shared notices list with today's
 * ringing reminders sorted by time. scheduleNotices then sets alarms only for the earliest
 * upcoming time, and a fired ShowNotice broadcast ends by sending GetNextNotice, which schedules
 * the following time. The current date, lunar strings and summary text are instance fields that
 * refreshCurrentTime and loadNotices write and the handler reads.
 */
package cn.ralvitor.ecalendar.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.TaskItem;
import cn.ralvitor.ecalendar.common.AdUpdateScheduler;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PrefKeys;
import cn.ralvitor.ecalendar.common.WeatherNoticeManager;
import cn.ralvitor.ecalendar.manager.AlarmCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.remind.RemindNotifier;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.mc.MenstrualCycleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticesReceiver extends BroadcastReceiver {
	/**
	 * Fetched lazily in handleAlarmIntent and marked active before each alarm broadcast is
	 * handled.
	 */
	public AlarmCalculator ringManager;

	/**
	 * Lets only one GetNextNotice load run at a time. It is set when a load starts and cleared 15
	 * seconds after scheduling, so repeated broadcasts inside that window are ignored.
	 */
	boolean loading = false;

	/**
	 * Application context, saved again on every onReceive. Handler messages and background threads
	 * read it, so they depend on onReceive having run at least once.
	 */
	private Context context;
	/**
	 * Tip strings reloaded on every broadcast; the Period action shows one of them at random.
	 */
	private String[] periodTips;

	@Override
	public synchronized void onReceive(final Context ctx, final Intent intent) {
		context = ctx.getApplicationContext();
		periodTips = context.getResources().getStringArray(R.array.period_tips_array);
		String strAction = intent.getAction();

		if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GETNEEDREMINDID".equals(strAction)) {

			final PendingResult r;
			// goAsync only exists from API 11, so on older versions r stays null and only the wake
			// lock keeps the CPU running while the worker finishes.
			if (Build.VERSION.SDK_INT > 10) {
				r = goAsync();
			} else {
				r = null;
			}
			// The wake lock is taken before handing off so the device cannot sleep before the
			// worker runs. The worker releases it after handleAlarmIntent returns.
			final PowerManager.WakeLock wl = WakeLockHelper.acquireWakeLock(ctx);
			wl.acquire();
			// Called before cachedThreadPool is read.
			ApplicationManager.getInstance().initCachedExecutor();
			ApplicationManager.getInstance().cachedThreadPool.execute(new Runnable() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void run() {
					handleAlarmIntent(ctx, intent);
					// Ends the async broadcast only after the alarm has been handled.
					if (r != null)
						r.finish();
					wl.release();
				}
			});
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE")) {
			// Forwarded as arg1. Handler case 2 treats 1 as forced and passes it on as the
			// isQianzhi extra; a missing extra gives 0, meaning not forced.
			int isQiangzhi = intent.getIntExtra("isQiangzhi", 0);
			Message message = handler.obtainMessage();
			message.what = 2;
			message.arg1 = isQiangzhi;
			handler.sendMessage(message);
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification")) {
			// Both args are zero here, so case 2 reloads notices first and does not force.
			handler.sendEmptyMessage(2);
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification")) {
			handler.sendEmptyMessage(6);
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification")) {
			handler.sendEmptyMessage(3);
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_RingStateChanged")) {
			// Cancels the alarms for the stored date first. Message 1 then reloads and
			// reschedules, so only reminders that still ring get alarms again.
			resetDayAlarms(context);
			handler.sendEmptyMessage(1);
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GetNextNotice".equals(strAction)) {
			// A cached non-empty list is reused; a load happens only when the list is null or
			// empty.
			if (!loading) {
				loading = true;

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (notices == null || notices.isEmpty())
							loadNotices();

						scheduleNotices();

						// Posted to the handler, so the flag is cleared on the handler's thread
						// 15000 ms after scheduling ends.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								loading = false;
							}
						}, 15 * 1000);
					}
				}).start();
			}
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged".equals(strAction)) {
			// After a clock or date change, every date-dependent job below is rescheduled against
			// the new time.
			ctx.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
			AdUpdateScheduler.scheduleAdUpdate(ctx);

			// 更新节气提醒和定时推送
			JieqiNoticeHelper.scheduleSolarTermNotice(ctx);
			PushHelper.scheduleStoredMessages(ctx);
			WeatherNoticeManager.getInstance(ctx).scheduleDailyNotice();
			// 检测是否在时间调正前有经期提醒设置的就取消
			MenstrualCycleManager.checkPeriodReminder(ctx);

			if (UiUtils.isDateSyncAllowed()) {
				Date date = new Date();
				// Built from year, month and day without padding; for example, 5 March 2024 gives
				// "202435". When it differs from the value stored through setDeviceToken, the
				// 19:00 alarm is cancelled and set again, at most once per date string.
				String dateString = "" + (1900 + date.getYear()) + (date.getMonth() + 1) + date.getDate();
				CalendarSettings settings = CalendarSettings.getInstance(context);
				String oldDate = settings.getDeviceToken();
				if (!dateString.equals(oldDate)) {
					cancelJiabanAlarm(context);
					settings.setDeviceToken(dateString);
					setJiabanAlarm(context);
				}
			}

			// Brings year, month and day up to date before they are stored as the settings date.
			refreshCurrentTime();
			CalendarSettings.getInstance(context).setDate(year, month, day);
			// Message 0 broadcasts the database change with isNeedDelAllOther set; message 10
			// broadcasts the public notice change.
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(10);

			new Thread(new Runnable() {
				@Override
				public void run() {

					loadNotices();
					scheduleNotices();
					Message message = handler.obtainMessage();
					message.what = 2;
					// arg2 = 1 tells case 2 to skip loading, because this thread has just called
					// loadNotices.
					message.arg2 = 1;
					message.sendToTarget();
					handler.sendEmptyMessage(3);
					// 时间调正的时候重置桌面的闹钟
					AlarmScheduler.getInstance(ApplicationManager.appContext).refreshWidgetAlarm();
				}
			}).start();
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice".equals(strAction)) {
			Bundle bundle = new Bundle();
			// Defaults to 0 when the alarm intent has no id.
			final int intExtra = intent.getIntExtra("id", 0);
			boolean isDelay = intent.getBooleanExtra("isDelay", false);
			boolean isHolidayNotice = true;
			// Ids from offset - 23 up to offset are shown only between 9:50 and 10:10, unless the
			// intent is a delayed one. For example, 10:05 gives 1005 and is shown, while 10:15
			// gives 1015 and is dropped. Every other id is always shown.
			if (intExtra <= JieqiNoticeHelper.offset && intExtra > JieqiNoticeHelper.offset - 24) {
				int[] dateParts = UiUtils.getCurrentDateTime();
				// Time packed as hour * 100 + minute, so 9:50 becomes 950.
				int currentTime = dateParts[3] * 100 + dateParts[4];
				if (currentTime > 1010 || currentTime < 950) {
					isHolidayNotice = false;
				} else {
					isHolidayNotice = true;
				}
			}
			if(isHolidayNotice || isDelay){
				//检查弹窗
				RemindNotifier.checkOverlayVisible(ctx, new RemindNotifier.RemindCallback() {
					
					@Override
					public void onResult(boolean isAllowScreenOff, boolean isOverlayVisible) {
						// 跳转之前 检测 如果是横屏且全屏 只push通知栏
						if(isAllowScreenOff && isOverlayVisible){
							// Runs when both flags are true. The notification title falls back
							// from title to note to the subcategory name.
							RemindNotifier.runRemindTask(ctx, intExtra, false, new ResultCallback() {
								
								@Override
								public void onResult(Object t) {
									MLog.e("检测到全屏且横屏 只弹通知栏 "+intExtra);
									if (t != null) {
										CalendarEvent event = (CalendarEvent)t;
										
										String title = "";
										if(!TextUtils.isEmpty(event.title)){
											title = event.title;
										} else if(!TextUtils.isEmpty(event.note)){
											title = event.note;
										} else {
											title = UiUtils.getSubCatName(ctx, event.subCatId);
										}
										RemindNotifier.showRemindNotification(event.id, title, ctx, false);
									}
									
									// GetNextNotice is sent from both callbacks, so the next
									// reminder time is scheduled whether or not an event came
									// back.
									ctx.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GetNextNotice"));
								}
								
								@Override
								public void onEmpty() {
									ctx.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GetNextNotice"));
								}
							});
						} else {
							//不是全屏且横屏 弹出提醒界面
							MLog.e("不是全屏且横屏 弹出提醒界面 "+intExtra);
							Intent aIntent = new Intent(ctx, AlarmRemindActivity.class);
							bundle.putInt("festvial_id", intExtra);
							aIntent.putExtras(bundle);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Each launch gets a unique action, so intents for the same activity
							// are never treated as equal.
							aIntent.setAction("action_" + intExtra + "_" + System.currentTimeMillis());
							ctx.startActivity(aIntent);
							ctx.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_GetNextNotice"));
						}
					}
				});
			}
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_AddOneNotice".equals(strAction)) {
			// A new reminder reloads and reschedules the day, refreshes the weekly view and resets
			// the widget alarm.
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(3);
			AlarmScheduler.getInstance(ApplicationManager.appContext).refreshWidgetAlarm();
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DelOneNotice".equals(strAction)
				|| "cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_UpdateOneNotice".equals(strAction)) {
			// A positive id goes through buildRequestCode, the same way setNoticeAlarm registered
			// it. Zero and negative ids are used directly as request codes, matching the fixed
			// codes that resetDayAlarms cancels. The value is -1000 when the extra is missing.
			int alarmId = intent.getIntExtra("noticeId", -1000);
			if (alarmId > 0) {
				cancelNoticeAlarm(context, UiUtils.buildRequestCode(context, alarmId, 1));
			} else {
				cancelNoticeAlarm(context, alarmId);
			}
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(3);
			AlarmScheduler.getInstance(ApplicationManager.appContext).refreshWidgetAlarm();
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA".equals(strAction)) {
			handler.sendEmptyMessage(0);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(3);
			AlarmScheduler.getInstance(ApplicationManager.appContext).refreshWidgetAlarm();
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Jiaban".equals(strAction)) {
			showHolidayNotice();
		} else if ("cn.ralvitor.ecalendar.play_ACTION_SUISENT_NOTICESNOOZE_CANCEL".equals(strAction)) {
			UiUtils.showToast(context, R.string.cancelNotice);
			// Same request-code rule as for the delete and update branch above.
			int noticeId = intent.getIntExtra("noticeId", -1);
			if (noticeId > 0) {
				cancelNoticeAlarm(context, UiUtils.buildRequestCode(context, noticeId, 1));
			} else {
				cancelNoticeAlarm(context, noticeId);
			}
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK")) {
			handler.sendEmptyMessage(2);
			AlarmScheduler.getInstance(ApplicationManager.appContext).refreshWidgetAlarm();
		} else if("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Period".equalsIgnoreCase(strAction)) {
			// Math.random() is below 1, so the index stays in range; with five tips it is 0 to 4.
			int randomIndex = (int) (Math.random() * periodTips.length);
			showPeriodNotification(periodTips[randomIndex]);
		} else if("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_PeriodCheck".equalsIgnoreCase(strAction)) {
			MenstrualCycleManager.checkPeriodReminder(ctx);
		}
	}

	/**
	 * Opens the main activity when tapped. A fixed notification id is used, so each new tip
	 * replaces the one still shown.
	 */
	private void showPeriodNotification(String tip) {
		String notificationService = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(notificationService);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent mIntent = new Intent(context, ECalendar.class);
		PendingIntent pI = PendingIntent.getActivity(context, 0, mIntent, 0);
		String title = context.getString(R.string.app_name3);
		builder.setContentTitle(title).setContentText(tip).setSmallIcon(UiUtils.getNotificationIcon())
				.setAutoCancel(true).setTicker(tip).setContentIntent(pI);

		Notification nt = builder.build();
		notificationManager.notify(MenstrualCycleManager.UNUSED_REQUEST_CODE, nt);
	}

	/**
	 * Uses notification id 100, so a repeat replaces the earlier one. The action extra 1 is handed
	 * to the main activity.
	 */
	private void showHolidayNotice() {
		Intent intent = new Intent(context, ECalendar.class);
		intent.putExtra("action", 1);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("注意：明天节假日调休").setContentText("亲，明天要正常上班噢!请检查下你的起床闹钟是否需要调整.").setSmallIcon(UiUtils.getNotificationIcon())
				.setAutoCancel(true).setTicker("明天节假日调休").setContentIntent(pi);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Full sound and vibration defaults only from 7:00 to 20:59; outside those hours only the
		// light is used.
		if (hour >= 7 && hour < 21) {
			builder.setDefaults(NotificationCompat.DEFAULT_ALL);
		} else {
			builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		nm.notify(100, notification);
	}

	// 按时间对提醒进行排列
	class NoticeComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			CalendarEvent log0 = (CalendarEvent) arg0;
			CalendarEvent log1 = (CalendarEvent) arg1;
			return compareNotices(log0, log1);
		}

		public int compareNotices(CalendarEvent log0, CalendarEvent log1) {
			// 按时间排
			if (log0.nhour <= log1.nhour) {
				if (log0.nhour < log1.nhour) {
					return -1;
				} else {
					if (log0.nminute <= log1.nminute) {
						if (log0.nminute < log1.nminute) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return 1;
					}
				}

			} else {
				return 1;
			}
		}
	}

	/**
	 * Today's ringing reminders sorted by time. The list object also serves as the lock that keeps
	 * loadNotices and scheduleNotices from running together.
	 */
	private ArrayList<CalendarEvent> notices = new ArrayList<CalendarEvent>();
	/**
	 * Raw query results for several days, held before loadNotices filters them into notices.
	 */
	private ArrayList<CalendarEvent> todayNotices = new ArrayList<CalendarEvent>();
	/**
	 * Starting values only; refreshCurrentTime overwrites them before use.
	 */
	private int year = 2010, month = 12, day = 10;
	private int hour = 0;
	private int minute = 0;
	private int lunarYear = 2010;
	private String weekDay = "";
	private String lunarMonth = "";
	private String lunarDay = "";
	/**
	 * Summary text from buildDateSummary, sent to NotificationService as the tixing extra.
	 */
	private String reminderText = "";
	private CnNongLiManager lunarCalendar = null;
	/**
	 * Copied from settings at the start of each scheduleNotices pass.
	 */
	private boolean showTaskNotices = true;
	private boolean showOtherNotices = true;
	private CalendarSettings settings = null;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * receiver. Background threads in this class post to it, and their messages are handled on
	 * that looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DBCHANGED");
				intent.putExtra("isNeedDelAllOther", true);
				context.sendBroadcast(intent);
				break;
			}
			case 1:

				// Loads and schedules on a new thread, which then sends message 2 with loading
				// skipped.
				reloadNoticesAsync();

				handler.sendEmptyMessage(3);

				break;
			case 2: {
				// arg2 = 1 means the sender has already loaded notices; arg1 = 1 marks a forced
				// refresh.
				final boolean skipLoad = msg.arg2 == 1;
				final boolean forced = msg.arg1 == 1;
				new Thread() {
					public void run() {
						super.run();
						try {
							if (!skipLoad) {
								loadNotices();
							}
							// Carries the lunar month and day, weekday and summary text from the
							// most recent load.
							Intent intent = new Intent(context, NotificationService.class);
							intent.putExtra("nongliM", lunarMonth);
							intent.putExtra("nongliD", lunarDay);
							intent.putExtra("week", weekDay);
							intent.putExtra("tixing", reminderText);
							intent.putExtra("isQianzhi", forced);
							context.startService(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			}
			case 3: {
				Intent intent = new Intent(context, NotificationServiceWeekly.class);
				try {
					// A failure to start the service is only printed.
					context.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 4: {
				Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED");
				context.sendBroadcast(intent);
				// After the location broadcast, the daily notification is refreshed through case
				// 2.
				handler.sendEmptyMessage(2);
				break;
			}

			case 6: {
				try {
					Intent recIntent = new Intent(context, NotificationServiceAlmanac.class);
					context.startService(recIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 10:
				Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
				context.sendBroadcast(intent);
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Walks the time-sorted list and skips entries that are filtered out, silent or already past.
	 * The first surviving entry sets the target time, and every surviving entry at that same time
	 * gets an alarm. Example: at 9:00 with entries at 8:00, 9:30 (A), 9:30 (B) and 11:00, only A
	 * and B get alarms. The 11:00 entry is scheduled later, when GetNextNotice runs.
	 */
	public void scheduleNotices() {
		if (notices == null)
			return;

		synchronized (notices) {
			if (notices.isEmpty())
				return;

			settings = CalendarSettings.getInstance(context);
			showTaskNotices = settings.isShowGuide();
			showOtherNotices = settings.isLocationSupported();
			// Only the two flags are needed; the settings reference is dropped after reading them.
			settings = null;

			// Out-of-range values (hour 25, minute 61) that no entry can match until the first
			// survivor replaces them.
			int currentNoticeHour = 25;
			int currentNoticeMinute = 61;
			boolean foundFirst = false;
			MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "==start==将所有的提醒进行遍历查看===");
			for (final CalendarEvent notice : notices) {
				MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND,
						UiUtils.formatDate(ApplicationManager.appContext, notice.nyear, notice.nmonth, notice.ndate, true) + "   "
								+ UiUtils.formatTwoDigits(notice.nhour) + ":" + UiUtils.formatTwoDigits(notice.nminute) + "@"
								+ (notice.title.equals("") ? UiUtils.getSubCatName(context, notice.catId) : notice.title) + "@" + notice.note);
				// Subcategory 998 is always skipped and 999 follows showTaskNotices. 5001 ignores
				// both switches, and every other subcategory follows showOtherNotices.
				if (notice.subCatId == 998) {
					continue;
				} else if (notice.subCatId == 999) {
					if (!showTaskNotices)
						continue;
				} else if (notice.subCatId != 5001) {
					// 5001 类型的提醒不受此开关限制
					if (!showOtherNotices)
						continue;
				}

				if (notice.isRing == 0) {
					continue;
				}
				// Reads the clock for each entry, so an entry at the current minute or earlier is
				// skipped.
				if (!isUpcoming(notice)) {
					continue;
				}
				// Entries with lineType 8 are cast to RecordItemBean. After onRingChanged, they
				// are skipped when last_happen_date is set and already in the past.
				if (notice.lineType == 8) {
					RecordItemBean recordItemBean = (RecordItemBean) notice;
					recordItemBean.onRingChanged(recordItemBean.data);
					if (recordItemBean.recordBean != null) {
						if (recordItemBean.recordBean != null && recordItemBean.recordBean.last_happen_date != 0
								&& recordItemBean.recordBean.last_happen_date < Calendar.getInstance().getTimeInMillis()) {
							continue;
						}
					}
				}
				if (!foundFirst) {
					foundFirst = true;
					currentNoticeHour = notice.nhour;
					currentNoticeMinute = notice.nminute;
				}
				// Because the list is sorted, all entries at the target time sit together, and no
				// later entry can match once the time changes.
				if (notice.nhour == currentNoticeHour && notice.nminute == currentNoticeMinute) {
					MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "★开启后台提醒★"
							+ (notice.title.equals("") ? UiUtils.getSubCatName(context, notice.catId) : notice.title) + "@" + notice.note + "@"
							+ UiUtils.formatTwoDigits(notice.nhour) + ":" + UiUtils.formatTwoDigits(notice.nminute));
					setNoticeAlarm(context, notice.id, notice.nhour, notice.nminute);
				}
			}

			MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "==end==将所有的提醒进行遍历查看===");
			MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "                               (分割线)");
		}
	}

	/**
	 * True only for a time strictly after the current minute. For example, at 9:30 a 9:30 entry
	 * returns false and a 9:31 entry returns true.
	 */
	private boolean isUpcoming(CalendarEvent notice) {
		refreshCurrentTime();
		return (notice.nhour > hour || (notice.nhour == hour && notice.nminute > minute));
	}

	/**
	 * Sets the alarm for today's date at the given hour and minute with seconds zeroed. The
	 * request code comes from buildRequestCode(context, noticeId, 1), which is also how the cancel
	 * paths find it. Setting the same code and action again replaces the earlier alarm.
	 */
	private void setNoticeAlarm(Context context, int noticeId, int hour, int minute) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice");
		intent.putExtra("id", noticeId);
		PendingIntent pi = PendingIntent.getBroadcast(context, UiUtils.buildRequestCode(context, noticeId, 1), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);

		UiUtils.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	/**
	 * PendingIntent matching ignores extras, so this bare intent matches an alarm set with an id
	 * extra, as long as the request code and action are the same.
	 */
	public static void cancelNoticeAlarm(Context context, int noticeId) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_ShowNotice");
		PendingIntent pi = PendingIntent.getBroadcast(context, noticeId, intent, 0);

		alarmManager.cancel(pi);
	}

	/**
	 * The stored date is an integer in yyyymmdd form; for example, 20240305 splits into 2024, 3
	 * and 5. Alarms are cancelled for that day's solar and lunar events whose column 28 is not
	 * 5001, and then for the fixed codes -1 to -4.
	 */
	private void resetDayAlarms(Context context) {
		CnNongLiManager nongLiCalendar = new CnNongLiManager();
		CalendarSettings calendarSettings = CalendarSettings.getInstance(context);
		int dateValue = calendarSettings.getDate();

		int solarYear = dateValue / 10000;
		int solarMonth = dateValue % 10000 / 100;
		int solarDay = dateValue % 100;

		long[] lunarDate = nongLiCalendar.calGongliToNongli(solarYear, solarMonth, solarDay);
		int lunarYear = (int) lunarDate[0];
		int lunarMonth = (int) lunarDate[1];
		long lunarDay = lunarDate[2];

		try {
			Cursor cursor = CalendarDatabase.getInstance(context).queryLunarEvents(solarYear, solarMonth, solarDay, lunarYear, lunarMonth,
					(int) lunarDay, false);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int eventId = cursor.getInt(0);
					int noticeCategoryId = cursor.getInt(28);
					if (noticeCategoryId != 5001) {
						cancelNoticeAlarm(context, UiUtils.buildRequestCode(context, eventId, 1));
					}
				} while (cursor.moveToNext());
			}
			// Closed after the loop; an exception thrown inside the loop is printed and skips this
			// close.
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancelNoticeAlarm(context, -1);
		cancelNoticeAlarm(context, -2);
		cancelNoticeAlarm(context, -3);
		cancelNoticeAlarm(context, -4);
	}

	/**
	 * Set for 19:00:00 today with request code -100, the same code cancelJiabanAlarm uses.
	 */
	private void setJiabanAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Jiaban");

		PendingIntent pi = PendingIntent.getBroadcast(context, -100, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 19);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		UiUtils.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}

	private void cancelJiabanAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_Jiaban");
		PendingIntent pi = PendingIntent.getBroadcast(context, -100, intent, 0);

		alarmManager.cancel(pi);
	}

	/**
	 * The Date getters count years from 1900 and months from 0, hence the adjustments. DAY_OF_WEEK
	 * starts at 1 for Sunday, so Sunday reads index 0 of the weekday array. On failure the
	 * previous weekDay is kept.
	 */
	private void refreshCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		year = date.getYear() + 1900;
		month = date.getMonth() + 1;
		day = date.getDate();
		hour = date.getHours();
		minute = date.getMinutes();
		try {
			weekDay = context.getResources().getStringArray(R.array.zhouX)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Under the notices lock, first computes today's lunar month and day strings. A nonzero
	 * lDate[6] adds a prefix character to the month, and lDate[1] and lDate[2] are 1-based indexes
	 * into the name arrays. It then queries today and the next three days, plus one more query for
	 * today with the third flag set. Only ringing events with status other than 7 that fall on
	 * today are kept. The result is sorted and the summary text rebuilt.
	 */
	public void loadNotices() {
		synchronized (notices) {
			refreshCurrentTime();
			if (lunarCalendar == null) {
				lunarCalendar = new CnNongLiManager();
			}
			long[] lDate = lunarCalendar.calGongliToNongli(year, month, day);
			lunarYear = (int) lDate[0];
			if ((int) lDate[6] == 0) {
				lunarMonth = CnNongLiManager.lunarMonth[(int) lDate[1] - 1];
			} else {
				lunarMonth = "\u95f0" + CnNongLiManager.lunarMonth[(int) lDate[1] - 1];
			}
			lunarDay = CnNongLiManager.lunarDate[(int) lDate[2] - 1];
			EventDataLoader loader = new EventDataLoader();
			if (todayNotices != null) {
				todayNotices.clear();
			}
			
			
			
			todayNotices.addAll(loader.queryEventsForDay(context, year, month, day, true, true, false, false));
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 1);
			todayNotices.addAll(loader.queryEventsForDay(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), true, true, false, false));
			
			
			calendar.add(Calendar.DATE, 1);
			todayNotices.addAll(loader.queryEventsForDay(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), true, true, false, false));

			
			
			calendar.add(Calendar.DATE, 1);
			todayNotices.addAll(loader.queryEventsForDay(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE), true, true, false, false));
			todayNotices.addAll(loader.queryEventsForDay(context, year, month, day, true, true, true, false));

			if (notices != null) {
				notices.clear();
			} else {
				notices = new ArrayList<CalendarEvent>();
			}
			for (CalendarEvent notice : todayNotices) {
				MLog.d(PrefKeys.KEY_NOTICE_IN_BACKGROUND, "看下后台提醒：" + notice.title + "---" + notice.note + "---" + notice.nyear
						+ "---" + notice.nmonth + "---" + notice.ndate);
				if ((notice.isRing != 0) && (notice.status != 7)) {
					// isNormal 0 marks a lunar date. It is converted to a solar date and kept only
					// when the result equals today.
					if (notice.isNormal == 0) {
						if (lunarCalendar == null) {
							lunarCalendar = new CnNongLiManager();
						}

						long lunar[] = lunarCalendar.nongliToGongli(notice.nyear, notice.nmonth, notice.ndate, notice.isLeap == 1);
						long lunarY = lunar[0];
						long lunarM = lunar[1];
						long lunarD = lunar[2];
						if ((lunarY == year) && (lunarM == month) && (lunarD == day)) {
							// Cycle 6 entries expand into one copy per stored minute of the day;
							// each copy is rebuilt from the item's JSON.
							if (notice.cycle == 6) {
								TaskItem item = new TaskItem();
								item.parseJson(notice.toJson());
								item.fromJson(item.data);
								for (Integer time : item.timeMinutes) {
									CalendarEvent calendarEvent = new CalendarEvent();
									calendarEvent.parseJson(item.toJson());

									// Minutes since midnight; for example, 570 becomes hour 9 and
									// minute 30.
									calendarEvent.nhour = time / 60;
									calendarEvent.nminute = time % 60;
									notices.add(calendarEvent);
								}
							} else {
								notices.add(notice);
							}
						}
					} else {
						// A solar-date event must match today's year, month and day exactly.
						if ((notice.nyear == year) && (notice.nmonth == month) && (notice.ndate == day)) {
							if (notice.cycle == 6) {
								TaskItem item = new TaskItem();
								item.parseJson(notice.toJson());
								item.fromJson(item.data);
								for (Integer time : item.timeMinutes) {
									CalendarEvent calendarEvent = new CalendarEvent();
									calendarEvent.parseJson(item.toJson());
									calendarEvent.nhour = time / 60;
									calendarEvent.nminute = time % 60;
									notices.add(calendarEvent);
								}
							} else {
								notices.add(notice);
							}
						}
					}
				}
			}

			NoticeComparator comparator = new NoticeComparator();
			Collections.sort(notices, comparator);
			reminderText = buildDateSummary(year, month, day);
		}
	}

	/**
	 * Builds one line covering today, tomorrow and the day after. Each part is the day's solar
	 * term plus its events, as formatted by formatNotices, and a day with an empty result adds
	 * nothing. Today alone falls back to the second element of getShuJiuOrShufu when its result is
	 * empty.
	 */
	private String buildDateSummary(int year, int month, int day) {
		StringBuffer dResult = new StringBuffer();
		EventDataLoader loader = new EventDataLoader();
		CnJieQiManager calendar = new CnJieQiManager(year, month);
		Calendar cd = Calendar.getInstance();
		cd.set(year, month - 1, day);

		// This local list shadows the notices field, so the scheduled reminders are untouched.
		ArrayList<CalendarEvent> notices = loader.getEventsForDay(context, year, month, day);
		String result = formatNotices(calendar.getJieQi(day), notices);

		if (!TextUtils.isEmpty(result)) {
			dResult.append("\u4eca\u5929:" + result);
		} else {
			String[] sNo = calendar.getShuJiuOrShufu(day);
			if (sNo != null && sNo.length > 1 && !sNo[1].equals("")) {
				dResult.append("\u4eca\u5929:" + sNo[1]);
			}
		}

		notices.clear();
		cd.add(Calendar.DATE, 1);

		notices = loader.getEventsForDay(context, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1, cd.get(Calendar.DATE));
		// The solar-term helper is per month, so it is rebuilt when the next day crosses into a
		// new month; for example, 31 January leads to a February helper.
		if ((cd.get(Calendar.MONTH) + 1) != month) {
			calendar = new CnJieQiManager(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1);
		}
		result = formatNotices(calendar.getJieQi(cd.get(Calendar.DATE)), notices);
		if (!TextUtils.isEmpty(result))
			dResult.append(" \u660e\u5929:" + result);

		notices.clear();
		// Holds tomorrow's month, so the day after is compared against it rather than against
		// today's month.
		int mon = cd.get(Calendar.MONTH) + 1;
		cd.add(Calendar.DATE, 1);
		notices = loader.getEventsForDay(context, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1, cd.get(Calendar.DATE));
		if ((cd.get(Calendar.MONTH) + 1) != mon) {
			calendar = new CnJieQiManager(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH) + 1);
		}
		result = formatNotices(calendar.getJieQi(cd.get(Calendar.DATE)), notices);
		if (!TextUtils.isEmpty(result))
			dResult.append(" \u540e\u5929:" + result);

		notices.clear();
		System.gc();

		return dResult.toString();
	}

	/**
	 * Walks the list from the end. The solar term is written once, just before the first entry
	 * whose subcategory is not 998 or 999. An empty list, or one with only those two
	 * subcategories, leaves the term out.
	 */
	public String formatNotices(String jieq, ArrayList<CalendarEvent> notice) {
		StringBuilder result = new StringBuilder();
		int len = notice.size();
		boolean jieQiDone = TextUtils.isEmpty(jieq);
		for (int i = len - 1; i >= 0; i--) {
			CalendarEvent n = notice.get(i);
			if (!jieQiDone && (n.subCatId != 998) && (n.subCatId != 999)) {
				jieQiDone = true;
				result.append(jieq + " ");
			}
			if (n.subCatId == 1003 || n.subCatId == 1004 || n.subCatId == 1005) {
				if (n.subCatId == 1003) {
					// Solar events count years with the Gregorian year and lunar events with
					// lunarYear. For example, 2024 minus a syear of 1990 passes 34 to
					// formatYearsText.
					int year = n.isNormal == 1 ? this.year : lunarYear;
					result.append(n.title);
					if (n.syear > 0) {
						result.append(UiUtils.formatYearsText(year - n.syear, n.subCatId));
					} else {
						result.append(" ");
					}
				} else if (n.subCatId == 1004) {
					int year = n.isNormal == 1 ? this.year : lunarYear;
					if (TextUtils.isEmpty(n.title)) {
						// Fills in a default title on the event itself, so the change stays on the
						// object after this call.
						n.title = context.getString(R.string.catid_name5);
					}
					if (n.syear > 0) {
						result.append(n.title + UiUtils.formatYearsText(year - n.syear, n.subCatId));
					} else {
						result.append(n.title);
					}
				} else {
					result.append(n.title + " ");
				}
			} else if (n.subCatId == 1000) {
				// 判断是否时全天任务
				boolean isAllDay = false;
				// Reads isAllDayTask from the event's JSON data. Unparsable data is printed and
				// treated as not all-day.
				try {
					JSONObject obj = new JSONObject(n.data);
					if (obj.has("isAllDayTask") && obj.getBoolean("isAllDayTask")) {
						isAllDay = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isAllDay) {
					// All-day tasks are shown by their title alone.
					result.append(n.title + " ");
				} else {
					result.append(UiUtils.formatTwoDigits(n.shour) + ":" + UiUtils.formatTwoDigits(n.sminute) + "-" + n.title + " ");
				}
			} else if (n.subCatId == 8001) {
				// Entries with subcategory 8001 are cast to RecordItemBean. Without a time, the
				// title is shown, or the note when the title is empty.
				RecordItemBean mRecordItemBean = (RecordItemBean) n;
				if (mRecordItemBean.hasNoTime) {
					result.append((TextUtils.isEmpty(n.title) ? n.note : n.title) + " ");
				} else {
					result.append(UiUtils.formatTwoDigits(n.shour) + ":" + UiUtils.formatTwoDigits(n.sminute) + "-"
							+ (TextUtils.isEmpty(n.title) ? n.note : n.title) + " ");
				}
			} else if (n.subCatId == 8002 || n.subCatId == 4001) {
				// 这两类不显示
			} else {
				result.append(n.title + " ");
			}
		}
		return result.toString();
	}

	/**
	 * Loads and schedules on a new thread, then asks case 2 to refresh the notification without
	 * loading again.
	 */
	private synchronized void reloadNoticesAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadNotices();
				scheduleNotices();
				Message message = handler.obtainMessage();
				message.what = 2;
				message.arg2 = 1;
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * Broadcasts the request to read the next alarm; handleAlarmIntent posts it after a delay.
	 */
	Runnable readNextAlarmTask = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_READNEXTALARM");
			context.sendBroadcast(intent);
		}
	};

	/**
	 * Runs on the executor thread with the wake lock held. An intent without alarmId (-1) shows
	 * nothing, but still reaches the read-next step.
	 */
	private void handleAlarmIntent(final Context ctx, final Intent received) {
		if (ringManager == null) {
			ringManager = AlarmCalculator.getInstance(ctx);
		}
		ringManager.setActive(true);

		final int alarmId = received.getIntExtra("alarmId", -1);
		boolean isDelay = received.getBooleanExtra("isDelay", false);
		
		if (alarmId != -1) {
			// Held separately from the lock in onReceive, which is released as soon as this method
			// returns.
			WakeLockHelper.holdWakeLock(ctx);
			if(isDelay){
				//延迟提醒的事件要重新更新数据
				CalendarDatabase.getInstance(context).refreshOtherData(alarmId);
			}
			//检查弹窗
			RemindNotifier.checkOverlayVisible(ctx, new RemindNotifier.RemindCallback() {
				
				@Override
				public void onResult(boolean isAllowScreenOff, boolean isOverlayVisible) {
					// 跳转之前 检测 如果是横屏且全屏 只push通知栏
					if(isAllowScreenOff && isOverlayVisible){
						RemindNotifier.runRemindTask(ctx, alarmId, false, new ResultCallback() {
							
							@Override
							public void onResult(Object t) {
								MLog.e("检测到全屏且横屏 只弹通知栏 "+alarmId);
								if (t != null) {
									CalendarEvent event = (CalendarEvent)t;
									
									String title = "";
									if(!TextUtils.isEmpty(event.title)){
										title = event.title;
									} else if(!TextUtils.isEmpty(event.note)){
										title = event.note;
									} else {
										title = UiUtils.getSubCatName(ctx, event.subCatId);
									}
									RemindNotifier.showRemindNotification(event.id, title, ctx, false);
								}
							}
							
							@Override
							public void onEmpty() {
							}
						});
					} else {
						//不是全屏且横屏 弹出提醒界面
						MLog.e("不是全屏且横屏 弹出提醒界面 "+alarmId);
						Intent aIntent = new Intent(ctx, AlarmRemindActivity.class);
						aIntent.putExtra("festvial_id", alarmId);
						aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The id and the current time are joined without a separator, giving each
						// launch its own action.
						aIntent.setAction("action_" + alarmId + System.currentTimeMillis());
						ctx.startActivity(aIntent);
					}
				}
			});
		}

		// Removing any pending copy first means a burst of alarms within one second ends in a
		// single READNEXTALARM broadcast.
		handler.removeCallbacks(readNextAlarmTask);
		handler.postDelayed(readNextAlarmTask, 1000);
	}
}
