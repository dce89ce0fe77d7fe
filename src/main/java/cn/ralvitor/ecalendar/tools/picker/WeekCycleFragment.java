/*
 * Builds the repeat-cycle picker. A left wheel chooses the cycle type. Depending on the type, a
 * right wheel chooses the interval, a row of weekday buttons chooses days, or neither is shown.
 * Starting values come from setSelection, which must be called before the view is created. Each
 * change goes to OnCycleChangeListener as the cycle type plus one value. For type 5 that value is
 * the day mask built by encodeDays, and for other types it is the unit wheel's item index. Wheel
 * position 3 stands for type 7 in both directions.
 */
package cn.ralvitor.ecalendar.tools.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

public class WeekCycleFragment extends BaseFragment implements View.OnClickListener {
    private Context context;

    private View rootView;

    private Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton,
            sundayButton, allButton;
    private LinearLayout weekLayout;
    private OnCycleChangeListener listener;

    private String[] cycleLabels, weekLabels;
    private Drawable selectedDrawable, unselectedDrawable;
    private WheelView hourWheel, unitWheel;
    /**
     * cycleType holds the type number, not the wheel position. interval holds a unit-wheel item
     * index, not the displayed number.
     */
    private int cycleType, interval;
    /**
     * Remembers which unit wheel already has its changing listener, so updateUnitWheel adds one
     * only once.
     */
    private WheelView boundUnitWheel;

    /**
     * The onClick cases map index 0 to Monday through index 6 to Sunday. By default Monday to
     * Friday are checked.
     */
    public boolean[] dayChecked = new boolean[] { true, true, true, true, true, false, false, };

    public WeekCycleFragment()  {
    }

    public static WeekCycleFragment newInstance(CharSequence title) {
        WeekCycleFragment f = new WeekCycleFragment();

        Bundle args = new Bundle();
        args.putCharSequence("label", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chose_cycle, container, false);
        context = getActivity().getApplicationContext();
        initViews();
        return rootView;
    }

    public void setSelection(int cycleType, int interval, boolean[] dayChecked) {
        this.cycleType = cycleType;
        this.interval = interval;
        // A null argument keeps the current array. A non-null one is stored by reference, so day
        // clicks change the caller's array too.
        if (dayChecked != null) {
            this.dayChecked = dayChecked;
        }
    }

    private void initViews() {
        cycleLabels = context.getResources().getStringArray(R.array.noticeCycles2);
        weekLabels = context.getResources().getStringArray(R.array.zhouX2);

        Resources res = getResources(); // resource object to get Drawables
        // Each day button and the all button switch between these two backgrounds in
        // updateDayButtons.
        selectedDrawable = res.getDrawable(R.drawable.alarm_week_sel);
        unselectedDrawable = res.getDrawable(R.drawable.button_bg);

        weekLayout = (LinearLayout) rootView.findViewById(R.id.ll_fragment_week_chose);

        mondayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_monday);
        mondayButton.setOnClickListener(this);

        tuesdayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_tuesday);
        tuesdayButton.setOnClickListener(this);

        wednesdayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_wednesday);
        wednesdayButton.setOnClickListener(this);

        thursdayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_thursday);
        thursdayButton.setOnClickListener(this);

        fridayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_friday);
        fridayButton.setOnClickListener(this);

        saturdayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_saturday);
        saturdayButton.setOnClickListener(this);

        sundayButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_sunday);
        sundayButton.setOnClickListener(this);

        allButton = (Button) rootView.findViewById(R.id.rbt_fragment_chose_all);
        allButton.setOnClickListener(this);

        hourWheel = (WheelView) rootView.findViewById(R.id.wv_newst_hour);
        hourWheel.setAdapter(new ArrayWheelAdapter<String>(cycleLabels));
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(3);
        // Wheel positions equal type numbers except for type 7.
        hourWheel.setCurrentItem(cycleType);
        // cycle type 7 is shown at wheel position 3
        if (cycleType == 7) {
            hourWheel.setCurrentItem(3);
        }

        unitWheel = (WheelView) rootView.findViewById(R.id.wv_newst_min);
        unitWheel.setVisibleItems(3);
        unitWheel.setItemsCenter(true);
        unitWheel.setCyclic(true);
        // Starts at item 0. updateUnitWheel then moves it to interval for the types that show it.
        unitWheel.setCurrentItem(0);
        bindHourWheel();

        // Shows the controls that fit the starting type before any user change.
        updateUnitWheel(cycleType);
    }

    private void bindHourWheel() {
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Position 3 is mapped back to type 7, matching the reverse step in initViews.
                if (newValue == 3) {
                    cycleType = 7;
                } else {
                    cycleType = newValue;
                }
                // The unit controls are rebuilt before reporting, so the screen matches the
                // reported type.
                updateUnitWheel(cycleType);
                if (WeekCycleFragment.this.listener != null) {
                    // interval is not reset on a type change. An index chosen under one type
                    // carries over to the next type's wheel and report.
                    WeekCycleFragment.this.listener.onCycleChanged(cycleType,
                            cycleType == 5 ? encodeDays(dayChecked) : interval);
                }
            }
        };
        hourWheel.addChangingListener(listener);
    }

    /**
     * The changing listener is added to unitWheel only once per wheel instance, so one wheel move
     * fires the outer listener once.
     */
    private void updateUnitWheel(int type) {
        // Types 0 and 1 need no extra input, so both the unit wheel and the day row are hidden.
        if (type == 0) {
            unitWheel.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
        } else if (type == 1) {
            unitWheel.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            unitWheel.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            unitWheel.setCyclic(true);
            // Monthly intervals run from 1 to 12. Index interval shows interval + 1, so index 2
            // shows "03".
            unitWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
            unitWheel.setLabel(context.getString(R.string.interval_somemonth));
            unitWheel.setLeftLabel(context.getResources().getString(R.string.interval_every));
            unitWheel.setCurrentItem(interval);
        } else if (type == 3) {
            unitWheel.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            // Type 3 lists the zhouX2 weekday labels and clears the right label.
            unitWheel.setAdapter(new ArrayWheelAdapter<String>(weekLabels));
            unitWheel.setLeftLabel(context.getResources().getString(R.string.interval_every));
            unitWheel.setLabel("");
            unitWheel.setCurrentItem(interval);

        } else if (type == 7) {
            unitWheel.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            // Type 7 offers every 1 to 53 weeks, again with the shown number one above the index.
            unitWheel.setAdapter(new NumericWheelAdapter(1, 53, "%02d"));
            unitWheel.setLeftLabel(context.getResources().getString(R.string.interval_every));
            unitWheel.setLabel(context.getString(R.string.week));
            unitWheel.setCurrentItem(interval);
        } else if (type == 4) {
            unitWheel.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            // Type 4 offers every 1 to 60 days.
            unitWheel.setAdapter(new NumericWheelAdapter(1, 60, "%02d"));
            unitWheel.setLabel(context.getString(R.string.day));
            unitWheel.setLeftLabel(context.getResources().getString(R.string.interval_every));
            unitWheel.setCurrentItem(interval);
        } else if (type == 5) {
            // Type 5 swaps the wheel for the day buttons and repaints them from dayChecked.
            unitWheel.setVisibility(View.GONE);
            weekLayout.setVisibility(View.VISIBLE);
            updateDayButtons();
        }

        // A new listener object is built on each call, but the check below attaches at most one
        // per wheel. It reports the raw item index, so index 2 on the monthly wheel is sent as 2.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                interval = newValue;
                if (WeekCycleFragment.this.listener != null) {
                    WeekCycleFragment.this.listener.onCycleChanged(cycleType, interval);
                }
            }
        };
        if (boundUnitWheel != unitWheel) {
            unitWheel.addChangingListener(listener);
            boundUnitWheel = unitWheel;
        }
    }

    private void updateDayButtons() {
        // Despite its name, isAllNoChosen becomes true when at least one day is unchecked.
        boolean isAllNoChosen = false;
        // 判断是否有未选择的周X
        for (int i = 0; i < dayChecked.length; i++) {
            if (!dayChecked[i]) {
                isAllNoChosen = true;
            }
        }
        // With all seven days checked, every button including the all button is highlighted.
        // Otherwise the all button is plain and each day button follows its own flag.
        if (!isAllNoChosen) {
            mondayButton.setBackgroundDrawable(selectedDrawable);
            tuesdayButton.setBackgroundDrawable(selectedDrawable);
            wednesdayButton.setBackgroundDrawable(selectedDrawable);
            thursdayButton.setBackgroundDrawable(selectedDrawable);
            fridayButton.setBackgroundDrawable(selectedDrawable);
            saturdayButton.setBackgroundDrawable(selectedDrawable);
            sundayButton.setBackgroundDrawable(selectedDrawable);
            allButton.setBackgroundDrawable(selectedDrawable);
        } else {
            allButton.setBackgroundDrawable(unselectedDrawable);
            // Loop index i picks the button: 0 is Monday and 6 is Sunday.
            for (int i = 0; i < dayChecked.length; i++) {
                if (i == 0) {
                    if (dayChecked[i]) {
                        mondayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        mondayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 1) {
                    if (dayChecked[i]) {
                        tuesdayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        tuesdayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 2) {
                    if (dayChecked[i]) {
                        wednesdayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        wednesdayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 3) {
                    if (dayChecked[i]) {
                        thursdayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        thursdayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 4) {
                    if (dayChecked[i]) {
                        fridayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        fridayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 5) {
                    if (dayChecked[i]) {
                        saturdayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        saturdayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                } else if (i == 6) {
                    if (dayChecked[i]) {
                        sundayButton.setBackgroundDrawable(selectedDrawable);
                    } else {
                        sundayButton.setBackgroundDrawable(unselectedDrawable);
                    }
                }
            }
        }
    }

    public void setOnCycleChangeListener(OnCycleChangeListener l) {
        this.listener = l;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each day case flips that day's flag, repaints the buttons and reports the new mask.
            // An all-unchecked array can result and is passed on as is.
            case R.id.rbt_fragment_chose_monday:
                if (dayChecked[0]) {
                    dayChecked[0] = false;
                } else {
                    dayChecked[0] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_tuesday:
                if (dayChecked[1]) {
                    dayChecked[1] = false;
                } else {
                    dayChecked[1] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_wednesday:
                if (dayChecked[2]) {
                    dayChecked[2] = false;
                } else {
                    dayChecked[2] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_thursday:
                if (dayChecked[3]) {
                    dayChecked[3] = false;
                } else {
                    dayChecked[3] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_friday:
                if (dayChecked[4]) {
                    dayChecked[4] = false;
                } else {
                    dayChecked[4] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_saturday:
                if (dayChecked[5]) {
                    dayChecked[5] = false;
                } else {
                    dayChecked[5] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_sunday:
                if (dayChecked[6]) {
                    dayChecked[6] = false;
                } else {
                    dayChecked[6] = true;
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
            case R.id.rbt_fragment_chose_all:
                // The all button clears every day when all seven are checked, and otherwise checks
                // all of them. So Monday to Friday becomes all seven, and a second press leaves
                // none.
                boolean isAllNoChosen = false;
                // 判断是否有未选择的周X
                for (int i = 0; i < dayChecked.length; i++) {
                    if (!dayChecked[i]) {
                        isAllNoChosen = true;
                    }
                }
                if (!isAllNoChosen) {
                    for (int i = 0; i < dayChecked.length; i++) {
                        dayChecked[i] = false;
                    }
                } else {
                    for (int i = 0; i < dayChecked.length; i++) {
                        dayChecked[i] = true;
                    }
                }
                updateDayButtons();
                if (listener != null) {
                    listener.onCycleChanged(cycleType, encodeDays(dayChecked));
                }
                break;
        }
    }

    /**
     * Writes one character per day with Monday first, so the default flags give "1111100". The
     * result is whatever UiUtils.binaryToInt returns for that string.
     */
    private int encodeDays(boolean[] dayChecked) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dayChecked.length; i++) {
            if (dayChecked[i]) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        return UiUtils.binaryToInt( builder.toString());
    }

    /**
     * interval holds the day mask when cycleType is 5 and the unit-wheel index otherwise.
     */
    public interface OnCycleChangeListener {
        void onCycleChanged(int cycleType, int interval);
    }
}
