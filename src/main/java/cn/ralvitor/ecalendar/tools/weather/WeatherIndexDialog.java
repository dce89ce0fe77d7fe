/*
 * Dialog that shows one IndexBean's name and detail text. It closes on taps outside through
 * setCanceledOnTouchOutside and on taps inside through its own touch handling.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.IndexBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class WeatherIndexDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;

    private Context context;

    public WeatherIndexDialog(Context context) {
        this(context, R.style.no_background_dialog);
    }

    public WeatherIndexDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_weather_index, null);
        this.setContentView(view);
        initViews(view);
        setCanceledOnTouchOutside(true);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        titleView.setTextColor(AppPaths.COLOR_PRIMARY);
    }

    /**
     * A null index leaves the previous title and text in place; the title drops the "指数" suffix,
     * so "紫外线指数" shows as "紫外线".
     */
    public void showIndex(IndexBean index) {
        if (index != null) {
            titleView.setTextColor(AppPaths.COLOR_PRIMARY);
            titleView.setText(index.name.replace("指数", ""));
            contentView.setText(index.detail);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The window's views handle the event first. If they consume a down event that lands
        // within the decor bounds while the dialog is showing, the dialog is cancelled and the
        // event is reported as handled.
        if (getWindow().superDispatchTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchInWindow(event) && isShowing()) {
                cancel();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchInWindow(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        UiUtils.logInfo("x:" + x + " y:" + y);
        // Coordinates are relative to the decor view, and the bounds are widened by the window
        // touch slop on every side, so a touch slightly outside the edge still counts as inside.
        return x >= -slop && y >= -slop && x <= decorView.getWidth() + slop
                && y <= decorView.getHeight() + slop;
    }
}
