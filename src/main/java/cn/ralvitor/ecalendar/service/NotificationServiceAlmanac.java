/*
 * Posts and refreshes an ongoing almanac notification, id -90600, that shows today's lunar date,
 * its cyclical year, month and day text, two database entries for the day and, once available, a
 * fortune score. Each start first checks the widget setting. When the setting is off, the
 * notification is cancelled and the service stops. When it is on, the notification is posted at
 * once without a score and a worker thread is started. The worker loads the stored birth profile,
 * then a cached or freshly requested fortune, and reports to a main-thread handler with one of
 * three messages. The show message posts the notification again with the score, and each message
 * stops the service.
 */
package cn.ralvitor.ecalendar.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashView;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.weather.FortuneQuery;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.almanac.UserProfile;

import java.util.Calendar;
import java.util.Hashtable;

public class NotificationServiceAlmanac extends Service {

    /**
     * Filled by loadBirthInfo from stored JSON and kept across starts of the same instance, so
     * earlier values remain until overwritten.
     */
    private UserProfile birthInfo = new UserProfile();
    /**
     * Set only by loadBirthInfo; if that method throws, this keeps its previous value, which is
     * false on the first run.
     */
    private boolean hasBirthData;
    /**
     * Written on the worker thread before a show message is sent, so the handler's call to
     * showAlmanacNotification sees the new value.
     */
    private FortuneBean fortune;
    /**
     * The three codes the worker sends; handleMessage stops the service for each of them, and only
     * msgShow rebuilds the notification first.
     */
    private final int msgShow = 100;
    private final int msgSkip = 101;
    private final int msgError = 102;
    /**
     * Parsed from the profile's birthDate and used only for the lunar-to-solar conversion; they
     * keep their previous values (0 at first) when parsing returns null.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * The no-argument Handler binds to the thread that builds the service, so the worker's
     * messages are handled there and not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShow:
                    showAlmanacNotification();
                    stopSelf();
                    break;
                case msgSkip:
                    stopSelf();
                    break;
                case msgError:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A disabled setting cancels the notification and ends the start; otherwise the
            // notification appears right away and the fortune is fetched behind it.
            if (CalendarSettings.getInstance(this).isWidgetEnabled() == false) {
                cancelNotification(-90600);
            } else {//创建通知
                // Unless an earlier start in this instance set fortune, it is still null here, so
                // this first post shows the no-data block.
                showAlmanacNotification();
                fetchFortune();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * @param notificationId  通知栏id
     */
    public void cancelNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        // Also stops the service, so this is all that happens on a start with the setting off.
        stopSelf();
    }

    public void showAlmanacNotification() {
        // -100 marks "no theme colour": the five text colours below are overridden only when
        // UiUtils returns another value.
        int iCurTheme = -100;
        CalendarSettings settings = CalendarSettings.getInstance(ApplicationManager.appContext);
        iCurTheme = UiUtils.getThemeTextColor(settings.getThemeIndex());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_notification_huangli);
        builder.setContentTitle("中华万年历");
        builder.setContentText("中华万年历黄历通知栏");
        builder.setOngoing(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setGroup("cn.ralvitor.ecalendar Almanac notification");

        Intent huanliIntent = new Intent(this, ECalendar.class);
        huanliIntent.putExtra(SplashView.startActivityKey, 12);
        huanliIntent.putExtra(ECalendar.fromClassNameKey, NotificationServiceAlmanac.class.getName());
        // The action is the current time, so each post builds a PendingIntent distinct from
        // earlier ones instead of matching an old one.
        huanliIntent.setAction("" + System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, huanliIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_almanac_notification);
        // The same RemoteViews also serves as the expanded layout, so every setter below changes
        // both views.
        builder.setContent(contentView);
        //大风格
        builder.setCustomBigContentView(contentView);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        if (iCurTheme != -100) {
            contentView.setTextColor(R.id.tv_nongli_2, iCurTheme);
            contentView.setTextColor(R.id.text, iCurTheme);
            contentView.setTextColor(R.id.today, iCurTheme);
            contentView.setTextColor(R.id.tx_yi, iCurTheme);
            contentView.setTextColor(R.id.tx_ji, iCurTheme);
        }


        CnNongLiManager manager = new CnNongLiManager();
        Calendar calendar = Calendar.getInstance();
        // The result is read by position: [1] and [2] are one-based lunar month and day indexes
        // into the name tables, [3] to [5] are the cyclical year, month and day values, and [6]
        // equal to 1 adds the leap prefix.
        long[] lIyear = manager.calGongliToNongli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        StringBuffer ganZhiSb = new StringBuffer();
        ganZhiSb.append(manager.cyclicalm((int) lIyear[3]) + getString(R.string.str_year)).append("  ");
        ganZhiSb.append(manager.cyclicalm((int) lIyear[4]) + getString(R.string.str_month)).append("  ");
        ganZhiSb.append(manager.cyclicalm((int) lIyear[5]) + getString(R.string.str_day));
        contentView.setTextViewText(R.id.tv_nongli, (lIyear[6] == 1 ? getString(R.string.run) : "") + CnNongLiManager.lunarMonth[(int) lIyear[1] - 1] + CnNongLiManager.lunarDate[(int) lIyear[2] - 1]);
        contentView.setTextViewText(R.id.tv_nongli_2, ganZhiSb.toString());

        HuangliDatabase db = HuangliDatabase.getInstance(this);
        // Looked up by the cyclical month and day values from the conversion above.
        String[] ss = db.getHuangliDetail((int) lIyear[4], (int) lIyear[5]);

        String yi;
        String ji;
        // A result of any length other than two, or a blank entry, shows the zanwu string in its
        // place.
        if (ss.length == 2) {
            yi = ss[0].trim().equals("") ? getString(R.string.zanwu) : ss[0];
            ji = ss[1].trim().equals("") ? getString(R.string.zanwu) : ss[1];
        } else {
            yi = getString(R.string.zanwu);
            ji = getString(R.string.zanwu);
        }
        contentView.setTextViewText(R.id.tx_yi, yi);
        contentView.setTextViewText(R.id.tx_ji, ji);

        // The msgShow path calls this method again with fortune set, swapping the no-data block
        // for the score.
        if (fortune != null && fortune.user != null) {
            contentView.setViewVisibility(R.id.ll_no_data, View.GONE);
            contentView.setViewVisibility(R.id.ll_data, View.VISIBLE);
            contentView.setTextViewText(R.id.tv_score, fortune.user.score + "");
        } else {
            contentView.setViewVisibility(R.id.ll_no_data, View.VISIBLE);
            contentView.setViewVisibility(R.id.ll_data, View.GONE);
        }

        // This uses request code 1, unlike the content intent's 0, so the two stay separate
        // PendingIntents even when their actions are equal.
        Intent rightIntent = new Intent(this, ECalendar.class);
        rightIntent.setAction("" + System.currentTimeMillis());
        rightIntent.putExtra("tabId", 1);
        rightIntent.putExtra(SplashView.startActivityKey, 12);
        rightIntent.putExtra(ECalendar.fromClassNameKey, NotificationServiceAlmanac.class.getName());
        contentView.setOnClickPendingIntent(R.id.fl_layout, PendingIntent.getActivity(this, 1, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        //发送通知
        NotificationManager manager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each post replace the previous one, and cancelNotification removes it
        // by the same id.
        manager1.notify(-90600, builder.build());
    }

    /**
     * Runs the profile load and network request off the main thread. Every path ends with a
     * handler message, so the service always stops itself.
     */
    private void fetchFortune() {
        final FortuneQuery fortuneQuery = new FortuneQuery(this);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                loadBirthInfo();
                if (!hasBirthData) {
                    handler.sendEmptyMessage(msgSkip);
                    return;
                }

                // The first cache read passes true; only when it returns null is the network
                // request made.
                fortune = fortuneQuery.loadCached(true);
                if (fortune != null) {
                    handler.sendEmptyMessage(msgShow);
                } else {
                    requestFortune(fortuneQuery);
                }
            }
        });

        thread.start();
    }

    private void requestFortune(FortuneQuery fortuneQuery) {
        try {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("name", birthInfo.name);
            // Gender is sent as the decimal text of birthInfo.sex.
            params.put("gender", birthInfo.sex + "");

            // normalFlag 1 sends the stored birthDate unchanged. Any other value treats birthYear,
            // birthMonth and birthDay as a lunar date and sends the solar result as the year
            // followed by month and day, each passed through formatTwoDigits.
            if (birthInfo.normalFlag == 1) {
                params.put("birthDate", birthInfo.birthDate);// 公历生日
            } else {// 农历生日
                CnNongLiManager manager = new CnNongLiManager();
                long[] result = manager.nongliToGongli(birthYear, birthMonth, birthDay, false);
                params.put("birthDate", result[0] + UiUtils.formatTwoDigits((int) result[1]) + UiUtils.formatTwoDigits((int) result[2]));
            }

            // An empty time, or the stored marker "-1", is sent as "0000".
            if (!TextUtils.isEmpty(birthInfo.birthTime) && !TextUtils.equals(birthInfo.birthTime, "-1")) {
                params.put("birthTime", birthInfo.birthTime);
            } else {
                params.put("birthTime", "0000");
            }

            fortune = fortuneQuery.fetch(params);
            // Only status 1000 counts as success. Any other status or a null result falls back to
            // the cache read with false, and only when that is also null does msgError go out.
            if (fortune != null && fortune.status == 1000) {
                handler.sendEmptyMessage(msgShow);
            } else {
                fortune = fortuneQuery.loadCached(false);
                if (fortune != null) {
                    handler.sendEmptyMessage(msgShow);
                } else {
                    handler.sendEmptyMessage(msgError);
                }
            }
        } catch (Exception e) {
            // Any exception, from the conversion or the request, still ends in a handler message,
            // so the service stops.
            handler.sendEmptyMessage(msgError);
            e.printStackTrace();
        }
    }

    private void loadBirthInfo() {
        try {
            CalendarPreferences preferences = CalendarPreferences.getInstance(this);
            String feedInfoNew = preferences.getHuangLiFeedInfoNew();
            // No stored profile means the worker sends msgSkip and no request is made.
            if (TextUtils.isEmpty(feedInfoNew)) {
                hasBirthData = false;
                return;
            }

            birthInfo.fromJson(feedInfoNew);
            // sex and normalFlag use -1 for unset; a missing value in any of these four fields
            // counts as no birth data.
            if (TextUtils.isEmpty(birthInfo.name) || birthInfo.sex == -1 || birthInfo.normalFlag == -1 || TextUtils.isEmpty(birthInfo.birthDate)) {
                hasBirthData = false;
                return;
            }

            int[] ymd = UiUtils.parseDate(birthInfo.birthDate);
            if (ymd != null) {
                birthYear = ymd[0];
                birthMonth = ymd[1];
                birthDay = ymd[2];
            }

            // Set even when parseDate returned null, in which case the date fields keep their
            // older values.
            hasBirthData = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
