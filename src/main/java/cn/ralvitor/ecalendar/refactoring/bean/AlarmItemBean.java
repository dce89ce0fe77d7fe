/*
 * Extends the calendar event with alarm state. A lazily created DataAlarmBean is filled from the
 * ring JSON by onRingChanged and serialized back by getAlarmDataStr. parseSnoozeTime reads a
 * snooze time out of the otherData JSON. getRepeatText turns cycle, the cycleWeek bit mask and the
 * bean's skip_holiday flag into a localized repeat label.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmItemBean extends CalendarEvent {
    // event 字段的拓展 用于格式化之后保存的字段
    /** Shown name of the alarm in logs and lists. */
    public String label = "";
    /** Which day of a shift alarm's list is the current one; -1 none. */
    public int pollIndex = -1;
    public int jiangeDays = 0;
    public String nextString = "";
    public long nextRemindTimeMills = 0;//下次提醒时间
    public boolean isTodayAlarmButPassed = false;
    public boolean isSoozing = false;
    public String snoozeAtTime = "";
    public int remindCount;

    public DataAlarmBean dataAlarmBean;

    /**
     * Creates an empty bean on first use, so this never dereferences null; before any
     * onRingChanged call it returns the empty bean's data string.
     */
    public String getAlarmDataStr() {
        if (dataAlarmBean == null)
            dataAlarmBean = new DataAlarmBean();
        return dataAlarmBean.getDataStr();
    }

    /**
     * The bean is created here on first use, so a later getAlarmDataStr serializes what was
     * decoded from this ring string.
     */
    @Override
    public void onRingChanged(String ring) {
        if (dataAlarmBean == null)
            dataAlarmBean = new DataAlarmBean();
        dataAlarmBean.json2DataBean(ring);
    }

    //检查 snoozeAtTime
    public void parseSnoozeTime() {
        // snoozeAtTime ends as "0" in three cases: otherData is empty, the key is absent, or the
        // JSON fails to parse.
        if (TextUtils.isEmpty(otherData)) {
            snoozeAtTime = "0";
        } else {
            // Set before the try so that a JSONException still leaves "0" rather than the previous
            // value.
            snoozeAtTime = "0";
            try {
                JSONObject o = new JSONObject(otherData);
                snoozeAtTime = o.has("snoozeAtTime") ?
                        o.getString("snoozeAtTime") : "0";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "EcalendarTableDataAlarmBean{" +
                "nextYear=" + nextYear +
                ", nextMonth=" + nextMonth +
                ", nextDate=" + nextDate +
                ", nextHour=" + nextHour +
                ", nextMinute=" + nextMinute +
                ", jiangeDays=" + jiangeDays +
                ", nextString='" + nextString + '\'' +
                ", nextRemindTimeMills=" + nextRemindTimeMills +
                ", isTodayAlarmButPassed=" + isTodayAlarmButPassed +
                ", isSoozing=" + isSoozing +
                ", snoozeAtTime='" + snoozeAtTime + '\'' +
                ", dataAlarmBean=" + dataAlarmBean +
                '}';
    }

    /**
     * 获取重复的描述字符串
     */
    public String getRepeatText() {
        String time = "";
        String[] alarm_array = ApplicationManager.appContext.getResources().getStringArray(
                R.array.alarm_select_new);

        // The order of checks matters. A zero cycle or an empty week mask wins first, and
        // skip_holiday == 1 wins over the mask values below.
        if (cycle == 0 || cycleWeek == 0) {
            time = alarm_array[0];
        } else if (dataAlarmBean != null && dataAlarmBean.skip_holiday == 1) {
            time = alarm_array[3];
        } else if (cycleWeek == 127) {
            time = alarm_array[1];
        } else if (cycleWeek == 124) {
            time = alarm_array[2];
        } else {
            // Any other mask goes through its binary string. For example, 5 becomes "101" and is
            // then padded by padWeekBits before weekFlagsToText.
            time = UiUtils.weekFlagsToText(UiUtils.padWeekBits(Integer.toBinaryString(cycleWeek)));
            // A single-character result gets the str_week text prefixed.
            if (time.length() == 1) {
                time = ApplicationManager.appContext.getResources().getString(R.string.str_week)
                        + time;
            }
        }
        return time;
    }
}
