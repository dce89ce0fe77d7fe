/*
 * Builds and pushes the content of every placed instance of this widget: today's Gregorian date as
 * digit images, the weekday, a lunar month and day, the week number, and a one-line summary of
 * events for today, tomorrow and the day after. onReceive filters broadcasts, and for refresh
 * actions starts a thread that runs updateDate to fill the instance fields and the static year
 * fields, then posts message 0 so refreshHandler calls updateWidget, which reads those fields.
 * getDayNotice gathers each day's events and passes them to formatTasks, which turns a list into
 * text. Each widget id keeps a preference string under "widget" plus the id that selects its
 * background, and deleting the widget removes that string.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import com.analytics.agent.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class myWidget extends AppWidgetProvider {
    /**
     * Recreated on each updateWidget call and reused for every widget id in that call, so all ids
     * receive the same texts and images apart from the background.
     */
    private RemoteViews remoteViews = null;
    /**
     * Set at the start of each onReceive so the worker thread, getDayNotice, formatTasks and the
     * handler can reach resources and preferences without a passed context.
     */
    private static Context appContext;
    private CnNongLiManager nongLiManager;
    private String weekDay;
    private String lunarMonth;
    private String lunarDate;
    private String taskText = "";
    private int year;
    private int month;
    private int day;
    private int lunarYearNum;
    private int lunarMonthNum;
    private int lunarDayNum;
    private int weekOfYear = 0;

    /**
     * Written by updateDate and read by formatTasks to compute year counts. They are static, so
     * formatTasks sees the last values computed; the starting values apply only until the first
     * updateDate.
     */
    private static int solarYear = 2012;
    private static int lunarYear = 2012;
    /**
     * Fetched lazily, both on deletion and in updateWidget.
     */
    CalendarPreferences prefs;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored first because every later step, including the background thread and the handler,
        // reads appContext.
        appContext = context;
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // The id extra is read through toString and Integer.valueOf, so a missing or
            // non-numeric extra throws here instead of skipping the removal.
            int wid = Integer.valueOf(intent.getExtras().get("appWidgetId").toString());
            if (prefs == null)
                prefs = CalendarPreferences.getInstance(context);
            prefs.removePreference("widget" + wid);
        } else {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            // Every action other than deletion is ignored unless at least one instance of this
            // provider is placed.
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, myWidget.class));
            if (appWidgetIds.length > 0) {

                if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        || action.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
                        || action.equals(Intent.ACTION_DATE_CHANGED)
                        || action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged")
                        || action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
                        || action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON")
                        || action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        || action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_DelOneNotice")
                        || action.equals("cn.ralvitor.ecalendar.play_ACTION_WIDGET_NEED_REFRESH_TASK")) {
                    // Date and event lookup run off the receiving thread. The handler message then
                    // triggers updateWidget, which reads the fields that run has just written.
                    new Thread() {
                        public void run() {
                            updateDate();
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }.start();
                } else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET4X1_STARTDIALOG")) {
                    new Thread() {
                        public void run() {
                            updateDate();
                            refreshHandler.sendEmptyMessage(0);
                        }
                    }.start();
                    // Same refresh as the branch above, plus an analytics event recorded on the
                    // receiving thread.
                    AnalyticsTracker.trackEvent(context, "ss_widget", "day_view");
                }
            }
        }
    }

    /**
     * Fills every display field for the current moment, and must finish before updateWidget reads
     * them.
     */
    private void updateDate() {
        nongLiManager = new CnNongLiManager();
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // Date counts years from 1900 and months from 0, hence the offsets: getYear 124 and
        // getMonth 0 give year 2024 and month 1.
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();
        // DAY_OF_WEEK runs from 1 to 7, so subtracting one indexes weekDays from 0.
        weekDay = nongLiManager.weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
        
        // Elements 0 to 2 of the result are used as lunar year, month and day, and element 6
        // selects the month form below.
        long[] nongliResult = nongLiManager.calGongliToNongli(year, month, day);
        lunarYearNum = (int) nongliResult[0];
        lunarMonthNum = (int) nongliResult[1];
        lunarDayNum = (int) nongliResult[2];
        
        solarYear = year;
        lunarYear = (int) nongliResult[0];
        // A zero in element 6 keeps the plain month name, and any other value puts a fixed prefix
        // character before it. Month and day numbers are 1-based, hence the minus one when
        // indexing the name tables.
        if ((int) nongliResult[6] == 0) {
            lunarMonth = CnNongLiManager.lunarMonth[lunarMonthNum - 1];
        } else {
            lunarMonth = "\u95F0" + CnNongLiManager.lunarMonth[lunarMonthNum - 1];
        }
        weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        lunarDate = CnNongLiManager.lunarDate[lunarDayNum - 1];
        taskText = getDayNotice(year, month, day); 
    }

    /**
     * Builds the tv_task text by checking today, tomorrow and the day after in turn. Each day adds
     * a labelled segment ending in a space, and the no_notice_no_task string is returned when no
     * segment was added.
     */
    public String getDayNotice(int year, int month, int day) {
        StringBuffer buffer = new StringBuffer();
        EventDataLoader loader = new EventDataLoader();
        CnJieQiManager cj_m = new CnJieQiManager(year, month);
        // App events for the day; qualifying system calendar events are appended below so
        // formatTasks renders both together.
        ArrayList<CalendarEvent> dayList = loader.getEventsForDayFiltered(appContext, year, month, day, true, false);
        
        boolean needShowSystemCalendar = CalendarPreferences.getInstance(appContext).isNeedShowSystemCalendar();
        if (needShowSystemCalendar) {
            ArrayList<SystemCalendarEvent> events = CalendarDataManager.getInstance(appContext).getDayEvents(year, month, day);
            if (events != null && events.size()>0) {
                for(SystemCalendarEvent e : events) {
                    CalendarEvent calendarEvent = UiUtils.convertToCalendarEvent(e, appContext);
                    // A converted system event is shown only if its isRing is nonzero and its flag
                    // is not 7.
                    if(calendarEvent.isRing != 0 && calendarEvent.flag != 7){
                        dayList.add(calendarEvent);
                    }
                }
            }
        }

        String day_j = cj_m.getJieQi(day).trim();
        // The getShuJiuOrShufu text is consulted only when today has neither events nor getJieQi
        // text, and only its second element is used.
        if (dayList.isEmpty() && day_j.equals("")) {
            String[] s_j = cj_m.getShuJiuOrShufu(day);
            if (s_j != null && s_j.length > 1 && !s_j[1].equals(""))
                buffer.append("今天:" + s_j[1] + " ");
        } else {
            // When getJieQi text exists it carries the today label, so the task text follows
            // without a second label; otherwise the task text takes the label itself.
            String task = formatTasks(dayList).trim();
            if (!day_j.equals("") && day_j.length() > 0)
                buffer.append("今天:" + day_j + " ");
            if (!task.equals("") && task.length() > 0)
            {
                if (!day_j.equals("") && day_j.length() > 0)
                    buffer.append(task + " ");
                else
                    buffer.append("今天:" + task + " ");
            }
        }

        CnJieQiManager cj_m1;
        Calendar cal = Calendar.getInstance();
        // cal starts at the given day and advances one day at a time, so month and year roll over:
        // 31 December 2023 plus one gives 1 January 2024.
        cal.set(year, month - 1, day);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        ArrayList<CalendarEvent> lunarHoliday = loader.getEventsForDayFiltered(appContext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), true, false);

        // A CnJieQiManager is built for one year and month, so a new one is needed only when the
        // next day falls in another month; otherwise today's is reused.
        if (cal.get(Calendar.MONTH) + 1 != month) {
            cj_m1 = new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        } else {
            cj_m1 = cj_m;
        }
        String ltj = cj_m1.getJieQi(cal.get(Calendar.DAY_OF_MONTH)).trim();
        if (lunarHoliday.isEmpty() && ltj.equals("")) {
            // 既无日程也无节气
        } else {
            String ltask = formatTasks(lunarHoliday).trim();
            // A segment with getJieQi text uses a literal label, while a segment with only tasks
            // uses the tomorrow string resource.
            if (!ltj.equals("") && ltj.length() > 0)
                buffer.append("明天:" + ltj + " ");
            if (!ltask.equals("") && ltask.length() > 0)
            {
                if (!ltj.equals("") && ltj.length() > 0)
                    buffer.append(ltask + " ");
                else
                    buffer.append(appContext.getString(R.string.tomorrow) + ":" + ltask + " ");
            }
        }

        // Tomorrow's month is kept so the next comparison catches a month change between tomorrow
        // and the day after, as from 30 April to 1 May.
        int old_m = cal.get(Calendar.MONTH) + 1;
        // 后天的日程
        cal.add(Calendar.DAY_OF_MONTH, 1);
        ArrayList<CalendarEvent> affterTHoliday = loader.getEventsForDayFiltered(appContext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), true, false);
        CnJieQiManager cj_m2;
        if (cal.get(Calendar.MONTH) + 1 != old_m) {
            cj_m2 = new CnJieQiManager(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        } else {
            cj_m2 = cj_m1;
        }

        String atj = cj_m2.getJieQi(cal.get(Calendar.DAY_OF_MONTH)).trim();
        if (affterTHoliday.isEmpty() && atj.equals("")) {
            // 既无日程也无节气
        } else {
            String atask = formatTasks(affterTHoliday).trim();
            // For the day after, both kinds of segment use the thedayaftertomorrow string resource
            // as their label.
            if (!atj.equals("") && atj.length() > 0)
                buffer.append(appContext.getString(R.string.thedayaftertomorrow) + ":" + atj + " ");
            if (!atask.equals("") && atask.length() > 0)
            {
                if (!atj.equals("") && atj.length() > 0)
                    buffer.append(atask + " ");
                else
                    buffer.append(appContext.getString(R.string.thedayaftertomorrow) + ":" + atask + " ");
            }
        }
        if (buffer.length() == 0)
            buffer.append(appContext.getString(R.string.no_notice_no_task));
        return buffer.toString();
    }

    /**
     * Renders events from the end of the list to the start, so system events appended in
     * getDayNotice come before app events. Most entries end with a space. 1004 entries and 1003
     * entries with syear above zero end with whatever formatYearsText or the title supplies.
     */
    public String formatTasks(ArrayList<CalendarEvent> mList) {
        StringBuffer buffer = new StringBuffer();
        for (int i = mList.size() - 1; i >= 0; i--) {
            CalendarEvent data = mList.get(i);

            // For 1003 and 1004 entries, formatYearsText receives startYear minus syear. isNormal
            // 1 picks solarYear, and any other value picks lunarYear: solarYear 2024 and syear
            // 1990 pass 34.
            if (data.subCatId == 1003 || data.subCatId == 1004 || data.subCatId == 1005) {
                if (data.subCatId == 1003) {
                    int startYear;
                    if (data.isNormal == 1) {
                        startYear = myWidget.solarYear;
                    } else {
                        startYear = myWidget.lunarYear;
                    }
                    buffer.append(data.title);
                    if (data.syear > 0) {
                        buffer.append(UiUtils.formatYearsText((startYear - data.syear), data.subCatId));
                    } else {
                        buffer.append(" ");
                    }
                } else if (data.subCatId == 1004) {
                    int startYear;
                    if (data.isNormal == 1) {
                        startYear = myWidget.solarYear;
                    } else {
                        startYear = myWidget.lunarYear;
                    }

                    // A 1004 entry without a title gets catid_name5, written back onto the event
                    // object itself.
                    if (TextUtils.isEmpty(data.title)) {
                        data.title = appContext.getString(R.string.catid_name5);
                    }
                    if (data.syear > 0) {
                        buffer.append(data.title + UiUtils.formatYearsText((startYear - data.syear), data.subCatId));
                    } else {
                        buffer.append(data.title);
                    }
                } else if (data.subCatId == 1005) {

                    buffer.append(data.title + " ");

                }
            } else if (data.subCatId == 1000) {

                // The data JSON decides whether a time prefix is shown. JSON that cannot be parsed
                // is logged and treated as not all day, so the start hour and minute are joined by
                // a colon and followed by a dash and the title.
                boolean isAllDayTask = false;
                try {
                    JSONObject profile = new JSONObject(data.data);
                    if (profile.has("isAllDayTask"))
                        isAllDayTask = profile.getBoolean("isAllDayTask");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (isAllDayTask) {

                    buffer.append(data.title + " ");
                } else
                    buffer.append(UiUtils.formatTwoDigits(data.shour) + ":" + UiUtils.formatTwoDigits(data.sminute) + "-" + data.title + " ");

            } else if (data.subCatId == 8001) {// 记事

                // 8001 entries are cast to RecordItemBean. Only a recordBean with is_allday 1
                // drops the time, and an empty title falls back to note in both forms.
                RecordItemBean bean = (RecordItemBean) data;
                if (bean.recordBean != null && bean.recordBean.is_allday == 1) {
                    String title = TextUtils.isEmpty(data.title) ? data.note : data.title;
                    buffer.append(title + " ");
                } else {
                    buffer.append(UiUtils.formatTwoDigits(data.shour) + ":" + UiUtils.formatTwoDigits(data.sminute) + "-" + (TextUtils.isEmpty(data.title) ? data.note : data.title) + " ");
                }

            } else if (data.subCatId != 8002) {
                buffer.append(data.title + " ");
            }
        }
        return buffer.toString();
    }

    /**
     * Pushes the fields set by updateDate to every placed instance. Per id, only the background
     * depends on that id's stored preference.
     */
    public void updateWidget(Context context) {

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        if (prefs == null)
            prefs = CalendarPreferences.getInstance(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, myWidget.class));
        for (int i = 0; i < appWidgetIds.length; i++) {
            // 首位为背景样式，其余为0-255的透明度
            String p = prefs.getStringByKey("widget" + appWidgetIds[i]);
            if (!TextUtils.isEmpty(p)) {
                String pb =p.substring(0,1);
                String pB = "";
                if (p.length() > 1) {
                    pB =p.substring(1, p.length());
                }
                // The opacity is rescaled from 0-255 to 0-100 by integer arithmetic, so 128 gives
                // 128 * 100 / 255 = 50, which selects step 5. A missing or unparsable remainder
                // leaves alpha at 0 and the plain background.
                int alpha = 0;
                try {
                    alpha = Integer.valueOf(pB) * 100 / 255;
                } catch (Exception ex) {

                }
                // Styles 0 and 1 map the rescaled value in bands of ten to two image sets. 0 gives
                // widget_0, 1 to 14 gives step 1, 85 to 94 gives step 9, and 95 or more gives step
                // 10.
                if (pb.equals("0")) {
                    if (alpha == 0) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_0);
                    } else if (alpha > 0 && alpha < 15) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_1);
                    } else if (alpha > 14 && alpha < 25) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_2);
                    } else if (alpha > 24 && alpha < 35) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_3);
                    } else if (alpha > 34 && alpha < 45) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_4);
                    } else if (alpha > 44 && alpha < 55) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_5);
                    } else if (alpha > 54 && alpha < 65) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_6);
                    } else if (alpha > 64 && alpha < 75) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_7);
                    } else if (alpha > 74 && alpha < 85) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_8);
                    } else if (alpha > 84 && alpha < 95) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_9);
                    } else {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_w_10);
                    }
                } else if (pb.equals("1")) {
                    if (alpha == 0) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_0);
                    } else if (alpha > 0 && alpha < 15) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_1);
                    } else if (alpha > 14 && alpha < 25) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_2);
                    } else if (alpha > 24 && alpha < 35) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_3);
                    } else if (alpha > 34 && alpha < 45) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_4);
                    } else if (alpha > 44 && alpha < 55) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_5);
                    } else if (alpha > 54 && alpha < 65) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_6);
                    } else if (alpha > 64 && alpha < 75) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_7);
                    } else if (alpha > 74 && alpha < 85) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_8);
                    } else if (alpha > 84 && alpha < 95) {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_9);
                    } else {
                        remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_b_10);
                    }
                }
            }else{
                // An id with no stored value gets the plain background and the value "00", which
                // means style 0 with opacity 0 and selects the same background on the next pass.
                remoteViews.setImageViewResource(R.id.imageView_widget_day_bg, R.drawable.widget_0);
                prefs.setStringValue("widget" + appWidgetIds[i], "00");
            }
            remoteViews.setTextViewText(R.id.tv_date, String.valueOf(year) + "/" + UiUtils.formatTwoDigits(month));
            // The day is drawn as one or two digit images from digitIcons: day 7 shows one image
            // and hides the second, and day 23 shows digits 2 and 3.
            if (day < 10) {
                remoteViews.setImageViewResource(R.id.imageView1, WeatherIconHelper.digitIcons[day]);
                remoteViews.setViewVisibility(R.id.imageView2, View.GONE);
            } else {
                remoteViews.setImageViewResource(R.id.imageView1, WeatherIconHelper.digitIcons[day / 10]);
                remoteViews.setImageViewResource(R.id.imageView2, WeatherIconHelper.digitIcons[day % 10]);
                remoteViews.setViewVisibility(R.id.imageView2, View.VISIBLE);
            }
            remoteViews.setTextViewText(R.id.tv_week, weekDay);
            remoteViews.setTextViewText(R.id.tv_nl_month, lunarMonth);
            remoteViews.setTextViewText(R.id.tv_nl_date, lunarDate);
            remoteViews.setTextViewText(R.id.tv_week_num, weekOfYear + appContext.getResources().getString(R.string.week));
            remoteViews.setTextViewText(R.id.tv_task, taskText);
            Intent intent = new Intent(context, ECalendar.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A fresh action on each update keeps this intent from matching an earlier one under
            // Intent.filterEquals, so getActivity with request code 0 and no flags builds a new
            // PendingIntent carrying the current extras.
            intent.setAction("mywidget" + System.currentTimeMillis());
            intent.putExtra(ECalendar.fromClassNameKey, this.getClass().getName());
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.rl_root, pi);

            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this provider, and
     * message 0 runs updateWidget with the stored appContext.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateWidget(appContext);
            }
            super.handleMessage(msg);
        }
    };

}
