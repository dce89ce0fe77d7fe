/*
 * Shows one stored reminder event in detail and lets the user switch it on or off, edit, share or
 * delete it. onCreate reads the row id from the intent, loadNotice reads the row through
 * CalendarDatabase and works out when it next rings, and bindNotice fills the views and starts a
 * once-a-second countdown on timerHandler. The notice bean is the shared state: the on/off switch,
 * the edit screen's result and any countdown tick that finds the ring time passed all change or
 * reload it and then bind again. Changes are written to the database and announced through
 * RefreshManager, and the ticker is stopped in onPause and restarted in onResume.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MyGestureView;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.AlarmCalculator;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.AlarmItemBean;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;
import cn.ralvitor.ecalendar.tools.alarm.PollAlarmBean;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;
    private LinearLayout pollLayout;
    private LinearLayout pollContainer;

    /**
     * Event built by loadNotice. It stays null if the row can't be read, and each reload replaces
     * it with a fresh bean, so flags such as isTodayAlarmButPassed are worked out again on each
     * load and never carried over.
     */
    private AlarmItemBean notice;

    /**
     * Row id from the "dataId" extra. It is -1 when the extra is missing, which loadData treats
     * the same as any other id that isn't positive.
     */
    private int dataId;
    private TextView countdownText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private TextView snoozeText;
    private TextView ringText;
    private Button switchButton;
    private TextView timeText;
    private TextView titleText;
    private TextView pollAlarmText;

    private ShareDialog shareDialog;
    private NoticeDialog deleteDialog;
    /**
     * Popup handler. It matches the tapped entry by its text against shareText and deleteText
     * rather than by position, so the order of moreItems doesn't decide which action runs; the
     * length check ignores positions past the array.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position < moreItems.length) {
                if (moreItems[position].equals(shareText)) {
                    share();
                } else if (moreItems[position].equals(deleteText)) {
                    confirmDelete();
                }
            }
        }
    };
    /**
     * Filled in onClick just before the popup opens, so it is null until the more button is first
     * tapped.
     */
    private String[] moreItems;

    private String deleteText;
    private String shareText;

    private ETIconButtonTextView backButton;
    private ETIconButtonTextView editButton;
    private ETIconButtonTextView moreButton;
    private TextView titleView;
    // field for calculation
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    private String dayUnit;
    private String hourUnit;
    private String minUnit;
    private String secUnit;
    private TextView titleTips;
    private TextView repeatTips;
    private TextView snoozeTips;
    private TextView ringTips;
    /**
     * Labels indexed by a poll entry's pollType; both places that index it first reset any
     * pollType outside 0 to 3 to 0.
     */
    private String[] pollTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_noticedetail);
        // Order matters: dataId and the current date must be set before loadData queries and
        // computes, and the views must exist before bindNotice writes into them.
        loadIntentData();
        loadStrings();
        initViews();
        loadData();
    }

    private void loadIntentData() {
        dataId = getIntent().getIntExtra("dataId", -1);
        // Today's date is captured once, here. java.util.Date counts years from 1900 and months
        // from 0, hence the +1900 and +1; every later reload reuses these values as the starting
        // day for RepeatCalc.
        Date date = new Date();
        currentYear = date.getYear() + 1900;
        currentMonth = date.getMonth() + 1;
        currentDay = date.getDate();
    }

    private void loadStrings() {
        deleteText = getString(R.string.btn_delete);
        shareText = getString(R.string.btn_share);
        dayUnit = getResources().getString(R.string.day);
        hourUnit = getResources().getString(R.string.hour);
        minUnit = getResources().getString(R.string.min);
        secUnit = getResources().getString(R.string.sec);
        pollTypes = activity.getResources().getStringArray(R.array.alarm_poll_type);
    }


    private void initViews() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.ll_root);
        setTheme(rootView);
        timeText = (TextView) findViewById(R.id.tv_time);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        editButton = (ETIconButtonTextView) findViewById(R.id.btn_edit);
        moreButton = (ETIconButtonTextView) findViewById(R.id.btn_more);
        titleView = (TextView) findViewById(R.id.title);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, activity);
        UiUtils.applyTitleTheme(editButton, activity);
        UiUtils.applyTitleTheme(moreButton, activity);
        UiUtils.applyTitleTheme(titleView, activity);
        switchButton = (Button) findViewById(R.id.cb_noticeswitch);
        switchButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_detail_time);
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_repeat);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
        snoozeText = (TextView) findViewById(R.id.tv_nap);
        ringText = (TextView) findViewById(R.id.tv_ring);
        pollLayout = (LinearLayout) findViewById(R.id.ll_poll);
        pollContainer = (LinearLayout) findViewById(R.id.ll_poll_content);
        titleText = (TextView) findViewById(R.id.text_title);
        pollAlarmText = (TextView) findViewById(R.id.tv_poll_alarm);

        titleTips = (TextView) findViewById(R.id.text_title_tips);
        repeatTips = (TextView) findViewById(R.id.text_repeat_tips);
        snoozeTips = (TextView) findViewById(R.id.text_snooze_tips);
        ringTips = (TextView) findViewById(R.id.text_ring_tips);
        // Pauses the countdown while the page is being dragged and resumes it when the drag is
        // cancelled. It uses the same on-and-not-passed rule as updateCountdownTimer, so a
        // switched-off or passed event never starts ticking here.
        setMyGestureViewChanged(new MyGestureView.GestureViewListener() {
            @Override
            public void onGestureEvent(MyGestureView.GestureEventType type) {
                if (type == MyGestureView.GestureEventType.VIEWSTARTSCROLL) {
                    timerHandler.removeMessages(NOTICE_REFRESH_VIEW_TIME);
                } else if (type == MyGestureView.GestureEventType.VIEWSCROLLCANCEL) {
                    if (notice.isRing != 0 && !notice.isTodayAlarmButPassed) {
                        timerHandler.sendEmptyMessage(NOTICE_REFRESH_VIEW_TIME);
                    }
                }
            }
        });
    }

    private void loadData() {
        // Only positive ids are loaded. Anything else, or an id whose row is gone, shows an error
        // and closes before notice is used.
        if (dataId > 0) {
            loadNotice();
        }
        if (notice != null) {
            bindNotice();
        } else {
            UiUtils.showToast(activity, "数据错误");
            close();
        }
    }

    private void bindNotice() {
        // An empty title falls back to a generic label, which depends on whether the event is a
        // polling alarm.
        if (!TextUtils.isEmpty(notice.title)) {
            titleText.setText(notice.title);
        } else {
            if (notice.dataAlarmBean != null && notice.dataAlarmBean.is_polling == 1) {
                titleText.setText(activity.getString(R.string.alarm_poll));
            } else {
                titleText.setText(activity.getString(R.string.catid_name7));
            }
        }

        // For polling events shour and sminute were replaced in loadNotice by the next poll ring
        // time, so this shows the next ring, not the stored start time.
        timeText.setText(NotebookTextUtil.formatTime(notice.shour, notice.sminute));

        // Polling alarms hide the repeat row and show the badge for the current poll entry plus a
        // list of upcoming rings. Other events hide the poll views and show their repeat text.
        if (notice.dataAlarmBean != null && notice.dataAlarmBean.is_polling == 1) {
            titleView.setText(activity.getString(R.string.alarm_poll));
            repeatLayout.setVisibility(View.GONE);
            pollAlarmText.setVisibility(View.VISIBLE);
            // The badge is set only when pollIndex points inside the list; otherwise the badge
            // keeps whatever text it had.
            if (notice.dataAlarmBean.pollAlarmBeans.size() > 0 && notice.pollIndex >= 0 && notice.pollIndex < notice.dataAlarmBean.pollAlarmBeans.size()) {
                PollAlarmBean pollAlarmBean = notice.dataAlarmBean.pollAlarmBeans.get(notice.pollIndex);
                // An out-of-range pollType is reset to 0 in the bean itself before it is used as
                // an index into pollTypes.
                if (pollAlarmBean.pollType < 0 || pollAlarmBean.pollType > 3) {
                    pollAlarmBean.pollType = 0;
                }
                pollAlarmText.setText(pollTypes[pollAlarmBean.pollType]);
            }
            // This sets pollLayout's visibility and rebuilds its rows, which updateColors reads
            // later in this method, so it must run first.
            updatePollList();
        } else {
            titleView.setText(activity.getString(R.string.catid_name7));
            repeatLayout.setVisibility(View.VISIBLE);
            pollLayout.setVisibility(View.GONE);
            pollAlarmText.setVisibility(View.GONE);
            repeatText.setText(notice.getRepeatText());
        }


        // The countdown is restarted or replaced by a status text, then snooze and ringtone are
        // filled, and colors come last so they also reach the freshly built poll rows.
        updateCountdownTimer();
        updateSnooze();
        updateColors();
    }

    private void updateColors() {
        // isRing of 0 means switched off: every label, the badge and the time turn grey. Any other
        // value uses the enabled red and darker tips.
        if (notice.isRing == 0) {
            switchButton.setBackgroundResource(R.drawable.btn_ic_remind_off);
            timeText.setTextColor(getResources().getColor(R.color.color_999999));

            titleTips.setTextColor(getResources().getColor(R.color.color_999999));
            repeatTips.setTextColor(getResources().getColor(R.color.color_999999));
            snoozeTips.setTextColor(getResources().getColor(R.color.color_999999));
            ringTips.setTextColor(getResources().getColor(R.color.color_999999));
            UiUtils.setBorderBackground(pollAlarmText, 1, getResources().getColor(R.color.color_999999), getResources().getColor(R.color.color_999999),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 3.0F));
            pollAlarmText.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            switchButton.setBackgroundResource(R.drawable.btn_ic_remind_on);
            timeText.setTextColor(getResources().getColor(R.color.color_e14d31));

            titleTips.setTextColor(getResources().getColor(R.color.gray5));
            repeatTips.setTextColor(getResources().getColor(R.color.gray5));
            snoozeTips.setTextColor(getResources().getColor(R.color.gray5));
            ringTips.setTextColor(getResources().getColor(R.color.gray5));
            UiUtils.setBorderBackground(pollAlarmText, 1, getResources().getColor(R.color.color_e14d31), getResources().getColor(R.color.color_e14d31),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 3.0F));
            pollAlarmText.setTextColor(getResources().getColor(R.color.color_e14d31));
        }

        // Poll rows are inflated with enabled colors, so each row's time and badge are recolored
        // here to match the switch.
        if (pollLayout.getVisibility() == View.VISIBLE) {
            int count = pollContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pollContainer.getChildAt(i);
                if (view != null) {
                    TextView timeTv = (TextView) view.findViewById(R.id.text_time);
                    if (timeTv != null) {
                        if (notice.isRing == 0) {
                            timeTv.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            timeTv.setTextColor(getResources().getColor(R.color.gray5));
                        }
                    }
                    TextView tvPollType = (TextView) view.findViewById(R.id.tv_poll_alarm);
                    if (tvPollType != null) {
                        if (notice.isRing == 0) {
                            UiUtils.setBorderBackground(tvPollType, 1, getResources().getColor(R.color.color_999999), getResources().getColor(R.color.color_999999),
                                    getResources().getColor(R.color.white), getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 3.0F));
                            tvPollType.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            UiUtils.setBorderBackground(tvPollType, 1, getResources().getColor(R.color.color_e14d31), getResources().getColor(R.color.color_e14d31),
                                    getResources().getColor(R.color.white), getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 3.0F));
                            tvPollType.setTextColor(getResources().getColor(R.color.color_e14d31));
                        }
                    }
                }
            }
        }

    }

    private void updateSnooze() {
        // The global alarm settings are stored as JSON with "time" and "ring" keys. They supply a
        // snooze interval and a ringtone only where the event has none of its own; a parse error
        // keeps whatever was read before it failed.
        String result = skinHelper.getAlarmSetDate();
        JSONObject jsonObject;
        int time = 0;
        if (!TextUtils.isEmpty(result)) {
            try {
                jsonObject = new JSONObject(result);
                time = jsonObject.getInt("time");
                if (TextUtils.isEmpty(notice.ring)) {
                    notice.ring = jsonObject.getString("ring");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The default interval is copied only when the event's own interval is 0.
        if (time != 0 && notice.dataAlarmBean.interval == 0) {
            notice.dataAlarmBean.interval = time;
        }
        // The interval is divided by 60 to get minutes: 4200 gives 70, which is over 60 and is
        // shown as is; 600 gives 10, a multiple of 5, shown as 10/5*5 = 10; 420 gives 7, shown as
        // 7; 0 or less shows the no-snooze text.
        if ((notice.dataAlarmBean.interval / 60) > 60) {
            snoozeText.setText(notice.dataAlarmBean.interval / 60 + activity.getResources().getString(R.string.min));
        } else if (notice.dataAlarmBean.interval <= 0) {
            snoozeText.setText(activity.getResources().getString(R.string.alarmsetting_snooze_no));
        } else {
            if (notice.dataAlarmBean.interval / 60 % 5 == 0) {
                snoozeText.setText((notice.dataAlarmBean.interval / 60) / 5 * 5 + activity.getResources().getString(R.string.min));
            } else {
                snoozeText.setText((notice.dataAlarmBean.interval / 60) + activity.getResources().getString(R.string.min));
            }
        }
        updateRingtone();
    }

    private void updateRingtone() {
        if (TextUtils.isEmpty(notice.ring)) {
            ringText.setText(activity.getResources().getString(R.string.defaultRing));
        } else {
            // A ringtone path is shown only if the file still exists. The directory and the
            // extension are stripped and names over 15 characters are cut:
            // ".../MorningBirdsongLong.mp3" shows "MorningBirdsong..". A missing file falls back
            // to the default ringtone label.
            if (new File(notice.ring).exists()) {
                if (notice.ring.length() > 1) {
                    final String musicName = notice.ring.substring(notice.ring.lastIndexOf("/") + 1);
                    String showString = musicName.lastIndexOf(".") >= 0 ? musicName.substring(0, musicName.lastIndexOf(".")) : musicName;
                    if (showString.length() > 15) {
                        ringText.setText(showString.substring(0, 15) + "..");
                    } else {
                        ringText.setText(showString);
                    }
                }
            } else {
                ringText.setText(activity.getResources().getString(R.string.defaultRing));
            }
        }
    }

    private void updateCountdownTimer() {
        // Any queued tick is removed first, so calling this again never leaves two tick chains
        // running. Ticking starts only for an event that is switched on and not already passed.
        timerHandler.removeMessages(NOTICE_REFRESH_VIEW_TIME);
        if (notice.isRing == 0) {
            countdownText.setText(getResources().getString(R.string.haveclosed));
        } else if (notice.isTodayAlarmButPassed) {
            countdownText.setText(getResources().getString(R.string.alreadypassed));
        } else {
            timerHandler.sendEmptyMessage(NOTICE_REFRESH_VIEW_TIME);
        }
    }

    private void updatePollList() {
        // Builds one row per upcoming poll ring returned for the event; an empty or null result
        // hides the whole poll section.
        ArrayList<AlarmItemBean> pollList = AlarmCalculator.computePollItems(notice, 7);
        pollContainer.removeAllViews();
        if (pollList != null && pollList.size() > 0) {
            pollLayout.setVisibility(View.VISIBLE);
            int len = pollList.size();
            for (int i = 0; i < len; i++) {
                // Rows are inflated without a parent and added to the container at the end of each
                // pass, after removeAllViews cleared the old ones.
                View parentView = LayoutInflater.from(activity).inflate(R.layout.view_poll_alarm_feature, null);
                TextView tvTime = (TextView) parentView.findViewById(R.id.text_time);
                TextView tvDesc = (TextView) parentView.findViewById(R.id.text_desc);
                TextView tvPollType = (TextView) parentView.findViewById(R.id.tv_poll_alarm);
                ImageView imgLine = (ImageView) parentView.findViewById(R.id.image_line);
                UiUtils.setBorderBackground(tvPollType, 1, getResources().getColor(R.color.color_e14d31), getResources().getColor(R.color.color_e14d31),
                        getResources().getColor(R.color.white), getResources().getColor(R.color.white), UiUtils.dipToPx(activity, 3.0F));
                tvPollType.setTextColor(getResources().getColor(R.color.color_e14d31));
                AlarmItemBean bean = pollList.get(i);
                tvTime.setText(NotebookTextUtil.formatTime(bean.shour, bean.sminute));

                // The same bounds check and pollType reset as the header badge, applied to each
                // upcoming item; rows with no valid entry hide their badge.
                if (bean.dataAlarmBean.pollAlarmBeans.size() > 0 && bean.pollIndex >= 0 && bean.pollIndex < bean.dataAlarmBean.pollAlarmBeans.size()) {
                    PollAlarmBean pollAlarmBean = bean.dataAlarmBean.pollAlarmBeans.get(bean.pollIndex);
                    if (pollAlarmBean.pollType < 0 || pollAlarmBean.pollType > 3) {
                        pollAlarmBean.pollType = 0;
                    }
                    tvPollType.setVisibility(View.VISIBLE);
                    tvPollType.setText(pollTypes[pollAlarmBean.pollType]);
                } else {
                    tvPollType.setVisibility(View.GONE);
                }

                String dateText = NotebookTextUtil.formatDateLabel(bean.nextYear, bean.nextMonth, bean.nextDate, true, false);
                String weekText = NotebookTextUtil.getWeekdayName(bean.nextYear, bean.nextMonth, bean.nextDate, true);
                tvDesc.setText(dateText + " " + weekText);
                // The divider under the last row is hidden so the list has no trailing line.
                if (i == len - 1) {
                    imgLine.setVisibility(View.GONE);
                } else {
                    imgLine.setVisibility(View.VISIBLE);
                }
                pollContainer.addView(parentView);
            }
        } else {
            pollLayout.setVisibility(View.GONE);
        }

    }

    private void loadNotice() {
        // Columns are read by position, 0 to 28, so this order must match the projection that
        // queryEventById returns.
        Cursor cursor = CalendarDatabase.getInstance(getApplicationContext()).queryEventById(dataId);
        if (cursor != null && cursor.moveToFirst()) {
            notice = new AlarmItemBean();

            notice.id = cursor.getInt(0);
            notice.sid = cursor.getString(1);
            notice.flag = cursor.getInt(2);
            notice.isSyn = cursor.getInt(3);
            notice.tx = cursor.getLong(4);
            notice.lineType = cursor.getInt(5);

            notice.title = cursor.getString(6);
            notice.note = cursor.getString(7);
            notice.catId = cursor.getInt(8);
            notice.isRing = cursor.getInt(9);
            notice.ring = cursor.getString(10);
            notice.isNormal = cursor.getInt(11);
            notice.syear = cursor.getInt(12);
            notice.smonth = cursor.getInt(13);
            notice.sdate = cursor.getInt(14);
            notice.shour = cursor.getInt(15);
            notice.sminute = cursor.getInt(16);

            notice.nyear = cursor.getInt(17);
            notice.nmonth = cursor.getInt(18);
            notice.ndate = cursor.getInt(19);
            notice.nhour = cursor.getInt(20);
            notice.nminute = cursor.getInt(21);
            notice.advance = cursor.getLong(22);
            notice.cycle = cursor.getInt(23);
            notice.cycleWeek = cursor.getInt(24);
            notice.data = cursor.getString(25);
            notice.otherData = cursor.getString(26);
            notice.remindTime = cursor.getLong(27);
            notice.subCatId = cursor.getInt(28);
            // These calls run before any branch below reads dataAlarmBean.
            notice.parseSnoozeTime();
            notice.onRingChanged(notice.data);

            Date date;
            int[] r;
            Date nowDate = new Date();
            // Polling alarms take their next ring straight from computeNextRemindTime; the day gap
            // is measured from today to that ring's date, and the shown hour and minute are
            // replaced with the ring's.
            if (notice.dataAlarmBean != null && notice.dataAlarmBean.is_polling == 1 && notice.dataAlarmBean.pollAlarmBeans.size() > 0) {
                notice.nextRemindTimeMills = AlarmCalculator.computeNextRemindTime(notice);
                Date nextDate = new Date(notice.nextRemindTimeMills);
                r = RepeatCalc.calcRepeatDate(true, currentYear, currentMonth, currentDay, false, nextDate.getYear() + 1900,
                        nextDate.getMonth() + 1, nextDate.getDate(), 0, 0);
                notice.shour = nextDate.getHours();
                notice.sminute = nextDate.getMinutes();
            } else {
                // The start date is built at midnight, so after() is true only when the start day
                // is later than today; a start date of today goes to the else branch.
                date = new Date(notice.syear - 1900, notice.smonth - 1, notice.sdate);
                if (date.after(nowDate)) {
                    r = RepeatCalc.calcRepeatDate(true, currentYear, currentMonth, currentDay, false, date.getYear() + 1900, date.getMonth()
                            + 1, date.getDate(), notice.cycle, notice.cycleWeek);
                    notice.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
                            1,
                            notice.syear + "-" + notice.smonth + "-" + notice.sdate,
                            notice.shour + ":" + notice.sminute, false);
                } else {
                    // A one-time event (cycle 0) rings at its stored n-fields. If that moment is
                    // now or earlier, it is marked as passed and no new ring time is set, so
                    // updateCountdownTimer shows the passed text instead of ticking.
                    if (notice.cycle == 0) {
                        Date singleRemindDate = new Date(notice.nyear - 1900, notice.nmonth - 1, notice.ndate, notice.nhour, notice.nminute);
                        if (singleRemindDate.getTime() <= System.currentTimeMillis()) {
                            notice.isTodayAlarmButPassed = true;
                        } else {
                            notice.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
                                    1,
                                    notice.nyear + "-" + notice.nmonth + "-" + notice.ndate,
                                    notice.shour + ":" + notice.sminute, false);
                        }
                        r = RepeatCalc.calcRepeatDate(true, currentYear, currentMonth, currentDay, false, notice.nyear, notice.nmonth,
                                notice.ndate, notice.cycle, notice.cycleWeek);
                    } else {
                        // Repeating events either ask for the next non-holiday day from today
                        // (skip_holiday of 1) or pass the weekday mask as text, and the day gap is
                        // measured to the date of the resulting ring.
                        if (notice.dataAlarmBean != null && notice.dataAlarmBean.skip_holiday == 1) {
                            String nextTime = AlarmCalculator.getInstance(activity).calculateHolidayDate(currentYear, currentMonth,
                                    currentDay, notice.shour, notice.sminute);
                            notice.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
                                    1,
                                    nextTime,
                                    notice.shour + ":" + notice.sminute, false);
                        } else {
                            notice.nextRemindTimeMills = AlarmCalculator.calculateAlarmTime(
                                    2,
                                    toBinaryText(notice.cycleWeek),
                                    notice.shour + ":" + notice.sminute, false);
                        }
                        Date nextDate = new Date(notice.nextRemindTimeMills);
                        r = RepeatCalc.calcRepeatDate(true, currentYear, currentMonth, currentDay, false, nextDate.getYear() + 1900,
                                nextDate.getMonth() + 1, nextDate.getDate(), notice.cycle, notice.cycleWeek);

                    }
                }
            }

            // Each branch above assigns r, so its first element, the day gap from RepeatCalc, is
            // always defined here.
            notice.jiangeDays = r[0];


            // The next ring time is split into calendar fields and a date label, which
            // tickCountdown and the share text read.
            Date remindDate = new Date(notice.nextRemindTimeMills);
            notice.nextYear = remindDate.getYear() + 1900;
            notice.nextMonth = remindDate.getMonth() + 1;
            notice.nextDate = remindDate.getDate();
            notice.nextHour = remindDate.getHours();
            notice.nextMinute = remindDate.getMinutes();
            notice.nextString = NotebookTextUtil.formatDateLabel(notice.nextYear, notice.nextMonth, notice.nextDate, true, true);
        }

        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Turns the cycleWeek bit mask into text: 5 becomes "101", which padWeekBits then widens
     * before weekBitsToText converts it.
     */
    private String toBinaryText(int number) {
        String binaryText = Integer.toBinaryString(number);
        binaryText = UiUtils.padWeekBits(binaryText);
        return UiUtils.weekBitsToText(binaryText);
    }

    /**
     * Returns two strings: the event name (the title, or the sub-category name when the title is
     * empty), shortened when long; and the next date label, the ring time and the title joined
     * into one line.
     */
    private String[] buildShareContent() {
        String[] shareTexts = new String[2];
        StringBuilder sb = new StringBuilder();

        String eventName;
        if (!TextUtils.isEmpty(notice.title)) {
            eventName = notice.title;
        } else {
            eventName = UiUtils.getSubCatName(this, notice.subCatId);
        }

        if (eventName.length() > 20) {
            shareTexts[0] = eventName.substring(0, 19);
        } else {
            shareTexts[0] = eventName;
        }
        sb.append(notice.nextString).append(" ");
        sb.append(NotebookTextUtil.formatTime(notice.shour, notice.sminute)).append(notice.title);
        shareTexts[1] = sb.toString();
        return shareTexts;
    }

    /**
     * Announces a change through RefreshManager with a code that depends on isDelete. Both callers
     * in this class pass false for isOpenOrClose, so the notice is always sent.
     */
    private void saveAlarm(boolean isDelete, boolean isOpenOrClose) {
        if (!isOpenOrClose) {
            RefreshManager.getInstance(this).notifyChange(notice.id, isDelete ? 7 : 6, notice.lineType, notice.subCatId);
        }
    }

    private void share() {
        shareDialog = new ShareDialog(this);
        String[] text = buildShareContent();
        shareDialog.shareWithType(text[1], getString(R.string.share_ugc_desc), R.drawable.share_alarm, "");
        shareDialog.setShareDescription(text[1]);
        shareDialog.setImagePath(notice.sid);
        shareDialog.show();

        // The screen capture is a Runnable posted on timerHandler 100 ms after the dialog is
        // shown. removeMessages for the tick constant does not remove it.
        timerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ScreenshotUtil.captureActivity(activity);
            }
        }, 100);
    }

    private void confirmDelete() {
        // The dialog and its confirm handler are built once and reused; only the message is set
        // again on each call.
        if (deleteDialog == null) {
            deleteDialog = new NoticeDialog(this);
            deleteDialog.setTitle(R.string.notice);
            deleteDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDatabase db = CalendarDatabase.getInstance(NoticeDetailActivity.this);
                    // Rows without a sid are deleted outright. Rows with a sid are kept and
                    // updated with a delete flag and a cleared sync state. In both cases the
                    // change is announced and the screen closes.
                    if (TextUtils.isEmpty(notice.sid)) {
                        db.deleteEvent(notice.id);
                    } else {
                        db.updateEventFlagSyncById(notice.id, 7, 0);
                    }
                    saveAlarm(true, false);
                    close();
                }
            });
            deleteDialog.setNegativeButtonRes(R.string.btn_cancel, null);
        }

        deleteDialog.setMessageRes(R.string.alarm_delete);
        // The dialog is shown only while the activity is alive and not already showing it.
        if (!deleteDialog.isShowing() && isAlive) {
            deleteDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // When appManager reports index 0, the main ECalendar screen is started before this
            // one closes; the back key follows the same rule.
            if (appManager.getTopActivityIndex() == 0) {
                Intent intent = new Intent(this, ECalendar.class);
                startActivity(intent);
            }
            close();
        } else if (v == moreButton) {
            moreItems = new String[]{shareText, deleteText};
            new MenuPopup(this, moreItems, itemClickListener).showAt(moreButton);
        } else if (v == editButton) {
            Intent intent = new Intent(this, AlarmSettingActivity.class);
            intent.putExtra("alarmId", notice.id);
            // Polling alarms open the settings screen with tabId 1. The request code 1 is what
            // onActivityResult checks before reloading.
            if (notice.dataAlarmBean != null && notice.dataAlarmBean.is_polling == 1) {
                intent.putExtra("tabId", 1);
            }
            startActivityForResult(intent, 1);
        } else if (v == switchButton) {
            // The switch toggles isRing between 0 and 2. The countdown and colors are refreshed
            // first, then the new state is saved with a changed flag and a cleared sync state,
            // then announced.
            String name = activity.getString(R.string.catid_name7) + getResources().getString(R.string.festival_tixing);
            if (notice.isRing == 0) {
                notice.isRing = 2;
                UiUtils.showToast(activity, ApplicationManager.appContext.getResources().getString(R.string.weather_notification_on) + name);
            } else {
                notice.isRing = 0;
                UiUtils.showToast(activity, ApplicationManager.appContext.getResources().getString(R.string.weather_notification_off) + name);

            }
            updateCountdownTimer();
            updateColors();
            CalendarDatabase db = CalendarDatabase.getInstance(activity);
            notice.flag = 6;
            notice.isSyn = 0;
            db.updateEventFlagSyncRing(notice.id, notice.flag, notice.isSyn, notice.isRing);
            saveAlarm(false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen (request 1) reloads the row and binds it
        // again, which also restarts the countdown.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadNotice();
                bindNotice();
            }
        }
    }

    /**
     * The message code for a countdown tick; every removeMessages in this class uses it.
     */
    private static final int NOTICE_REFRESH_VIEW_TIME = 0;

    /**
     * Self-rescheduling ticker. A tick that counts down queues the next one 1000 ms later; a tick
     * that reloads leaves the restart to bindNotice, so every start must be paired with
     * removeMessages to avoid several chains ticking at once.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTICE_REFRESH_VIEW_TIME:
                    tickCountdown();
                    break;
            }
        }
    };

    /**
     * Runs once a second from timerHandler. When the stored next remind time has passed, it
     * reloads the row and rebinds, so the countdown moves to the next occurrence, whose ticks
     * updateCountdownTimer starts, or switches to the "closed" or "already passed" text and stops.
     */
    public void tickCountdown() {
        Calendar now = Calendar.getInstance();
        // diff is the time in milliseconds until the stored next ring; a negative value means that
        // ring has passed.
        long diff = notice.nextRemindTimeMills - now.getTimeInMillis();
        if (diff < 0) {
            loadNotice();
            bindNotice();
        } else {
            // diff is split into days, hours, minutes and seconds by successive remainders:
            // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
            int days = (int) (diff / 24 / 60 / 60 / 1000);
            int hours = (int) (diff % (24 * 3600 * 1000) / 3600 / 1000);
            int mins = (int) (diff % (24 * 3600 * 1000) % (3600 * 1000) / 60 / 1000);
            int secs = (int) (diff % (24 * 3600 * 1000) % (3600 * 1000) % (60 * 1000) / 1000);
            StringBuilder sb = new StringBuilder();
            sb.append(NotebookTextUtil.formatDateLabel(notice.nextYear, notice.nextMonth, notice.nextDate, true, true)).append("  ");
            // Only the two largest units are shown: days with hours and minutes, hours with
            // minutes, minutes with seconds, or seconds alone. A fixed suffix follows.
            if (days > 0) {
                sb.append(days).append(dayUnit).append(UiUtils.formatTwoDigits(hours)).append(hourUnit).append(UiUtils.formatTwoDigits(mins)).append(minUnit);
            } else if (hours > 0) {
                sb.append(UiUtils.formatTwoDigits(hours)).append(hourUnit).append(UiUtils.formatTwoDigits(mins)).append(minUnit);
            } else if (mins > 0) {
                sb.append(UiUtils.formatTwoDigits(mins)).append(minUnit).append(UiUtils.formatTwoDigits(secs)).append(secUnit);
            } else {
                sb.append(UiUtils.formatTwoDigits(secs)).append(secUnit);
            }
            sb.append("后响起");
            countdownText.setText(sb.toString());
            // Queues the next tick; the reload path above doesn't, leaving the restart to
            // bindNotice through updateCountdownTimer.
            timerHandler.sendEmptyMessageDelayed(NOTICE_REFRESH_VIEW_TIME, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as the back button and consumes it; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (appManager.getTopActivityIndex() == 0) {
                Intent intent = new Intent(this, ECalendar.class);
                startActivity(intent);
            }
            close();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the ticker that onPause stopped, under the same enabled-and-not-passed rule as
        // updateCountdownTimer, in place of the tick that the bind in onCreate queued.
        timerHandler.removeMessages(NOTICE_REFRESH_VIEW_TIME);
        if (notice.isRing != 0 && !notice.isTodayAlarmButPassed) {
            timerHandler.sendEmptyMessage(NOTICE_REFRESH_VIEW_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the share dialog's progress, if a share was started, and stops the countdown while
        // the screen is hidden; onResume starts it again.
        if (shareDialog != null) {
            shareDialog.dismissProgress();
        }
        timerHandler.removeMessages(NOTICE_REFRESH_VIEW_TIME);
    }
}
