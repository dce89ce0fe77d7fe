/*
 * Builds an air-quality header from an inflated layout: city, AQI number, level text, a circle
 * view, an update-time label and a jump area that can open a web page. The constructor inflates
 * the layout, and initViews then looks up the child views and attaches the click listener. setData
 * fills the labels and stores jumpUrl. Both the click listener and updateJumpPosition read
 * jumpUrl, so neither does anything until setData has supplied a non-empty URL. Callers show the
 * content by attaching getRoot(), not this View itself.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnvironmentHeaderView extends View {

    /**
     * Used for inflation, resource lookups and starting WebViewActivity from the click listener.
     */
    private Context context;
    private TextView cityView;
    private TextView aqiView;
    private TextView levelView;
    private TextView timeView;
    private EnvironmentCircleView circleView;
    /**
     * Replaced in initViews by the resource array; setData indexes it with the level from
     * UiUtils.getAqiLevel only when that level is below 6.
     */
    private String[] levels = new String[6];
    private ETADLayout jumpLayout;
    /**
     * Empty until setData runs. While it is empty or null, the jump area is hidden, clicks only
     * log, and no exposure is reported.
     */
    private String jumpUrl = "";
    private View rootView;

    public EnvironmentHeaderView(Context context) {
        super(context);
        this.context = context;

        // Inflated without a parent, so the root's layout params take effect only once the caller
        // attaches getRoot() somewhere.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_header, null);
        initViews();
    }

    private void initViews() {
        cityView = (TextView) rootView.findViewById(R.id.tv_city);
        aqiView = (TextView) rootView.findViewById(R.id.tv_aqi);
        levelView = (TextView) rootView.findViewById(R.id.tv_env_level);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        UiUtils.setRoundBackground(timeView, 2, context.getResources().getColor(R.color.black_10),
                context.getResources().getColor(R.color.black_10));
        circleView = (EnvironmentCircleView) rootView.findViewById(R.id.env_circle);
        levels = context.getResources().getStringArray(R.array.weather_enviroment_level);
        jumpLayout = (ETADLayout) rootView.findViewById(R.id.rl_jump);
        // These ad parameters (-1011, 13, 0) match the ones sent with the click event in onClick,
        // so change both together.
        jumpLayout.setAdParamsWithView(-1011, 13,
                0, "view", "");

        jumpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is installed before any URL is known, so a click before setData, or
                // after setData with an empty URL, opens nothing.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    PeacockEventLogger.logEvent("click", -1011, 13,
                            0, "", "");
                    Intent it = new Intent(context, WebViewActivity.class);
                    it.putExtra("webUrl", jumpUrl);
                    it.putExtra("webTitle", "");
                    // NEW_TASK lets startActivity succeed even when the stored context is not an
                    // Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
                MLog.d("webView:show env header jump webView");
            }
        });
    }

    /**
     * 初始化数据
     * @param city 城市
     * @param msg aqi
     */
    public void setData(String city, AirQuality msg, long updateTime, String url) {
        // A null or empty city shows "--".
        if (!TextUtils.isEmpty(city)) {
            cityView.setText(city);
        } else {
            cityView.setText("--");
        }
        this.jumpUrl = url;
        // TextUtils.isEmpty treats null as empty, so a null url hides the jump area as well.
        if (TextUtils.isEmpty(jumpUrl)) {
            jumpLayout.setVisibility(GONE);
        } else {
            jumpLayout.setVisibility(VISIBLE);
        }

        if (msg != null && !TextUtils.isEmpty(msg.aqi)) {
            aqiView.setText(msg.aqi);
            int level = UiUtils.getAqiLevel(msg.aqi);
            // Only levels 0 to 5 have text in levels; any higher value shows "--".
            if (level < 6) {
                levelView.setText(levels[level]);
            } else {
                levelView.setText("--");
            }
            circleView.setAqi(Integer.valueOf(msg.aqi));
        } else {
            aqiView.setText("--");
            levelView.setText("--");
            // With no air-quality data, both labels show "--" and the circle view receives 1000.
            circleView.setAqi(1000);
        }

        timeView.setText(formatUpdateTime(updateTime));
    }

    public View getRoot() {
        return rootView;
    }

    public void updateJumpPosition() {
        //状态栏 +  titleBar的高度
        int offsetY = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44.0F);
        if (!TextUtils.isEmpty(jumpUrl)) {
            ExposureUtils.reportExposure(jumpLayout, offsetY, AppPaths.screenHeight);
        }
    }

    /**
     * Turns an epoch-millisecond time into a relative label. An elapsed time under 60000 ms shows
     * the just-updated text, and a future time also lands there. Under 600000 ms it shows whole
     * minutes, for example 185000 ms gives "3分钟前更新". Anything older shows "MM-dd HH:mm" plus
     * str_user_center_update.
     */
    private String formatUpdateTime(long time) {
        String result = "";
        // Uses the default locale and time zone, and builds a new formatter on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        try {
            Date d;
            long min=0;
            d = new Date(System.currentTimeMillis());
            min = d.getTime() - time;
            if (min < 1000 * 60) {
                result = "刚刚更新";
            } else if (min < 1000 * 60 * 10) {
                result = min / (1000 * 60) + "分钟前更新";
            } else {
                result = sdf.format(new Date(time)) + context.getString(R.string.str_user_center_update);
            }

        } catch (Exception e) {
            // On an exception the result is still the empty string it started as.
            e.printStackTrace();
        }
        return result;
    }
}
