/*
 * Shows a drop-down popup with a calendar record's date, weekday, lunar date, leap marker, time,
 * title and weather, and lets the user change the date or the time through wheel dialogs. The full
 * constructor inflates and shows the popup at once through initPopup, then bindNote fills the
 * views. Every later change to the record is redrawn by calling bindNote again. A confirmed date
 * also starts loadDayInfo, whose worker thread rewrites the record's weather fields and sends
 * message 1 to messageHandler, which updates the weather text. A registered OnDateSelectedListener
 * hears each confirmed date.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;
import cn.ralvitor.ecalendar.weather.WeatherLoader;

import java.util.Calendar;

/**
 * Acts as its own click listener for the date row and the hour-minute row, which initPopup
 * registers.
 */
public class NoteTimePopup implements View.OnClickListener {
    private Activity activity;
    private CalendarSettings preferences;
    /**
     * The record being shown; the wheel dialogs and the weather worker write into this object
     * directly, so the caller's instance changes as well.
     */
    private CalendarRecord note = null;
    /**
     * Read only by bindNote, and it only enables or disables the date row; the hour-minute row
     * stays clickable either way.
     */
    private boolean editable = true;
    private LayoutInflater inflater = null;
    private PopupWindow popup = null;
    private TextView dayText, lunarText, titleText, contentText, timeText, runText, yearMonthText, weekText;
    private RelativeLayout timeLayout;
    private LinearLayout groupLayout, hourMinLayout;
    /**
     * Filled from a string array resource; weekName indexes it 0..6 in Calendar.DAY_OF_WEEK order,
     * so it must hold at least seven entries.
     */
    private String[] weekNames;
    private ImageView arrowView;
    /**
     * Set on the calling thread just before the weather worker starts, so the worker reads a
     * settled value.
     */
    private String cityKey = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this popup, so message
     * 1 from the worker is handled there. The worker sets note.weather before it sends the
     * message, so the handler sees the new value.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!note.weather.equals("")) {
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setText(note.weather);
                    } else {
                        contentText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    private TimeWheelDialog wheelDialog;
    private OnDateSelectedListener dateListener;

    /**
     * Leaves popup and all views null: show then does nothing, and bindNote needs the views that
     * only the other constructor looks up.
     */
    public NoteTimePopup() {
    }

    /**
     * initPopup must run before bindNote because bindNote writes into the views found there; the
     * popup is already showing when the constructor returns.
     */
    public NoteTimePopup(View anchor, Activity activity, CalendarRecord note, boolean editable, int width, int height) {
        this.activity = activity;
        this.note = note;
        this.editable = editable;
        preferences = CalendarSettings.getInstance(activity);
        initPopup(anchor, width, height);
        bindNote(note);
    }

    public CalendarRecord getNote() {
        return note;
    }

    /**
     * Only swaps the reference; the views keep the old data until bindNote is called.
     */
    public void setNote(CalendarRecord note) {
        this.note = note;
    }

    /**
     * Takes effect on the next bindNote call.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
    }

    public boolean isShowing() {
        if (popup != null && popup.isShowing()) {

        }
        return false;
    }

    /**
     * Redisplays below the given anchor, for example after dismiss; it does nothing when popup was
     * never built.
     */
    public void show(View anchor) {
        if (popup != null) {
            popup.setFocusable(true);
            popup.showAsDropDown(anchor);
        }
    }

    private void initPopup(View anchor, int width, int height) {
        inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.addnote_dialog, null);
        popupView.setBackgroundResource(R.drawable.action_bg);
        popup = new PopupWindow(popupView, width, height);
        // A background drawable is set so that, together with setOutsideTouchable, the PopupWindow
        // handles touches outside its bounds.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        weekNames = activity.getResources().getStringArray(R.array.zhouX);
        dayText = (TextView) popupView.findViewById(R.id.textView6);
        lunarText = (TextView) popupView.findViewById(R.id.textView_date);
        titleText = (TextView) popupView.findViewById(R.id.textView3);
        contentText = (TextView) popupView.findViewById(R.id.textView4);
        timeText = (TextView) popupView.findViewById(R.id.group_time);
        runText = (TextView) popupView.findViewById(R.id.textView_run);
        arrowView = (ImageView) popupView.findViewById(R.id.time_arrow);
        yearMonthText = (TextView) popupView.findViewById(R.id.textView1);
        weekText = (TextView) popupView.findViewById(R.id.textView7);
        timeLayout = (RelativeLayout) popupView.findViewById(R.id.layout_time);
        hourMinLayout = (LinearLayout) popupView.findViewById(R.id.linearLayout_hourMin);
        timeLayout.setOnClickListener(this);
        hourMinLayout.setOnClickListener(this);
        popup.setFocusable(true);
        // The popup is displayed as part of construction, so callers do not need to call show
        // first.
        popup.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        if (v == timeLayout) {
            // Guards against opening a second date dialog while one is visible; a fresh dialog
            // seeded with the record's current date is built each time.
            if (wheelDialog == null || !wheelDialog.isShowing()) {
                wheelDialog = new TimeWheelDialog(activity, true, note.syear, note.smonth, note.sdate, 0);
                wheelDialog.initWheels();
                wheelDialog.setTitle(activity.getResources().getString(R.string.select_date_title));
                wheelDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the wheel values straight into the record; bindNote later treats
                        // smonth as 1-based.
                        note.syear = wheelDialog.year;
                        note.smonth = wheelDialog.month;
                        note.sdate = wheelDialog.day;
                        wheelDialog.cancel();
                        // Weather is reloaded before the redraw. bindNote shows whatever weather
                        // the record holds at that moment, and the handler replaces it once the
                        // worker finishes.
                        loadDayInfo(note.syear, note.smonth, note.sdate);
                        bindNote(note);
                        if (dateListener != null) {
                            dateListener.onDateSelected(note.syear, note.smonth, note.sdate);
                        }
                    }
                });
                wheelDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
                wheelDialog.show();
            }
        } else if (v == hourMinLayout) {
            // The time dialog has no isShowing guard and replaces the shared wheelDialog field on
            // each click.
            wheelDialog = new TimeWheelDialog(activity, note.shour, note.sminute);
            wheelDialog.initWheels();
            wheelDialog.setTitle(activity.getResources().getString(R.string.select_time_title));
            wheelDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only hour and minute change here, so weather is not reloaded and the
                    // listener is not told.
                    note.shour = wheelDialog.hour;
                    note.sminute = wheelDialog.minute;
                    wheelDialog.cancel();
                    bindNote(note);
                }
            });
            wheelDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
            wheelDialog.show();
        } else if (v == groupLayout) {// 分组点击修改
            Intent intent = new Intent(activity, NoteBookGroupActivity.class);
            // The group screen's answer comes back to the host activity's onActivityResult with
            // request code 7.
            activity.startActivityForResult(intent, 7);
        }

    }

    public void bindNote(CalendarRecord note) {
        this.note = note;
        if (editable) {
            timeLayout.setEnabled(true);
        } else {
            timeLayout.setEnabled(false);
        }
        titleText.setText(note.title);
        dayText.setText(note.sdate + "");
        yearMonthText.setText(note.syear + "-" + note.smonth + "-");
        Calendar mCurrentDate1 = Calendar.getInstance();
        // Calendar months are zero-based, so smonth 3 becomes MARCH; only the weekday is read from
        // this instance.
        mCurrentDate1.set(note.syear, note.smonth - 1, note.sdate, note.shour, note.sminute);
        weekText.setText(weekName(mCurrentDate1.get(Calendar.DAY_OF_WEEK)));
        timeText.setText(UiUtils.formatTime(note.shour, note.sminute));
        CnNongLiManager manager = new CnNongLiManager();
        // As used here, entries 1 and 2 are 1-based indexes into the lunar month and day tables,
        // and entry 6 equal to 1 shows the run string.
        long[] lunar = manager.calGongliToNongli(note.syear, note.smonth, note.sdate);
        lunarText.setText(CnNongLiManager.lunarMonth[(int) lunar[1] - 1]
                + CnNongLiManager.lunarDate[(int) lunar[2] - 1]);
        runText.setText(lunar[6] == 1 ? activity.getResources().getString(R.string.run) : "");
        // note.weather must not be null here or in the handler, since equals is called on it.
        if (!note.weather.equals("")) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(note.weather);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK 1..7 to weekNames[0..6]; for example 3 gives weekNames[2], and any
     * value outside 1..7 gives an empty string.
     */
    private String weekName(int keyNum) {
        String week = "";
        if (keyNum == 1) {
            week = weekNames[0];
        } else if (keyNum == 2) {
            week = weekNames[1];
        } else if (keyNum == 3) {
            week = weekNames[2];
        } else if (keyNum == 4) {
            week = weekNames[3];
        } else if (keyNum == 5) {
            week = weekNames[4];
        } else if (keyNum == 6) {
            week = weekNames[5];
        } else if (keyNum == 7) {
            week = weekNames[6];
        }
        return week;
    }

    /**
     * The first tag (the city key) is read before the worker starts, and the
     * note's weather fields are written from that background thread.
     */
    private void loadDayInfo(final int year, final int month, final int day) {
        cityKey = preferences.getFirstTag();
        new Thread() {
            public void run() {
                // All three fields are cleared first, so every exit path leaves them empty unless
                // a matching forecast fills them.
                note.tempHigh = "";
                note.tempLow = "";
                note.weather = "";
                Calendar mCurrentDate = Calendar.getInstance();
                int curHour = mCurrentDate.get(Calendar.HOUR_OF_DAY);
                int curMonth = mCurrentDate.get(Calendar.MONTH);
                try {
                    WeatherBean weather = WeatherLoader.loadWeather(activity.getApplicationContext(), cityKey, preferences.getSecondTag());
                    // Forecasts are used only when the target month equals the current month;
                    // curMonth is zero-based, so in April curMonth is 3 and month must be 4. The
                    // year is not compared.
                    if (weather.weathers.size() > 0 && month == (curMonth + 1)) {
                        int index = weather.findWeatherIndexByDate(year, month, day);
                        // The index is range-checked because findWeatherIndexByDate may return -1
                        // or a value outside the list.
                        if (index != -1 && index < weather.weathers.size()) {
                            DailyWeather dayWeather = weather.weathers.get(index);
                            if (!dayWeather.low.equals("")) {
                                note.tempLow = dayWeather.low;
                            }
                            if (!dayWeather.high.equals("")) {
                                note.tempHigh = dayWeather.high;
                            }
                            // Daytime picks dayType, otherwise nightType; an empty type leaves
                            // weather as the empty string set above.
                            if (UiUtils.isDaytime(dayWeather)) {
                                if (!dayWeather.dayType.equals("")) {
                                    String type = dayWeather.dayType;
                                    note.weather = type;
                                }
                            } else {
                                // At night the night type is used when it is present.
                                if (!dayWeather.nightType.equals("")) {
                                    String type = dayWeather.nightType;
                                    note.weather = type;
                                }
                            }
                            // Every branch, including the catch, sends message 1, so the weather
                            // row's visibility is always refreshed after a reload.
                            messageHandler.sendEmptyMessage(1);
                        } else {
                            note.weather = "";
                            messageHandler.sendEmptyMessage(1);
                        }
                    } else {
                        note.weather = "";
                        messageHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    note.weather = "";
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    public void setDateListener(OnDateSelectedListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Called with the record's 1-based year, month and day after the user confirms a date.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
