package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 日历设置：一周的第一天（周日或周一，存在设置34，月视图和周视图回到前台时读取），以及进入“记录在日历中显示”。
 */
public class CalendarSettingActivity extends EFragmentActivity implements View.OnClickListener {

    private TextView weekStartRow;
    private TextView recordRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = UiUtils.dipToPx(this, 14);
        TextView title = new TextView(this);
        title.setText("日历设置");
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.addView(title);
        root.addView(titleBar);
        UiUtils.applyTitleTheme(title, this);
        weekStartRow = new TextView(this);
        weekStartRow.setPadding(pad, pad, pad, pad);
        weekStartRow.setOnClickListener(this);
        root.addView(weekStartRow);
        recordRow = new TextView(this);
        recordRow.setPadding(pad, pad, pad, pad);
        recordRow.setText("记录在日历中显示");
        recordRow.setOnClickListener(this);
        root.addView(recordRow);
        setContentView(root);
        setTheme(titleBar);
        showWeekStart();
    }

    private void showWeekStart() {
        weekStartRow.setText("每周第一天    " + (calendarSettings.getTimeMode() == 0 ? "周日" : "周一"));
    }

    @Override
    public void onClick(View v) {
        if (v == weekStartRow) {
            // 0 周日开始，1 周一开始
            calendarSettings.setTimeMode(calendarSettings.getTimeMode() == 0 ? 1 : 0);
            showWeekStart();
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));
        } else if (v == recordRow) {
            startActivity(new Intent(this, RecordInCalSettingActivity.class));
        }
    }
}
