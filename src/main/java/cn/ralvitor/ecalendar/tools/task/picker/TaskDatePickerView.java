package cn.ralvitor.ecalendar.tools.task.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.DateSelectData;
import cn.ralvitor.ecalendar.tools.notice.DatePickerView;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import java.util.Calendar;

/**
 * 日程的开始、结束时间选择：上面“开始/结束”两个页签和“全天”开关，中间日期滚轮（可切公历、农历）
 * 和时、分滚轮，下面“取消/确定”。
 * 确定（或 hide(false)）以 onResult(1, intent) 报出，intent 的 "returnMsg" 是 DateSelectData.toJson()，
 * "isEndDateTimeSelected" 为选过结束时间；取消（或 hide(true)）报 onResult(0, null)。
 * 结束时间早于开始时间时，结束时间改为开始时间后一小时。
 */
public class TaskDatePickerView extends LinearLayout implements View.OnClickListener {

    public interface PickerResultCallback {
        void onResult(int result, Intent intent);
    }

    private final DateSelectData data;
    private final boolean onlyDate;
    private final TextView startTab, endTab, cancelButton, okButton;
    private final CheckBox allDayBox;
    private final DatePickerView datePicker;
    private final LinearLayout timeLayout;
    private final WheelView hourWheel, minuteWheel;
    private PickerResultCallback callback;
    /** 正在选结束时间 */
    private boolean editingEnd = false;
    private boolean endSelected = false;
    private boolean updating = false;

    /**
     * @param onlyDate 只选日期，不显示时、分滚轮
     * @param showEnd  显示“结束”页签，可选结束时间
     */
    public TaskDatePickerView(Context context, DateSelectData data, boolean onlyDate, boolean showEnd) {
        super(context);
        this.data = data;
        this.onlyDate = onlyDate;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        startTab = newText(context, top, 1);
        endTab = newText(context, top, 1);
        endTab.setVisibility(showEnd ? VISIBLE : GONE);
        allDayBox = new CheckBox(context);
        allDayBox.setText("全天");
        allDayBox.setChecked(data.isAllDayTask);
        top.addView(allDayBox);
        addView(top);

        datePicker = new DatePickerView((Activity) context, data.isNormal == 0, true, false, true,
                data.startYear, data.startMonth, data.startDate);
        datePicker.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePickerView picker) {
                readPickers();
            }
        });
        addView(datePicker.getView());

        timeLayout = new LinearLayout(context);
        hourWheel = newWheel(context, 0, 23, "时");
        minuteWheel = newWheel(context, 0, 59, "分");
        addView(timeLayout);

        LinearLayout bottom = new LinearLayout(context);
        cancelButton = newText(context, bottom, 1);
        cancelButton.setText("取消");
        okButton = newText(context, bottom, 1);
        okButton.setText("确定");
        addView(bottom);

        allDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TaskDatePickerView.this.data.isAllDayTask = isChecked;
                updateTimeVisibility();
                updateTabs();
            }
        });
        showPicker(false);
    }

    private TextView newText(Context context, LinearLayout parent, float weight) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 24, 0, 24);
        text.setOnClickListener(this);
        parent.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    private WheelView newWheel(Context context, int min, int max, String label) {
        WheelView wheel = new WheelView(context);
        wheel.setAdapter(new NumericWheelAdapter(min, max, "%02d"));
        wheel.setCyclic(true);
        wheel.setVisibleItems(5);
        wheel.setLabel(label);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                readPickers();
            }
        });
        timeLayout.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setClickEvent(PickerResultCallback callback) {
        this.callback = callback;
    }

    public void showStartPicker() {
        showPicker(false);
    }

    public void showEndPicker() {
        endSelected = true;
        showPicker(true);
    }

    /**
     * 收起选择器：cancel 为 true 时放弃，否则提交所选时间。
     */
    public void hide(boolean cancel) {
        if (cancel) {
            report(0, null);
        } else {
            Intent intent = new Intent();
            intent.putExtra("returnMsg", data.toJson());
            intent.putExtra("isEndDateTimeSelected", endSelected);
            report(1, intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startTab) {
            showPicker(false);
        } else if (v == endTab) {
            showEndPicker();
        } else if (v == cancelButton) {
            hide(true);
        } else if (v == okButton) {
            hide(false);
        }
    }

    private void report(int result, Intent intent) {
        if (callback != null) {
            callback.onResult(result, intent);
        }
    }

    private void showPicker(boolean end) {
        editingEnd = end;
        updating = true;
        if (end) {
            datePicker.setDate(data.isNormal == 0, data.endYear, data.endMonth, data.endDate, false);
            hourWheel.setCurrentItem(data.endHour);
            minuteWheel.setCurrentItem(data.endMinute);
        } else {
            datePicker.setDate(data.isNormal == 0, data.startYear, data.startMonth, data.startDate, false);
            hourWheel.setCurrentItem(data.startHour);
            minuteWheel.setCurrentItem(data.startMinute);
        }
        updating = false;
        updateTimeVisibility();
        updateTabs();
    }

    private void updateTimeVisibility() {
        timeLayout.setVisibility(onlyDate || data.isAllDayTask ? GONE : VISIBLE);
    }

    private void readPickers() {
        if (updating) {
            return;
        }
        int[] date = datePicker.getSelectedDate();
        data.isNormal = date[0];
        if (editingEnd) {
            data.endYear = date[1];
            data.endMonth = date[2];
            data.endDate = date[3];
            data.endHour = hourWheel.getCurrentItem();
            data.endMinute = minuteWheel.getCurrentItem();
        } else {
            data.startYear = date[1];
            data.startMonth = date[2];
            data.startDate = date[3];
            data.startHour = hourWheel.getCurrentItem();
            data.startMinute = minuteWheel.getCurrentItem();
        }
        if (endBeforeStart()) {
            Calendar c = Calendar.getInstance();
            c.set(data.startYear, data.startMonth - 1, data.startDate, data.startHour, data.startMinute, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            data.endYear = c.get(Calendar.YEAR);
            data.endMonth = c.get(Calendar.MONTH) + 1;
            data.endDate = c.get(Calendar.DAY_OF_MONTH);
            data.endHour = c.get(Calendar.HOUR_OF_DAY);
            data.endMinute = c.get(Calendar.MINUTE);
        }
        updateTabs();
    }

    private boolean endBeforeStart() {
        long start = ((data.startYear * 13L + data.startMonth) * 32 + data.startDate) * 1440 + data.startHour * 60 + data.startMinute;
        long end = ((data.endYear * 13L + data.endMonth) * 32 + data.endDate) * 1440 + data.endHour * 60 + data.endMinute;
        return end < start;
    }

    private void updateTabs() {
        String start = format(data.startYear, data.startMonth, data.startDate, data.startHour, data.startMinute);
        String end = format(data.endYear, data.endMonth, data.endDate, data.endHour, data.endMinute);
        startTab.setText("开始\n" + start);
        endTab.setText("结束\n" + end);
        startTab.setTextColor(editingEnd ? Color.GRAY : Color.rgb(0xE0, 0x4A, 0x3C));
        endTab.setTextColor(editingEnd ? Color.rgb(0xE0, 0x4A, 0x3C) : Color.GRAY);
    }

    private String format(int y, int m, int d, int h, int min) {
        String date = y + "." + m + "." + d;
        if (onlyDate || data.isAllDayTask) {
            return date;
        }
        return date + " " + String.format("%02d:%02d", h, min);
    }
}
