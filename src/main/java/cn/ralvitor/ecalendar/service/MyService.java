/*
 * A long-running service that turns system events into app broadcasts and runs a weather refresh
 * check once a minute. onCreate registers ScreenReceiver for screen on and off, time changes, the
 * auto-location toggle and solar-term reminder changes, and registers TimeTickReceiver for minute
 * ticks. Both receivers post codes to messageHandler, which sends the matching broadcasts.
 * RefreshHandler runs again at each minute boundary while isStarted holds, and decides from
 * CalendarSettings and the current weather whether to request a weather update. The location
 * callback stores the located city and refreshes its weather, and onDestroy unregisters the
 * receivers and starts the service again after 100 ms.
 */
package cn.ralvitor.ecalendar.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.evoke.EvokePrefs;
import cn.ralvitor.ecalendar.keeplive.KeepAliveManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.push.GetuiPushService;
import cn.ralvitor.ecalendar.push.PushIntentService;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import cn.psea.sdk.PeacockManager;

import com.igexin.sdk.PushManager;

import java.util.Calendar;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends android.app.Service {
    /**
     * Shared through the class. onStart sets it and onDestroy clears it, and it keeps the minute
     * loop in RefreshHandler going.
     */
    static boolean isStarted = false;
    /**
     * True from onCreate until the first RefreshHandler run, which then takes the else branch and
     * sends the time-changed broadcast instead of a weather check.
     */
    private boolean justCreated = false;
    RefreshHandler refreshHandler;
    ScreenReceiver screenReceiver;
    TimeTickReceiver timeTickReceiver;
    private CalendarSettings settings = null;
    /**
     * Lets only the first onStartCommand after onCreate inspect the source extra.
     */
    private boolean needsStartCheck = false;

    /**
     * Bound to the main looper, where the service is created. Each what code maps to broadcasts: 1
     * is time changed, 2 is a weather update with arg1 as the isQiangzhi extra, 4 is location
     * changed followed by 2, and 5 sends both widget checks.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 时间被修改
                    Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged");
                    MyService.this.sendBroadcast(intent);
                    break;
                case 2:// 检测更新天气
                    Intent weather_intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE");
                    weather_intent.putExtra("isQiangzhi", msg.arg1);
                    MyService.this.sendBroadcast(weather_intent);
                    break;
                case 4:
                    MyService.this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.AUTO_LOCATION_CHANGED"));
                    // Chains a weather update; since the message is empty, arg1 stays 0.
                    messageHandler.sendEmptyMessage(2);
                    break;
                case 5:
                    Intent weatherw2 = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK2");
                    MyService.this.sendBroadcast(weatherw2);
                    Intent weatherw = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERWIDGET.CHECK");
                    MyService.this.sendBroadcast(weatherw);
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
    public void onCreate() {
        super.onCreate();
        startForegroundNotice();
        justCreated = true;
        needsStartCheck = true;
        screenReceiver = new ScreenReceiver();
        timeTickReceiver = new TimeTickReceiver();
        IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter autoLocation = new IntentFilter("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.OPEN_OR_CLOSE_AUTO_LOCATION");
        IntentFilter timeSetFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        IntentFilter jieqiStateFilter = new IntentFilter("cn.ralvitor.ecalendar.play_ACTION_JIEQI_REMIND_STATE_CHANGED");
        // One ScreenReceiver instance is registered under five filters, and the single
        // unregisterReceiver in onDestroy removes all of them.
        registerReceiver(screenReceiver, screenOn);
        registerReceiver(screenReceiver, screenOff);
        registerReceiver(screenReceiver, autoLocation);
        registerReceiver(screenReceiver, timeSetFilter);
        registerReceiver(screenReceiver, jieqiStateFilter);
        IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // Time ticks reach only receivers registered in code. This registration is dropped on
        // screen off and restored on screen on.
        registerReceiver(timeTickReceiver, timeTickFilter);
        sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON"));
        refreshHandler = new RefreshHandler();
        // The first check comes after 100 ms. Because justCreated is set, that run sends the
        // time-changed broadcast and starts the minute loop.
        refreshHandler.scheduleNext(100);
        loadInitialData();
        initAutoLocation();
    }

    private void loadInitialData() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UiUtils.initAppData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        isStarted = true;
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (timeTickReceiver != null) {
            try {
                // Wrapped because the screen-off handler may already have unregistered this
                // receiver, and unregistering it again throws.
                unregisterReceiver(timeTickReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing isStarted stops RefreshHandler from scheduling more minute checks.
        isStarted = false;
        // Posted on refreshHandler's looper, so the restart runs 100 ms later.
        refreshHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent serviceIntent = new Intent(MyService.this, MyService.class);
                    startService(serviceIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command after onCreate gets here. A null intent or an empty source
        // still uses up this one check.
        if (needsStartCheck) {
            needsStartCheck = false;
            if (intent != null) {
                String source = intent.getStringExtra("source");
                MLog.e("source-->" + source);
                // A non-empty source initializes push and may report an app-wake event that names
                // that source.
                if (!TextUtils.isEmpty(source)) {
                    PushManager.getInstance().initialize(getApplicationContext(), GetuiPushService.class);
                    PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
                    EvokePrefs prefs = EvokePrefs.getInstance(getApplicationContext());
                    long wakeInterval = prefs.getWakeServiceInterval();
                    // The wake is reported at most once per wakeInterval ms. For example, with an
                    // interval of 3,600,000 and the last wake 1,000,000 ms ago, nothing is sent or
                    // stored.
                    if (System.currentTimeMillis() - prefs.getWakeServiceTime() >= wakeInterval) {
                        prefs.setWakeServiceTime(System.currentTimeMillis());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("wake_type", "be_wakened");
                            jsonObject.put("wake_app", source);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PeacockManager.getInstance(getApplicationContext(), AppPaths.EXIT_PAGE_DIR).onEvent(getApplicationContext(), "app-wake", jsonObject, 1);
                        MLog.e("wake-->app-wake<<<>>>jsonObject--->" + jsonObject.toString());
                    }
                }
            }
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Marks the service as foreground with a blank notification that is ongoing and cannot be
     * cleared. Any Throwable is caught, so onCreate carries on.
     */
    private void startForegroundNotice() {
        Notification notification;
        try {
            notification = new Notification();

            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(0, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onCreate and on each auto-location toggle broadcast. The setting read by
     * isVibrateEnabled decides between registering locationListener under this class's name and
     * tearing location down.
     */
    private void initAutoLocation() {
        settings = CalendarSettings.getInstance(this);
        if (settings.isVibrateEnabled()) {
            CityLocator.getInstance(getApplicationContext()).registerCallback(getClass().getName(), locationListener);
        } else {
            CityLocator.getInstance(getApplicationContext()).destroyLocation();
        }
    }

    CityLocator.LocationCallback locationListener = new CityLocator.LocationCallback() {

        @Override
        public void onLocationUpdated(final String city, String cityLevelId, String district, final String cityCode, String lat, String lon, String address) {
            // 删除自动定位城市
            boolean isDelCity = CalendarPreferences.getInstance(MyService.this).isDelGPSCity();
            // When isDelGPSCity is set, location updates change nothing.
            if (isDelCity) {
                return;
            }
            CalendarSettings calendarSettings = CalendarSettings.getInstance(getApplicationContext());
            if (!TextUtils.isEmpty(city)) {
                // Empty city names are dropped. Otherwise the city is stored as a tag and as the
                // location-weather record before its weather is fetched.
                calendarSettings.setTags(cityCode, city);

                CalendarDatabase.getInstance(getApplicationContext()).saveLocationWeather(city, cityCode, "", 0L);
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WeatherLoader.refreshWeather(MyService.this, cityCode, city);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even when the refresh throws, so the location-changed and
                        // weather-update broadcasts always follow.
                        messageHandler.sendEmptyMessage(4);
                    }
                });
            }
        }

        @Override
        public void onCitySelected(City city) {
        }

        @Override
        public void onFailed() {
            // RefreshHandler ignores msg.what, so code 3 runs a refresh check at once.
            // scheduleNext removes only code 0, so this message stays queued until it runs.
            refreshHandler.sendEmptyMessage(3);
        }
    };

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                // Every minute tick refreshes both weather widgets while this receiver is
                // registered, that is, while the screen is on.
                messageHandler.sendEmptyMessage(5);
            }
        }
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on restores minute ticks and stops KeepAliveManager, and screen off reverses
            // both, so the tick-driven widget updates pause while the screen is dark.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                MyService.this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON"));
                if (timeTickReceiver != null) {
                    IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
                    try {
                        registerReceiver(timeTickReceiver, timeTickFilter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UiUtils.log("dev--->SCREEN_ON");
                KeepAliveManager.stop();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                MyService.this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_OFF"));
                if (timeTickReceiver != null) {
                    try {
                        unregisterReceiver(timeTickReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UiUtils.log("dev--->SCREEN_OFF");
                KeepAliveManager.start();
            } else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.OPEN_OR_CLOSE_AUTO_LOCATION")) {
                initAutoLocation();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                messageHandler.sendEmptyMessage(1);
            } else if (action.equals("cn.ralvitor.ecalendar.play_ACTION_JIEQI_REMIND_STATE_CHANGED")) {
                // Reschedules the solar-term notice, then refreshes the widgets through code 5.
                JieqiNoticeHelper.scheduleSolarTermNotice(context);
                messageHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * A minute loop that decides when to request a weather update. Every message, whatever its
     * what code, runs the same check.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Calendar calendar = Calendar.getInstance();
            settings = CalendarSettings.getInstance(getApplicationContext());

            // Packs the date as year*10000 + month*100 + day, with Calendar.MONTH shifted up from
            // 0-based. For example, month 3, day 9 of year Y gives Y*10000 + 309.
            int nowtime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

            int dateLaststart = settings.getDate();
            // Weather is considered only on a regular run on the day stored in settings. Otherwise
            // justCreated is cleared and the time-changed broadcast is sent.
            if (!justCreated && nowtime == dateLaststart) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                long refreshInterval = settings.getRefreshInterval();
                long lastsync = settings.getLastSyncTime();
                // When the stored sync time is more than 10 s in the future, it is reset to now.
                // This run still compares against the old, future local value.
                if (System.currentTimeMillis() - lastsync < -10000) {
                    settings.setLastSyncTime(System.currentTimeMillis());
                }
                boolean willRefresh;
                boolean isSame;
                // Interval refresh happens when more than refreshInterval ms have passed since the
                // last sync, and -1 turns this test off. It requests a forced update, with arg1
                // set to 1.
                if (System.currentTimeMillis() - lastsync > refreshInterval && refreshInterval != -1) {
                    isSame = true;
                    willRefresh = true;
                } else {
                    boolean firstLaunchDone = settings.isFirstLaunchDone();
                    // isDay starts as 6:00 to 17:59 by the clock. It is replaced by
                    // UiUtils.isNightWeather for today's weather entry when that entry's index is
                    // in range.
                    boolean isDay = hour >= 6 && hour < 18;
                    WeatherBean weather = ApplicationManager.getInstance().getWeatherData();
                    if (weather != null && weather.weathers != null) {
                        int todayWea = weather.findTodayWeatherIndex();
                        if (todayWea > -1 && todayWea < weather.weathers.size()) {
                            isDay = UiUtils.isNightWeather(weather.weathers.get(todayWea));
                        }
                    }
                    // The stored flag holds isDay from the last run that reached this branch.
                    // Flipping it here gives a refresh only on the first run where isDay holds
                    // after one where it did not. For runs false, true, true, the second gives
                    // !false = true and refreshes, and the third gives !true = false and does not.
                    if (isDay) {
                        settings.setFirstLaunchDone(true);
                        firstLaunchDone = !firstLaunchDone;
                    } else {
                        settings.setFirstLaunchDone(false);
                    }
                    if (firstLaunchDone) {
                        isSame = false;
                        willRefresh = true;
                    } else {
                        isSame = false;
                        willRefresh = false;
                    }
                }
                String secondtag = settings.getSecondTag();
                // No weather request is sent while the second tag is empty.
                if (!TextUtils.isEmpty(secondtag) && willRefresh) {
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = isSame ? 1 : 0;
                    messageHandler.sendMessage(message);
                }
            } else {
                justCreated = false;
                messageHandler.sendEmptyMessage(1);
            }
            if (isStarted) {
                // Waits until the next minute boundary: at 42,500 ms into the minute, the next run
                // comes after 17,500 ms.
                refreshHandler.scheduleNext(60 * 1000 - System.currentTimeMillis() % (60 * 1000));
            }
        }

        public void scheduleNext(long time) {// time millisecond
            // Removing pending what-0 messages keeps a single minute loop when scheduleNext is
            // called again.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), time);
        }
    }
}
