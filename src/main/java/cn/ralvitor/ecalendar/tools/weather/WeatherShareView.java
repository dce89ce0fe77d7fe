/*
 * Stacks four weather panels into one scrolling page and binds them all from one WeatherBean:
 * TodayWeatherView, WeatherTemperatureView, WeatherHourPanel and WeatherIndexView.
 * makeBlurBackground makes a blurred copy of a given bitmap, caches it on disk for each background
 * URL, and then sends message 4001 through messageHandler. handlerMessage applies that bitmap as
 * the page background. getRootView and getScrollView expose the assembled page to callers.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.view.ETScrollView;

public class WeatherShareView implements HandlerUtils.MessageListener {
    private View rootView;
    private ETScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView cityText;

    private Activity activity;
    private WeatherBean weather;
    private Bitmap blurBitmap;
    /**
     * Carries message 4001 from makeBlurBackground to handlerMessage, which reads blurBitmap.
     */
    private HandlerUtils.WeakHandler messageHandler;

    private TodayWeatherView todayView;
    private WeatherTemperatureView forecastView;
    private WeatherHourPanel lifeView;
    private WeatherIndexView indexView;

    public WeatherShareView(Activity a) {
        activity = a;
        messageHandler = new HandlerUtils.WeakHandler(this);

        initViews();
    }

    private void initViews() {
        // rootView is inflated only when it is not already set, but its child views are looked up
        // again on every call.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.view_weather_share, null);
        }
        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        scrollView = (ETScrollView) rootView.findViewById(R.id.et_scrollview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // The accent color stays as the background until a blurred bitmap replaces it.
        contentLayout.setBackgroundColor(AppPaths.COLOR_ACCENT);

        todayView = new TodayWeatherView(activity);
        todayView.setSpeechVisible(true);
        lifeView = new WeatherHourPanel(activity);
        forecastView = new WeatherTemperatureView(activity);
        indexView = new WeatherIndexView(activity);

        // This one LayoutParams object is shared by all three dividers, each full width and 10 dp
        // tall.
        LinearLayout.LayoutParams dividerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dipToPx(activity, 10));

        // Panels are added in the order today, forecast, hourly, index, with a transparent divider
        // between each pair.
        contentLayout.addView(todayView.getView());
        ImageView divider = new ImageView(activity);
        divider.setLayoutParams(dividerlp);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        contentLayout.addView(divider);
        contentLayout.addView(forecastView.getView());

        divider = new ImageView(activity);
        divider.setLayoutParams(dividerlp);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        contentLayout.addView(divider);
        contentLayout.addView(lifeView.getView());

        divider = new ImageView(activity);
        divider.setLayoutParams(dividerlp);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.trans));
        contentLayout.addView(divider);
        contentLayout.addView(indexView.getRootView());

    }

    public void makeBlurBackground(Bitmap upper, String bgUrl) {
        // Cleared first so that a bitmap from an earlier call is never applied again.
        blurBitmap = null;
        try {
            if (!TextUtils.isEmpty(bgUrl)) {
                // The cache file is named with the MD5 of the URL bytes plus "_blur", inside
                // AppPaths.TEMP_DIR. Each background URL is blurred once, and later calls decode
                // the saved file.
                String hashName = UiUtils.md5(bgUrl.getBytes());
                String fileName = hashName + "_blur";
                String path = AppPaths.TEMP_DIR + fileName;
                if (BitmapUtils.fileExists(path)) {
                    blurBitmap = BitmapFactory.decodeFile(path);
                } else {
                    // On a cache miss the bitmap goes through BitmapUtils.scaleDown and fastBlur
                    // and is then saved at path for later calls.
                    blurBitmap = BitmapUtils.fastBlur(BitmapUtils.scaleDown(upper, 10), 8, true);
                    BitmapUtils.saveBitmap(blurBitmap, path);
                }
            } else {
                // Without a URL there is no cache key, so the blur is computed on every call and
                // not saved.
                blurBitmap = BitmapUtils.fastBlur(BitmapUtils.scaleDown(upper, 10), 8, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The message is always sent, even after a failure. In that case blurBitmap may be
            // null, and the handler then keeps the current background.
            messageHandler.sendEmptyMessage(4001);
        }
    }

    /**
     * bean must not be null, because its city is read at once. An empty city hides the city label,
     * and the panels get null for their extra arguments.
     */
    public void bindWeather(WeatherBean bean) {
        weather = bean;
        if (!TextUtils.isEmpty(bean.city)) {
            cityText.setText(bean.city);
            cityText.setVisibility(View.VISIBLE);
        } else {
            cityText.setVisibility(View.GONE);
        }
        todayView.updateWeather(bean, null, null);
        forecastView.bindWeather(bean, null);
        lifeView.bindWeather(bean);
        indexView.bindWeather(bean);
    }

    public WeatherBean getWeather() {
        return weather;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
        case 4001:
            if (blurBitmap != null) {
                // Wraps the bitmap in a BitmapDrawable and sets it as contentLayout's background,
                // replacing the accent color.
                contentLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }
            break;
        default:
            break;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public ViewGroup getScrollView() {
        return scrollView;
    }
}
