/*
 * Drives a home-screen widget that shows how many days remain until, or have passed since, one
 * calendar event or special day picked for each widget instance. Most broadcasts reaching
 * onReceive fan out into one UPDATE broadcast per placed widget. Each UPDATE looks up that
 * widget's stored data id and calls updateWidget, which loads the event on a worker thread and
 * works out its day offset against today's solar or lunar date. The thread then posts message 0 or
 * 1 to a main-thread handler, which draws the background, the title and the digits and pushes the
 * views. The fields app, item, views and the date values are written by one step and read by a
 * later one, so refreshDate must run before loadEventAsync and initHandler before any message is
 * posted.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.service.DaoshuriWidgetService;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;

import java.util.Date;

public class MyWidget_daoshuri extends AppWidgetProvider {

	/**
	 * Rebuilt from the layout on every updateWidget call, so nothing from an earlier render
	 * carries over; the handler fills it and pushes it.
	 */
	private RemoteViews views = null;
	/**
	 * Today's Gregorian date with a 1-based month, set by refreshDate on every receive and read by
	 * the worker thread.
	 */
	int year = 0;
	int month = 0;
	int dayOfMonth = 0;
	/**
	 * Today's lunar date, taken from indices 0, 1 and 2 of the conversion result; lunarLeap comes
	 * from index 6.
	 */
	int lunarYear = 0;
	int lunarMonth = 0;
	int lunarDay = 0;
	private boolean lunarLeap = false;
	private Handler handler;
	/**
	 * Event built by the worker thread and read by the handler only after message 0.
	 */
	private CalendarEvent item;
	/**
	 * Widget id the current render targets; each broadcast overwrites it, and the handler reads it
	 * for the preference key "widget"+app and for updateAppWidget.
	 */
	private int app = -1;
	private CalendarPreferences prefs;
	/**
	 * Context from the latest onReceive, which the handler uses for resources, preferences and
	 * AppWidgetManager.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class turns the standard widget actions into calls to onUpdate and onDeleted,
		// so those run before prefs is set here.
		super.onReceive(context, intent);
		this.context = context;
		if (prefs == null)
			prefs = CalendarPreferences.getInstance(this.context);
		// Recomputed on each broadcast so the day counts follow the current date.
		refreshDate();

		String action = intent.getAction();
		// On delete, only the "widget"+id background preference is removed here; onDeleted,
		// reached through super, clears the event mapping.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			if (intent.getExtras() != null) {
				// The id is read as an Object and parsed from its string form, so any numeric
				// extra type works and a parse failure is caught and logged.
				Object obj = intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_ID);
				String id = "";
				if (obj != null)
					id = obj.toString();
				if (!TextUtils.isEmpty(id))
					try {

						int app = Integer.valueOf(id);
						prefs.removePreference("widget" + app);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		} else {

			AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this.context);
			ComponentName provider = new ComponentName(this.context, MyWidget_daoshuri.class);
			// Nothing below runs unless this provider has at least one widget placed.
			int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(provider);
			if (appWidgetIds.length > 0)
				if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
						|| action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE")) {
					// The widget is redrawn only when its stored data id is not -11.
					app = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -11);
					int dataid = prefs.getDaoShuriValue(app);
					if (dataid != -11)
						updateWidget(context, dataid);
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.DIALOG")) {

				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON")) {
					// On screen-on, one UPDATE broadcast is sent per widget, so each one is
					// redrawn in its own onReceive with its own id.
					if (mAppWidgetManager.getAppWidgetIds(provider).length > 0 && appWidgetIds.length > 0) {
						for (int appWidgetId : appWidgetIds) {
							app = appWidgetId;
							Intent updateIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE");
							updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							context.sendBroadcast(updateIntent);
						}
					}
				} else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.SEEDETAIL")) {
					app = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					int dataid = prefs.getDaoShuriValue(app);
					// When no event is stored (-11), the widget is simply redrawn; otherwise
					// getFestivalInfo gives a pair whose second value selects the screen: 1003,
					// 1004 or 1005 with a first value of 2 opens the native detail, 998 or 999
					// opens the web detail, and any other pair opens nothing.
					if (dataid == -11) {
						updateWidget(context, dataid);
					} else {
						int[] value = UiUtils.getFestivalInfo(MyWidget_daoshuri.this.context, dataid);
						if (value[0] == 2 && (value[1] == 1003 || value[1] == 1005 || value[1] == 1004)) {
							Intent notice = new Intent(MyWidget_daoshuri.this.context,
									FestivalDetailActivity.class);

							notice.putExtra("dataId", dataid);
							notice.putExtra("sub_catid", value[1]);
							notice.putExtra("isComeRemind", true);
							// A new-task flag is needed because the activity is started from a
							// non-activity context.
							notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MyWidget_daoshuri.this.context.startActivity(notice);
						} else if (value[1] == 999 || value[1] == 998) {
							Intent notice = new Intent(MyWidget_daoshuri.this.context,
									FestivalDetailWebActivity.class);
							notice.putExtra("dataId", dataid);
							notice.putExtra("isComeRemind", true);
							notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MyWidget_daoshuri.this.context.startActivity(notice);
						}
					}

				} else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_UpdateOneNotice")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DelOneNotice")
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged")
						|| action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
						|| action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
						|| action.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")) {
					// Data, time, phone-state and weather changes all lead to the same per-widget
					// UPDATE fan-out.
					if (appWidgetIds.length > 0)
						for (int appWidgetId : appWidgetIds) {
							app = appWidgetId;
							Intent updateIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE");
							updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							context.sendBroadcast(updateIntent);
						}
				}

		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// prefs is created lazily because this runs from super.onReceive before onReceive has
		// assigned it.
		for (int appWidgetID : appWidgetIds) {
			if (prefs == null)
				prefs = CalendarPreferences.getInstance(context);
			prefs.removeDaoShuri(appWidgetID);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Nothing is drawn here; each id is sent back as an UPDATE broadcast carrying the id
		// extra, and that broadcast does the drawing.
		int len = appWidgetIds.length;
		for (int i = 0; i < len; i++) {
			app = appWidgetIds[i];
			Intent updateIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE");
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			context.sendBroadcast(updateIntent);
		}
	}

	/**
	 * The handler is created without a Looper argument, so it binds to the thread that first calls
	 * this method, and its messages run on that thread. views must exist before the worker thread
	 * starts because the handler writes into it.
	 */
	public void updateWidget(Context context, int dataid) {
		if (handler == null)
			initHandler();
		views = new RemoteViews(context.getPackageName(),
				R.layout.widget_daoshuri);
		loadEventAsync(dataid, context);
	}

	/**
	 * Date.getYear counts years from 1900 and getMonth runs 0–11, so the code adds 1900 and 1 to
	 * get a calendar year and a 1–12 month.
	 */
	private void refreshDate() {
		Date today = new Date();
		year = today.getYear() + 1900;
		month = today.getMonth() + 1;
		dayOfMonth = today.getDate();
		CnNongLiManager cnNongLiManager = new CnNongLiManager();
		long[] chinese = cnNongLiManager.calGongliToNongli(year, month,
				dayOfMonth);
		lunarYear = (int) chinese[0];
		lunarMonth = (int) chinese[1];
		lunarDay = (int) chinese[2];
		// A value of 1 at index 6 marks today as falling in a leap lunar month.
		lunarLeap = chinese[6] == 1 ? true : false;
	}

	/**
	 * A negative dataid builds a special day for the current year through HolidayManager; any
	 * other id is read from the database. The result decides the message: 0 when an item exists
	 * and its flag is not 7, and 1 otherwise, which shows the "already deleted" text.
	 */
	private void loadEventAsync(final int dataid, final Context p) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dataid < 0) {
					item = HolidayManager.createSpecialDay(p, dataid, year);
				} else {
					Cursor cursor = null;
					cursor = CalendarDatabase.getInstance(p).queryEventById(
							dataid);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							// Each row overwrites item, so if the query returns several rows the
							// last one wins; column indices 0–28 map to the fields in this order.
							item = new CalendarEvent();
							item.id = cursor.getInt(0);
							item.sid = cursor.getString(1);
							item.flag = cursor.getInt(2);
							item.isSyn = cursor.getInt(3);
							item.tx = cursor.getLong(4);
							item.lineType = cursor.getInt(5);
							item.title = cursor.getString(6);
							item.note = cursor.getString(7);
							item.catId = cursor.getInt(8);
							item.isRing = cursor.getInt(9);
							item.ring = cursor.getString(10);
							item.isNormal = cursor.getInt(11);
							item.syear = cursor.getInt(12);
							item.smonth = cursor.getInt(13);
							item.sdate = cursor.getInt(14);
							item.shour = cursor.getInt(15);
							item.sminute = cursor.getInt(16);
							item.nyear = cursor.getInt(17);
							item.nmonth = cursor.getInt(18);
							item.ndate = cursor.getInt(19);
							item.nhour = cursor.getInt(20);
							item.nminute = cursor.getInt(21);
							item.advance = cursor.getLong(22);
							item.cycle = cursor.getInt(23);
							item.cycleWeek = cursor.getInt(24);
							item.data = cursor.getString(25);
							item.otherData = cursor.getString(26);
							item.updateTime = cursor.getLong(27);
							item.subCatId = cursor.getInt(28);

							// Lunar dates (isNormal 0) are capped at day 30, the longest lunar
							// month.
							if (item.isNormal == 0) {
								if (item.sdate > 30)
									item.sdate = 30;
							}

							// An empty title falls back to the sub-category name, except for 1004,
							// whose title the handler shows with a suffix appended.
							if (item.title.length() < 1
									&& item.subCatId != 1004)
								item.title = UiUtils.getSubCatName(p,
										item.subCatId);
						} while (cursor.moveToNext());
					}
					if (cursor != null)
						cursor.close();
				}
				if (item != null && item.flag != 7) {
					int syear = item.syear;
					// Solar events compare against today's Gregorian date; a stored start year of
					// 0 is replaced by the current year first. r[0] becomes width, the signed day
					// offset the handler draws, where negative means the date has passed.
					if (item.isNormal == 1) {
						if (syear == 0) {
							item.syear = year;
							UiUtils.log("bean.syear=" + item.syear);
						}
						int r[] = RepeatCalc.calcRepeatDate(true,
								year, month, dayOfMonth, false, item.syear, item.smonth,
								item.sdate, item.cycle, item.cycleWeek);
						UiUtils.log("bean.syear=" + item.syear + "todayye=" + year);
						item.width = r[0];
						item.colorIndex = r[1];
						item.sortOrder = r[2];
						item.priority = r[3];
						// level and count carry the event's start hour and minute.
						item.level = item.shour;
						item.count = item.sminute;
					} else {
						if (syear == 0) {
							item.syear = lunarYear;
						}

						// The lunar branch passes today's lunar date and leap flag and also stores
						// r[4] in selected.
						int r[] = RepeatCalc.calcRepeatDate(false,
								lunarYear, lunarMonth, lunarDay, lunarLeap,
								item.syear,
								item.smonth,
								item.sdate, item.cycle, item.cycleWeek);

						item.width = r[0];
						item.colorIndex = r[1];
						item.sortOrder = r[2];
						item.priority = r[3];
						item.selected = (r[4] == 1);
						item.level = item.shour;
						item.count = item.sminute;

					}
					// The handler processes this on its own thread, so all RemoteViews work stays
					// off the worker thread.
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	/**
	 * The preference "widget"+app holds a style digit (0 or 1) followed by an alpha value from 0
	 * to 255, which is scaled to a percentage. For example, "0128" gives style 0 and alpha
	 * 128*100/255 = 50, which falls in the 45–54 band and picks widget_w_5.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (prefs == null)
					prefs = CalendarPreferences.getInstance(context);

				// stored value: background style digit followed by alpha 0-255
				String value = prefs.getStringByKey("widget" + app);
				if (!TextUtils.isEmpty(value)) {
					// If the value has only one character, alphaText stays empty, parsing throws,
					// and alpha stays 0, so the plain widget_0 background is used.
					String styleDigit = value.substring(0, 1);
					String alphaText = "";
					if (value.length() > 1)
						alphaText = value.substring(1, value.length());
					int alpha = 0;
					try {
						alpha = Integer.valueOf(alphaText);
						alpha = (alpha * 100) / 0xff;

					} catch (Exception e) {
					}
					// The bands are 1–14 → 1, 15–24 → 2, and so on up to 85–94 → 9, with 95 and
					// above → 10; style 1 uses the same bands with the b drawables, and any other
					// style digit leaves the background as is.
					if (styleDigit.equals("0")) {
						if (alpha == 0)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_0);
						else if (alpha > 0 && alpha < 15)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_1);
						else if (14 < alpha && alpha < 25)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_2);
						else if (24 < alpha && alpha < 35)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_3);
						else if (34 < alpha && alpha < 45)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_4);
						else if (44 < alpha && alpha < 55)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_5);
						else if (54 < alpha && alpha < 65)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_6);
						else if (64 < alpha && alpha < 75)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_7);
						else if (74 < alpha && alpha < 85)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_8);
						else if (84 < alpha && alpha < 95)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_9);
						else {
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_w_10);
						}
					} else if (styleDigit.equals("1")) {
						if (alpha == 0)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_0);
						else if (alpha > 0 && alpha < 15)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_1);
						else if (14 < alpha && alpha < 25)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_2);
						else if (24 < alpha && alpha < 35)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_3);
						else if (34 < alpha && alpha < 45)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_4);
						else if (44 < alpha && alpha < 55)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_5);
						else if (54 < alpha && alpha < 65)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_6);
						else if (64 < alpha && alpha < 75)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_7);
						else if (74 < alpha && alpha < 85)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_8);
						else if (84 < alpha && alpha < 95)
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_9);
						else {
							views.setImageViewResource(R.id.img_daoshuri_bg,
									R.drawable.widget_b_10);
						}
					}
				} else {
					// A missing value gets the plain background and "00" is stored, so later reads
					// find style 0 with alpha 0.
					views.setImageViewResource(R.id.img_daoshuri_bg,
							R.drawable.widget_0);
					prefs.setStringValue("widget" + app, "00");
				}
				switch (msg.what) {
					case 0 :
						views.setViewVisibility(R.id.tv_daoshuri_alreadyDel,
								View.GONE);
						views.setViewVisibility(R.id.ll_daoshuri_main,
								View.VISIBLE);
						// Sub-categories 1003 and 1004 get a string resource appended to the
						// title.
						switch (item.subCatId) {
							case 1003 :
								views.setTextViewText(
										R.id.tv_widgetdaoshuri_title,
										item.title
												+ context
														.getString(R.string.debirthday));
								break;
							case 1004 :
								views.setTextViewText(
										R.id.tv_widgetdaoshuri_title,
										item.title
												+ context
														.getString(R.string.festival_jinianri));
								break;
							default :
								views.setTextViewText(
										R.id.tv_widgetdaoshuri_title, item.title);
								break;
						}

						// A negative offset shows the "already passed" label and draws the
						// magnitude of the offset.
						if (item.width < 0) {
							views.setTextViewText(
									R.id.tv_daoshuri_andhave,
									context.getString(R.string.alreadypass));
							int day = item.width;
							// split the day count into hundreds, tens and units digits
							int b = -day;
							int c = b;
							b = b / 100;
							int d = c - b * 100;
							c = d / 10;
							int e = d - c * 10;
							// For example, width -123 gives b=1, c=2 and e=3 and draws the digit
							// images 1, 2 and 3; b above 9, meaning 1000 days or more, switches to
							// the plain text view instead.
							if (b > 9) {
								views.setViewVisibility(
										R.id.ll_widgetdaoshuri_leftdays,
										View.GONE);
								views.setViewVisibility(
										R.id.tv_widgetdaoshuri_days,
										View.VISIBLE);
								views.setTextViewText(
										R.id.tv_widgetdaoshuri_days, -day + "");
							} else {
								views.setViewVisibility(
										R.id.ll_widgetdaoshuri_leftdays,
										View.VISIBLE);
								views.setViewVisibility(
										R.id.tv_widgetdaoshuri_days, View.GONE);
								// Leading zero digits are hidden: 45 hides the hundreds image, and
								// 7 hides both the hundreds and tens images, showing only the
								// units image.
								if (b > 0) {
									views.setViewVisibility(R.id.imageView1,
											View.VISIBLE);
									views.setViewVisibility(R.id.imageView2,
											View.VISIBLE);
									views.setImageViewResource(
											R.id.imageView1,
											WeatherIconHelper.digitIcons[b]);
									views.setImageViewResource(
											R.id.imageView2,
											WeatherIconHelper.digitIcons[c]);
									views.setImageViewResource(
											R.id.imageView3,
											WeatherIconHelper.digitIcons[e]);
								} else {
									if (c > 0 && b == 0) {
										views.setViewVisibility(R.id.imageView2,
												View.VISIBLE);
										views.setViewVisibility(R.id.imageView1,
												View.GONE);
										views.setImageViewResource(
												R.id.imageView2,
												WeatherIconHelper.digitIcons[c]);

										views.setImageViewResource(
												R.id.imageView3,
												WeatherIconHelper.digitIcons[e]);
									} else {
										views.setViewVisibility(R.id.imageView1,
												View.GONE);
										views.setViewVisibility(R.id.imageView2,
												View.GONE);
										views.setImageViewResource(
												R.id.imageView3,
												WeatherIconHelper.digitIcons[e]);
									}
								}
							}
						} else {
							// Zero or positive offsets show the "and have" label; an offset of 0
							// draws a single 0 digit.
							views.setTextViewText(R.id.tv_daoshuri_andhave,
									context.getString(R.string.andhave));
							int day = item.width;
							int b = day;
							int c = b;
							b = b / 100;
							int d = c - b * 100;
							c = d / 10;
							int e = d - c * 10;
							// The digit row is shown first and then swapped for the text view when
							// the count reaches four digits.
							views.setViewVisibility(R.id.ll_widgetdaoshuri_leftdays, View.VISIBLE);
							views.setViewVisibility(R.id.tv_widgetdaoshuri_days,
									View.GONE);
							if (b > 9) {
								views.setViewVisibility(
										R.id.ll_widgetdaoshuri_leftdays,
										View.GONE);
								views.setViewVisibility(
										R.id.tv_widgetdaoshuri_days,
										View.VISIBLE);
								views.setTextViewText(
										R.id.tv_widgetdaoshuri_days, day + "");
							} else {
								if (b > 0) {
									views.setViewVisibility(R.id.imageView1,
											View.VISIBLE);
									views.setViewVisibility(R.id.imageView2,
											View.VISIBLE);
									views.setImageViewResource(
											R.id.imageView1,
											WeatherIconHelper.digitIcons[b]);
									views.setImageViewResource(
											R.id.imageView2,
											WeatherIconHelper.digitIcons[c]);
									views.setImageViewResource(
											R.id.imageView3,
											WeatherIconHelper.digitIcons[e]);
								} else {
									if (c > 0 && b == 0) {
										views.setViewVisibility(R.id.imageView1,
												View.GONE);
										views.setViewVisibility(R.id.imageView2,
												View.VISIBLE);
										views.setImageViewResource(
												R.id.imageView2,
												WeatherIconHelper.digitIcons[c]);

										views.setImageViewResource(
												R.id.imageView3,
												WeatherIconHelper.digitIcons[e]);
									} else {
										views.setViewVisibility(R.id.imageView1,
												View.GONE);
										views.setViewVisibility(R.id.imageView2,
												View.GONE);
										views.setImageViewResource(
												R.id.imageView3,
												WeatherIconHelper.digitIcons[e]);
									}
								}
							}

						}
						Intent intent = new Intent(context,
								DaoshuriWidgetService.class);
						// The action includes the widget id, so each widget gets a distinct
						// PendingIntent even though every call uses request code 0; PendingIntent
						// matching compares actions but not extras.
						intent.setAction("daoshuri" + app);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								app);

						PendingIntent pendingIntent = PendingIntent.getService(
								context, 0, intent, 0);
						views.setOnClickPendingIntent(R.id.ll_daoshuri_main,
								pendingIntent);
						// Pushes the finished views to the widget whose id is held in app when the
						// message runs.
						AppWidgetManager.getInstance(context)
								.updateAppWidget(app, views);
						break;
					case 1 :
						// The event is missing or has flag 7, so the main layout is swapped for
						// the "already deleted" text.
						views.setViewVisibility(R.id.tv_daoshuri_alreadyDel,
								View.VISIBLE);
						views.setViewVisibility(R.id.ll_daoshuri_main,
								View.GONE);
						AppWidgetManager.getInstance(context)
								.updateAppWidget(app, views);
						break;
					default :

						break;
				}

			}
		};

	}

}
