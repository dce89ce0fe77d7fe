/*
 * Shows a month calendar where each day is tagged with a cycle type and day count, computed from a
 * start date and two lengths stored as JSON in CalendarSettings. onCreate runs initViews, which
 * reads today, loads the settings and fills three MCMonthView pages in a horizontal flow view;
 * Handler messages then fill the neighbour pages, the header, the today button, the remaining-days
 * text and the bar. On a page change, flowListener reads the new year and month from the page's
 * data, refills one neighbour page and animates the flow view's height to the new month's row
 * count. Returning from MCActivity with RESULT_OK reloads the settings and jumps back to today.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.McBgView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生理期记录结果页
 */
public class MCResult extends EFragmentActivity {
    /**
     * The activity itself, used as the Context for month views and data loading.
     */
    private Activity activity;
    private ImageView todayImage;
    private TextView tvRemainDays;
    // 标题
    private TextView titleText;
    // 月份
    private TextView dateText;
    // 改变选择日期
    private TextView changeDateButton;
    // 今日的生理期情况
    private TextView todayText;
    // 开始到今天日期的天数
    private TextView todayDateText;
    // 今天的日期
    private int todayYear = -1, todayMonth = -1, todayDay = -1;
    // 切换月份
    private ImageView prevImage, nextImage;
    // 条幅背景
    private McBgView bgView;
    // 选择的月份日历
    private MyFlowViewHorizontal flowView;
    /**
     * Supplies each month's DayInfo list; this class then writes mcType and mcDay into the
     * returned entries.
     */
    private EventDataLoader dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mc_result);
        activity = this;
        dataLoader = new EventDataLoader();
        // Has to be set before initViews, because loadCycleSettings reads the stored JSON from it.
        app = CalendarSettings.getInstance(activity.getApplicationContext());
        // Both arrays are indexed by the stored "cycle" and "period" values and parsed as
        // integers, so they must be loaded before loadCycleSettings runs.
        cycleNames = getResources().getStringArray(R.array.mc_a);
        periodNames = getResources().getStringArray(R.array.mc_b);
        initViews();
    }

    private ETIconButtonTextView backButton;

    private void initViews() {
        timeNames = getResources().getStringArray(R.array.mc_time);
        setTheme((LinearLayout)findViewById(R.id.root_layout));
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(createClickListener());
        todayImage = (ImageView) findViewById(R.id.iv_today);
        todayImage.setOnClickListener(createClickListener());
        titleText = (TextView) findViewById(R.id.tv_title);
        prevImage = (ImageView) findViewById(R.id.iv_pre);
        nextImage = (ImageView) findViewById(R.id.iv_next);
        prevImage.setOnClickListener(createClickListener());
        nextImage.setOnClickListener(createClickListener());
        dateText = (TextView) findViewById(R.id.text_date);
        bgView = (McBgView) findViewById(R.id.mcBgView);
        todayText = (TextView) findViewById(R.id.tv_now);
        todayDateText = (TextView) findViewById(R.id.tv_now_date);
        tvRemainDays = (TextView) findViewById(R.id.tv_next);
        changeDateButton = (TextView) findViewById(R.id.btn_change_date);
        changeDateButton.setOnClickListener(createClickListener());
        flowView = (MyFlowViewHorizontal) findViewById(R.id.myFlowView);
        flowView.setMyFlowViewHorizontalListener(flowListener);
        flowView.setIsUseAnimationWhenScroll(false);
        // Must run before the height calculation and setupMonthViews, which both read todayYear
        // and todayMonth.
        initToday();
        // Screen width minus 24 dip of margins, split over seven columns; for example, a width of
        // 1080 with a margin of 72 px gives (1080 - 72) / 7 = 144 px per row.
        cellHeight = (AppPaths.screenWidth - UiUtils.dipToPx(this, 2 * 12.0F)) / 7;
        // Sizes the flow view to today's month up front, so the first display needs no animation.
        currentHeight = getWeekCount(todayYear, todayMonth) * cellHeight;
        flowView.getLayoutParams().height = currentHeight;
        // Must come before setupMonthViews, since buildMonthData uses the start date and the two
        // lengths.
        loadCycleSettings();
        setupMonthViews();
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(changeDateButton, this);
        UiUtils.applyTitleTheme(titleText, this);
    }

    private void setupMonthViews() {
        MCMonthView curMonth = new MCMonthView(activity);
        MCMonthView nextMonth = new MCMonthView(activity);
        MCMonthView preMonth = new MCMonthView(activity);
        flowView.addPages(curMonth, nextMonth, preMonth);
        // Fills the current page now; the queued messages run after onCreate returns, on the main
        // thread and in the order sent.
        showMonth(todayYear, todayMonth);
        handler.sendEmptyMessage(MSG_TODAY_DATE_CHANGED);
        handler.sendEmptyMessage(MSG_UPDATE_BUTTON_TEXT);
    }

    /**
     * The current page is filled at once, and the neighbours 300 ms later through
     * MSG_UPDATE_MONTH_VIEWS, which reads selectedYear and selectedMonth when it is delivered, so
     * the neighbours follow the latest selection.
     */
    private void showMonth(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
        MCMonthView curMonth = (MCMonthView) flowView.getNowSelectView();
        ArrayList<DayInfo> curData = buildMonthData(year, month);
        if (null == curData || curData.size() <= 0) {
            curData = buildMonthData(year, month);
        }
        curMonth.setData(curData, 0);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_MONTH_VIEWS, 300);
    }

    private void updateNextMonth(int year, int month) {
        Calendar nextDayCalendar = Calendar.getInstance();
        // Calendar months are 0-based and the day is fixed at 1 so that adding a month never
        // clamps; 2023/12 becomes January 2024 and is passed on as (2024, 1).
        nextDayCalendar.set(year, month - 1, 1);
        nextDayCalendar.add(Calendar.MONTH, 1);
        MCMonthView nextMonth = (MCMonthView) flowView.getNextView();
        ArrayList<DayInfo> nextData = buildMonthData(nextDayCalendar.get(Calendar.YEAR),
                nextDayCalendar.get(Calendar.MONTH) + 1);
        if (null == nextData || nextData.size() <= 0) {
            nextData = buildMonthData(nextDayCalendar.get(Calendar.YEAR), nextDayCalendar.get(Calendar.MONTH) + 1);
        }
        nextMonth.setData(nextData, 0);
    }

    private void updatePrevMonth(int year, int month) {
        Calendar preDayCalendar = Calendar.getInstance();
        preDayCalendar.set(year, month - 1, 1);
        // Going back a month rolls the year as well; 2024/1 gives (2023, 12).
        preDayCalendar.add(Calendar.MONTH, -1);
        MCMonthView preMonth = (MCMonthView) flowView.getPreView();
        ArrayList<DayInfo> preData = buildMonthData(preDayCalendar.get(Calendar.YEAR),
                preDayCalendar.get(Calendar.MONTH) + 1);
        if (null == preData || preData.size() <= 0) {
            preData = buildMonthData(preDayCalendar.get(Calendar.YEAR), preDayCalendar.get(Calendar.MONTH) + 1);
        }
        preMonth.setData(preData, 0);
    }

    /**
     * Message codes for handler; handleMessage only needs them to differ.
     */
    private static final int MSG_TODAY_DATE_CHANGED = 1000;
    private static final int MSG_UPDATE_BUTTON_TEXT = 1001;
    private static final int MSG_UPDATE_MONTH_VIEWS = 2000;

    // 周期长度
    private int cycleLength;
    private int periodLength;
    private String[] cycleNames, periodNames, timeNames;

    private CalendarSettings app;
    private int startYear, startMonth, startDay;

    /**
     * Each call returns a new listener, but every one dispatches by comparing the clicked view by
     * reference, so sharing or not sharing them behaves the same.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    finish();
                } else if (v == changeDateButton) {
                    Intent intent = new Intent(activity, MCActivity.class);
                    intent.putExtra("fromResult", true);
                    // Request code 100 is the one onActivityResult checks for.
                    startActivityForResult(intent, 100);
                } else if (v == todayImage) {
                    // Refills the current page in place with today's month instead of scrolling to
                    // it, then resizes and refreshes the header.
                    showMonth(todayYear, todayMonth);
                    animateToMonth(todayYear, todayMonth);
                    handler.sendEmptyMessage(MSG_TODAY_DATE_CHANGED);
                } else if (v == prevImage) {
                    MCMonthView preView = (MCMonthView) flowView.getPreView();
                    preView.setDate(1);
                    flowView.showPrevious();
                }else if (v == nextImage) {
                    MCMonthView nextView = (MCMonthView) flowView.getNextView();
                    nextView.setDate(1);
                    flowView.showNext();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 100 reloads, because the settings may have changed
        // there; the view is rebuilt from today's month.
        if (resultCode == RESULT_OK && requestCode == 100) {
            loadCycleSettings();
            showMonth(todayYear, todayMonth);
            animateToMonth(todayYear, todayMonth);
            handler.sendEmptyMessage(MSG_TODAY_DATE_CHANGED);
            handler.sendEmptyMessage(MSG_UPDATE_BUTTON_TEXT);
        }
    }

    /**
     * The defaults are MenstrualCycleManager constants minus padding, used as indexes into the
     * name arrays. When JSON is present it overrides them: optInt returns 0 for a missing key,
     * which selects index 0, and optLong returns 0 for a missing "lastDate". A JSONException can
     * only come from parsing, and then the defaults stay and the start date is now.
     */
    private void loadCycleSettings() {
        Calendar startDayCalendar = Calendar.getInstance();
        int cycleIndex = MenstrualCycleManager.DEFAULT_CYCLE_LENGTH - MenstrualCycleManager.CYCLE_PADDING;
        int periodIndex = MenstrualCycleManager.OVULATION_MARK_LENGTH - MenstrualCycleManager.PERIOD_PADDING;
        String mJson = app.getAvatarUrl();
        if (!TextUtils.isEmpty(mJson)) {
            try {
                JSONObject mObject = new JSONObject(mJson);
                cycleIndex = mObject.optInt("cycle");
                periodIndex = mObject.optInt("period");
                long timeInMillis = mObject.optLong("lastDate");
                startDayCalendar.setTimeInMillis(timeInMillis);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The indexes must fall inside cycleNames and periodNames, and the entries must be decimal
        // integers, otherwise parsing throws.
        cycleLength = Integer.parseInt(cycleNames[cycleIndex]);
        periodLength = Integer.parseInt(periodNames[periodIndex]);

        // The start date is kept with a 1-based month, as are all the year, month and day fields
        // here.
        startYear = startDayCalendar.get(Calendar.YEAR);
        startMonth = startDayCalendar.get(Calendar.MONTH) + 1;
        startDay = startDayCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The Handler is created with the activity on the main thread, so its messages run on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UPDATE_MONTH_VIEWS:
                updateNextMonth(selectedYear, selectedMonth);
                updatePrevMonth(selectedYear, selectedMonth);
                break;
            case MSG_TODAY_DATE_CHANGED:
                dateText.setText(selectedYear + getResources().getString(R.string.str_year)
                        + UiUtils.formatTwoDigits(selectedMonth) + getResources().getString(R.string.str_month));
                // Passes todayDay, so the today button hides exactly when the selected month is
                // today's month.
                updateTodayButton(selectedYear, selectedMonth, todayDay);
                break;
            case MSG_UPDATE_BUTTON_TEXT:
                int remainDays = getDaysUntilNextCycle();
                tvRemainDays.setText(remainDays + "");
                DayInfo info = getDayInfo(todayYear, todayMonth, todayDay);
                if (null != info) {
                    // timeNames is indexed by mcType, so it needs an entry for every type value in
                    // the cycle table.
                    todayText.setText(String.format(getString(R.string.str_mc_card_during), timeNames[info.mcType]));
                    if (info.mcDay > 0) {
                        todayDateText.setVisibility(View.VISIBLE);
                        todayDateText.setText(getString(R.string.str_rank_di) + info.mcDay
                                + getString(R.string.day));
                    } else {
                        todayDateText.setVisibility(View.GONE);
                    }
                }
                // The division happens first: with 71 dip at 213 px and a cycle of 28, 213 / 28 =
                // 7, and 10 remaining days give 70 px.
                int mHeight = remainDays * (UiUtils.dipToPx(getApplicationContext(), 71.0F) / cycleLength);
                bgView.setValue(mHeight);
                break;
            }
        };
    };
    
    /**
     * Interpolates the height from startHeight by heightDelta, which animateToMonth sets just
     * before starting; for start 720 and delta 144, half way gives 792.
     */
    private Animation flowAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            currentHeight = (int) (startHeight + heightDelta * interpolatedTime);
            flowView.getLayoutParams().height = currentHeight;
            flowView.requestLayout();
        }
    };
    
    private MyFlowViewHorizontal.OnPageChangedListener flowListener = new MyFlowViewHorizontal.OnPageChangedListener() {
        @Override
        public void onPageChanged(boolean isToLeft) {
            MCMonthView curMonth = (MCMonthView) flowView.getNowSelectView();
            ArrayList<DayInfo> curData = curMonth.getData();
            if (null != curData && curData.size() > 0) {
                // Index 10 always lies in the displayed month, because buildMonthData puts at most
                // six days before the 1st, so it is day 5 to day 11.
                DayInfo info = curData.get(10);
                selectedYear = info.year;
                selectedMonth = info.month;
                handler.sendEmptyMessage(MSG_TODAY_DATE_CHANGED);
                // isToLeft false refills the previous page and true refills the next page from the
                // new month; the other neighbour keeps its data.
                if(!isToLeft){
                    updatePrevMonth(selectedYear, selectedMonth);
                }else{
                    updateNextMonth(selectedYear, selectedMonth);
                }
                curMonth.invalidate();
                animateToMonth(selectedYear, selectedMonth);
            }
        }
    };
    
    private int cellHeight;
    private int currentHeight;
    private int selectedYear = -1, selectedMonth = -1;
    private int startHeight, heightDelta;

    /**
     * 计算指定日期在生理周期中的状态
     *
     * @param _ye 年
     * @param _um 月
     * @param _ri 日
     */
    private DayInfo getDayInfo(int _ye, int _um, int _ri) {
        // n is the offset of the 1st of the month within the cycle. Java's % keeps the sign, so
        // negative offsets are wrapped; with a cycle of 28 and a 1st that is 30 days before the
        // start, -30 % 28 = -2 becomes 26.
        Calendar startDayCalendar = Calendar.getInstance();
        startDayCalendar.set(startYear, startMonth - 1, startDay);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(_ye, _um - 1, 1);
        int n = daysBetween(startDayCalendar, mCalendar) % cycleLength;
        n = n < 0 ? cycleLength + n : n;
        // Rows are indexed by cycle offset: column 0 holds the type, and column 1 holds the day
        // count used for nonzero types other than 2.
        int[][] mCycle = MenstrualCycleManager.buildCycleTable(cycleLength, periodLength);
        ArrayList<DayInfo> tmpList = dataLoader.buildMonthDaysDetailed(this, _ye, _um, false, false);
        // n advances one step per entry, so the list is treated as consecutive days from the 1st,
        // wrapping back to 0 at cycleLength.
        for (int i = 0; i < tmpList.size(); i++) {
            n = (n >= cycleLength) ? n - cycleLength : n;
            DayInfo tmpInfo = tmpList.get(i);
            tmpInfo.mcType = mCycle[n][0];
            if (tmpInfo.mcType == 2) {
                tmpInfo.mcDay = n + 1;
            } else if (tmpInfo.mcType != 0) {
                tmpInfo.mcDay = mCycle[n][1];
            } else {
                // For type 0, offsets in the last nine days of the cycle count from the start of
                // those nine, and the others count from the end of the period; with a cycle of 28,
                // offset 22 gives 4, and offset 10 with a period of 5 gives 6.
                if (n + 1 > cycleLength - 9) {
                    tmpInfo.mcDay = n + 1 - (cycleLength - 9);
                } else {
                    tmpInfo.mcDay = 1 + n - periodLength;
                }
            }
            if (tmpInfo.year == _ye && tmpInfo.month == _um && tmpInfo.day == _ri) {
                return tmpInfo;
            }
            n++;
        }
        // Returned when the date is not in that month's list; MSG_UPDATE_BUTTON_TEXT then leaves
        // the today texts unchanged.
        return null;
    }

    /**
     * Builds the annotated days of the month, plus days from the previous month back to Sunday and
     * from the next month to the end of the last week, so the size is a multiple of seven. The
     * same type and day rules as getDayInfo are applied in each of the three loops.
     */
    private ArrayList<DayInfo> buildMonthData(int _ye, int _um) {
        ArrayList<DayInfo> reList = new ArrayList<DayInfo>();
        reList.clear();
        Calendar startDayCalendar = Calendar.getInstance();
        startDayCalendar.set(startYear, startMonth - 1, startDay);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(_ye, _um - 1, 1);
        int n = daysBetween(startDayCalendar, mCalendar) % cycleLength;
        n = n < 0 ? cycleLength + n : n;
        int[][] mCycle = MenstrualCycleManager.buildCycleTable(cycleLength, periodLength);
        ArrayList<DayInfo> tmpList = dataLoader.buildMonthDaysDetailed(activity, _ye, _um, false, false);
        int i = 0;
        // n 保留月初在周期中的位置，供补齐上月的日期使用
        int cur = n;
        while (i < tmpList.size()) {
            cur = (cur >= cycleLength) ? cur - cycleLength : cur;
            DayInfo tmpInfo = tmpList.get(i);
            tmpInfo.mcType = mCycle[cur][0];
            if (tmpInfo.mcType == 2) {
                tmpInfo.mcDay = cur + 1;
            } else if (tmpInfo.mcType != 0) {
                tmpInfo.mcDay = mCycle[cur][1];
            } else {
                if (cur + 1 > cycleLength - 9) {
                    tmpInfo.mcDay = cur + 1 - (cycleLength - 9);
                } else {
                    tmpInfo.mcDay = 1 + cur - periodLength;
                }
            }
            reList.add(tmpInfo);
            cur++;
            i++;
        }
        mCalendar.set(_ye, _um - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so wk - 1 leading days are needed; a 1st on Wednesday (4)
        // takes the last three days of the previous month.
        int wk = mCalendar.get(Calendar.DAY_OF_WEEK);
        mCalendar.add(Calendar.MONTH, -1);
        if (wk > 1) {
            tmpList = dataLoader.buildMonthDaysDetailed(activity, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH) + 1, false, false);
            i = 1;
            while (i < wk) {
                DayInfo tmpInfo = tmpList.get(tmpList.size() - i);
                // Each leading day steps the cycle offset back one from the 1st, wrapping below
                // zero to cycleLength - 1.
                n--;
                n = (n < 0) ? cycleLength + n : n;
                tmpInfo.mcType = mCycle[n][0];
                if (tmpInfo.mcType == 2) {
                    tmpInfo.mcDay = n + 1;
                } else if (tmpInfo.mcType != 0) {
                    tmpInfo.mcDay = mCycle[n][1];
                } else {
                    if (n + 1 > cycleLength - 9) {
                        tmpInfo.mcDay = n + 1 - (cycleLength - 9);
                    } else {
                        tmpInfo.mcDay = 1 + n - periodLength;
                    }
                }
                // Taken from the end of the previous month and inserted at the front one at a
                // time, so the list stays in date order.
                reList.add(0, tmpInfo);
                i++;
            }
        }
        mCalendar.set(_ye, _um - 1, 1);
        mCalendar.add(Calendar.MONTH, 1);
        // The offset of the next month's 1st is computed directly from the start date rather than
        // continuing cur.
        int _n = daysBetween(startDayCalendar, mCalendar) % cycleLength;
        _n = _n < 0 ? _n + cycleLength : _n;
        // For example, 3 leading days plus 31 days gives 34, 34 % 7 = 6, so one trailing day; a
        // full multiple of seven gives 7 and adds nothing.
        i = reList.size() % 7;
        n = 7 - i;
        if (n > 0 && n < 7) {
            tmpList = dataLoader.buildMonthDaysDetailed(activity, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH) + 1, false, false);
            i = 0;
            while (i < n) {
                DayInfo tmpInfo = tmpList.get(i);
                if (i != 0) {
                    mCalendar.add(Calendar.DATE, 1);
                }
                _n = (_n >= cycleLength) ? _n - cycleLength : _n;
                tmpInfo.mcType = mCycle[_n][0];
                if (tmpInfo.mcType == 2) {
                    tmpInfo.mcDay = _n + 1;
                } else if (tmpInfo.mcType != 0) {
                    tmpInfo.mcDay = mCycle[_n][1];
                } else {
                    if (_n + 1 > cycleLength - 9) {
                        tmpInfo.mcDay = _n + 1 - (cycleLength - 9);
                    } else {
                        tmpInfo.mcDay = 1 + _n - periodLength;
                    }
                }
                reList.add(tmpInfo);
                _n++;
                i++;
            }
        }
        return reList;
    }

    /**
     * Rounds to whole days with a half-day bias, so an hour shifted by daylight saving does not
     * change the count; both Calendars keep the current time of day from getInstance, so
     * differences are near whole days. For example, 1.4 days gives 1 and 1.6 days gives 2, and the
     * backward case returns the negative of the rounded count.
     */
    public int daysBetween(Calendar smdate, Calendar bdate) {
        long directSubDays = (bdate.getTimeInMillis() - smdate.getTimeInMillis());
        if (directSubDays < 0) {
            directSubDays = smdate.getTimeInMillis() + 12 * 60 * 60 * 1000 - bdate.getTimeInMillis();
            return -(int) (directSubDays / (24 * 60 * 60 * 1000));
        }
        return (int) ((directSubDays + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000));
    }

    // 今天距离下一个周期开始的剩余天数
    public int getDaysUntilNextCycle() {
        int remain = 0;
        Calendar startDayCalendar = Calendar.getInstance();
        startDayCalendar.set(startYear, startMonth - 1, startDay);
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.set(todayYear, todayMonth - 1, todayDay);
        remain = daysBetween(startDayCalendar, dayCalendar) % cycleLength;
        remain = remain < 0 ? cycleLength + remain : remain;
        return cycleLength - remain;
    }
    
    /**
     * 动画过渡切换月份
     * @param year
     * @param month
     */
    private void animateToMonth(int year,int month){
        // Animates only when the number of rows changes; the transition takes 200 ms.
        int weekCount = getWeekCount(year, month);
        int nextHeight = cellHeight * weekCount;
        if (nextHeight != currentHeight) {
            startHeight = currentHeight;
            heightDelta = nextHeight - startHeight;
            flowAnimation.setDuration(200);
            flowView.startAnimation(flowAnimation);
        }
    }

    /**
     * Shows the today button unless the arguments equal today, and changes visibility only when it
     * differs.
     */
    public void updateTodayButton(int _y, int _m, int _d) {
    
        if (todayYear == _y && _m == todayMonth && _d == todayDay) {
            if (todayImage.getVisibility() == View.VISIBLE) {
                todayImage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (todayImage.getVisibility() != View.VISIBLE) {
                todayImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initToday() {
        // 今天
        Calendar todayCalendar = Calendar.getInstance();
        todayYear = todayCalendar.get(Calendar.YEAR);
        todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps only when the flow view reports that all three pages exist.
        if(flowView.hasThreeViews()){
            MCMonthView curMonth = (MCMonthView) flowView.getNowSelectView();
            curMonth.recycleBitmaps();
            MCMonthView nextMonth = (MCMonthView) flowView.getNextView();
            nextMonth.recycleBitmaps();
            MCMonthView preMonth = (MCMonthView) flowView.getPreView();
            preMonth.recycleBitmaps();
        }
    
        // Logs a return event only for launches that carry isFromHome, falling back to md 1, c_id
        // -1 and an empty pos.
        if (getIntent().getBooleanExtra("isFromHome", false)) {
            int mdo =  getIntent().getIntExtra("md", 1);
            int mid = getIntent().getIntExtra("c_id", -1);
            String pos = getIntent().getStringExtra("pos");
            PeacockEventLogger.logEvent("return", mid, mdo, 0, TextUtils.isEmpty(pos) ? "" : pos, "");
        }
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }
    
    /**
     * 这个日期一共占据几星期
     * @param year
     * @param month
     * @return
     */
    public int getWeekCount(int year,int month){
        // Leading blanks (DAY_OF_WEEK - 1, with Sunday as 0) plus the days of the month, rounded
        // up to whole weeks; a 31-day month starting on Saturday gives 6 + 31 = 37, which is six
        // rows, matching buildMonthData's padding.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int nDaysLastMonth = 0;
        nDaysLastMonth = daysInMonth + dayOfWeek;
        return nDaysLastMonth / 7 + (nDaysLastMonth % 7 == 0 ? 0 : 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the activity resumes, including on return from MCActivity.
        PeacockEventLogger.logEvent("page_view", -1521, 2, 0, "", "");
    }
}
