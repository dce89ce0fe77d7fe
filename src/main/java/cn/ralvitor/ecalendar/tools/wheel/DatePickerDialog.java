package cn.ralvitor.ecalendar.tools.wheel;

import android.content.Context;
import android.view.View;

/**
 * 生日选择：公历/农历日期的滚轮（见TimeWheelDialog的日期选择），出生时辰hour原样带回；
 * 点确定时solar为所选的是否公历。
 */
public class DatePickerDialog extends TimeWheelDialog {

    /** 是否公历 */
    public boolean solar;

    public DatePickerDialog(Context context, boolean isSolar, int year, int month, int day, int hour) {
        super(context, isSolar, year, month, day, 0);
        this.solar = isSolar;
        this.hour = hour;
    }

    @Override
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        super.setPositiveButton(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solar = isSolar;
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    cancel();
                }
            }
        });
    }
}
