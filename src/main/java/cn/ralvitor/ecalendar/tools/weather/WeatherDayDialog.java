/*
 * Shows one day's forecast in a dialog. The constructor inflates the layout and looks up its
 * views. bindData then fills them from a DailyWeather plus separate sunrise, sunset and link
 * strings, and showAirQuality turns the air quality value into a colored label. bindData also
 * stores the link in detailUrl, which the detail row's click handler reads later to open a web
 * page and close the dialog. bindData must load the level names before it calls showAirQuality.
 * Showing the dialog and following the link each log an event with the same code, -1032.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.WeatherIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherDayDialog extends Dialog {
    private Context context;
    private TextView titleText;
    private TextView dayWeatherText;
    private TextView dayTempText;
    private TextView dayWindText;

    private TextView nightWeatherText;
    private TextView nightTempText;
    private TextView nightWindText;

    private ImageView dayIcon;
    private ImageView nightIcon;
    private LinearLayout sunriseLayout;
    private LinearLayout sunsetLayout;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView aqiText;

    private RelativeLayout detailLayout;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Holds the six air quality level names, indexed by the level from UiUtils.getAqiLevel. It
     * starts as six nulls and is filled from resources in bindData.
     */
    private String[] levelNames = new String[6];
    /**
     * DailyWeather.date must match this eight-digit year, month and day pattern. The next format
     * rewrites the parsed date as month and day with Chinese unit characters for the title.
     */
    private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("MM月dd日");
    /**
     * Link for the detail row. While it is empty, a click on the row only writes the debug line.
     */
    private String detailUrl = "";

    public WeatherDayDialog(Context context) {
        this(context, R.style.no_background_dialog);
    }

    public WeatherDayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating against a throwaway FrameLayout without attaching turns the layout root's size
        // attributes into LayoutParams, which are passed to setContentView. With no parent,
        // getLayoutParams would return null.
        rootView = inflater.inflate(R.layout.dialog_weather_onedaydetail, new FrameLayout(context), false);
        this.setContentView(rootView, rootView.getLayoutParams());
        bindViews(rootView);
        // A touch outside the dialog closes it.
        this.setCanceledOnTouchOutside(true);
    }

    private void bindViews(View root) {
        titleText = (TextView) root.findViewById(R.id.tv_title);
        dayWeatherText = (TextView) root.findViewById(R.id.tv_day_weather);
        dayTempText = (TextView) root.findViewById(R.id.tv_day_temp);
        dayWindText = (TextView) root.findViewById(R.id.tv_day_wind);

        dayIcon = (ImageView) root.findViewById(R.id.iv_day);

        nightWeatherText = (TextView) root.findViewById(R.id.tv_night_weather);
        nightTempText = (TextView) root.findViewById(R.id.tv_night_temp);
        nightWindText = (TextView) root.findViewById(R.id.tv_night_wind);

        nightIcon = (ImageView) root.findViewById(R.id.iv_night);

        sunriseLayout = (LinearLayout) root.findViewById(R.id.layout_sun1);
        sunsetLayout = (LinearLayout) root.findViewById(R.id.layout_sun2);

        sunriseText = (TextView) root.findViewById(R.id.tv_sunrise);
        sunsetText = (TextView) root.findViewById(R.id.tv_sunset);

        aqiText = (TextView) root.findViewById(R.id.tv_aqi);
        detailLayout = (RelativeLayout) root.findViewById(R.id.rl_see_detail);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindData hides the row when the link is empty, so this check only guards a click
                // that still reaches it. The debug line below is written either way.
                if (!TextUtils.isEmpty(detailUrl)) {
                    PeacockEventLogger.logEvent("click", -1032, 13, 0, "", "");
                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("webUrl", detailUrl);
                    webIntent.putExtra("webTitle", "");
                    // NEW_TASK is needed because context may not be an Activity.
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(webIntent);
                    // The dialog closes once the page is started, so it is not still showing when
                    // the user comes back.
                    WeatherDayDialog.this.dismiss();
                }
                MLog.d("webView:show weather day webView");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Logs a view event after the dialog is shown, using the same event code as the detail
        // click.
        PeacockEventLogger.logEvent("view", -1032, 13, 0, "", "");
    }

    public void bindData(DailyWeather dw, String sunrise, String sunset, String detailsUrl) {
        // A null day leaves every view as it was.
        if (dw != null) {
            try {
                // Loaded here so that showAirQuality, called further down, finds the names in
                // place.
                levelNames = context.getResources().getStringArray(R.array.time_line_weather_enviroment_level);
                // Parsing comes first inside the try. A date that fails to parse throws and skips
                // all of the binding, so the views keep whatever an earlier call set.
                Date date = compactDateFormat.parse(dw.date);
                String title = chineseDateFormat.format(date);
                detailUrl = detailsUrl;
                titleText.setText(title);

                dayWeatherText.setText(dw.dayType);
                // Appends the degree Celsius sign to the high temperature. The night low is shown
                // the same way.
                dayTempText.setText(dw.high + "\u2103");
                // Wind direction and force are joined with no separator.
                dayWindText.setText(dw.dayWindFx + dw.dayWindFl);

                // getWeatherIconRes returns a position in WeatherIconHelper.weatherIcons, not a
                // resource id. The last argument is true for this daytime icon and false for the
                // night icon below.
                dayIcon.setImageResource(WeatherIconHelper.weatherIcons[WeatherIconHelper.getWeatherIconRes(
                        dw.dayIcon, dw.dayType, true)]);

                nightWeatherText.setText(dw.nightType);
                nightTempText.setText(dw.low + "\u2103");
                nightWindText.setText(dw.nightWindFx + dw.nightWindFl);
                nightIcon.setImageResource(WeatherIconHelper.weatherIcons[WeatherIconHelper.getWeatherIconRes(
                        dw.nightIcon, dw.nightType, false)]);

                // Sunrise and sunset are shown only as a pair. If either one is empty, both rows
                // are hidden.
                if (!TextUtils.isEmpty(sunrise) && !TextUtils.isEmpty(sunset)) {
                    sunriseLayout.setVisibility(View.VISIBLE);
                    sunsetLayout.setVisibility(View.VISIBLE);

                    sunriseText.setText(sunrise);
                    sunsetText.setText(sunset);
                } else {
                    sunriseLayout.setVisibility(View.GONE);
                    sunsetLayout.setVisibility(View.GONE);
                }

                // The label is made visible first, and showAirQuality may then set it to INVISIBLE
                // for a level it does not list.
                if (!TextUtils.isEmpty(dw.aqi)) {
                    aqiText.setVisibility(View.VISIBLE);
                    showAirQuality(dw.aqi);
                } else {
                    aqiText.setVisibility(View.GONE);
                }
                // The row's visibility follows the same emptiness test that its click handler
                // applies to detailUrl.
                if (TextUtils.isEmpty(detailsUrl)) {
                    detailLayout.setVisibility(View.GONE);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the air quality level label and its color for the given AQI value;
     * an unknown level hides the label.
     *
     * @param aqi the AQI value
     */
    private void showAirQuality(String aqi) {
        // Levels 0 to 5 pick the level name at the same index, and they pass setRoundBackground a
        // matching color twice with the value 2.
        int quality = UiUtils.getAqiLevel(aqi);

        // A level of 6 or more sets the level-0 text and color but makes the label INVISIBLE, so
        // it still takes up space. A negative level matches no case and leaves the text and
        // background unchanged.
        if (quality < 6) {
            switch (quality) {
            case 0:
                aqiText.setText(levelNames[0]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_good),
                        context.getResources().getColor(R.color.environment_good));
                break;
            case 1:

                aqiText.setText(levelNames[1]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_moderate),
                        context.getResources().getColor(R.color.environment_moderate));
                break;
            case 2:
                aqiText.setText(levelNames[2]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_lightly),
                        context.getResources().getColor(R.color.environment_lightly));
                break;
            case 3:

                aqiText.setText(levelNames[3]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_moderately),
                        context.getResources().getColor(R.color.environment_moderately));
                break;
            case 4:
                aqiText.setText(levelNames[4]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_heavily),
                        context.getResources().getColor(R.color.environment_heavily));
                break;
            case 5:

                aqiText.setText(levelNames[5]);
                UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_severely),
                        context.getResources().getColor(R.color.environment_severely));
                break;

            default:
                break;
            }
        } else {
            aqiText.setText(levelNames[0]);
            UiUtils.setRoundBackground(aqiText, 2, context.getResources().getColor(R.color.environment_good),
                    context.getResources().getColor(R.color.environment_good));
            aqiText.setVisibility(View.INVISIBLE);
        }
    }
}
