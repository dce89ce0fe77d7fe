/*
 * Builds the today-weather card: it inflates a layout and fills it from a WeatherBean with current
 * conditions, air quality and any alarm, and it shows two ad slots from AdDex24Bean objects. While
 * it fills the views, it also assembles a spoken summary text. updateWeather is the entry point:
 * it fills the views, stores weatherData and speechText, and then calls updateAd, whose image
 * callbacks decide each slot's visibility and size. onClick handles taps on the environment row,
 * the alarm row, both ad slots and the speech icon, using the state stored by the last update.
 * Speech playback is delegated to a SpeechCallback that the host sets. The speaking flag and the
 * looping icon animation are shared by the click handler, startSpeech and stopSpeech.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own click listener for every tappable child, so onClick tells them apart by view id,
 * and by identity for the speech icon.
 */
public class TodayWeatherView implements View.OnClickListener {
    private Context context;

    private View rootView;
    private TextView refreshTimeView;
    private ETNetworkImageView alarmIcon;
    private TextView alarmTextView;
    private TextView tempView;
    private TextView tempRangeView;
    private TextView weatherView;
    private TextView windView;
    private TextView humidityView;
    private ImageView envIcon;
    private TextView aqiView;
    private ETADLayout adUpLayout;
    private ETNetworkImageView adUpImage;
    private ETADLayout adDownLayout;
    private ETNetworkImageView adDownImage;
    private CustomCircleView pointView;

    /**
     * Last WeatherBean passed to updateWeather, stored even when it is null or has no entries; the
     * click handlers and showAlarmDialog read it later.
     */
    private WeatherBean weatherData;
    /**
     * Ad beans from the last update that reached updateAd; onClick and reportExposure treat null
     * as no ad in that slot.
     */
    private AdDex24Bean adUpBean;
    private AdDex24Bean adDownBean;

    private LinearLayout alarmLayout;
    private LinearLayout environmentLayout;
    /**
     * Icon drawables indexed by the level from UiUtils.getAqiLevel, in the same order as the level
     * names in envLevels.
     */
    private int[] envIcons;
    /**
     * Replaced in initViews by the string array resource; this six-element array is only the value
     * before that.
     */
    private String[] envLevels = new String[6];

    private WeatherAlarmDialog alarmDialog;
    private ImageView speechView;
    /**
     * Text handed to SpeechCallback.speak; it stays empty until an update reaches a valid today
     * entry.
     */
    private String speechText = "";
    /**
     * True between a speak request and a stop; it decides whether a tap on the speech icon starts
     * or stops speech.
     */
    private boolean speaking = false;
    private AnimationDrawable speechAnimation;
    private SpeechCallback speechCallback;

    public TodayWeatherView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the host must attach getView() itself, and the layout
        // params come from wherever it is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_today_view, null);
        initViews();
    }

    private void initViews() {
        alarmLayout = (LinearLayout) rootView.findViewById(R.id.layout_weather_alarm);
        environmentLayout = (LinearLayout) rootView.findViewById(R.id.ll_environemnt);
        rootView.findViewById(R.id.rl_temp).setOnClickListener(this);
        refreshTimeView = (TextView) rootView.findViewById(R.id.tv_refreshtime);
        alarmTextView = (TextView) rootView.findViewById(R.id.tv_weather_alarm);
        tempView = (TextView) rootView.findViewById(R.id.tv_nowtemp);
        tempRangeView = (TextView) rootView.findViewById(R.id.tv_temp_range);
        weatherView = (TextView) rootView.findViewById(R.id.tv_nowweather);
        windView = (TextView) rootView.findViewById(R.id.tv_feng);
        humidityView = (TextView) rootView.findViewById(R.id.tv_shidu);
        alarmIcon = (ETNetworkImageView) rootView.findViewById(R.id.iv_alarm);
        envIcon = (ImageView) rootView.findViewById(R.id.iv_env_icon);
        aqiView = (TextView) rootView.findViewById(R.id.tv_aqi);
        adUpLayout = (ETADLayout) rootView.findViewById(R.id.et_ad_up);
        adUpImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_ad_up);
        adUpLayout.setOnClickListener(this);
        adDownLayout = (ETADLayout) rootView.findViewById(R.id.et_ad_down);
        adDownImage = (ETNetworkImageView) rootView.findViewById(R.id.iv_ad_down);
        pointView = (CustomCircleView) rootView.findViewById(R.id.ccv_point);
        adDownLayout.setOnClickListener(this);

        // Loaded from the app's assets each time a card is built; if the font asset cannot be
        // loaded, createFromAsset throws and the constructor fails.
        Typeface typeFace = Typeface.createFromAsset(context.getResources().getAssets(), "etouch_light.ttf");
        tempView.setTypeface(typeFace);

        environmentLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);

        envIcons = new int[]{R.drawable.weather_today_env0, R.drawable.weather_today_env1, R.drawable.weather_today_env2,
                R.drawable.weather_today_env3, R.drawable.weather_today_env4, R.drawable.weather_today_env5};

        // The same index from getAqiLevel is used for this array and for envIcons, so both need an
        // entry for every level it can return.
        envLevels = context.getResources().getStringArray(R.array.weather_enviroment_level);

        // On screens narrower than 500 pixels, the AQI text is limited to six ems so the row fits.
        if (context.getResources().getDisplayMetrics().widthPixels < 500) {
            aqiView.setMaxEms(6);
        }

        speechView = (ImageView) rootView.findViewById(R.id.iv_speech);
        // The resource must be an AnimationDrawable for the cast on the next line; looping is
        // turned on so the animation runs until a stop resets it.
        speechView.setImageResource(R.drawable.speech_loading);
        speechAnimation = (AnimationDrawable) speechView.getDrawable();
        speechAnimation.setOneShot(false);
        speechView.setOnClickListener(this);
        // Hidden until the host calls setSpeechVisible(true).
        speechView.setVisibility(View.GONE);
    }

    /**
     * Fills the card and then updates both ad slots. Null data or an empty weathers list only
     * stores data, leaving every view, speechText and both ads as they were. The spoken summary is
     * built in sb alongside the views, in this order: city, today's weather, temperature range,
     * air quality, wind, then tomorrow.
     */
    public void updateWeather(WeatherBean data, AdDex24Bean adUp, AdDex24Bean adDown) {
        if (data != null && data.weathers != null && data.weathers.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("晴空助手为您播报");
            sb.append(data.city);
            sb.append("天气，今天");

            weatherData = data;
            // A result of -1 means no entry matched today, so the first entry is used; an index
            // past the end of the list skips all display and the ad update.
            int todayIndex = data.findTodayWeatherIndex();
            if (todayIndex == -1) {
                todayIndex = 0;
            }
            if (todayIndex < data.weathers.size()) {
                DailyWeather today = data.weathers.get(todayIndex);

                String weatherType = null;
                boolean isDay = UiUtils.isDaytime(today);
                // The observed type, when present, wins over the forecast; otherwise the day or
                // night forecast type is chosen by UiUtils.isDaytime.
                if (!TextUtils.isEmpty(data.observeType)) {
                    weatherType = data.observeType;
                } else if (isDay) {
                    weatherType = today.dayType;
                } else {
                    weatherType = today.nightType;
                }
                weatherView.setText(weatherType);
                sb.append(weatherType + "，");

                // Clamps the current temperature into today's low..high range, e.g. temperature 35
                // with high 30 and low 20 shows 30. A null or non-numeric value among the three
                // goes to the catch, which shows the raw temperature, or -- when it is empty.
                try {
                    int value = Integer.parseInt(data.temperature);
                    if (value > Integer.parseInt(today.high) || value < Integer.parseInt(today.low)) {
                        if (value > Integer.parseInt(today.high)) {
                            value = Integer.parseInt(today.high);
                        } else {
                            value = Integer.parseInt(today.low);
                        }
                    }
                    // Values of -10 and below get the smaller text size, since they need three
                    // characters, such as -12.
                    if (value <= -10) {
                        tempView.setTextSize(100f);
                    } else {
                        tempView.setTextSize(150f);
                    }
                    tempView.setText("" + value);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempView.setText(!TextUtils.isEmpty(data.temperature) ? data.temperature : "--");
                }

                // The range text uses the raw strings, so it is shown even when they do not parse.
                tempRangeView.setText(formatTemperature(today.high, today.low));

                // Like the displayed temperature above, a missing or non-numeric high or low only
                // leaves the range out of the spoken sentence.
                try {
                    int high = Integer.parseInt(today.high);
                    int low = Integer.parseInt(today.low);
                    // A negative value is spoken as the menus string resource followed by its
                    // magnitude, e.g. low -5 gives that string plus 5, instead of a minus sign.
                    if (low < 0) {
                        sb.append(context.getString(R.string.menus) + (0 - low) + "到");
                    } else {
                        sb.append(today.low + "到");
                    }
                    if (high < 0) {
                        sb.append(context.getString(R.string.menus) + (0 - high) + "摄氏度，");
                    } else {
                        sb.append(today.high + "摄氏度，");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (data.environment == null) {
                    environmentLayout.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(data.environment.aqi)) {
                        // The level picks both the icon and the level name. Quality text from the
                        // data, when present, replaces only the shown name; the spoken part always
                        // uses the level name.
                        int index = UiUtils.getAqiLevel(data.environment.aqi);
                        environmentLayout.setVisibility(View.VISIBLE);
                        String aqi = data.environment.aqi + " " + (!TextUtils.isEmpty(data.environment.quality) ? data.environment.quality : envLevels[index]);
                        aqiView.setText(aqi);
                        envIcon.setImageResource(envIcons[index]);
                        sb.append("空气质量" + envLevels[index] + "，");
                    } else {
                        environmentLayout.setVisibility(View.GONE);
                    }
                }

                // When today is one of the first two entries, the top-level wind and humidity
                // fields are used. Further along, today's day or night forecast wind is shown and
                // humidity is set to the wu string.
                if (todayIndex < 2) {
                    windView.setText(data.windDirection + data.wind);
                    if (TextUtils.isEmpty(data.humidity)) {
                        humidityView.setText(R.string.wu);
                    } else {
                        humidityView.setText(data.humidity);
                    }
                    sb.append(data.windDirection + data.wind + "。");
                } else {
                    humidityView.setText(R.string.wu);
                    if (isDay) {
                        windView.setText(today.dayWindFx + today.dayWindFl);
                    } else {
                        windView.setText(today.nightWindFx + today.nightWindFl);
                    }
                    // Reads back the text just set on windView so the spoken wind matches the
                    // shown one.
                    sb.append(windView.getText().toString() + "。");
                }

                refreshTimeView.setText(formatRefreshTime(data.updateTime));

                // A non-null alarm shows the row. Its icon is hidden when there is no image URL,
                // and its text joins the alarm type, the degree and the warning string resource.
                if (data.alarm != null) {
                    alarmLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(data.alarm.imgUrl)) {
                        alarmIcon.setVisibility(View.GONE);
                    } else {
                        alarmIcon.setVisibility(View.VISIBLE);
                        alarmIcon.loadImage(data.alarm.imgUrl, R.drawable.blank);
                    }
                    String text = data.alarm.alarmType + data.alarm.alarmDegree + context.getString(R.string.weather_alarm_yujing);
                    alarmTextView.setText(text);
                } else {
                    alarmLayout.setVisibility(View.GONE);
                }

                // Tomorrow is only spoken when an entry follows today; its temperatures are left
                // out when they do not parse, like today's.
                if (todayIndex + 1 < data.weathers.size()) {
                    // Tomorrow always uses the day type and the day wind, whatever the time of
                    // day.
                    DailyWeather weather = data.weathers.get(todayIndex+1);
                    sb.append("明天");
                    sb.append(weather.dayType + "，");

                    try {
                        int tempLow = Integer.parseInt(weather.low);
                        int tempHigh = Integer.parseInt(weather.high);
                        if (tempLow < 0) {
                            sb.append(context.getString(R.string.menus) + (0 - tempLow) + "到");
                        } else {
                            sb.append(tempLow + "到");
                        }
                        if (tempHigh < 0) {
                            sb.append(context.getString(R.string.menus) + (0 - tempHigh) + "摄氏度，");
                        } else {
                            sb.append(tempHigh + "摄氏度，");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Tomorrow's AQI is spoken but not shown; the level name comes from the same
                    // envLevels array.
                    if (!TextUtils.isEmpty(weather.aqi)) {
                        int index = UiUtils.getAqiLevel(weather.aqi);
                        sb.append("空气质量" + envLevels[index] + "，");
                    }
                    sb.append(weather.dayWindFx + weather.dayWindFl + "。");
                }
                // Replaces the previous summary; a speech already in progress keeps the text it
                // was given.
                speechText = sb.toString();
                // Ads are refreshed only here, so an update that stops early keeps the previous
                // ads.
                updateAd(adUp, adDown);
            }
        } else {
            weatherData = data;
        }
    }

    /**
     * Stores both beans and loads each banner. A slot's final visibility is set by its image
     * callback, which hides the slot when loading fails.
     */
    private void updateAd(final AdDex24Bean adUp, final AdDex24Bean adDown) {
        adUpBean = adUp;
        if (adUpBean == null) {
            adUpLayout.setVisibility(View.GONE);
        } else {
            // The upper slot is tagged H.1 here and in its click event, and the same 13 is passed
            // in both places.
            adUpLayout.setAdParams(adUpBean.id, 13, adUpBean.isAnchor);
            adUpLayout.setAdPosition("", "H.1", "");
            adUpLayout.setVisibility(View.VISIBLE);
            adUpImage.loadImage(adUpBean.banner, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
                @Override
                public void onLoadSuccess(ETNetImageView view) {
                    // The view size is taken from the image's pixel size divided by three, used as
                    // dp. If either side is under 36dp, the size is re-read from the cached file;
                    // any side still under 36dp is raised to it. E.g. at 3x density the minimum is
                    // 108 pixels, so a 150x90 file becomes 150x108 and the view gets dipToPx(50)
                    // by dipToPx(36).
                    adUpLayout.setVisibility(View.VISIBLE);
                    if (adUpImage.getImageBitmap() != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adUpImage.getLayoutParams();
                        int width = adUpImage.getImageBitmap().getWidth();
                        int height = adUpImage.getImageBitmap().getHeight();
                        int pixel = UiUtils.dipToPx(context, 36);//低于36dp的图片按照36dp计算
                        if (width < pixel || height < pixel) {
                            String path = ImageCacheManager.getInstance(context).getCachedPath(adUp.banner, adUpImage.getViewWidth());
                            if (!TextUtils.isEmpty(path)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inJustDecodeBounds makes decodeFile fill only outWidth and
                                // outHeight without decoding pixels; when no cached path exists,
                                // the bitmap's own size is kept.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                width = options.outWidth;
                                height = options.outHeight;
                            }
                        }
                        if (width < pixel) {
                            width = pixel;
                        }
                        if (height < pixel) {
                            height = pixel;
                        }
                        if (params != null) {
                            // Integer division happens before the cast, so e.g. a width of 100
                            // gives 33dp.
                            params.width = UiUtils.dipToPx(context, (float) (width / 3));
                            params.height = UiUtils.dipToPx(context, (float) (height / 3));
                        }
                    }
                }

                @Override
                public void onLoadFailed(ETNetImageView view, String error) {
                    adUpLayout.setVisibility(View.GONE);
                }
            });
        }

        adDownBean = adDown;
        if (adDownBean == null) {
            adDownLayout.setVisibility(View.GONE);
        } else {
            adDownLayout.setAdParams(adDownBean.id, 13, adDownBean.isAnchor);
            adDownLayout.setAdPosition("", "H.2", "");
            // Unlike the upper slot, this layout is not made visible before loading, so it keeps
            // its previous visibility until a callback runs.
            adDownImage.loadImage(adDownBean.banner, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
                @Override
                public void onLoadSuccess(ETNetImageView b) {
                    adDownLayout.setVisibility(View.VISIBLE);
                    // The red dot is refreshed only after the banner has loaded.
                    updatePointView(adDown);
                }

                @Override
                public void onLoadFailed(ETNetImageView view, String error) {
                    adDownLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setSpeechVisible(boolean show) {
        if (show) {
            speechView.setVisibility(View.VISIBLE);
        } else {
            speechView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the red dot when the ad has started and this ad has not been tapped. A tap stores
     * "id,startTime"; while that pair matches the ad, the dot stays hidden, so a new ad id or a
     * new start time shows it again.
     */
    private void updatePointView(AdDex24Bean ad) {
        boolean showRed = false;
        String idTime = CalendarPreferences.getInstance(context).getWeatherRedPointIdAndTime();
        if (!TextUtils.isEmpty(idTime)) {
            try {
                // A stored value without a comma splits into one element, so values[1] throws into
                // the catch, which counts as no match.
                String[] values = TextUtils.split(idTime, ",");
                if (TextUtils.equals(values[0], String.valueOf(ad.id)) && TextUtils.equals(values[1], String.valueOf(ad.startTime))) {
                    showRed = true;
                } else {
                    showRed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRed = false;
            }
        } else {
            showRed = false;
        }
        // An ad whose startTime is still in the future never shows the dot.
        if (System.currentTimeMillis() >= ad.startTime && !showRed) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
    }

    /**
     * This only reports exposure, with the status bar plus a 44dp bar as the top
     * cutoff and the screen height as the bottom.
     */
    public void reportExposure() {
        int height = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44);
        // Slots whose bean is null are skipped, matching the layouts that updateAd hid.
        if (adUpBean != null) {
            ExposureUtils.reportExposure(adUpLayout, height, AppPaths.screenHeight);
        }
        if (adDownBean != null) {
            ExposureUtils.reportExposure(adDownLayout, height, AppPaths.screenHeight);
        }
    }

    /**
     * Does nothing unless the stored data has an alarm with non-empty alarmText. The dialog is
     * created once and reused, loading the current alarm before each show, and any exception is
     * only printed.
     */
    public void showAlarmDialog() {
        try {
            if (weatherData != null && weatherData.alarm != null && !TextUtils.isEmpty(weatherData.alarm.alarmText)) {
                if (alarmDialog == null) {
                    alarmDialog = new WeatherAlarmDialog(context, R.style.Theme_CustomDialog);
                }
                alarmDialog.showAlarm(weatherData.alarm);
                alarmDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Environment and alarm taps open their activities with data serialized by toJson and log
        // a click event; they do nothing when the stored data lacks that part.
        if (v.getId() == R.id.ll_environemnt) {
            if (weatherData != null && weatherData.environment != null) {
                Intent intent = new Intent(context, EnvironmentStatusActivity.class);
                intent.putExtra("data", weatherData.toJson());
                context.startActivity(intent);
                PeacockEventLogger.logEvent("click", -101, 13, 0, "", "");
            }
        } else if (v.getId() == R.id.layout_weather_alarm) {
            if (weatherData != null && weatherData.alarm != null) {
                Intent intent = new Intent(context, WeatherAlarmActivity.class);
                intent.putExtra("alarmData", weatherData.alarm.toJson());
                intent.putExtra("city", weatherData.city);
                context.startActivity(intent);
                PeacockEventLogger.logEvent("click", -102, 13, 0, "", "");
            }
        } else if (v.getId() == R.id.et_ad_up) {
            if (adUpBean != null && !TextUtils.isEmpty(adUpBean.actionUrl)) {
                // UiUtils.handleUrl gets the first chance at the URL, and the web view opens only
                // when it returns false; the click event is recorded either way.
                if (!UiUtils.handleUrl(context, adUpBean.actionUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", adUpBean.actionUrl);
                    intent.putExtra("webTitle", adUpBean.title);
                    intent.putExtra("md", 13);
                    intent.putExtra("ad_item_id", adUpBean.id);
                    intent.putExtra("is_anchor", adUpBean.isAnchor);
                    context.startActivity(intent);
                }
                ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), adUpBean.id,
                        13, adUpBean.isAnchor);
                eventBean.pos = "H.1";
                eventBean.tongji_type = 1;
                eventBean.tongji_url = "";
                PeacockManager.getInstance(context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).addAdEventUGC(
                        ApplicationManager.appContext, eventBean);
            }
        } else if (v.getId() == R.id.et_ad_down) {
            // The dot is hidden on every tap of this slot, even when no ad is stored.
            pointView.setVisibility(View.GONE);
            if (adDownBean != null) {
                // Unlike the upper slot, an empty actionUrl here still stores the red-dot state
                // and records the click event.
                if (!TextUtils.isEmpty(adDownBean.actionUrl) && !UiUtils.handleUrl(context, adDownBean.actionUrl)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", adDownBean.actionUrl);
                    intent.putExtra("webTitle", adDownBean.title);
                    intent.putExtra("md", 13);
                    intent.putExtra("ad_item_id", adDownBean.id);
                    intent.putExtra("is_anchor", adDownBean.isAnchor);
                    context.startActivity(intent);
                }
                // Saves this ad's id and start time so that updatePointView keeps the dot hidden
                // for the same ad later.
                CalendarPreferences.getInstance(context).setWeatherRedPointIdAndTime(adDownBean.id + "," + adDownBean.startTime);

                ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), adDownBean.id,
                        13, adDownBean.isAnchor);
                eventBean.pos = "H.2";
                eventBean.tongji_type = 1;
                eventBean.tongji_url = "";
                PeacockManager.getInstance(context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).addAdEventUGC(
                        ApplicationManager.appContext, eventBean);
            }
        } else if (v == speechView) {
            // Logged before the state check, so both starting and stopping are counted; without a
            // callback, the tap changes nothing else.
            PeacockEventLogger.logEvent("click", -107, 13, 0, "", "");
            if (!speaking) {
                if (speechCallback != null) {
                    speechCallback.speak(speechText);
                    speaking = true;
                    speechAnimation.start();
                }
            } else {
                if (speechCallback != null) {
                    speechCallback.stop();
                    speaking = false;
                    // Frame 0 is selected so the icon rests on its first image after stopping.
                    speechAnimation.selectDrawable(0);
                    speechAnimation.stop();
                }
            }
        }
    }

    /**
     * Joins high and low into one label, using -- for an empty side, e.g. "30" and "20" give
     * 30/20˚C, and an empty high gives --/20˚C.
     */
    private static String formatTemperature(String high, String low) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(high)) {
            builder.append(high);
            builder.append("/");
        } else {
            builder.append("--/");
        }
        if (!TextUtils.isEmpty(low)) {
            builder.append(low);
            builder.append("˚C");
        } else {
            builder.append("--˚C");
        }
        return builder.toString();
    }

    /**
     * Gives one text for under a minute, minutes for under ten minutes, and otherwise the date and
     * time followed by the update string resource; it returns an empty string only if formatting
     * throws.
     */
    private String formatRefreshTime(long time) {
        String temp = "";

        SimpleDateFormat dateformat = null;
        dateformat = new SimpleDateFormat("MM-dd HH:mm");
        try {
            Date _now = new Date(System.currentTimeMillis());
            Date _timestamp = new Date(time);
            long to_curr_time = _now.getTime() - _timestamp.getTime();
            // A time in the future gives a negative difference and also falls into this first
            // case.
            if (to_curr_time < 60 * 1000)
                temp = "刚刚更新";
            else if (to_curr_time >= 60 * 1000 && to_curr_time < 10 * 60 * 1000) {
                // E.g. a difference of 210000 ms divides down to 3, so three minutes are shown;
                // the division truncates.
                to_curr_time = to_curr_time / 60 / 1000;
                temp = to_curr_time + "分钟前更新";
            } else {
                Date _currTime = new Date(time);
                temp = dateformat.format(_currTime);
                temp = temp + context.getString(R.string.str_user_center_update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Until this is set, taps on the speech icon and startSpeech never speak or change the
     * speaking flag.
     */
    public void setSpeechCallback(SpeechCallback speechCallback) {
        this.speechCallback = speechCallback;
    }

    /**
     * Starts speaking as a tap on the speech icon does, unless already speaking or no callback is
     * set.
     */
    public void startSpeech() {
        if (!speaking && speechCallback != null) {
            speechCallback.speak(speechText);
            speaking = true;
            if (speechAnimation != null) {
                speechAnimation.start();
            }
        }
    }

    /**
     * Resets the icon to its first frame and clears speaking without calling SpeechCallback.stop,
     * so the caller stops the audio itself.
     */
    public void stopSpeech() {
        if (speechAnimation != null) {
            speechAnimation.stop();
            speechAnimation.selectDrawable(0);
            speaking = false;
        }
    }

    /**
     * Implemented by the host to speak and stop the summary text; this class only tracks the
     * speaking state around these calls.
     */
    public interface SpeechCallback {
        void speak(String text);

        void stop();
    }
}
