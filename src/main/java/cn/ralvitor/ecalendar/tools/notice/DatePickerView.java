package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.tools.picker.LunarMonthUtil;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

/**
 * 年/月/日滚轮日期选择，可在公历和农历之间切换（切换时把当前选中的日子换算过去）。
 * 不是 View 本身：界面由 getView 取得。农历月份滚轮含闰月，闰月标记由 isLeapMonth 取得。
 */
public class DatePickerView implements View.OnClickListener {
    public static final int MIN_YEAR = 1901;
    public static final int MAX_YEAR = 2099;

    private final CnNongLiManager nongLiManager = new CnNongLiManager();
    private final LinearLayout rootView;
    private final TextView solarTab, lunarTab;
    private final WheelView yearWheel, monthWheel, dayWheel;

    private boolean isLunar;
    private int year, month, day;
    private boolean isLeapMonth;
    private boolean updating = false;
    private OnDateChangedListener listener;

    public interface OnDateChangedListener {
        void onDateChanged(DatePickerView picker);
    }

    /**
     * @param showCalendarSwitch shows the 公历/农历 tabs
     * @param showYear           false hides the year wheel
     */
    public DatePickerView(Activity activity, boolean isLunar, boolean showCalendarSwitch, boolean isLeapMonth,
                          boolean showYear, int year, int month, int day) {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        LinearLayout tabs = new LinearLayout(activity);
        solarTab = newTab(activity, "公历");
        lunarTab = newTab(activity, "农历");
        tabs.addView(solarTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(lunarTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.setVisibility(showCalendarSwitch ? View.VISIBLE : View.GONE);
        rootView.addView(tabs);

        LinearLayout wheels = new LinearLayout(activity);
        yearWheel = newWheel(activity, wheels, 1.3f);
        monthWheel = newWheel(activity, wheels, 1);
        dayWheel = newWheel(activity, wheels, 1);
        yearWheel.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, "%d"));
        yearWheel.setLabel("年");
        rootView.addView(wheels);
        setYearVisible(showYear);

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    readWheels();
                }
            }
        };
        yearWheel.addChangingListener(wheelListener);
        monthWheel.addChangingListener(wheelListener);
        dayWheel.addChangingListener(wheelListener);
        setDate(isLunar, year, month, day, isLeapMonth);
    }

    private TextView newTab(Activity activity, String text) {
        TextView tab = new TextView(activity);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 20, 0, 20);
        tab.setOnClickListener(this);
        return tab;
    }

    private WheelView newWheel(Activity activity, LinearLayout parent, float weight) {
        WheelView wheel = new WheelView(activity);
        wheel.setVisibleItems(5);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    public View getView() {
        return rootView;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void setYearVisible(boolean visible) {
        yearWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the festival's date: calendarType 1 is solar, anything else lunar. */
    public void setFestival(FestivalItemBean bean) {
        setDate(bean.isNormal != 1, bean.syear, bean.smonth, bean.sdate, false);
    }

    /** {calendarType (1 solar, 0 lunar), year, month, day}. */
    public int[] getSelectedDate() {
        return new int[]{isLunar ? 0 : 1, year, month, day};
    }

    public boolean isLunar() {
        return isLunar;
    }

    public boolean isLeapMonth() {
        return isLunar && isLeapMonth;
    }

    /** Clamps the date into the wheels' range and shows it. */
    public void setDate(boolean lunar, int y, int m, int d, boolean leap) {
        isLunar = lunar;
        year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, y));
        month = Math.max(1, Math.min(12, m));
        isLeapMonth = lunar && leap && nongLiManager.leapMonth(year) == month;
        day = Math.max(1, Math.min(daysInMonth(), d));
        updateWheels();
    }

    private int daysInMonth() {
        if (!isLunar) {
            return nongLiManager.getGongliOneMonthDays(year, month);
        }
        return isLeapMonth ? nongLiManager.leapDays(year) : nongLiManager.monthDays(year, month);
    }

    private void updateWheels() {
        updating = true;
        yearWheel.setCurrentItem(year - MIN_YEAR);
        int days = daysInMonth();
        if (isLunar) {
            monthWheel.setAdapter(new ArrayWheelAdapter<String>(LunarMonthUtil.getLunarMonthNames(year)));
            monthWheel.setLabel("");
            monthWheel.setCurrentItem(LunarMonthUtil.adjustLunarMonth(year, month, isLeapMonth ? 1 : 0));
            String[] names = new String[days];
            System.arraycopy(CnNongLiManager.lunarDate, 0, names, 0, days);
            dayWheel.setAdapter(new ArrayWheelAdapter<String>(names));
            dayWheel.setLabel("");
        } else {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
            monthWheel.setLabel("月");
            monthWheel.setCurrentItem(month - 1);
            dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
            dayWheel.setLabel("日");
        }
        dayWheel.setCurrentItem(day - 1);
        solarTab.setTextColor(isLunar ? Color.GRAY : AppPaths.COLOR_PRIMARY);
        lunarTab.setTextColor(isLunar ? AppPaths.COLOR_PRIMARY : Color.GRAY);
        updating = false;
    }

    private void readWheels() {
        int y = MIN_YEAR + yearWheel.getCurrentItem();
        int m;
        boolean leap = false;
        if (isLunar) {
            // The month names of the year shown on the wheel, then re-read for the new year.
            int[] split = LunarMonthUtil.splitLunarMonth(year, monthWheel.getCurrentItem());
            m = split[0];
            leap = split[1] == 1;
        } else {
            m = monthWheel.getCurrentItem() + 1;
        }
        setDate(isLunar, y, m, dayWheel.getCurrentItem() + 1, leap);
        if (listener != null) {
            listener.onDateChanged(this);
        }
    }

    /** Switches solar/lunar, converting the selected day. */
    public void switchCalendar(boolean toLunar) {
        if (toLunar == isLunar) {
            return;
        }
        if (toLunar) {
            long[] lunar = nongLiManager.calGongliToNongli(year, month, day);
            setDate(true, (int) lunar[0], (int) lunar[1], (int) lunar[2], lunar[6] == 1);
        } else {
            long[] solar = nongLiManager.nongliToGongli(year, month, day, isLeapMonth);
            setDate(false, (int) solar[0], (int) solar[1], (int) solar[2], false);
        }
        if (listener != null) {
            listener.onDateChanged(this);
        }
    }

    @Override
    public void onClick(View v) {
        switchCalendar(v == lunarTab);
    }
}
