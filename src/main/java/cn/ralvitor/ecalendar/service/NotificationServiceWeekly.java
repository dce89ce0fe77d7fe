/*
 * Shows an ongoing notification, id -90300, with one column per day of the current week: weekday
 * label, day number, work or holiday badge, today marker and a one-line caption below. Each start
 * checks the banner setting. Off cancels the notification and stops. On asks ApplicationManager to
 * load the week in the background and stops the service straight after the request. The
 * notification is built and posted inside the load callback. It uses the returned DayInfo list,
 * today's date captured before the load and the two colours from getWidgetColors, and its small
 * icon follows the day of the month.
 */
package cn.ralvitor.ecalendar.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class NotificationServiceWeekly extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The whole start is handled here; a disabled banner goes through cancelNotification,
        // which also stops the service.
        if (CalendarSettings.getInstance(this).isShowBanner() == false) {
            cancelNotification(-90300);
        } else {//创建通知
            showWeeklyNotification();
            // stopSelf runs as soon as the load is requested, not after the callback has posted
            // the notification.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passed as the last argument to loadWeekInBackground; its own handleMessage ignores every
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public void showWeeklyNotification() {
        // Year, month and day are captured once here and read later inside the callback, so the
        // today marker and the small icon use the date from when the load began.
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DATE);
        // Indexed by DayInfo.weekDay, so it needs an entry for every weekDay value the loaded list
        // carries.
        final String[] week = getResources().getStringArray(R.array.week);

        ApplicationManager.getInstance().loadWeekInBackground(getApplicationContext(), year, month, day, new ApplicationManager.ListLoadListener() {
            @Override
            public void onListLoaded(final ArrayList<DayInfo> listDay, boolean isSuccess) {
                NotificationManager barManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                int smallIcon = getSmallIconRes(day);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationServiceWeekly.this);
                builder.setSmallIcon(smallIcon);
                builder.setContentTitle("中华万年历");
                builder.setContentText("中华万年历日历通知栏");
                builder.setOngoing(true);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setGroup("cn.ralvitor.ecalendar Weekly notification");

                Intent intent = new Intent();
                intent.setClass(NotificationServiceWeekly.this, ECalendar.class);
                intent.putExtra(ECalendar.fromClassNameKey, NotificationServiceWeekly.class.getName());
                intent.putExtra("notification", true);
                // A fixed action and request code 0 mean every post reuses the same PendingIntent,
                // with FLAG_UPDATE_CURRENT refreshing its extras. SINGLE_TOP reuses an ECalendar
                // already at the top instead of starting another.
                intent.setAction("notification_weekly");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServiceWeekly.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                RemoteViews weeklyNotifyView = new RemoteViews(getPackageName(), R.layout.notification_new);
                builder.setContent(weeklyNotifyView);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                // These five arrays are parallel: index i addresses the same day column, Monday
                // first. listDay is read by the same index, so it must hold at most seven entries,
                // in that column order.
                int[] dateViewIds = new int[]{R.id.mon_tv,
                        R.id.tue_tv,
                        R.id.wed_tv,
                        R.id.thu_tv,
                        R.id.fri_tv,
                        R.id.stu_tv,
                        R.id.sun_tv};

                int[] dateTextViewIds = new int[]{
                        R.id.monDate_tv,
                        R.id.tueDate_tv,
                        R.id.wedDate_tv,
                        R.id.thuDate_tv,
                        R.id.friDate_tv,
                        R.id.stuDate_tv,
                        R.id.sunDate_tv};

                int[] lunarDateTvIds = new int[]{R.id.mon_lunarDate_tv,
                        R.id.tue_lunarDate_tv,
                        R.id.wed_lunarDate_tv,
                        R.id.thu_lunarDate_tv,
                        R.id.fri_lunarDate_tv,
                        R.id.stu_lunarDate_tv,
                        R.id.sun_lunarDate_tv};

                int[] todayFlagRes = new int[]{R.id.mon_iv,
                        R.id.tue_iv,
                        R.id.wed_iv,
                        R.id.thu_iv,
                        R.id.fri_iv,
                        R.id.stu_iv,
                        R.id.sun_iv};

                int[] workFlagRes = new int[]{R.id.mon_iv1,
                        R.id.tue_iv1,
                        R.id.wed_iv1,
                        R.id.thu_iv1,
                        R.id.fri_iv1,
                        R.id.stu_iv1,
                        R.id.sun_iv1};

                // colors[0] is the solid theme colour, used for day numbers. colors[1] is its
                // half-alpha form, used for weekday labels and plain captions. A value of -100 in
                // either leaves the layout's own colour.
                int[] colors = getWidgetColors();

                DayInfo dayInfo;
                int count = listDay.size();
                for (int i = 0; i < count; i++) {
                    dayInfo = listDay.get(i);

                    if (colors[1] != -100) {
                        weeklyNotifyView.setTextColor(dateViewIds[i], colors[1]);
                    }
                    weeklyNotifyView.setTextViewText(dateViewIds[i], week[dayInfo.weekDay]);

                    if (colors[0] != -100) {
                        weeklyNotifyView.setTextColor(dateTextViewIds[i], colors[0]);
                    }
                    weeklyNotifyView.setTextViewText(dateTextViewIds[i], Integer.toString(dayInfo.day));

                    // selectedIndex 1 shows the work badge and 0 the holiday badge. Any other
                    // value hides the badge with INVISIBLE, so the column keeps its space.
                    if (dayInfo.selectedIndex == 1) {
                        weeklyNotifyView.setInt(workFlagRes[i], "setVisibility", View.VISIBLE);
                        weeklyNotifyView.setImageViewResource(workFlagRes[i], R.drawable.date_work_widget);
                    } else if (dayInfo.selectedIndex == 0) {
                        weeklyNotifyView.setInt(workFlagRes[i], "setVisibility", View.VISIBLE);
                        weeklyNotifyView.setImageViewResource(workFlagRes[i], R.drawable.date_holiday);
                    } else {
                        weeklyNotifyView.setInt(workFlagRes[i], "setVisibility", View.INVISIBLE);
                    }

                    // Runs after the theme colour is set, so days with weekDay 0 or 6 always end
                    // up with a red number.
                    if (dayInfo.weekDay == 0 || dayInfo.weekDay == 6) {
                        weeklyNotifyView.setTextColor(dateTextViewIds[i], getResources().getColor(R.color.color_bd4545));
                    }

                    // Only the day of the month is compared, against the day captured before the
                    // load.
                    if (dayInfo.day == day) {
                        weeklyNotifyView.setImageViewResource(todayFlagRes[i], R.drawable.icon_week_today);
                        weeklyNotifyView.setInt(todayFlagRes[i], "setVisibility", View.VISIBLE);
                    } else {
                        weeklyNotifyView.setInt(todayFlagRes[i], "setVisibility", View.INVISIBLE);
                    }

                    // optString and optInt do not throw on missing keys. A missing title gives an
                    // empty string, and a missing sub_catid gives 0, which the branches below
                    // treat like a holiday item. 999 remains only when there is no item at all.
                    JSONObject timeLineData = dayInfo.findPreferredItem(false);
                    String timeLineTitle = null;
                    int subCatId = 999;
                    if (timeLineData != null) {
                        try {
                            timeLineTitle = timeLineData.optString("title");
                            subCatId = timeLineData.optInt("sub_catid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            subCatId = 999;
                        }
                    }

                    int textColor;
                    // Lower-row priority: a solar-term or holiday item, then dayInfo.title, then
                    // dayInfo.subtitle, then an anniversary item (998). When none of these
                    // applies, the lunar date is shown: the month name on its first day, else the day.
                    if (subCatId == 999 && !TextUtils.isEmpty(timeLineTitle)) {//节气
                        textColor = getResources().getColor(R.color.color_bd4545);
                    } else if (!TextUtils.isEmpty(timeLineTitle) && subCatId != 998 && subCatId != 999) {//节假日
                        textColor = getResources().getColor(R.color.color_bd4545);
                    } else if (!TextUtils.isEmpty(dayInfo.title)) {
                        timeLineTitle = dayInfo.title;
                        textColor = getResources().getColor(R.color.color_bd4545);
                    } else if (!TextUtils.isEmpty(dayInfo.subtitle)) {
                        timeLineTitle = dayInfo.subtitle;
                        // colors[1] may be -100 here, in which case the colour call below is
                        // skipped and the layout colour stays.
                        textColor = colors[1];
                    } else {
                        // Because this case is checked only after title and subtitle, an item with
                        // sub_catid 998 and a title still loses to a non-empty dayInfo.title or
                        // subtitle.
                        if (subCatId == 998 && !TextUtils.isEmpty(timeLineTitle)) {//纪念日 天历
                            textColor = getResources().getColor(R.color.color_bd4545);
                        } else {
                            // For example, with no item, title or subtitle and lunarDay 1, the
                            // caption shows lunarMonthText; on lunarDay 2 it shows lunarDayText.
                            timeLineTitle = dayInfo.lunarDay == 1 ? dayInfo.lunarMonthText : dayInfo.lunarDayText;
                            textColor = colors[1];
                        }
                    }

                    if (textColor != -100) {
                        weeklyNotifyView.setTextColor(lunarDateTvIds[i], textColor);
                    }

                    weeklyNotifyView.setTextViewText(lunarDateTvIds[i], timeLineTitle);
                    // Keeps long holiday or anniversary titles to a single line in the narrow
                    // column.
                    weeklyNotifyView.setInt(lunarDateTvIds[i], "setMaxLines", 1);
                }


                // The fixed id replaces any earlier weekly notification and matches the id
                // cancelNotification uses in onStart.
                barManager.notify(-90300, builder.build());
            }
        }, handler);
    }

    /**
     * Maps the day of the month to one of 31 icons. Day 15 gives resIds[14], which is
     * notif_small_icon_15, and any day above 31 is clamped to the last icon. The only caller
     * passes Calendar.DATE, which is at least 1, so the day - 1 index stays in range.
     */
    private int getSmallIconRes(int day) {
        int[] resIds = new int[]{
                R.drawable.notif_small_icon_1, R.drawable.notif_small_icon_2, R.drawable.notif_small_icon_3,
                R.drawable.notif_small_icon_4, R.drawable.notif_small_icon_5, R.drawable.notif_small_icon_6,
                R.drawable.notif_small_icon_7, R.drawable.notif_small_icon_8, R.drawable.notif_small_icon_9,
                R.drawable.notif_small_icon_10, R.drawable.notif_small_icon_11, R.drawable.notif_small_icon_12,
                R.drawable.notif_small_icon_13, R.drawable.notif_small_icon_14, R.drawable.notif_small_icon_15,
                R.drawable.notif_small_icon_16, R.drawable.notif_small_icon_17, R.drawable.notif_small_icon_18,
                R.drawable.notif_small_icon_19, R.drawable.notif_small_icon_20, R.drawable.notif_small_icon_21,
                R.drawable.notif_small_icon_22, R.drawable.notif_small_icon_23, R.drawable.notif_small_icon_24,
                R.drawable.notif_small_icon_25, R.drawable.notif_small_icon_26, R.drawable.notif_small_icon_27,
                R.drawable.notif_small_icon_28, R.drawable.notif_small_icon_29, R.drawable.notif_small_icon_30,
                R.drawable.notif_small_icon_31,
        };
        return day > 31 ? resIds[30] : resIds[day - 1];
    }

    /**
     * Picks a palette slot from settings.getVersionCode(). Indexes 0 to 6 select from the two
     * parallel tables. Any other value becomes 1 (black) below API 11, or -1 from API 11 on.
     * Returns {solid, half-alpha}, and both are -100 when the index is -1. For example, index 2
     * yields {Color.RED, argb(0x7f, 0xee, 0, 0)}, and index 9 on API 21 yields {-100, -100}.
     */
    protected int[] getWidgetColors() {
        CalendarSettings settings = CalendarSettings.getInstance(this);
        int curColor;
        int[] colors = new int[]{
                Color.WHITE,//白色
                Color.BLACK,//黑色
                Color.RED,//艳红
                Color.GREEN,//亮绿
                Color.BLUE,//蓝色
                Color.rgb(0xda, 0x70, 0xd6),//梅红
                Color.YELLOW//艳黄
        };
        // Alpha 0x7f is about half opacity; each entry lines up by index with the colors table
        // above.
        int[] alphaColors = new int[]{
                Color.argb(0x7f, 0xff, 0xff, 0xff),//白色屏蔽50%
                Color.argb(0x7f, 0x00, 0x00, 0x00),//黑色屏蔽50%
                Color.argb(0x7f, 0xee, 0x00, 0x00),//艳红屏蔽50%
                Color.argb(0x7f, 0x7c, 0xfc, 0x00),//亮绿屏蔽50%
                Color.argb(0x7f, 0x00, 0x00, 0xee),//蓝色屏蔽50%
                Color.argb(0x7f, 0xda, 0x70, 0xd6),//梅红屏蔽50%
                Color.argb(0x7f, 0xee, 0xee, 0x00)//艳黄屏蔽50%
        };
        int index = settings.getVersionCode();
        if (colors.length <= index || index < 0) {
            if (Build.VERSION.SDK_INT < 11) {
                index = 1;//API < 11， 取黑色
            } else {
                index = -1;// API >= 11，取默认
            }
        }

        if (index != -1) {
            curColor = colors[index];
        } else {
            curColor = -100;// 默认置为-100，然后代码行判断此值则使用默认值（系统图片颜色）
        }

        int alphaColor = index != -1 ? alphaColors[index] : -100;

        return new int[]{curColor, alphaColor};
    }

    /**
     * Also stops the service, so a start with the banner off ends here.
     */
    public void cancelNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        stopSelf();
    }

}
