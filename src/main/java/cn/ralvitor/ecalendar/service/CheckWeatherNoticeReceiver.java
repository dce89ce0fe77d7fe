/*
 * On the check-weather-notice broadcast, asks WeatherNoticeManager to post the weather summary,
 * passing a Handler bound to the looper of the thread running onReceive.
 */
package cn.ralvitor.ecalendar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.ralvitor.ecalendar.common.WeatherNoticeManager;

public class CheckWeatherNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("cn.ralvitor.ecalendar.play_ACTION_CHECK_WEATHER_NOTICE".equals(action)) {
            WeatherNoticeManager.getInstance(context).postWeatherSummary(false, new Handler());
        }
    }
}
