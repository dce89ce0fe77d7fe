/*
 * Hosts a two-tab editor for a date and a time. Tapping a tab posts a message to the view's
 * handler, which swaps a newly built date or hour-minute picker fragment into the activity's
 * layout_container and highlights that tab. The pickers write their choices back into this view's
 * fields and its two summary labels. The save button then reports all fields to the
 * DateTimeListener, while the back button only calls onCancel. setValues should run before a tab
 * is opened, because each picker is seeded from those fields when it is created.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.picker.DatePickerFragment;
import cn.ralvitor.ecalendar.tools.picker.HourMinuteFragment;

/**
 * 日期时间拾取
 */
public class DateTimePickerView extends LinearLayout implements View.OnClickListener {

    /**
     * Inflated content that initViews adds as this layout's only child.
     */
    private View rootView;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private ImageButton backButton;
    private ImageButton saveButton;
    private TextView dateText;
    private TextView timeText;

    /**
     * A new instance replaces it every time its tab is opened; it is kept so onClick can tell
     * whether it is still the fragment on screen.
     */
    private DatePickerFragment dateFragment;
    private HourMinuteFragment timeFragment;

    /**
     * The activity's support fragment manager hosts the picker pages; the context field holds the
     * application context and is used only for inflation.
     */
    private FragmentActivity activity;
    private Context context;

    private DateTimeListener dateTimeListener;

    /**
     * Selection state is seeded by setValues, overwritten by the picker callbacks, and read back
     * in full by notifyResult.
     */
    private boolean isLunar;
    /**
     * This value is only passed into the date picker when it is built; the date callback does not
     * update it.
     */
    private boolean isLeapMonth;
    private boolean yearHidden;
    private boolean hasTimeFlag;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int ruleType;
    private int selectedHour;
    private int selectedMinute;

    private boolean repeatFlag;
    /**
     * Holds 1 after the date page was last opened, 2 after the time page, and 0 before either; it
     * is not reset when a back press pops a page.
     */
    private int currentPage = 0;

    /**
     * Receives the whole selection when save is pressed, or onCancel when back is pressed;
     * selectedYear is passed even when isYearHidden is true.
     */
    public static interface DateTimeListener {
        void onDateTimeSelected(boolean isLunar, boolean isYearHidden, int selectedYear,
                                int selectedMonth, int selectedDay, int selectedHour, int selectedMinute, int ruleType);

        void onCancel();
    }

    /**
     * A FragmentActivity is required because the pickers are shown through its support fragment
     * manager.
     */
    public DateTimePickerView(FragmentActivity context) {
        super(context);
        activity = context;
        this.context = context.getApplicationContext();
        initViews();
    }

    /**
     * Stores the full selection without touching any picker already on screen, then fills both
     * labels. When yearHidden is true, the date label is formatted with year 0, but selectedYear
     * itself is kept.
     */
    public void setValues(boolean isLunar, boolean isLeapMonth, boolean yearHidden, boolean hasTimeFlag,
                          int selectedYear, int selectedMonth, int selectedDay, int selectedHour, int selectedMinute, int rType, boolean repeat) {
        this.isLunar = isLunar;
        this.isLeapMonth = isLeapMonth;
        this.yearHidden = yearHidden;
        this.hasTimeFlag = hasTimeFlag;
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.selectedDay = selectedDay;
        this.selectedHour = selectedHour;
        this.selectedMinute = selectedMinute;
        this.ruleType = rType;
        this.repeatFlag = repeat;

        dateText.setText(NotebookTextUtil.formatDate(yearHidden ? 0 : selectedYear, selectedMonth, selectedDay, isLunar));
        timeText.setText(UiUtils.formatTime(selectedHour, selectedMinute));
    }

    public void setDateTimeListener(DateTimeListener dateTimeListener) {
        this.dateTimeListener = dateTimeListener;
    }

    /**
     * Builds the children once from set_data_time_view; clicks on both tabs and both buttons all
     * go through onClick.
     */
    private void initViews() {
        // The view is inflated with no parent, so its layout params come from the addView call
        // below, which makes it fill this view.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.set_data_time_view, null);

        dateLayout = (LinearLayout) rootView.findViewById(R.id.layout_wheel_1);
        dateLayout.setOnClickListener(this);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.layout_wheel_2);
        timeLayout.setOnClickListener(this);

        backButton = (ImageButton) rootView.findViewById(R.id.btn_wheel_back);
        backButton.setOnClickListener(this);

        saveButton = (ImageButton) rootView.findViewById(R.id.btn_wheel_save);
        // The save button gets the accent color here; the tabs are only colored when a page is
        // opened.
        saveButton.setBackgroundColor(AppPaths.COLOR_ACCENT);
        saveButton.setOnClickListener(this);

        dateText = (TextView) rootView.findViewById(R.id.tv_wheel_1_content);
        timeText = (TextView) rootView.findViewById(R.id.tv_wheel_2_content);
        setOrientation(LinearLayout.VERTICAL);

        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Any position other than 2 opens the date page, so 0, 1 or 3 all show the date picker; the
     * actual switch happens later, when the handler runs.
     */
    public void setSelectPosition(int position) {
        if (position == 2) {
            onClick(timeLayout);
        } else {
            onClick(dateLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // The page is rebuilt unless its tab is already current and its fragment is still what
        // layout_container shows. The second check covers a back press that popped the page while
        // currentPage stayed unchanged.
        if (v == dateLayout) {
            if (currentPage != 1 || activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) != dateFragment) {
                // The switch is posted rather than done inline, so the fragment transaction runs
                // on a later pass of the handler's message loop.
                handler.sendEmptyMessage(1000);
            }
        } else if (v == timeLayout) {
            if (currentPage != 2 || activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) != timeFragment) {
                handler.sendEmptyMessage(1001);
            }
        } else if (v == backButton) {
            if (dateTimeListener != null) {
                dateTimeListener.onCancel();
            }
        } else if (v == saveButton) {
            notifyResult();
        }

    }

    /**
     * Public so a host can commit the current selection without the save button; does nothing
     * while no listener is set.
     */
    public void notifyResult() {
        if (dateTimeListener != null) {
            dateTimeListener.onDateTimeSelected(isLunar, yearHidden, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, ruleType);
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds this
     * view. Message 1000 opens the date page and 1001 opens the time page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentTransaction transaction;
            switch (msg.what) {
                case 1000:
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    currentPage = 1;
                    // The chosen tab gets the resolved primary color and the other tab is reset to
                    // white.
                    dateLayout.setBackgroundColor(UiUtils.resolveColor(AppPaths.COLOR_PRIMARY));
                    timeLayout.setBackgroundColor(Color.WHITE);
                    // A new fragment is built from the current fields each time, so choices made
                    // earlier survive switching between tabs.
                    dateFragment = DatePickerFragment.newInstance(isLunar, isLeapMonth, yearHidden, hasTimeFlag, selectedYear, selectedMonth, selectedDay, ruleType, repeatFlag);
                    dateFragment.setDatePickerListener(new DatePickerFragment.DatePickerListener() {
                        @Override
                        public void onDateSelected(int year, int month, int day, boolean isLunarFlag, boolean isYearHidden, int rType) {
                            selectedYear = year;
                            selectedMonth = month;
                            selectedDay = day;
                            isLunar = isLunarFlag;
                            yearHidden = isYearHidden;
                            ruleType = rType;
                            // Unlike setValues, this uses the longer formatDate overload that also
                            // takes ruleType.
                            dateText.setText(NotebookTextUtil.formatDate(yearHidden ? 0 : selectedYear, selectedMonth, selectedDay, isLunar, true, ruleType));
                        }

                        @Override
                        public void onDateStringChanged(String label) {

                        }
                    });
                    // replace drops whatever page is in the container, and addToBackStack lets a
                    // back press restore the previous page. commitAllowingStateLoss still commits
                    // after the activity has saved its state, but the change is then not part of
                    // that saved state.
                    transaction.replace(R.id.layout_container, dateFragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    break;
                case 1001:
                    transaction = activity.getSupportFragmentManager().beginTransaction();
                    currentPage = 2;
                    dateLayout.setBackgroundColor(Color.WHITE);
                    timeLayout.setBackgroundColor(UiUtils.resolveColor(AppPaths.COLOR_PRIMARY));
                    timeFragment = HourMinuteFragment.newInstance("HourMinuteFragment");
                    // The time is pushed in after creation instead of through newInstance.
                    timeFragment.setTime(selectedHour, selectedMinute);
                    timeFragment.setOnTimeChangeListener(new HourMinuteFragment.OnTimeChangeListener() {
                        @Override
                        public void onTimeChanged(int hour, int min) {
                            selectedHour = hour;
                            selectedMinute = min;
                            timeText.setText(UiUtils.formatTime(selectedHour, selectedMinute));
                        }
                    });
                    transaction.replace(R.id.layout_container, timeFragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                    break;
            }
        }
    };
}
