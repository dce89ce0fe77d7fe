package cn.ralvitor.ecalendar.tools.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notice.DatePickerView;

/**
 * 日期滚轮页：DatePickerView 加上可选的“忽略年份”勾选（生日、纪念日可不填年份）。
 * 每次改动都通过 DatePickerListener 报告 年、月、日、是否公历、是否忽略年份、闰月标记（1 为闰月）。
 */
public class DatePickerFragment extends BaseFragment {
    private static final String ARG_SOLAR = "solar";
    private static final String ARG_CALENDAR_SWITCH = "calendarSwitch";
    private static final String ARG_YEAR_HIDDEN = "yearHidden";
    private static final String ARG_YEAR_SWITCH = "yearSwitch";
    private static final String ARG_DATE = "date";
    private static final String ARG_LEAP = "leap";

    private DatePickerView pickerView;
    private DatePickerListener listener;
    private boolean yearHidden;

    public interface DatePickerListener {
        void onDateSelected(int year, int month, int day, boolean isSolar, boolean yearHidden, int leapMonth);

        void onDateStringChanged(String text);
    }

    /**
     * @param showCalendarSwitch shows the 公历/农历 switch
     * @param showYearSwitch     shows the “忽略年份” check box
     * @param leapMonth          1 when the lunar month is the leap one
     * @param repeat             the date repeats every year; passed on by the editors, the wheels
     *                           are the same either way
     */
    public static DatePickerFragment newInstance(boolean isSolar, boolean showCalendarSwitch, boolean yearHidden,
                                                 boolean showYearSwitch, int year, int month, int day, int leapMonth,
                                                 boolean repeat) {
        DatePickerFragment f = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SOLAR, isSolar);
        args.putBoolean(ARG_CALENDAR_SWITCH, showCalendarSwitch);
        args.putBoolean(ARG_YEAR_HIDDEN, yearHidden);
        args.putBoolean(ARG_YEAR_SWITCH, showYearSwitch);
        args.putIntArray(ARG_DATE, new int[]{year, month, day});
        args.putInt(ARG_LEAP, leapMonth);
        f.setArguments(args);
        return f;
    }

    public void setDatePickerListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] date = args.getIntArray(ARG_DATE);
        yearHidden = args.getBoolean(ARG_YEAR_HIDDEN);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        pickerView = new DatePickerView(getActivity(), !args.getBoolean(ARG_SOLAR),
                args.getBoolean(ARG_CALENDAR_SWITCH), args.getInt(ARG_LEAP) == 1, !yearHidden,
                date[0], date[1], date[2]);
        pickerView.setOnDateChangedListener(new DatePickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePickerView picker) {
                notifyListener();
            }
        });
        if (args.getBoolean(ARG_YEAR_SWITCH)) {
            CheckBox yearBox = new CheckBox(getActivity());
            yearBox.setText("忽略年份");
            yearBox.setChecked(yearHidden);
            yearBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    yearHidden = isChecked;
                    pickerView.setYearVisible(!isChecked);
                    notifyListener();
                }
            });
            root.addView(yearBox);
        }
        root.addView(pickerView.getView());
        return root;
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        int[] d = pickerView.getSelectedDate();
        boolean solar = d[0] == 1;
        int leap = pickerView.isLeapMonth() ? 1 : 0;
        listener.onDateSelected(d[1], d[2], d[3], solar, yearHidden, leap);
        listener.onDateStringChanged(NotebookTextUtil.formatDate(yearHidden ? 0 : d[1], d[2], d[3], solar, true, leap));
    }
}
