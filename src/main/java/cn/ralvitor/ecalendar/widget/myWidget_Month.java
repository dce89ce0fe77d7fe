package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;

/**
 * 4x3 month widget: a six-week grid of the shown month with lunar dates and solar terms, today
 * marked, a dot on days that have events, and buttons to page to the last and next month. The
 * shown month is kept in CalendarPreferences; a date change or a fresh update returns to today.
 */
public class myWidget_Month extends AppWidgetProvider {
	public static final String UPDATE_ACTION = "cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE";
	public static final String LAST_MONTH_ACTION = "cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_LAST";
	public static final String NEXT_MONTH_ACTION = "cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_NEXT";

	private static final String[] WEEK_TITLES = { "日", "一", "二", "三", "四", "五", "六" };

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		CalendarPreferences prefs = CalendarPreferences.getInstance(context);
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			int wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			prefs.removePreference("widget" + wid);
			return;
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
		if (ids.length == 0) {
			return;
		}
		int[] shown = shownMonth(prefs);
		if (action.equals(LAST_MONTH_ACTION) || action.equals(NEXT_MONTH_ACTION)) {
			Calendar c = Calendar.getInstance();
			c.set(shown[0], shown[1] - 1, 1);
			c.add(Calendar.MONTH, action.equals(LAST_MONTH_ACTION) ? -1 : 1);
			shown = new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1 };
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(Intent.ACTION_DATE_CHANGED)
				|| action.equals(Intent.ACTION_TIME_CHANGED)) {
			Calendar c = Calendar.getInstance();
			shown = new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1 };
		} else if (!action.equals(UPDATE_ACTION)) {
			return;
		}
		prefs.setMonthWidget4X3Year(shown[0]);
		prefs.setMonthWidget4X3Month(shown[1]);
		for (int id : ids) {
			manager.updateAppWidget(id, buildViews(context, id, shown[0], shown[1]));
		}
	}

	/** The stored year and month, or today's when none is stored yet. */
	static int[] shownMonth(CalendarPreferences prefs) {
		int year = prefs.getMonthWidget4X3Year();
		int month = prefs.getMonthWidget4X3Month();
		if (year <= 0 || month < 1 || month > 12) {
			Calendar c = Calendar.getInstance();
			return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1 };
		}
		return new int[] { year, month };
	}

	/**
	 * Builds one widget's views: background from its saved style and alpha, title, week titles,
	 * the day grid and the clicks.
	 */
	RemoteViews buildViews(Context context, int widgetId, int year, int month) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
		views.setImageViewResource(R.id.imageView_widget_month_bg, backgroundRes(CalendarPreferences.getInstance(context), widgetId));
		fillMonth(context, views, year, month);

		Intent open = new Intent(context, ECalendar.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.setAction("widget_month" + System.currentTimeMillis());
		open.putExtra(ECalendar.fromClassNameKey, getClass().getName());
		views.setOnClickPendingIntent(R.id.widget_month_click, PendingIntent.getActivity(context, 0, open, 0));
		views.setOnClickPendingIntent(R.id.btn_wm_lastMonth, broadcast(context, LAST_MONTH_ACTION));
		views.setOnClickPendingIntent(R.id.btn_wm_nextMonth, broadcast(context, NEXT_MONTH_ACTION));
		return views;
	}

	private PendingIntent broadcast(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClass(context, getClass());
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/** Title, week titles in the user's week order, and the day grid. */
	static void fillMonth(Context context, RemoteViews views, int year, int month) {
		views.setTextViewText(R.id.tv_wm_month, year + "年" + month + "月");
		boolean sundayFirst = CalendarSettings.getInstance(context).getTimeMode() == 0;
		for (int i = 0; i < 7; i++) {
			views.setTextViewText(TITLE_IDS[i], WEEK_TITLES[(i + (sundayFirst ? 0 : 1)) % 7]);
		}
		fillDays(context, views, year, month, sundayFirst);
	}

	/**
	 * Fills the 42 cells. Cell n shows its solar day in TextView n and its solar term or lunar
	 * day (the month name on the first) in TextView n+42; ImageView n marks today and ImageView
	 * n+42 a day with events. Days of the neighbouring months are greyed.
	 */
	static void fillDays(Context context, RemoteViews views, int year, int month, boolean sundayFirst) {
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		int offset = c.get(Calendar.DAY_OF_WEEK) - (sundayFirst ? 1 : 2);
		if (offset < 0) {
			offset += 7;
		}
		c.add(Calendar.DAY_OF_MONTH, -offset);
		CnNongLiManager nongLi = new CnNongLiManager();
		EventDataLoader loader = new EventDataLoader();
		CnJieQiManager jieQi = null;
		int jieQiMonth = 0;
		for (int i = 0; i < 42; i++) {
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH) + 1;
			int d = c.get(Calendar.DAY_OF_MONTH);
			boolean inMonth = m == month;
			if (jieQi == null || jieQiMonth != m) {
				jieQi = new CnJieQiManager(y, m);
				jieQiMonth = m;
			}
			String lunar = jieQi.getJieQi(d).trim();
			if (TextUtils.isEmpty(lunar)) {
				long[] nongli = nongLi.calGongliToNongli(y, m, d);
				lunar = nongli[2] == 1 ? (nongli[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) nongli[1] - 1]
						: CnNongLiManager.lunarDate[(int) nongli[2] - 1];
			}
			int dayId = viewId(context, "TextView", i + 1);
			views.setTextViewText(dayId, String.valueOf(d));
			views.setTextViewText(viewId(context, "TextView", i + 43), lunar);
			int color = inMonth ? Color.WHITE : Color.GRAY;
			views.setTextColor(dayId, color);
			views.setTextColor(viewId(context, "TextView", i + 43), color);
			boolean isToday = y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH) + 1
					&& d == today.get(Calendar.DAY_OF_MONTH);
			views.setViewVisibility(viewId(context, "ImageView", i + 1), isToday ? View.VISIBLE : View.INVISIBLE);
			boolean hasEvents = inMonth && !loader.getEventsForDayFiltered(context, y, m, d, true, false).isEmpty();
			views.setViewVisibility(viewId(context, "ImageView", i + 43), hasEvents ? View.VISIBLE : View.INVISIBLE);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** Id of a numbered grid view, "TextView07" for ("TextView", 7). */
	private static int viewId(Context context, String prefix, int n) {
		return context.getResources().getIdentifier(prefix + (n < 10 ? "0" : "") + n, "id", context.getPackageName());
	}

	private static final int[] TITLE_IDS = { R.id.textView_widgetMonth_title_1, R.id.textView_widgetMonth_title_2,
			R.id.textView_widgetMonth_title_3, R.id.textView_widgetMonth_title_4, R.id.textView_widgetMonth_title_5,
			R.id.textView_widgetMonth_title_6, R.id.textView_widgetMonth_title_7 };

	/**
	 * The saved value is the style digit ("0" white, "1" black) followed by the alpha 0-255; the
	 * alpha picks one of ten background steps, 0 the clear one. Nothing saved yet means "00".
	 */
	static int backgroundRes(CalendarPreferences prefs, int widgetId) {
		String p = prefs.getStringByKey("widget" + widgetId);
		if (TextUtils.isEmpty(p)) {
			p = "00";
			prefs.setStringValue("widget" + widgetId, p);
		}
		int alpha = 0;
		try {
			alpha = Integer.valueOf(p.substring(1)) * 100 / 255;
		} catch (Exception e) {
		}
		if (alpha == 0) {
			return R.drawable.widget_0;
		}
		int step = Math.min(10, Math.max(1, (alpha + 5) / 10));
		int[] white = { R.drawable.widget_w_1, R.drawable.widget_w_2, R.drawable.widget_w_3, R.drawable.widget_w_4, R.drawable.widget_w_5,
				R.drawable.widget_w_6, R.drawable.widget_w_7, R.drawable.widget_w_8, R.drawable.widget_w_9, R.drawable.widget_w_10 };
		int[] black = { R.drawable.widget_b_1, R.drawable.widget_b_2, R.drawable.widget_b_3, R.drawable.widget_b_4, R.drawable.widget_b_5,
				R.drawable.widget_b_6, R.drawable.widget_b_7, R.drawable.widget_b_8, R.drawable.widget_b_9, R.drawable.widget_b_10 };
		return p.startsWith("0") ? white[step - 1] : black[step - 1];
	}
}
