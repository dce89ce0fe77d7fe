/*
 * Shows a 1x1 widget with today's day of month and the lunar month and day, and opens ECalendar
 * when tapped. onReceive removes a deleted widget's preference. For update, date change, phone
 * state and two app-specific broadcasts, it recomputes the date with updateDate and pushes it at
 * once with updateWidget on the receiving thread. The two methods share the day, lunarMonth and
 * lunarDay fields, so updateDate must run first.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;

public class myWidget1x1 extends AppWidgetProvider {

    private int day;
    private String lunarMonth;
    private String lunarDay;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Every step of the deletion is guarded: missing extras, a null id or a non-numeric id
        // skip the removal, and parse errors are only logged.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED) && intent.getExtras() != null) {
            Object mId = intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_ID);
            String widgetID = "";
            if (mId != null) {
                widgetID = mId.toString();
            }
            if (!TextUtils.isEmpty(widgetID)) {
                try {
                    int wid = Integer.valueOf(widgetID);
                    CalendarPreferences.getInstance(context).removePreference("widget" + wid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This also runs after a deletion, but the deleted action matches neither branch below, so
        // nothing is redrawn.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget1x1.class));
        if (appWidgetIds.length > 0) {
            // Both branches do the same work. Any other action, or a state with no placed
            // instance, leaves the widget as it is.
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                updateDate();
                updateWidget(context);
            } else if (action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    || action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON") || action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged")) {
                updateDate();
                updateWidget(context);
            }
        }
    }

    private void updateDate() {
        CnNongLiManager nongLiManager = new CnNongLiManager();
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        // Elements 1 and 2 of the result are the 1-based lunar month and day. A nonzero element 6
        // puts the same fixed prefix character before the month name.
        long[] nongliResult = nongLiManager.calGongliToNongli(year, month, day);
        int lunarMonthNum = (int) nongliResult[1];
        int lunarDayNum = (int) nongliResult[2];

        if ((int) nongliResult[6] == 0) {
            lunarMonth = CnNongLiManager.lunarMonth[lunarMonthNum - 1];
        } else {
            lunarMonth = "\u95F0" + CnNongLiManager.lunarMonth[lunarMonthNum - 1];
        }
        lunarDay = CnNongLiManager.lunarDate[lunarDayNum - 1];
    }

    public void updateWidget(Context context) {
        // A single RemoteViews is filled identically for every id, since nothing in the loop
        // depends on the id.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget1x1.class));
        for (int i = 0; i < appWidgetIds.length; i++) {
            remoteViews.setTextViewText(R.id.tv_widget1x1_gongli, Html.fromHtml("<font face='font-family'>" + UiUtils.formatTwoDigits(day) + "</font>"));
            remoteViews.setTextViewText(R.id.tv_widget1x1_nongli, Html.fromHtml("<font face='font-family'>" + lunarMonth + lunarDay + "</font>"));
            Intent intent = new Intent(context, ECalendar.class);
            intent.putExtra(ECalendar.fromClassNameKey, this.getClass().getName());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A unique action on each call keeps every PendingIntent distinct under
            // Intent.filterEquals, so getActivity with flags 0 does not return an earlier one.
            intent.setAction("mywidget1x1" + System.currentTimeMillis());

            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.tv_widget1x1_click, pi);
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }

}
