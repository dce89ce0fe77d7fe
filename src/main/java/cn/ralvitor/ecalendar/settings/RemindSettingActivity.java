/*
 * Lets the user turn reminder categories on and off and choose when they fire: the system festival
 * reminder, the solar term reminder, the life message type, the weather alarm notice and the daily
 * push. Each toggle row flips a boolean field, updates its checkbox and saves the value through a
 * preference helper. Some toggles then broadcast a state-change intent or reschedule the daily
 * notice. Festival times are stored as hour*100+minute and daily push times as minutes after
 * midnight. The time rows open a four-entry list dialog whose last entry opens a wheel picker for
 * any hour and minute. The ring row shows the chosen ring and opens the ring chooser.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.JieqiPrefs;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.WeatherNoticeManager;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import java.io.File;

public class RemindSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout systemFestivalRow, festivalTimeRow;
    private CheckBox systemFestivalCheck;
    private boolean systemFestivalOn;
    private TextView festivalTimeText;

    private LinearLayout everydayPushRow, everydayPushTimeRow;
    private CheckBox everydayPushCheck;
    private boolean everydayPushOn;
    private TextView everydayPushTimeText;

    private LinearLayout ringRow;
    private TextView ringNameText;
    private String[] remindOptions;
    private ListDialog optionDialog;
    /**
     * Which entry of the time list dialog starts highlighted; selectPresetIndex sets it before
     * each dialog is built.
     */
    private int presetIndex = -1;
    private TimeWheelDialog timeWheel;
    /**
     * Database singleton, used here only to push a new festival reminder time into stored
     * reminders.
     */
    private CalendarDatabase reminderManager;

    private JieqiPrefs jieqiHelper;
    private boolean jieqiOn = true;
    private LinearLayout jieqiRow;
    private CheckBox jieqiCheck;
    private LinearLayout lifeRow;
    private CheckBox lifeCheck;
    private boolean lifeOn = true;

    private boolean weatherOn;
    private CheckBox weatherCheck;
    private LinearLayout weatherRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_setting_activity);
        // Must be assigned before any time dialog runs, because the dialog callbacks call it
        // directly.
        reminderManager = CalendarDatabase.getInstance(this);
        initViews();
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        ETIconButtonTextView btn = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btn.setOnClickListener(this);

        ringRow = (LinearLayout) this.findViewById(R.id.linearLayout_me_ring);
        ringNameText = (TextView) this.findViewById(R.id.tv_me_ring);
        ringRow.setOnClickListener(this);
        refreshRingName();

        systemFestivalRow = (LinearLayout) this.findViewById(R.id.linearLayout_system_festival);
        festivalTimeRow = (LinearLayout) this.findViewById(R.id.linearLayout_me_festival_time);
        systemFestivalCheck = (CheckBox) this.findViewById(R.id.cb_system_festival);
        systemFestivalRow.setOnClickListener(this);
        festivalTimeRow.setOnClickListener(this);
        festivalTimeText = (TextView) this.findViewById(R.id.tv_me_festival_time);
        // Each boolean field mirrors its checkbox; onClick flips the field and then writes it, so
        // the field has to start from the saved value.
        systemFestivalOn = calendarSettings.isShowGuide();
        systemFestivalCheck.setChecked(systemFestivalOn);
        // Hides the festival time row when the reminder is off, or shows it with the saved time.
        refreshFestivalRow();

        jieqiRow = (LinearLayout) this.findViewById(R.id.linearLayout_jieqi);
        jieqiRow.setOnClickListener(this);
        jieqiCheck = (CheckBox) this.findViewById(R.id.cb_jieqi);
        jieqiHelper = new JieqiPrefs(this);
        jieqiOn = jieqiHelper.isJieQiRemind();
        jieqiCheck.setChecked(jieqiOn);

        lifeRow = (LinearLayout) findViewById(R.id.ll_life);
        lifeRow.setOnClickListener(this);
        lifeCheck = (CheckBox) findViewById(R.id.cb_life);
        // Message type 1 is the type the life row controls; the same number is passed when it is
        // saved in onClick.
        lifeOn = skinHelper.canReceiveMessageType(1);
        lifeCheck.setChecked(lifeOn);

        weatherRow = (LinearLayout) this.findViewById(R.id.ll_weather_notice);
        weatherRow.setOnClickListener(this);
        weatherCheck = (CheckBox) this.findViewById(R.id.cb_weather_notice);
        weatherOn = skinHelper.isWeatherAlarmNotice();
        weatherCheck.setChecked(weatherOn);

        everydayPushRow = (LinearLayout) this.findViewById(R.id.ll_everyday_push);
        everydayPushRow.setOnClickListener(this);
        everydayPushCheck = (CheckBox) this.findViewById(R.id.cb_everyday_push);
        everydayPushTimeRow = (LinearLayout) this.findViewById(R.id.ll_everyday_push_time);
        everydayPushTimeRow.setOnClickListener(this);
        everydayPushTimeText = (TextView) this.findViewById(R.id.tv_everyday_push_time);
        everydayPushOn = skinHelper.isEverydayPush();
        everydayPushCheck.setChecked(everydayPushOn);
        // Runs last so the daily push time row starts in the right visibility with its saved or
        // default time.
        refreshEverydayPushRow();

        UiUtils.applyTitleTheme(btn, this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(tvTitle, this);
    }

    @Override
    public void onClick(View v) {
        // Each branch flips the stored setting, updates the checkbox, then does any rescheduling
        // or broadcast that setting needs.
        switch (v.getId()) {
        case R.id.btn_back:
            close();
            break;
        case R.id.linearLayout_me_ring:
            Intent intent = new Intent();
            intent.setClass(this, NewChooseRingActivity.class);
            // Passes the current ring path so the chooser can mark it; the chooser is started
            // without a result, and onResume reloads the name afterwards.
            intent.putExtra("selectedPath", calendarSettings.getFirstPreset());
            intent.putExtra("activityComeFrom", "RemindSettingActivity");
            startActivity(intent);
            break;
        case R.id.ll_everyday_push:
            everydayPushOn = !everydayPushOn;
            everydayPushCheck.setChecked(everydayPushOn);
            skinHelper.setEverydayPush(everydayPushOn);
            // Turning the push off cancels its alarm; turning it on schedules the daily notice at
            // once.
            if(!everydayPushOn){
                WeatherNoticeManager.getInstance(ApplicationManager.appContext).cancelAlarm();
            }else{
                WeatherNoticeManager.getInstance(ApplicationManager.appContext).scheduleDailyNotice();
            }
            // With no saved time, the network time or else 480 (8:00) is saved, so later reads
            // always find a concrete value. Example: network returns -1, so 480 is stored and
            // shown as 8:00.
            if (skinHelper.getEverydayPushTime() == -1) {
                int time = skinHelper.getEverydayPushTimeFromNet();
                time = time == -1 ? 480 : time;
                skinHelper.setEverydayPushTime(time);
            }
            refreshEverydayPushRow();
            break;
        case R.id.ll_everyday_push_time:
            showRemindTimeDialog(2);
            break;
        case R.id.linearLayout_system_festival:
            // The field is flipped before it is saved, so the saved value, the checkbox and the
            // row visibility all agree.
            systemFestivalOn = !systemFestivalOn;
            calendarSettings.setShowGuide(systemFestivalOn);
            systemFestivalCheck.setChecked(systemFestivalOn);
            refreshFestivalRow();
            if(systemFestivalOn) StatisticsHelper.trackSettings(this, "reminder", "systemOn");
            else StatisticsHelper.trackSettings(this, "reminder", "systemOff");
            // Tells other components that the ring or reminder state has changed, so they can
            // react to the new festival setting.
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ECALENDAR_RingStateChanged"));
            break;
        case R.id.linearLayout_me_festival_time:
            showRemindTimeDialog(1);
            break;
        case R.id.linearLayout_jieqi:// jieqi reminder
            jieqiOn = !jieqiOn;
            jieqiHelper.setJieQiRemind(jieqiOn);
            jieqiCheck.setChecked(jieqiOn);
            // Broadcast so other components can react when the solar term reminder is switched on
            // or off.
            Intent intent1 = new Intent("cn.ralvitor.ecalendar.play_ACTION_JIEQI_REMIND_STATE_CHANGED");
            sendBroadcast(intent1);
            break;
        case R.id.ll_weather_notice:
            weatherOn = !weatherOn;
            weatherCheck.setChecked(weatherOn);
            skinHelper.setWeatherAlarmNotice(weatherOn);
            break;
        case R.id.ll_life:
            lifeOn = !lifeOn;
            lifeCheck.setChecked(lifeOn);
            skinHelper.setMessageTypeEnabled(1,lifeOn);
            break;
        }
    }

    private void showFestivalTime(int bell) {
        // Festival times use hour*100+minute, so 930 is split as 9 and 30 and 1000 as 10 and 0.
        festivalTimeText.setText(UiUtils.formatTime(bell / 100, bell % 100));
    }

    private void refreshFestivalRow() {
        if (systemFestivalOn) {
            festivalTimeRow.setVisibility(View.VISIBLE);
            // An unsaved festival time (-1) is shown as 1000, which is 10:00, the same as the
            // first preset.
            int time = skinHelper.getSystemFestival() == -1 ? 1000 : skinHelper.getSystemFestival();
            showFestivalTime(time);
        } else
            festivalTimeRow.setVisibility(View.GONE);
    }

    private void showEverydayPushTime(int bell) {
        // Daily push times are minutes after midnight, so 540 is split as 9 and 0 and 495 as 8 and
        // 15.
        everydayPushTimeText.setText(UiUtils.formatTime(bell / 60, bell % 60));
    }

    private void refreshEverydayPushRow() {
        if (everydayPushOn) {
            everydayPushTimeRow.setVisibility(View.VISIBLE);
            int time = skinHelper.getEverydayPushTime();
            // Falls back from the saved time to the network time and then to 480, the same order
            // used in onClick and in the dialog.
            if (time == -1) {
                time = skinHelper.getEverydayPushTimeFromNet();
            }
            time = (time == -1 ? 480 : time);
            showEverydayPushTime(time);
        } else
            everydayPushTimeRow.setVisibility(View.GONE);
    }

    /**
     * Maps a stored time to a list entry: 0 for 10:00, 1 for 9:00, 2 for 8:00 and 3 for any other
     * time. The divisor depends on the encoding. For example, a push time of 540 gives 9 and 0, so
     * entry 1; a festival time of 930 gives 9 and 30, so entry 3.
     */
    private void selectPresetIndex(int time, int type) {
        if (time == -1) {
            // With no time yet, the highlight matches what is displayed: 10:00 for festivals and
            // 8:00 for the daily push.
            presetIndex = (type == 2) ? 2 : 0;
        } else {
            int hour = time / ((type == 2) ? 60 : 100);
            int minute = time % ((type == 2) ? 60 : 100);
            if (hour == 10 && minute == 0) {
                presetIndex = 0;
            } else if (hour == 9 && minute == 0) {
                presetIndex = 1;
            } else if (hour == 8 && minute == 0) {
                presetIndex = 2;
            } else {
                presetIndex = 3;
            }
        }
    }

    /*
     * type=1 节日  type=2 每日推送
     */
    private void showRemindTimeDialog(final int type) {
        // Both types read their current time here only to choose the highlighted entry. The daily
        // push also checks the network time, so its highlight matches the time shown in its row.
        int time = -1;
        if (type == 1) {
            time = skinHelper.getSystemFestival();
            selectPresetIndex(time, type);
        } else if (type == 2) {
            time = skinHelper.getEverydayPushTime();
            if (time == -1) {
                time = skinHelper.getEverydayPushTimeFromNet();
            }
            selectPresetIndex(time, type);
        }
        // The option labels are built once and reused by later dialogs; their order must match the
        // cases in onItemClick.
        if (remindOptions == null)
            remindOptions = new String[] { getString(R.string.remind_time_1), getString(R.string.remind_time_2),
                    getString(R.string.remind_time_3), getString(R.string.remind_time_4) };
        // A new dialog is built on each call, with the listener capturing the type, so one list
        // serves both settings.
        optionDialog = new ListDialog(this);
        optionDialog.showList(remindOptions, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    if (type == 1) {
                        // A festival preset updates stored reminders with the hour and minute,
                        // then saves the hour*100+minute value and shows it. The daily push saves
                        // minutes after midnight and reschedules its notice.
                        RemindSettingActivity.this.reminderManager.updateFestivalRemindTime(10, 0, 0);
                        skinHelper.setSystemFestival(1000);
                        showFestivalTime(1000);
                    }else if (type == 2) {
                        skinHelper.setEverydayPushTime(600);
                        showEverydayPushTime(600);
                        WeatherNoticeManager.getInstance(ApplicationManager.appContext).scheduleDailyNotice();
                    }
                    break;
                case 1:
                    if (type == 1) {
                        RemindSettingActivity.this.reminderManager.updateFestivalRemindTime(9, 0, 0);
                        skinHelper.setSystemFestival(900);
                        showFestivalTime(900);
                    }else if (type == 2) {
                        skinHelper.setEverydayPushTime(540);
                        showEverydayPushTime(540);
                        WeatherNoticeManager.getInstance(ApplicationManager.appContext).scheduleDailyNotice();
                    }
                    break;
                case 2:
                    if (type == 1) {
                        RemindSettingActivity.this.reminderManager.updateFestivalRemindTime(8, 0, 0);
                        skinHelper.setSystemFestival(800);
                        showFestivalTime(800);
                    }else if (type == 2) {
                        skinHelper.setEverydayPushTime(480);
                        showEverydayPushTime(480);
                        WeatherNoticeManager.getInstance(ApplicationManager.appContext).scheduleDailyNotice();
                    }
                    break;
                case 3:
                    // The wheel starts at 10:00 unless the saved setting supplies another hour and
                    // minute.
                    int hour = 10;
                    int minute = 0;
                    if (type == 1) {
                        // For festivals, the wheel's starting hour and minute come from these two
                        // getters rather than from the combined festival value.
                        hour = skinHelper.getSystemFestivalType();
                        minute = skinHelper.getSystemFestivalDay();
                    } else if (type == 2) {
                        int time = skinHelper.getEverydayPushTime();
                        if (time == -1) {
                            time = skinHelper.getEverydayPushTimeFromNet();
                        }
                        // An unset daily push time opens the wheel at 8:00; otherwise it is split
                        // back into hours and minutes, such as 495 giving 8 and 15.
                        hour = time == -1 ? 8 : time / 60;
                        minute = time == -1 ? 0 : time % 60;
                    }
                    timeWheel = new TimeWheelDialog(RemindSettingActivity.this, hour, minute);
                    timeWheel.initWheels();
                    timeWheel.setTitle(
                      getResources().getString(R.string.select_time_title));
                    timeWheel.setPositiveButton(getResources().getString(R.string.btn_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The wheel is closed before its hour and minute are read; the
                                    // fields remain readable on the dialog object.
                                    timeWheel.cancel();
                                    if (type == 1) {
                                        RemindSettingActivity.this.reminderManager.updateFestivalRemindTime(timeWheel.hour, timeWheel.minute, 0);
                                        // The picked time is saved in the festival encoding, so
                                        // 7:45 is stored as 745.
                                        skinHelper.setSystemFestival(timeWheel.hour * 100
                                                + timeWheel.minute);
                                        showFestivalTime(timeWheel.hour * 100
                                                + timeWheel.minute);
                                    } else if (type == 2) {
                                        // The picked time is saved as minutes after midnight, so
                                        // 7:45 is stored as 465, and then the daily notice is
                                        // rescheduled.
                                        skinHelper.setEverydayPushTime(timeWheel.hour * 60
                                                + timeWheel.minute);
                                        showEverydayPushTime(timeWheel.hour * 60
                                                + timeWheel.minute);
                                        WeatherNoticeManager.getInstance(ApplicationManager.appContext).scheduleDailyNotice();
                                    }
                                }
                            });
                    timeWheel.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
                    timeWheel.show();
                    break;
                }
                // The list closes after any choice; for the custom entry the wheel dialog has
                // already been shown on its own.
                optionDialog.cancel();
            }
        }, presetIndex);
        optionDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the ring name each time the screen returns, which picks up a choice made in the
        // ring chooser.
        refreshRingName();
        PeacockEventLogger.logEvent("page_view", -403, 15, 0, "", "");
    }

    private void refreshRingName() {
        String path = calendarSettings.getFirstPreset();
        String name = calendarSettings.getSecondPreset();
        // The stored name is shown only if a file exists at the stored path; otherwise the fixed
        // default label is shown.
        File f = new File(path);
        if (!f.exists()) {
            ringNameText.setText("默认");
        } else {
            ringNameText.setText(name);
        }
    }

}
