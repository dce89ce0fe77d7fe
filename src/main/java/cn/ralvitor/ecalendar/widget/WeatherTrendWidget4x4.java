/*
 * Drives a home-screen weather widget that shows the chosen city, a solar and lunar date, the
 * current conditions, air quality, and six forecast columns above a drawn temperature trend chart.
 * Each broadcast enters through onReceive, which stores the context and, while any instance
 * exists, calls loadWeather. loadWeather reads the date and the city tags, then starts a thread
 * that runs fetchWeather. fetchWeather fills the shared display fields and weatherData, then posts
 * messages to uiHandler, whose update case runs updateWidget to build and push RemoteViews for
 * every instance. The refresh action sets refreshRequested, which makes fetchWeather force a
 * refresh and show a toast; the toast cases clear the flag again.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.TemperaturePoint;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.ShareIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.weather.TemperatureView;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class WeatherTrendWidget4x4 extends AppWidgetProvider {
    /**
     * Context from the latest onReceive call. The handler cases, parseAqi, formatLunarDate,
     * fetchWeather and switchCity all read it, so onReceive assigns it before doing anything else.
     */
    private Context context;
    /**
     * Built anew at the start of each updateWidget pass, then filled and pushed once for each
     * widget id in that pass.
     */
    private RemoteViews remoteViews = null;
    private CalendarSettings userPrefs;
    private CalendarPreferences widgetPrefs;
    private String cityName = "";
    /**
     * Today's date as set by loadWeather, with month in the range 1-12; updateWidget passes it to
     * formatLunarDate.
     */
    private int year, month, day;
    /**
     * Created only in loadWeather. formatLunarDate dereferences it, so updateWidget depends on
     * loadWeather having run earlier in the same provider instance.
     */
    private CnNongLiManager lunarManager;
    /**
     * Text fields written by fetchWeather on its background thread and read by updateWidget when
     * the handler runs it.
     */
    private String airQuality = "";
    private String weatherTemp = "";
    private String currentTemp = "";
    private int weatherIconRes = 0;
    /**
     * Most recently loaded forecast; updateWidget swaps a null for an empty WeatherBean before
     * reading its weathers list.
     */
    private WeatherBean weatherData = null;
    /**
     * Six parallel view-id arrays with one slot per forecast column. Index j in the updateWidget
     * loop addresses the same column in each array, which is why that loop stops at six.
     */
    private int weekTextIds[] = {R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6};
    private int dayTextIds[] = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6};
    private int dayIconIds[] = {R.id.img_dayweather1, R.id.img_dayweather2, R.id.img_dayweather3, R.id.img_dayweather4, R.id.img_dayweather5, R.id.img_dayweather6};
    private int dayWeatherIds[] = {R.id.dayweather1, R.id.dayweather2, R.id.dayweather3, R.id.dayweather4, R.id.dayweather5, R.id.dayweather6};
    private int nightIconIds[] = {R.id.img_nightweather1, R.id.img_nightweather2, R.id.img_nightweather3, R.id.img_nightweather4, R.id.img_nightweather5, R.id.img_nightweather6};
    private int nightWeatherIds[] = {R.id.nightweather1, R.id.nightweather2, R.id.nightweather3, R.id.nightweather4, R.id.nightweather5, R.id.nightweather6};
    /**
     * Trend chart for the current pass. updateWidget recycles and clears it first, the first
     * widget id draws it, and later ids in the same pass reuse it.
     */
    Bitmap trendBitmap;
    /**
     * Set by the refresh action before loadWeather runs, read by fetchWeather on its thread, and
     * cleared by each of the three toast messages.
     */
    private boolean refreshRequested = false;

    // Handler message codes
    private final int msgUpdateWidget = 1;
    private final int msgOpenActivity = 2;
    private final int msgOpenSettings = 3;
    private final int msgBroadcastUpdate = 4;
    private final int msgSuccessToast = 5;
    private final int msgErrorToast = 6;
    private final int msgNetworkToast = 7;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the provider. Background threads post here so that view updates, activity starts and
     * toasts run on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgUpdateWidget:
                updateWidget(context.getApplicationContext());
                break;
            // The open-app and open-settings cases differ only in the startActivityWhenFinish
            // extra, 2 or 3. The timestamped action makes each intent differ from the previous
            // one.
            case msgOpenActivity:
                Intent appIntent = new Intent(context, ECalendar.class);
                appIntent.putExtra(ECalendar.fromClassNameKey, WeatherTrendWidget4x4.class.getName());
                appIntent.putExtra("startActivityWhenFinish", 2);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.setAction("action_weather2_" + System.currentTimeMillis());
                context.startActivity(appIntent);
                break;
            case msgOpenSettings:
                Intent settingIntent = new Intent(context, ECalendar.class);
                settingIntent.putExtra(ECalendar.fromClassNameKey, WeatherTrendWidget4x4.class.getName());
                settingIntent.putExtra("startActivityWhenFinish", 3);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingIntent.setAction("action_weather2_" + System.currentTimeMillis());
                context.startActivity(settingIntent);
                break;
            case msgBroadcastUpdate:
                // onReceive also handles this action, so sending it reloads the weather for the
                // city that switchCity just selected.
                context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE"));
                break;
            case msgSuccessToast:
                UiUtils.showToast(context, R.string.getweathersuccess);
                // Clearing the flag here makes later automatic updates use the plain load path in
                // fetchWeather instead of a forced refresh.
                refreshRequested = false;
                break;
            case msgErrorToast:
                UiUtils.showToast(context, R.string.getweathererror);
                refreshRequested = false;
                break;
            case msgNetworkToast:
                UiUtils.showToast(context, "请打开网络连接!");
                refreshRequested = false;
                break;
            }
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Context ctx = context.getApplicationContext();
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            int wid = Integer.valueOf(intent.getExtras().get("appWidgetId").toString());
            if (widgetPrefs == null) {
                widgetPrefs = CalendarPreferences.getInstance(context);
            }
            // Removes the same "widget"+id key that updateWidget reads and writes for the
            // background style.
            widgetPrefs.removePreference("widget" + wid);
        }

        AppWidgetManager wm = AppWidgetManager.getInstance(ctx);
        int[] ids = wm.getAppWidgetIds(new ComponentName(ctx, WeatherTrendWidget4x4.class));
        if (ids.length > 0) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                loadWeather(ctx);
            } else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.UPDATE")) {
                loadWeather(ctx);
            } else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHER_HAS_UPDATE") || action.equals(Intent.ACTION_DATE_CHANGED) || action.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET_SCREEN_ON") || action.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_TimeChanged")) {
                loadWeather(ctx);
            } else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.CHANGE")) {
                CalendarFragment.isGuideShown = true;
                switchCity();
            } else if (action.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.REFRESH")) {
                // The flag must be set before loadWeather starts its thread, so that fetchWeather
                // sees it and takes the refresh path.
                refreshRequested = true;
                loadWeather(ctx);
            }
        }
    }

    /**
     * Turns an AQI string into a bracketed level label taken from a six-entry string array. Input
     * that does not parse returns "", and the bands are up to 50, 51-100, 101-150, 151-200,
     * 201-300 and 301-500, which use entries 0 to 5. For example "120" gives "[" + entry 2 + "]",
     * a negative value falls into the first band, and a value above 500 appends nothing and gives
     * "[]".
     */
    private String parseAqi(String aqi) {
        String quality = "";
        int intAqi = 0;
        try {
            intAqi = Integer.parseInt(aqi);
        } catch (Exception e) {
            return quality;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        String[] strings = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
        if (intAqi <= 50) {
            stringBuffer = stringBuffer.append(strings[0]);
        } else if (intAqi > 50 && intAqi <= 100) {
            stringBuffer = stringBuffer.append(strings[1]);
        } else if (intAqi > 100 && intAqi <= 150) {
            stringBuffer = stringBuffer.append(strings[2]);
        } else if (intAqi > 150 && intAqi <= 200) {
            stringBuffer = stringBuffer.append(strings[3]);
        } else if (intAqi > 200 && intAqi <= 300) {
            stringBuffer = stringBuffer.append(strings[4]);
        } else if (intAqi > 300 && intAqi <= 500) {
            stringBuffer = stringBuffer.append(strings[5]);
        }
        quality = stringBuffer.append("]").toString();
        return quality;
    }

    /**
     * Captures today's date and the city, then returns at once; the network or cache work happens
     * in fetchWeather on a new thread. The first settings tag is used as the city name and the
     * second tag as the city id.
     */
    private synchronized void loadWeather(Context context) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives the 1-12 month that formatLunarDate and
        // the date strings expect.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (userPrefs == null) {
            userPrefs = CalendarSettings.getInstance(context);
        }
        cityName = userPrefs.getFirstTag();
        lunarManager = new CnNongLiManager();
        // The thread reads cityName when it runs, not when it is started, so it sees whatever
        // value the field holds at that moment.
        new Thread() {
            public void run() {
                fetchWeather(cityName, userPrefs.getSecondTag());
            }
        }.start();
    }

    /**
     * Runs on the handler thread once fetchWeather has filled the fields. For each widget id it
     * sets the background, the header texts, up to six forecast columns, the chart and three click
     * targets, then pushes the views for that id.
     */
    public void updateWidget(Context context) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weathertrendwidget4x4);
        if (widgetPrefs == null) {
            widgetPrefs = CalendarPreferences.getInstance(context);
        }
        AppWidgetManager appWidgetManage = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WeatherTrendWidget4x4.class);

        // Dropping the old bitmap and the saved PNG forces the chart to be drawn again from
        // current data, instead of reusing an image from an earlier pass.
        if (trendBitmap != null) {
            trendBitmap.recycle();
            trendBitmap = null;
        }
        File file = new File(AppPaths.WIDGET_DIR + "wdathertrend.png");
        if (file.exists()) {
            file.delete();
        }
        int[] allWidgets = appWidgetManage.getAppWidgetIds(componentName);
        for (int i = 0; i < allWidgets.length; i++) {
            String wid = widgetPrefs.getStringByKey("widget" + allWidgets[i]);
            if (!TextUtils.isEmpty(wid)) {
                // first character is the background style, the rest its alpha (0-255)
                String wid_bg = wid.substring(0, 1);
                String transStr = "";
                if (wid.length() > 1) {
                    transStr = wid.substring(1, wid.length());
                }
                // Converts the 0-255 alpha to a percentage. For example, "0128" gives 128*100/255
                // = 50, which falls in the 45-54 band and selects widget_w_5. A value that does
                // not parse leaves 0, which selects widget_0.
                int wid_trans = 0;
                try {
                    wid_trans = Integer.valueOf(transStr) * 100 / 255;
                } catch (Exception e) {
                }
                // The bands are: 0 gives widget_0, 1-14 gives _1, 15-24 gives _2, and so on up to
                // 85-94 giving _9, with 95 and above giving _10. Style "0" uses the w set and
                // style "1" the b set; any other first character sets no background image on this
                // pass.
                if (wid_bg.equals("0")) {
                    if (wid_trans == 0) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_0);
                    } else if ((0 < wid_trans) && (wid_trans < 15)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_1);
                    } else if ((14 < wid_trans) && (wid_trans < 25)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_2);
                    } else if ((24 < wid_trans) && (wid_trans < 35)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_3);
                    } else if ((34 < wid_trans) && (wid_trans < 45)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_4);
                    } else if ((44 < wid_trans) && (wid_trans < 55)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_5);
                    } else if ((54 < wid_trans) && (wid_trans < 65)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_6);
                    } else if ((64 < wid_trans) && (wid_trans < 75)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_7);
                    } else if ((74 < wid_trans) && (wid_trans < 85)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_8);
                    } else if ((84 < wid_trans) && (wid_trans < 95)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_9);
                    } else {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_w_10);
                    }
                } else if (wid_bg.equals("1")) {
                    if (wid_trans == 0) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_0);
                    } else if ((0 < wid_trans) && (wid_trans < 15)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_1);
                    } else if ((14 < wid_trans) && (wid_trans < 25)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_2);
                    } else if ((24 < wid_trans) && (wid_trans < 35)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_3);
                    } else if ((34 < wid_trans) && (wid_trans < 45)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_4);
                    } else if ((44 < wid_trans) && (wid_trans < 55)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_5);
                    } else if ((54 < wid_trans) && (wid_trans < 65)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_6);
                    } else if ((64 < wid_trans) && (wid_trans < 75)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_7);
                    } else if ((74 < wid_trans) && (wid_trans < 85)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_8);
                    } else if ((84 < wid_trans) && (wid_trans < 95)) {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_9);
                    } else {
                        remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_b_10);
                    }
                }
            } else {
                // An instance with no stored style gets the default background, and "00" (style 0,
                // alpha 0) is stored so that later passes find a value.
                remoteViews.setImageViewResource(R.id.widget_wt_bg, R.drawable.widget_0);
                widgetPrefs.setStringValue("widget" + allWidgets[i], "00");
            }
            remoteViews.setTextViewText(R.id.tv_wt_city, cityName);
            remoteViews.setTextViewText(R.id.tv_wt_month, formatLunarDate(year, month, day));
            remoteViews.setTextViewText(R.id.tv_wt_curr_tmp, currentTemp);
            remoteViews.setTextViewText(R.id.tv_wt_weather_tmp, weatherTemp);
            remoteViews.setTextViewText(R.id.tv_wt_air, airQuality);
            remoteViews.setImageViewResource(R.id.img_wt_weather, weatherIconRes);
            
            ArrayList<TemperaturePoint> tempTrendList = new ArrayList<>();
            ArrayList<DailyWeather> tempList = new ArrayList<>();
            if (weatherData == null) {
                weatherData = new WeatherBean();
            }
            // Picks the window of days to show. If today is missing, the whole list is used.
            // Otherwise the window starts at yesterday, or at index 0 when today is first. If
            // fewer than six days remain, the last six days (or the whole list) are used instead.
            int todayIndex = findTodayIndex(weatherData.weathers);
            int yesterday = -1;
            if (todayIndex == -1) {
                tempList.clear();
                tempList.addAll(weatherData.weathers);
            } else {
                // Example with 10 days and today at index 7: subList(6,10) holds 4 days, which is
                // fewer than six, so days 4-9 are taken instead. The recomputed today index is 3
                // and yesterday is 2.
                int yIndex = todayIndex - 1;
                if (yIndex < 0) {
                    yIndex = 0;
                }
                try {
                    tempList.addAll(weatherData.weathers.subList(yIndex, weatherData.weathers.size()));
                    if (tempList.size() < 6) {
                        tempList.clear();
                        if (weatherData.weathers.size() > 6) {
                            tempList.addAll(weatherData.weathers.subList(weatherData.weathers.size() - 6, weatherData.weathers.size()));
                        } else {
                            tempList.addAll(weatherData.weathers);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Today and yesterday are located again inside tempList so the column labels match
                // the trimmed window. When today is at index 0, yesterday is -1 and no column is
                // labelled yesterday.
                todayIndex = findTodayIndex(tempList);
                yesterday = todayIndex - 1;
            }

            int listSize = tempList.size();
            String[] weekDays = context.getResources().getStringArray(R.array.zhouX);
            // Each column shows a label (yesterday, today, or the weekday from formatWeekday), the
            // day number, and the day and night icons and texts. The column also adds one point to
            // the chart data.
            for (int j = 0; j < listSize && j < 6; j++) {
                DailyWeather t = tempList.get(j);
                if (j == yesterday) {
                    remoteViews.setTextViewText(weekTextIds[j], context.getResources().getString(R.string.yesterday));
                } else if (j == todayIndex) {
                    remoteViews.setTextViewText(weekTextIds[j], context.getResources().getString(R.string.today));
                } else {
                    remoteViews.setTextViewText(weekTextIds[j], formatWeekday(weekDays, tempList.get(j).date));
                }

                remoteViews.setTextViewText(dayTextIds[j], formatDayLabel(context, t.date));
                // getWeatherIconRes returns an index into weatherIcons, and that array lookup
                // gives the drawable id.
                int resId = WeatherIconHelper.getWeatherIconRes(t.dayIcon, t.dayType, true);
                resId = WeatherIconHelper.weatherIcons[resId];
                remoteViews.setImageViewResource(dayIconIds[j], resId);
                String dtype = t.dayType;
                // Type text longer than five characters is cut to its first four characters plus
                // an ellipsis, so a six-character type shows as four characters and "…".
                if (dtype.length() > 5) {
                    dtype = dtype.substring(0, 4) + "…";
                }
                remoteViews.setTextViewText(dayWeatherIds[j], dtype);
                dtype = t.nightType;
                if (dtype.length() > 5) {
                    dtype = dtype.substring(0, 4) + "…";
                }
                remoteViews.setTextViewText(nightWeatherIds[j], dtype);
                resId = WeatherIconHelper.getWeatherIconRes(t.nightIcon, t.nightType, false);
                resId = WeatherIconHelper.weatherIcons[resId];
                remoteViews.setImageViewResource(nightIconIds[j], resId);

                TemperaturePoint tp = new TemperaturePoint();
                tp.dateText = formatDayLabel(context, t.date);
                String high = UiUtils.normalize(t.high);
                try {
                    // A high or low that does not parse after normalize is stored as 1000 in the
                    // point passed to TemperatureView.
                    tp.highTemp = Integer.valueOf(high);
                } catch (Exception e) {
                    tp.highTemp = 1000;
                }
                String low = UiUtils.normalize(t.low);
                try {
                    tp.lowTemp = Integer.valueOf(low);
                } catch (Exception e) {
                    tp.lowTemp = 1000;
                }
                tempTrendList.add(tp);

            }
            // Only the first value of getWidgetSize is used. The chart height is 3/10 of the
            // width, so a 1080-pixel width gives a 324-pixel height.
            int[] size = getWidgetSize(context);
            int width = size[0];
            int height = width * 3 / 10;
            // A zero width or height leaves this branch and breaks the loop, so no instance is
            // pushed on that pass.
            if (width > 0 && height > 0) {
                // Bitmap
                TemperatureView tv = new TemperatureView(context, null);
                tv.setWidgetBoolean(true);
                tv.setData(tempTrendList, todayIndex);
                // Only the first widget id in a pass finds no bitmap and draws it; later ids reuse
                // the same bitmap.
                if (trendBitmap == null || trendBitmap.isRecycled()) {
                    trendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(trendBitmap);
                    tv.setSize(width, height);
                    tv.layout(0, 0, width, height);
                    tv.draw(canvas);
                    trendBitmap = Bitmap.createScaledBitmap(trendBitmap, width, height, true);
                }
                // On SDK levels below 14 with a mounted SD card, the chart is shown through a PNG
                // file URI instead of a bitmap. The file was deleted at the start of the pass, so
                // the first id saves it and later ids take the branch where it exists.
                if (getSdkVersion() < 14 && ShareIconHelper.isSdCardMounted()) {
                    File file_temp = new File(AppPaths.WIDGET_DIR + "wdathertrend.png");
                    if (file_temp.exists()) {
                        Uri uri = Uri.fromFile(file_temp);
                        try {
                            remoteViews.setImageViewUri(R.id.img_wt_trendView, Uri.parse(""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        remoteViews.setImageViewUri(R.id.img_wt_trendView, uri);
                    } else {
                        // The file path is the same on every pass, so the view is given an empty
                        // URI before the file URI.
                        saveTrendImage(trendBitmap);
                        file_temp = new File(AppPaths.WIDGET_DIR + "wdathertrend.png");
                        Uri uri = Uri.fromFile(file_temp);
                        remoteViews.setImageViewUri(R.id.img_wt_trendView, Uri.parse(""));
                        remoteViews.setImageViewUri(R.id.img_wt_trendView, uri);
                    }
                } else {
                    remoteViews.setImageViewBitmap(R.id.img_wt_trendView, trendBitmap);
                }

                // Intent and Event
                Intent appIntent = new Intent(context, ECalendar.class);
                // Tapping the chart area opens ECalendar with startActivityWhenFinish 2, the same
                // as the open-app handler case. The refresh and change buttons send broadcasts
                // that onReceive turns into a forced reload or a city switch.
                appIntent.putExtra(ECalendar.fromClassNameKey, WeatherTrendWidget4x4.class.getName());
                appIntent.putExtra("startActivityWhenFinish", 2);
                appIntent.setAction("action_weather2_" + System.currentTimeMillis());
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.rl_click_trendView, appPendingIntent);

                appIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.REFRESH");
                appPendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.wt_refresh, appPendingIntent);

                appIntent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.CHANGE");
                appPendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.wt_change, appPendingIntent);

                // Exceptions are printed and the loop continues, so one failing id does not stop
                // the remaining instances from being updated.
                try {
                    AppWidgetManager.getInstance(context).updateAppWidget(allWidgets[i], remoteViews);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A zero size is the same for every id, so the loop stops here rather than trying
                // each remaining instance.
                break;
            }
        }
    }

    /**
     * Takes a yyyyMMdd number v and splits it into year v/10000, month (v%10000)/100 and day
     * v%100. It sets those on a Calendar and uses DAY_OF_WEEK minus 1 as the index. Sunday (1)
     * gives 0 and Saturday (7) gives 6, so weeks is indexed starting from Sunday; empty or
     * non-numeric input returns "".
     */
    private String formatWeekday(String[] weeks, String dateString) {
        String weekDays = "";
        if (TextUtils.isEmpty(dateString)) {
            return weekDays;
        }
        try {
            int date = Integer.parseInt(dateString);
            Calendar calendar = Calendar.getInstance();
            int year = date / 10000;
            date -= year * 10000;
            int month1 = date / 100;
            int day1 = date - (month1 * 100);
            month1 -= 1;
            calendar.set(year, month1, day1);
            int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            w = w % 7;
            weekDays = weeks[w];
        } catch (NumberFormatException e) {
          
        }
        return weekDays;
    }

    /**
     * Keeps only the last two digits of the yyyyMMdd value as an int, so a leading zero drops. A
     * day part of 05 becomes "5" followed by the str_day suffix, and empty or non-numeric input
     * gives "".
     */
    private String formatDayLabel(Context context, String dateString) {
        String dayLabel = "";
        if (TextUtils.isEmpty(dateString)) {
            return dayLabel;
        }
        try {
            int y = Integer.parseInt(dateString);
            int x = y / 10000;
            y -= (x * 10000);
            int m = y / 100;
            y -= (m * 100);
            dayLabel = y + context.getResources().getString(R.string.str_day);
        } catch (NumberFormatException e) {
        }
        return dayLabel;
    }

    /**
     * Parses the string SDK field and returns 0 if it does not parse. A 0 makes updateWidget take
     * the file-URI branch whenever the SD card is mounted.
     */
    private int getSdkVersion() {
        String version = Build.VERSION.SDK;
        int i = 0;
        try {
            i = Integer.valueOf(version);
        } catch (NumberFormatException e) {

        }
        return i;
    }

    /**
     * Writes the chart as a PNG to the fixed widget path, creating the folder when needed and
     * replacing any old file. Errors are only printed, so the file may be missing afterwards.
     */
    public void saveTrendImage(Bitmap bitmap) {
        File file = new File(AppPaths.WIDGET_DIR + "wdathertrend.png");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // The PNG format is lossless, so the quality argument of 100 does not change the
            // output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen width and the screen height less fourteen times the status bar height,
     * not the actual bounds of the widget.
     */
    private int[] getWidgetSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels - UiUtils.getStatusBarHeight(context) * 14 };
    }

    /**
     * Builds "MM/dd" followed by the lunar month and day text. For example, month 3 and day 7 give
     * "03/07 " plus the lunar text.
     */
    private String formatLunarDate(int year, int month, int day) {
        long[] lunar = lunarManager.calGongliToNongli(year, month, day);
        // Entries 1 and 2 of the returned array are the lunar month and day starting from 1, so
        // subtracting 1 turns them into indexes into the name tables.
        String chineseDate = CnNongLiManager.lunarMonth[(int) lunar[1] - 1] + CnNongLiManager.lunarDate[(int) lunar[2] - 1];
        String chineseSolar = "";
        // When entry 6 equals 1, the R.string.run text is placed before the lunar date.
        if (lunar[6] == 1) {
            chineseSolar = context.getString(R.string.run) + chineseDate;
        } else {
            chineseSolar = chineseDate;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(month);
        String monthStr = "";
        String dayStr = "";
        if (month > 0 && month < 10) {
            monthStr = "0" + sb.toString();
        } else {
            monthStr = month + "";
        }
        dayStr = UiUtils.formatTwoDigits(day);
        chineseDate = monthStr + "/" + dayStr + " " + chineseSolar;
        return chineseDate;

    }

    /**
     * Synchronized on the provider, so fetches started by separate broadcasts run one at a time.
     * An empty city name or id shows placeholder texts and redraws without loading anything.
     */
    public synchronized void fetchWeather(String n, String cid) {
        if (n.equals("") || cid.equals("")) {
            weatherTemp = "暂无数据";
            cityName = "点击添加天气城市";
            uiHandler.sendEmptyMessage(msgUpdateWidget);
        } else {
            // A forced refresh with neither network nor Wi-Fi connected, or a refresh that throws,
            // shows a toast and returns without redrawing. In that case the widget keeps its
            // previous contents.
            if (refreshRequested) {
                if (!HttpRequestManager.isNetworkConnected(context.getApplicationContext()) && !HttpRequestManager.isWifiConnected(context.getApplicationContext())) {
                    uiHandler.sendEmptyMessage(msgNetworkToast);
                    return;
                }
                try {
                    weatherData = WeatherLoader.refreshWeather(context, n, cid);
                } catch (Exception e) {
                    uiHandler.sendEmptyMessage(msgErrorToast);
                    return;
                }
            } else {
                // The normal path calls WeatherLoader.loadWeather, and if that throws it tries
                // loadCachedWeather for the same city id. If both fail, weatherData keeps its
                // earlier value.
                try {
                    weatherData = WeatherLoader.loadWeather(context.getApplicationContext(), n, cid);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        weatherData = WeatherLoader.loadCachedWeather(context.getApplicationContext(), cid);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // From here on weatherData is never null, so the size checks below cannot fail on a
            // missing object.
            if (weatherData == null) {
                weatherData = new WeatherBean();
            }
            if (weatherData.weathers.size() > 0) {
                int position = weatherData.findTodayWeatherIndex();
                // Guards against an index from findTodayWeatherIndex that is past the end of the
                // list; such an index gives the no-data text and icon.
                if (position < weatherData.weathers.size()) {
                    DailyWeather weather = weatherData.weathers.get(position);
                    boolean isDay = UiUtils.isDaytime(weather);
                    currentTemp = weatherData.temperature + "°";
                    // Both the "°C" and "℃" suffixes are removed so the numbers can be joined into
                    // a single "low/high°" text.
                    String high = weather.high.replace("°C", "").replace("℃", "");
                    String low = weather.low.replace("°C", "").replace("℃", "");
                    int resId = 0;
                    // An observed type, when present, sets both the text and the icon. Otherwise
                    // the daytime or night-time forecast is used, according to UiUtils.isDaytime.
                    if (!TextUtils.isEmpty(weatherData.observeType)) {
                        weatherTemp = weatherData.observeType;
                        resId = WeatherIconHelper.getWeatherIconRes(weatherData.observeIcon, weatherData.observeType, isDay);
                    } else {
                        if (isDay)
                            weatherTemp = weather.dayType;
                        else
                            weatherTemp = weather.nightType;
                        resId = WeatherIconHelper.getWeatherIconRes(isDay ? weather.dayIcon : weather.nightIcon, weatherTemp, isDay);
                    }
                    weatherIconRes = WeatherIconHelper.weatherIcons[resId];
                    // Produces the type, a space, then low/high, so a low of 3 and a high of 12
                    // give "<type> 3/12°".
                    weatherTemp = weatherTemp + " " + low + "/" + high + "°";
                    if (weatherData.environment != null) {
                        // The air text is the raw AQI followed by its parseAqi label, for example
                        // "120" followed by the bracketed entry 2.
                        airQuality = weatherData.environment.aqi + parseAqi(weatherData.environment.aqi);
                    } else {
                        airQuality = "";
                    }
                } else {
                    weatherTemp = "暂无数据";
                    weatherIconRes = R.drawable.weather_no;
                }
                uiHandler.sendEmptyMessage(msgUpdateWidget);
                // On success the widget is redrawn before the toast. The empty-list path below
                // also requests a redraw to show its error text.
                if (refreshRequested) {
                    uiHandler.sendEmptyMessage(msgSuccessToast);
                }
            } else {
                // Uses the application context held by ApplicationManager to get the error text,
                // instead of the stored context field.
                weatherTemp = ApplicationManager.appContext.getString(R.string.getweathererror);
                weatherIconRes = R.drawable.weather_no;
                uiHandler.sendEmptyMessage(msgUpdateWidget);
                if (refreshRequested) {
                    uiHandler.sendEmptyMessage(msgErrorToast);
                }
            }
        }
    }

    /**
     * Moves the selected city to the next saved weather city, on a background thread. By the
     * setTags call, column 2 becomes the first tag (city name), column 1 the second tag (city id),
     * and column 0 the chosen-city id.
     */
    private void switchCity() {
        new Thread() {
            public void run() {
                String cid = CalendarSettings.getInstance(context.getApplicationContext()).getSecondTag();
                // With no current city, the app is opened (extra 2) so the user can add one; the
                // same happens when the query returns no rows.
                if (cid.equals("")) {
                    uiHandler.sendEmptyMessage(msgOpenActivity);
                } else {
                    Cursor cursor = CalendarDatabase.getInstance(context.getApplicationContext()).queryAllWeather();
                    if (cursor == null || !cursor.moveToFirst()) {
                        uiHandler.sendEmptyMessage(msgOpenActivity);
                    } else {
                        // With two or more rows, the current row is found and the next row is
                        // selected, wrapping to the first after the last. For example, with rows
                        // A, B and C and C current, A is chosen. If the current id is in no row,
                        // nothing changes, but the update broadcast is still sent.
                        if (cursor.getCount() > 1) {
                            do {
                                if (cursor.getString(1).equals(cid)) {
                                    if (cursor.moveToNext()) {
                                        CalendarSettings.getInstance(context.getApplicationContext()).setTags(cursor.getString(2), cursor.getString(1));
                                        CalendarPreferences.getInstance(context).setChooseCityId(cursor.getInt(0));
                                    } else if (cursor.moveToFirst()) {
                                        CalendarSettings.getInstance(context.getApplicationContext()).setTags(cursor.getString(2), cursor.getString(1));
                                        CalendarPreferences.getInstance(context).setChooseCityId(cursor.getInt(0));
                                    }
                                    break;
                                }
                            } while (cursor.moveToNext());
                            uiHandler.sendEmptyMessage(msgBroadcastUpdate);
                        } else {
                            // A single saved city has nothing to switch to, so the settings screen
                            // is opened (extra 3) instead.
                            uiHandler.sendEmptyMessage(msgOpenSettings);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Builds today's date as yyyyMMdd using two-digit month and day, then returns the index of the
     * first entry whose normalized date matches. It returns -1 when there is no match or the list
     * is empty.
     */
    private int findTodayIndex(ArrayList<DailyWeather> weatherList) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = "" + year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(day);
        String d = "";
        int len = weatherList.size();
        for (int i = 0; i < len; i++) {
            d = UiUtils.normalize(weatherList.get(i).date);
            if (d.equals(date)) {
                return i;
            }
        }
        return -1;
    }
}
