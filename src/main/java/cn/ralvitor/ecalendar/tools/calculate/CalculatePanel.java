/*
 * Implements three date tools inside one inflated view: the gap between two dates, the date
 * reached by moving a number of days from a start date, and conversion of one date between the
 * solar and lunar calendars. Each tool keeps its own CalendarDate input, filled from a shared
 * TimeWheelDialog and shown in a text view. The action buttons read those dates, convert any lunar
 * date to solar through a CnNongLiManager created on first use, do the arithmetic with
 * java.util.Calendar and write the result text. showPanel switches which of the three sections is
 * visible, and every view is looked up once in the constructor.
 */
package cn.ralvitor.ecalendar.tools.calculate;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.util.Calendar;
import java.util.Date;

public class CalculatePanel implements View.OnClickListener {

    /**
     * Used both as the inflation context and for the string resources read by every CalendarDate.
     */
    private Activity activity;
    private View rootView;

    private LinearLayout intervalLayout;
    private LinearLayout intervalStartLayout;
    private LinearLayout intervalEndLayout;
    private TextView intervalStartText;
    private TextView intervalEndText;
    private TextView intervalResultText;
    private Button intervalButton;
    /**
     * Inputs for the interval section. calculateInterval works on copies of them, so they keep the
     * calendar type the user picked.
     */
    private CalendarDate intervalStart;
    private CalendarDate intervalEnd;

    private LinearLayout deductionLayout;
    private LinearLayout deductionStartLayout;
    private TextView deductionStartText;
    private TextView deductionResultText;
    private EditText dayCountEdit;
    private RadioButton pastRadio;
    private RadioButton futureRadio;
    private Button deductionButton;
    /**
     * Start date for the day-offset section. The picker updates its text view, but a result is
     * only produced when the button is pressed.
     */
    private CalendarDate deductionDate;

    private LinearLayout yinyangLayout;
    private LinearLayout yinyangStartLayout;
    private TextView yinyangStartText;
    private TextView yinyangResultText;
    private RadioGroup yinyangTypeGroup;
    private RadioButton solarRadio;
    private RadioButton lunarRadio;
    private Button yinyangQueryButton;
    /**
     * Date for the conversion section. The radio-group listener converts it in place whenever the
     * selected calendar type changes.
     */
    private CalendarDate yinyangDate;

    /**
     * Created on first use by whichever path needs a lunar conversion, then reused. Every such
     * path checks for null first.
     */
    private CnNongLiManager nongliManager;
    /**
     * One dialog reference shared by all four pickers. Each tap creates a fresh dialog, and each
     * OK handler reads the fields of whatever this reference holds when it runs.
     */
    private TimeWheelDialog pickerDialog;
    /**
     * Stays false until the interval button is first pressed. From then on, confirming either
     * interval date recalculates at once.
     */
    private boolean autoRecalc = false;

    public CalculatePanel(Activity act) {
        activity = act;
        // Inflated with a null parent, so the view stays unattached until the host adds it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.calculate_view, null);
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        intervalLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_jiange);
        intervalStartLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_jiange_start);
        intervalEndLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_jiange_end);
        intervalStartLayout.setOnClickListener(this);
        intervalEndLayout.setOnClickListener(this);
        intervalStartText = (TextView) rootView.findViewById(R.id.textView_jiange_start);
        intervalEndText = (TextView) rootView.findViewById(R.id.textView_jiange_end);
        intervalResultText = (TextView) rootView.findViewById(R.id.textView_jiange_result);
        intervalButton = (Button) rootView.findViewById(R.id.button2);
        intervalButton.setOnClickListener(this);
        intervalStart = new CalendarDate(activity);
        intervalEnd = new CalendarDate(activity);
        // All three inputs start on today's solar date, and each result view stays hidden until
        // its calculation runs.
        intervalStart.setToday();
        intervalEnd.setToday();
        intervalStartText.setText(intervalStart.getText());
        intervalEndText.setText(intervalEnd.getText());
        intervalResultText.setText("");
        intervalResultText.setVisibility(View.GONE);

        deductionLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_tuisuan);
        deductionStartLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_tuisuan_start);
        deductionStartLayout.setOnClickListener(this);
        deductionStartText = (TextView) rootView.findViewById(R.id.textView_tuisuan_start);
        deductionResultText = (TextView) rootView.findViewById(R.id.textView_tuisuan_result);
        dayCountEdit = (EditText) rootView.findViewById(R.id.editText1);
        futureRadio = (RadioButton) rootView.findViewById(R.id.radio0);
        pastRadio = (RadioButton) rootView.findViewById(R.id.radio1);
        deductionButton = (Button) rootView.findViewById(R.id.button3);
        deductionButton.setOnClickListener(this);
        deductionDate = new CalendarDate(activity);
        deductionDate.setToday();
        deductionStartText.setText(deductionDate.getText());
        deductionResultText.setText("");
        deductionResultText.setVisibility(View.GONE);

        yinyangLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_yinyang);
        yinyangStartLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_yinyang_start);
        yinyangStartLayout.setOnClickListener(this);
        yinyangStartText = (TextView) rootView.findViewById(R.id.textView_yinyang_start);
        yinyangResultText = (TextView) rootView.findViewById(R.id.textView_yinyang_result);
        yinyangTypeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup2);
        solarRadio = (RadioButton) rootView.findViewById(R.id.radio2);
        lunarRadio = (RadioButton) rootView.findViewById(R.id.radio3);
        yinyangQueryButton = (Button) rootView.findViewById(R.id.button4);
        yinyangQueryButton.setOnClickListener(this);
        yinyangDate = new CalendarDate(activity);
        yinyangDate.setToday();
        yinyangStartText.setText(yinyangDate.getText());
        yinyangResultText.setText("");
        yinyangResultText.setVisibility(View.GONE);

        // The interval section is visible first, matching showPanel(1).
        intervalLayout.setVisibility(View.VISIBLE);
        deductionLayout.setVisibility(View.GONE);
        yinyangLayout.setVisibility(View.GONE);

        // Keeps yinyangDate in the calendar type chosen in the radio group. Switching to solar
        // converts a lunar date with nongliToGongli, and switching to lunar converts a solar date
        // with calGongliToNongli. A date already in the requested type is only redisplayed.
        yinyangTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == solarRadio.getId()) {
                    if (!yinyangDate.isSolar) {
                        if (nongliManager == null) {
                            nongliManager = new CnNongLiManager();
                        }
                        long[] result = nongliManager.nongliToGongli(yinyangDate.year, yinyangDate.month,
                                yinyangDate.day, yinyangDate.isLeap);
                        yinyangDate.setDate((int) result[0], (int) result[1], (int) result[2], true, false);
                    }
                    yinyangStartText.setText(yinyangDate.getText());
                } else if (checkedId == lunarRadio.getId()) {
                    if (yinyangDate.isSolar) {
                        if (nongliManager == null) {
                            nongliManager = new CnNongLiManager();
                        }
                        long[] result = nongliManager.calGongliToNongli(yinyangDate.year, yinyangDate.month,
                                yinyangDate.day);
                        // Index 6 of the conversion result is passed as the leap-month flag;
                        // indexes 0–2 are used as year, month and day.
                        yinyangDate.setDate((int) result[0], (int) result[1], (int) result[2], false, result[6] == 1);
                    }
                    yinyangStartText.setText(yinyangDate.getText());
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.linearLayout_jiange_start: {
                // A new picker opens only when none is showing, so a second tap cannot stack
                // dialogs. It opens on the date's current values and calendar type, with the leap
                // flag passed as 1 or 0.
                if (pickerDialog == null || !pickerDialog.isShowing()) {
                    pickerDialog = new TimeWheelDialog(activity, intervalStart.isSolar, intervalStart.year,
                            intervalStart.month, intervalStart.day, intervalStart.isLeap ? 1 : 0);
                    pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A picker leapMonth of 1 becomes the leap flag. The date text is
                            // refreshed before the dialog closes.
                            intervalStart.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day,
                                    pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
                            intervalStartText.setText(intervalStart.getText());
                            pickerDialog.cancel();
                            if (autoRecalc)
                                calculateInterval(intervalStart, intervalEnd);
                        }
                    });
                    pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
                    pickerDialog.show();
                }
            }
                break;
            case R.id.linearLayout_jiange_end: {
                if (pickerDialog == null || !pickerDialog.isShowing()) {
                    pickerDialog = new TimeWheelDialog(activity, intervalEnd.isSolar, intervalEnd.year, intervalEnd.month,
                            intervalEnd.day, intervalEnd.isLeap ? 1 : 0);
                    pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intervalEnd.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day,
                                    pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
                            intervalEndText.setText(intervalEnd.getText());
                            pickerDialog.cancel();
                            if (autoRecalc)
                                calculateInterval(intervalStart, intervalEnd);
                        }
                    });
                    pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
                    pickerDialog.show();
                }
            }
                break;
            case R.id.button2: {
                // Turns on automatic recalculation for later picker confirmations, then computes
                // once now.
                autoRecalc = true;
                calculateInterval(intervalStart, intervalEnd);
            }
                break;
            case R.id.linearLayout_tuisuan_start: {
                if (pickerDialog == null || !pickerDialog.isShowing()) {
                    pickerDialog = new TimeWheelDialog(activity, deductionDate.isSolar, deductionDate.year,
                            deductionDate.month, deductionDate.day, deductionDate.isLeap ? 1 : 0);
                    pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the interval pickers, confirming here never recalculates; the
                            // result waits for the button.
                            deductionDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day,
                                    pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
                            deductionStartText.setText(deductionDate.getText());
                            pickerDialog.cancel();
                        }
                    });
                    pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
                    pickerDialog.show();
                }
            }
                break;
            case R.id.button3: {
                // An empty or blank entry shows the inline error and produces no result.
                if (dayCountEdit.getText().toString().trim().equals("")) {
                    dayCountEdit.setError(Html.fromHtml("<font color=\"#000000\">请输入天数</font>"));
                } else {
                    // A non-numeric or out-of-int-range entry shows the same inline error and
                    // skips the calculation.
                    int days = 0;
                    try {
                        days = Integer.valueOf(dayCountEdit.getText().toString().trim());
                    } catch (Exception e) {
                        dayCountEdit.setError(Html.fromHtml("<font color=\"#000000\">请输入天数</font>"));
                        break;
                    }
                    // The past option negates the count so that calculateDeduction always adds.
                    // For example, 10 with past checked moves the date back 10 days.
                    calculateDeduction(deductionDate, pastRadio.isChecked() ? -days : days);
                }
            }
                break;
            case R.id.linearLayout_yinyang_start: {
                if (pickerDialog == null || !pickerDialog.isShowing()) {
                    pickerDialog = new TimeWheelDialog(activity, yinyangDate.isSolar, yinyangDate.year,
                            yinyangDate.month, yinyangDate.day, yinyangDate.isLeap ? 1 : 0);
                    // Applied only to the conversion picker, and before it is shown.
                    pickerDialog.setSolarOnly();
                    pickerDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yinyangDate.setDate(pickerDialog.year, pickerDialog.month, pickerDialog.day,
                                    pickerDialog.isSolar, pickerDialog.leapMonth == 1 ? true : false);
                            yinyangStartText.setText(yinyangDate.getText());
                            pickerDialog.cancel();
                        }
                    });
                    pickerDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
                    pickerDialog.show();
                }
            }
                break;
            case R.id.button4: {
                calculateYinyang();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Gets the day count between two dates and, when they fall in different years, a
     * years-plus-days breakdown. Both dates are copied and any lunar copy is converted to solar,
     * so the caller's CalendarDate objects stay unchanged. The order of the arguments does not
     * matter: a negative difference takes the first branch, where start is the later date, and the
     * second branch mirrors it with end as the later date.
     */
    public void calculateInterval(CalendarDate start, CalendarDate end) {
        CalendarDate tStart = new CalendarDate(activity);
        tStart.setDate(start.year, start.month, start.day, start.isSolar, start.isLeap);
        CalendarDate tEnd = new CalendarDate(activity);
        tEnd.setDate(end.year, end.month, end.day, end.isSolar, end.isLeap);
        // Calendar.getInstance carries the current time of day, and set only changes year, month
        // and day. Both instants therefore share almost the same clock time, and their difference
        // is close to a whole number of days.
        Calendar csStart = Calendar.getInstance();
        Calendar csEnd = Calendar.getInstance();
        if (tStart.isSolar)
            csStart.set(tStart.year, tStart.month - 1, tStart.day);
        else {
            if (nongliManager == null) {
                nongliManager = new CnNongLiManager();
            }
            long[] result = nongliManager.nongliToGongli(tStart.year, tStart.month, tStart.day, tStart.isLeap);
            // Calendar months are zero-based, hence the minus one. The copy's fields are also
            // replaced by the solar values because the year, month and day comparisons below need
            // both dates in the same calendar.
            csStart.set((int) result[0], (int) result[1] - 1, (int) result[2]);
            tStart.isSolar = true;
            tStart.year = (int) result[0];
            tStart.month = (int) result[1];
            tStart.day = (int) result[2];
        }
        if (tEnd.isSolar)
            csEnd.set(tEnd.year, tEnd.month - 1, tEnd.day);
        else {
            if (nongliManager == null) {
                nongliManager = new CnNongLiManager();
            }
            long[] result = nongliManager.nongliToGongli(tEnd.year, tEnd.month, tEnd.day, tEnd.isLeap);
            csEnd.set((int) result[0], (int) result[1] - 1, (int) result[2]);
            tEnd.isSolar = true;
            tEnd.year = (int) result[0];
            tEnd.month = (int) result[1];
            tEnd.day = (int) result[2];
        }

        intervalResultText.setVisibility(View.VISIBLE);

        long interval = 0;
        if ((interval = csEnd.getTimeInMillis() - csStart.getTimeInMillis()) < 0) {
            // Adding half a day before integer division rounds to the nearest whole day. An hour
            // gained or lost across a daylight-saving change therefore neither drops nor adds a
            // day.
            int days = (int) ((csStart.getTimeInMillis() + 12 * 60 * 60 * 1000 - csEnd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            if (tStart.year == tEnd.year) {
                intervalResultText.setText("间隔 " + days + " 天");
            } else if (tStart.year - tEnd.year == 1) {
                // When the later year is exactly one above the earlier, a one-year-plus-days
                // breakdown is shown only if the later date's month and day come after the earlier
                // date's. In that case days2 counts from the earlier date's month and day in the
                // later year; otherwise only the total is shown.
                if (tStart.month >= tEnd.month && !(tStart.month == tEnd.month && tStart.day <= tEnd.day)) {
                    Calendar tmpStart = Calendar.getInstance();
                    tmpStart.set(tStart.year, tEnd.month - 1, tEnd.day);
                    int days2 = (int) ((csStart.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpStart.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    intervalResultText.setText("间隔 " + days + " 天" + "\n(1年零" + days2 + "天)");
                } else {
                    intervalResultText.setText("间隔 " + days + " 天");
                }
            } else {
                // the later date's month/day falls before the earlier one's, so the last year is incomplete
                if (tStart.month < tEnd.month || (tStart.month == tEnd.month && tStart.day < tEnd.day)) {
                    Calendar tmpStart = Calendar.getInstance();
                    tmpStart.set(tStart.year - 1, tEnd.month - 1, tEnd.day);
                    int days2 = (int) ((csStart.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpStart.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tStart.year - tEnd.year - 1) + "年零" + days2 + "天)");
                } else {
                    // Identical month and day means a whole number of years with no extra days.
                    if (tStart.month == tEnd.month && tStart.day == tEnd.day)
                        intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tStart.year - tEnd.year) + "年)");
                    else {
                        // The later date's month and day come after the earlier date's, so the
                        // full year difference counts and days2 is measured from the anniversary
                        // in the later year.
                        Calendar tmpStart = Calendar.getInstance();
                        tmpStart.set(tStart.year, tEnd.month - 1, tEnd.day);
                        int days2 = (int) ((csStart.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpStart.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                        intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tStart.year - tEnd.year) + "年零" + days2 + "天)");
                    }
                }
            }
        } else {
            // Half-day rounding here too, as in the negative branch.
            int days = (int) ((interval + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000));
            intervalResultText.setText("间隔 " + days + " 天");
            if (tStart.year == tEnd.year) {
                intervalResultText.setText("间隔 " + days + " 天");
            } else if (tEnd.year - tStart.year == 1) {
                // Example: 2022-05-10 to 2023-07-01 passes this test. tmpEnd is 2023-05-10 and
                // days2 is 52, so the text shows the 417-day total plus one year and 52 days.
                if (tEnd.month >= tStart.month && !(tStart.month == tEnd.month && tEnd.day <= tStart.day)) {
                    Calendar tmpEnd = Calendar.getInstance();
                    tmpEnd.set(tEnd.year, tStart.month - 1, tStart.day);
                    int days2 = (int) ((csEnd.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpEnd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    intervalResultText.setText("间隔 " + days + " 天" + "\n(1年零" + days2 + "天)");
                } else {
                    intervalResultText.setText("间隔 " + days + " 天");
                }
            } else {
                // the later date's month/day falls before the earlier one's, so the last year is incomplete
                if (tEnd.month < tStart.month || (tStart.month == tEnd.month && tEnd.day < tStart.day)) {
                    // Example: 2020-03-10 to 2023-01-05 has January before March, so only two full
                    // years count. tmpEnd is 2022-03-10 and days2 is 301.
                    Calendar tmpEnd = Calendar.getInstance();
                    tmpEnd.set(tEnd.year - 1, tStart.month - 1, tStart.day);
                    int days2 = (int) ((csEnd.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpEnd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                    intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tEnd.year - tStart.year - 1) + "年零" + days2 + "天)");
                } else {
                    if (tStart.month == tEnd.month && tEnd.day == tStart.day)
                        intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tEnd.year - tStart.year) + "年)");
                    else {
                        // Example: 2018-06-01 to 2021-08-01 gives three years. tmpEnd is
                        // 2021-06-01 and days2 is 61.
                        Calendar tmpEnd = Calendar.getInstance();
                        tmpEnd.set(tEnd.year, tStart.month - 1, tStart.day);
                        int days2 = (int) ((csEnd.getTimeInMillis() + 12 * 60 * 60 * 1000 - tmpEnd.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                        intervalResultText.setText("间隔 " + days + " 天" + "\n(" + (tEnd.year - tStart.year) + "年零" + days2 + "天)");
                    }
                }
            }
        }
    }

    /**
     * Moves a date by a signed number of days and shows the weekday, the solar result and, when
     * the result year is supported, its lunar equivalent. A lunar start date is converted to solar
     * first.
     */
    public void calculateDeduction(CalendarDate date, int interval) {
        UiUtils.hideKeyboard(dayCountEdit);
        Calendar calendar = Calendar.getInstance();
        if (date.isSolar)
            calendar.set(date.year, date.month - 1, date.day);
        else {
            if (nongliManager == null) {
                nongliManager = new CnNongLiManager();
            }
            long[] result = nongliManager.nongliToGongli(date.year, date.month, date.day, date.isLeap);
            calendar.set((int) result[0], (int) result[1] - 1, (int) result[2]);
        }
        // Calendar.add carries into the month and year, so 2024-01-30 plus 5 gives 2024-02-04, and
        // negative values move backwards.
        calendar.add(Calendar.DAY_OF_MONTH, interval);
        // When UiUtils rejects the year for lunar lookup, no lunar conversion is attempted and a
        // notice takes the place of the lunar text.
        if (!UiUtils.isLunarYearSupported(calendar.get(Calendar.YEAR))) {
            String resultStr = "";
            CalendarDate tmpSolar = new CalendarDate(activity);
            tmpSolar.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), true, false);
            deductionResultText.setVisibility(View.VISIBLE);
            if (nongliManager == null) {
                nongliManager = new CnNongLiManager();
            }
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
            // weekDays from 0.
            resultStr = nongliManager.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "\n公历:" + tmpSolar.getText()
                    + "\n农历:未知(支持1901-2100年农历查询)";
            deductionResultText.setText(resultStr);
        } else {
            CalendarDate tmpSolar = new CalendarDate(activity);
            tmpSolar.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), true, false);
            // The solar text is captured here because tmpSolar is overwritten with the lunar date
            // a few lines below.
            String resultStr = tmpSolar.getText();
            if (nongliManager == null) {
                nongliManager = new CnNongLiManager();
            }
            long[] result = nongliManager.calGongliToNongli(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            tmpSolar.setDate((int) result[0], (int) result[1], (int) result[2], false, result[6] == 1);
            resultStr = nongliManager.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "\n公历:" + resultStr + "\n农历:"
                    + tmpSolar.getText();
            deductionResultText.setVisibility(View.VISIBLE);
            deductionResultText.setText(resultStr);
        }
    }

    /**
     * Shows the converted form of yinyangDate according to the checked radio. A solar date with
     * solar checked is converted to lunar, and a lunar date with lunar checked is converted to
     * solar, each shown with the weekday of the solar day. In the two mixed cases the stored date
     * text is shown unchanged, and if neither radio is checked nothing happens.
     */
    public void calculateYinyang() {
        if (solarRadio.isChecked()) {
            if (yinyangDate.isSolar) {
                if (nongliManager == null) {
                    nongliManager = new CnNongLiManager();
                }
                long[] result = nongliManager.calGongliToNongli(yinyangDate.year, yinyangDate.month, yinyangDate.day);
                CalendarDate tmpSolar = new CalendarDate(activity);
                tmpSolar.setDate((int) result[0], (int) result[1], (int) result[2], false, result[6] == 1);
                yinyangResultText.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                // The weekday comes from the solar input, because the lunar result cannot be given
                // to Calendar.
                calendar.set(yinyangDate.year, yinyangDate.month - 1, yinyangDate.day);
                yinyangResultText.setText(nongliManager.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "\n" + tmpSolar.getText());
            } else {
                yinyangResultText.setVisibility(View.VISIBLE);
                yinyangResultText.setText(yinyangDate.getText());
            }
        } else if (lunarRadio.isChecked()) {
            if (yinyangDate.isSolar) {
                yinyangResultText.setVisibility(View.VISIBLE);
                yinyangResultText.setText(yinyangDate.getText());
            } else {
                if (nongliManager == null) {
                    nongliManager = new CnNongLiManager();
                }
                long[] result = nongliManager.nongliToGongli(yinyangDate.year, yinyangDate.month, yinyangDate.day,
                        yinyangDate.isLeap);
                CalendarDate tmpSolar = new CalendarDate(activity);
                tmpSolar.setDate((int) result[0], (int) result[1], (int) result[2], true, false);
                yinyangResultText.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                calendar.set((int) result[0], (int) result[1] - 1, (int) result[2]);
                yinyangResultText.setText(nongliManager.weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "\n" + tmpSolar.getText());
            }
        }
    }

    /**
     * Holds a date as year, 1-based month and day, plus solar and leap flags, and rebuilds its
     * display text whenever it is set. The public fields can be changed directly, as
     * calculateInterval does with its copies, but that does not refresh the text.
     */
    private class CalendarDate {
        public int year;
        public int month;
        public int day;
        public boolean isSolar;
        public boolean isLeap;
        private String yearText;
        private String monthText;
        private String dayText;
        private Context context;

        public CalendarDate(Context c) {
            year = 0;
            month = 0;
            day = 0;
            isSolar = true;
            isLeap = false;
            yearText = "";
            monthText = "";
            dayText = "";
            context = c;
        }

        public void setToday() {
            Date today = new Date();
            // Date.getYear counts from 1900 and getMonth from 0, so both are shifted; getDate is
            // already the day of the month.
            year = today.getYear() + 1900;
            month = today.getMonth() + 1;
            day = today.getDate();
            isSolar = true;
            yearText = year + activity.getResources().getString(R.string.str_year);
            monthText = UiUtils.formatTwoDigits(month) + activity.getResources().getString(R.string.str_month);
            dayText = UiUtils.formatTwoDigits(day) + activity.getResources().getString(R.string.str_day);
        }

        public void setDate(int year, int month, int day, boolean isSolar, boolean isLeap) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.isSolar = isSolar;
            this.isLeap = isLeap;
            // Solar text pads month and day to two digits. Lunar text looks the names up in the
            // CnNongLiManager tables, so month and day must be 1-based and within those tables.
            if (isSolar) {
                yearText = year + activity.getResources().getString(R.string.str_year);
                monthText = UiUtils.formatTwoDigits(month) + activity.getResources().getString(R.string.str_month);
                dayText = UiUtils.formatTwoDigits(this.day) + activity.getResources().getString(R.string.str_day);
            } else {
                yearText = year + activity.getResources().getString(R.string.str_year);
                monthText = (this.isLeap ? "闰" : "") + CnNongLiManager.lunarMonth[this.month - 1];
                dayText = CnNongLiManager.lunarDate[this.day - 1];
            }
        }

        public String getText() {
            return yearText + monthText + dayText;
        }
    }

    /**
     * Shows exactly one of the three sections for positions 1 to 3; any other value leaves
     * visibility unchanged.
     */
    public void showPanel(int position) {
        if (1 == position) {
            intervalLayout.setVisibility(View.VISIBLE);
            deductionLayout.setVisibility(View.GONE);
            yinyangLayout.setVisibility(View.GONE);
        } else if (2 == position) {
            intervalLayout.setVisibility(View.GONE);
            deductionLayout.setVisibility(View.VISIBLE);
            yinyangLayout.setVisibility(View.GONE);
        } else if (3 == position) {
            intervalLayout.setVisibility(View.GONE);
            deductionLayout.setVisibility(View.GONE);
            yinyangLayout.setVisibility(View.VISIBLE);
        }
    }

}
