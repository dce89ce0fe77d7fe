package cn.ralvitor.ecalendar.tools.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.Calendar;

/**
 * 日期（公历/农历）或时间的滚轮选择对话框。
 * 选中的值在字段里：日期 year、month、day、leapMonth(1为闰月)、isSolar；时间 hour、minute，
 * 以及各滚轮的位置 hourOffset、minuteOffset。
 */
public class TimeWheelDialog extends Dialog {

    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;


    /**
     * 时间滚轮中小时改变的监听
     */
    public interface WheelChangeListener {
        /**
         * @param oldIndex 原来的小时位置
         * @param newIndex 新的小时位置
         */
        void onChanged(int oldIndex, int newIndex);
    }

    public int year, month, day;
    /** 1表示农历闰月 */
    public int leapMonth;
    public boolean isSolar = true;
    public int hour, minute;
    public int hourOffset, minuteOffset;

    private final boolean dateMode;
    private boolean solarOnly = false;
    private final CnNongLiManager nongLiManager = new CnNongLiManager();

    private TextView titleView;
    private TextView solarTab, lunarTab;
    private LinearLayout tabLayout;
    private WheelView firstWheel, secondWheel, thirdWheel;
    private Button negativeButton, neutralButton, positiveButton;
    private WheelChangeListener wheelChangeListener;
    // 农历月份滚轮的各项：{月, 是否闰月}
    private int[][] lunarMonthItems;
    private boolean syncing = false;

    /**
     * 日期选择
     *
     * @param isSolar 是否公历
     * @param leapMonth 农历时1表示闰月
     */
    public TimeWheelDialog(Context context, boolean isSolar, int year, int month, int day, int leapMonth) {
        super(context);
        this.dateMode = true;
        this.isSolar = isSolar;
        this.year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
        buildViews();
        initWheels();
    }

    /**
     * 时间选择
     */
    public TimeWheelDialog(Context context, int hour, int minute) {
        super(context);
        this.dateMode = false;
        this.hour = hour;
        this.minute = minute;
        buildViews();
        initWheels();
    }

    /**
     * @param timeOnly true为时间选择（当前时间），false为日期选择（今天，公历）
     */
    public TimeWheelDialog(Context context, boolean timeOnly) {
        super(context);
        this.dateMode = !timeOnly;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        buildViews();
        initWheels();
    }

    private void buildViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tabLayout = new LinearLayout(context);
        tabLayout.setGravity(Gravity.CENTER);
        solarTab = makeTab(context.getString(R.string.gongli));
        lunarTab = makeTab(context.getString(R.string.nongli));
        tabLayout.addView(solarTab);
        tabLayout.addView(lunarTab);
        solarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCalendar(true);
            }
        });
        lunarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCalendar(false);
            }
        });
        tabLayout.setVisibility(dateMode ? View.VISIBLE : View.GONE);
        root.addView(tabLayout);

        LinearLayout wheels = new LinearLayout(context);
        firstWheel = new WheelView(context);
        secondWheel = new WheelView(context);
        wheels.addView(firstWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(secondWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (dateMode) {
            thirdWheel = new WheelView(context);
            wheels.addView(thirdWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = makeButton(buttons);
        neutralButton = makeButton(buttons);
        positiveButton = makeButton(buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        firstWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (syncing) {
                    return;
                }
                if (dateMode) {
                    readDate();
                    fillDayWheels();
                } else {
                    hourOffset = newValue;
                    hour = newValue;
                    if (wheelChangeListener != null) {
                        wheelChangeListener.onChanged(oldValue, newValue);
                    }
                }
            }
        });
        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (syncing) {
                    return;
                }
                if (dateMode) {
                    readDate();
                    fillDayWheels();
                } else {
                    minuteOffset = newValue;
                    minute = newValue;
                }
            }
        });
        if (dateMode) {
            thirdWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if (!syncing) {
                        day = newValue + 1;
                    }
                }
            });
        }
    }

    private TextView makeTab(String text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextSize(16);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(16), dp(6), dp(16), dp(6));
        return tab;
    }

    private Button makeButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按字段的值重新设置滚轮
     */
    public void initWheels() {
        syncing = true;
        if (dateMode) {
            firstWheel.setCyclic(false);
            firstWheel.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, "%d"));
            firstWheel.setLabel(getContext().getString(R.string.str_year));
            firstWheel.setCurrentItem(year - MIN_YEAR);
            secondWheel.setCyclic(true);
            thirdWheel.setCyclic(true);
            updateTabs();
            syncing = false;
            fillMonthWheel();
            fillDayWheels();
        } else {
            firstWheel.setCyclic(true);
            if (firstWheel.getAdapter() == null) {
                firstWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
                firstWheel.setLabel(getContext().getString(R.string.shijian_shi));
                hourOffset = hour;
            }
            secondWheel.setCyclic(true);
            if (secondWheel.getAdapter() == null) {
                secondWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
                secondWheel.setLabel(getContext().getString(R.string.shijian_fen));
                minuteOffset = minute;
            }
            firstWheel.setCurrentItem(hourOffset);
            secondWheel.setCurrentItem(minuteOffset);
            syncing = false;
        }
    }

    private void updateTabs() {
        tabLayout.setVisibility(dateMode && !solarOnly ? View.VISIBLE : View.GONE);
        solarTab.setTextColor(isSolar ? 0xFFE04D31 : 0xFF999999);
        lunarTab.setTextColor(isSolar ? 0xFF999999 : 0xFFE04D31);
    }

    private void fillMonthWheel() {
        syncing = true;
        if (isSolar) {
            secondWheel.setAdapter(new NumericWheelAdapter(1, 12, "%d"));
            secondWheel.setLabel(getContext().getString(R.string.str_month));
            secondWheel.setCurrentItem(month - 1);
            leapMonth = 0;
        } else {
            int leap = nongLiManager.leapMonth(year);
            lunarMonthItems = new int[leap > 0 ? 13 : 12][];
            String[] names = new String[lunarMonthItems.length];
            int selected = 0;
            for (int m = 1, i = 0; m <= 12; m++) {
                lunarMonthItems[i] = new int[]{m, 0};
                names[i] = CnNongLiManager.lunarMonth[m - 1];
                if (m == month && (leapMonth != 1 || m != leap)) {
                    selected = i;
                }
                i++;
                if (m == leap) {
                    lunarMonthItems[i] = new int[]{m, 1};
                    names[i] = getContext().getString(R.string.run) + CnNongLiManager.lunarMonth[m - 1];
                    if (m == month && leapMonth == 1) {
                        selected = i;
                    }
                    i++;
                }
            }
            secondWheel.setAdapter(new ArrayWheelAdapter<String>(names));
            secondWheel.setLabel(null);
            secondWheel.setCurrentItem(selected);
            leapMonth = lunarMonthItems[selected][1];
        }
        syncing = false;
    }

    private void readDate() {
        year = MIN_YEAR + firstWheel.getCurrentItem();
        if (isSolar) {
            month = secondWheel.getCurrentItem() + 1;
        } else {
            if (lunarMonthItems == null || nongLiManager.leapMonth(year) != leapMonthOf(lunarMonthItems)) {
                fillMonthWheel();
            }
            int[] item = lunarMonthItems[Math.min(secondWheel.getCurrentItem(), lunarMonthItems.length - 1)];
            month = item[0];
            leapMonth = item[1];
        }
    }

    private static int leapMonthOf(int[][] items) {
        for (int[] item : items) {
            if (item[1] == 1) {
                return item[0];
            }
        }
        return 0;
    }

    private void fillDayWheels() {
        syncing = true;
        int days;
        if (isSolar) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            String[] names = new String[days];
            for (int i = 0; i < days; i++) {
                names[i] = String.valueOf(i + 1);
            }
            thirdWheel.setAdapter(new ArrayWheelAdapter<String>(names));
            thirdWheel.setLabel(getContext().getString(R.string.str_day));
        } else {
            days = leapMonth == 1 ? nongLiManager.leapDays(year) : nongLiManager.monthDays(year, month);
            String[] names = new String[days];
            for (int i = 0; i < days; i++) {
                names[i] = CnNongLiManager.lunarDate[i];
            }
            thirdWheel.setAdapter(new ArrayWheelAdapter<String>(names));
            thirdWheel.setLabel(null);
        }
        day = Math.max(1, Math.min(days, day));
        thirdWheel.setCurrentItem(day - 1);
        syncing = false;
    }

    /**
     * 在公历、农历间切换，选中的日子换算过去
     */
    private void switchCalendar(boolean toSolar) {
        if (toSolar == isSolar) {
            return;
        }
        if (toSolar) {
            long[] solar = nongLiManager.nongliToGongli(year, month, day, leapMonth == 1);
            year = (int) solar[0];
            month = (int) solar[1];
            day = (int) solar[2];
            leapMonth = 0;
        } else {
            long[] lunar = nongLiManager.calGongliToNongli(year, month, day);
            year = (int) lunar[0];
            month = (int) lunar[1];
            day = (int) lunar[2];
            leapMonth = (int) lunar[6];
        }
        year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        isSolar = toSolar;
        initWheels();
    }

    /**
     * 只能选公历
     */
    public void setSolarOnly() {
        solarOnly = true;
        if (!isSolar) {
            switchCalendar(true);
        }
        updateTabs();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        bindButton(neutralButton, text, listener);
    }

    /**
     * 没有监听的按钮点了关闭对话框
     */
    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    cancel();
                }
            }
        });
    }

    /**
     * 时间选择：小时滚轮的数据，位置见hourOffset
     */
    public void setHourAdapter(WheelAdapter adapter) {
        firstWheel.setAdapter(adapter);
    }

    /**
     * 时间选择：分钟滚轮的数据，位置见minuteOffset
     */
    public void setMinuteAdapter(WheelAdapter adapter) {
        secondWheel.setAdapter(adapter);
        minuteOffset = secondWheel.getCurrentItem();
        minute = minuteOffset;
    }

    public void setHourIndex(int index) {
        firstWheel.setCurrentItem(index);
        hourOffset = firstWheel.getCurrentItem();
        hour = hourOffset;
    }

    public void setMinuteIndex(int index) {
        secondWheel.setCurrentItem(index);
        minuteOffset = secondWheel.getCurrentItem();
        minute = minuteOffset;
    }

    public WheelView getMinuteWheel() {
        return secondWheel;
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
