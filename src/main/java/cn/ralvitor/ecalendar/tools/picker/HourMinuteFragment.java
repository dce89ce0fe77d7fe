/*
 * Shows an hour wheel and a minute wheel, starts them from the time given to setTime, and reports
 * every change to OnTimeChangeListener as a 0 to 23 hour plus a minute. The system 12/24-hour
 * setting picks the hour wheel's form. In 12-hour mode the wheel holds 1 to 12, with AM or PM in
 * its left label, and the listeners map the pair back to 0 to 23. setTime must be called before
 * the view is created, because initViews reads hour and minute only once.
 */
package cn.ralvitor.ecalendar.tools.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

public class HourMinuteFragment extends BaseFragment {
    private WheelView hourWheel, minuteWheel;

    private OnTimeChangeListener listener;

    private CharSequence label;

    private Context context;

    /**
     * These are filled from string resources in initViews. The hour listeners compare the wheel's
     * left label against them to tell AM from PM.
     */
    private String amText = "", pmText = "";

    /**
     * Kept on the 0 to 23 scale, both from setTime and from the hour listener.
     */
    private int hour;
    private int minute;

    private View rootView;
    private boolean is24Hour = true;

    public HourMinuteFragment() {
    }

    public static HourMinuteFragment newInstance(CharSequence title) {
        HourMinuteFragment f = new HourMinuteFragment();

        Bundle args = new Bundle();
        // Stored under "label", which onCreate reads back.
        args.putCharSequence("label", title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        label = bundle.getCharSequence("label");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hour_minute, container, false);
        context = getActivity().getApplicationContext();
        initViews();
        return rootView;
    }

    /**
     * Only stores the values. Calling it after onCreateView does not move the wheels.
     */
    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    private void initViews() {
        amText = context.getString(R.string.am);
        pmText = context.getString(R.string.pm);
        // Replaces the default of true with the device's time-format setting.
        is24Hour = DateFormat.is24HourFormat(context);

        hourWheel = (WheelView) rootView.findViewById(R.id.wv_newst_hour);
        hourWheel.setCyclic(true);
        hourWheel.markAsHourWheel();
        hourWheel.is24Hour = is24Hour;
        int wheelHour = hour;
        if (is24Hour) {
            hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        } else {
            hourWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
            // Maps the 0 to 23 hour to a 1 to 12 wheel value and its half. Hour 0 becomes 12 AM
            // and hour 9 becomes 9 AM. Hour 12 gives 12 - 12 = 0, so it takes the PM branch and
            // becomes 12 PM. Hour 15 becomes 3 PM.
            if (12 - wheelHour > 0) {
                if (wheelHour == 0) {
                    wheelHour = 12;
                }
                hourWheel.setLeftLabel(amText);
            } else {
                wheelHour = Math.abs(12 - wheelHour);
                if (wheelHour == 0) {
                    wheelHour = 12;
                }
                hourWheel.setLeftLabel(pmText);
            }
        }
        hourWheel.setVisibleItems(3);
        if (is24Hour) {
            // The 0 to 23 adapter starts at 0, so the item index equals the hour.
            hourWheel.setCurrentItem(wheelHour);
        } else {
            // The 1 to 12 adapter starts at 1, so the index is one less: 12 maps to index 11.
            hourWheel.setCurrentItem(wheelHour - 1);
        }

        minuteWheel = (WheelView) rootView.findViewById(R.id.wv_newst_min);
        minuteWheel.setCyclic(true);
        minuteWheel.setVisibleItems(3);
        // The adapter starts at 0, so the minute value is also its item index.
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        // Unit labels are set only in 24-hour mode. In 12-hour mode the left label carries AM or
        // PM instead.
        if (is24Hour) {
            hourWheel.setLabel(context.getString(R.string.shijian_shi));
            minuteWheel.setLabel(context.getString(R.string.shijian_fen));
        }
        minuteWheel.setCurrentItem(minute);
        bindWheels();
    }

    private void bindWheels() {
        OnWheelChangedListener hourListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (is24Hour) {
                    hour = newValue;
                } else {
                    // newValue arrives as an item index, so adding 1 gives the displayed 1 to 12
                    // value.
                    newValue += 1; // range:1-12 convert to 0-23
                    // Both branches apply the same mapping. In AM, 12 becomes 0 and other values
                    // stay. In PM, 12 stays 12 and other values gain 12. For example, index 2
                    // shows 3 and becomes 15 in PM.
                    if (hourWheel.isAmPmSwitched()) {
                        if (amText.equals(hourWheel.getLeftLabel())) {
                            if (newValue + 12 == 24)
                                hour = 0;
                            else
                                hour = newValue;
                        } else {
                            if (newValue == 12)
                                hour = newValue;
                            else
                                hour = newValue + 12;
                        }
                    } else {
                        if (amText.equals(hourWheel.getLeftLabel())) {
                            if (newValue + 12 == 24)
                                hour = 0;
                            else
                                hour = newValue;
                        } else {
                            if (newValue == 12)
                                hour = newValue;
                            else
                                hour = newValue + 12;
                        }

                    }
                }
                // Reports the new hour together with the last stored minute.
                if (listener != null) {
                    listener.onTimeChanged(hour, minute);
                }
            }
        };

        OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                if (listener != null) {
                    int returnHour = hour;
                    // The hour field is already on the 0 to 23 scale, so in PM 12 is added only
                    // to an hour below 12, matching the hour listener.
                    if (!is24Hour && pmText.equals(hourWheel.getLeftLabel())) {
                        if (hour < 12)
                            returnHour = hour + 12;
                        if (returnHour >= 24)
                            returnHour = 0;
                    }
                    listener.onTimeChanged(returnHour, minute);
                }
            }
        };

        hourWheel.addChangingListener(hourListener);
        minuteWheel.addChangingListener(minuteListener);
    }

    /**
     * The listener may stay null. Both wheel listeners check for null before calling it.
     */
    public void setOnTimeChangeListener(OnTimeChangeListener l) {
        this.listener = l;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * hour is on the 0 to 23 scale and minute is 0 to 59.
     */
    public interface OnTimeChangeListener {
        void onTimeChanged(int hour, int minute);
    }
}
