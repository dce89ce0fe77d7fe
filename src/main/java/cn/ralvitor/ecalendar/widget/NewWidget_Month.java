package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 4x4 month widget: this month's grid as in the 4x3 one, and below it the number of today's
 * events with the first three of them, a button to add a schedule and one to open the app.
 */
public class NewWidget_Month extends AppWidgetProvider {
	public static final String UPDATE_ACTION = "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.UPDATE";

	private static final int[] TASK_IDS = { R.id.tv_wm_taskContent1, R.id.tv_wm_taskContent2, R.id.tv_wm_taskContent3 };

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			int wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			CalendarPreferences.getInstance(context).removePreference("widget" + wid);
			return;
		}
		if (!action.equals(UPDATE_ACTION) && !action.equals(myWidget_Month.UPDATE_ACTION)
				&& !action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && !action.equals(Intent.ACTION_DATE_CHANGED)
				&& !action.equals(Intent.ACTION_TIME_CHANGED)) {
			return;
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, NewWidget_Month.class));
		for (int id : ids) {
			manager.updateAppWidget(id, buildViews(context, id));
		}
	}

	RemoteViews buildViews(Context context, int widgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_newmonth);
		views.setImageViewResource(R.id.imageView_widget_month_bg,
				myWidget_Month.backgroundRes(CalendarPreferences.getInstance(context), widgetId));
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		myWidget_Month.fillMonth(context, views, year, month);

		ArrayList<CalendarEvent> today = new EventDataLoader().getEventsForDayFiltered(context, year, month,
				c.get(Calendar.DAY_OF_MONTH), true, false);
		views.setTextViewText(R.id.tv_wm_todayTotalTaskNum, "今天" + today.size() + "项");
		for (int i = 0; i < TASK_IDS.length; i++) {
			String text = "";
			if (i < today.size()) {
				CalendarEvent e = today.get(i);
				text = TextUtils.isEmpty(e.title) ? e.note : e.title;
			} else if (i == 0) {
				text = context.getString(R.string.no_notice_no_task);
			}
			views.setTextViewText(TASK_IDS[i], text);
		}

		Intent open = new Intent(context, ECalendar.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.setAction("widget_newmonth" + System.currentTimeMillis());
		open.putExtra(ECalendar.fromClassNameKey, NewWidget_Month.class.getName());
		PendingIntent openPi = PendingIntent.getActivity(context, 0, open, 0);
		views.setOnClickPendingIntent(R.id.ll_wm_enterMainApp, openPi);
		views.setOnClickPendingIntent(R.id.btn_wm_enterTask, openPi);
		views.setOnClickPendingIntent(R.id.ll_wm_todayTaskList, openPi);

		Intent add = new Intent(context, AddRecordActivity.class);
		add.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		add.setAction("widget_newmonth_add" + System.currentTimeMillis());
		add.putExtra("type", 1);
		add.putExtra("widget_value", "schedule_widget_7");
		views.setOnClickPendingIntent(R.id.btn_wm_addTask, PendingIntent.getActivity(context, 0, add, 0));
		return views;
	}
}
