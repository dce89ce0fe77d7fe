package cn.ralvitor.ecalendar.tools.task.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;

import java.util.Calendar;

/**
 * 把系统日历事件（CalendarContract.Events 的一行）转成本应用的记录：lineType 3，subCatId 1000，
 * 开始时间取这次发生的 begin，结束时间取 end（全天事件按天数加到开始日上），重复规则由 RRULE 转成 cycle。
 */
public class CalendarEventHelper {

    /**
     * 用事件填好记录（详情页用）。
     *
     * @return 记录的 data 串；cursor 没有数据时为空串
     */
    public static String fillRecordFromCursor(Context context, RecordItemBean record, Cursor cursor, long begin, long end) {
        DataRecordBean data = new DataRecordBean();
        if (!fill(record, data, cursor, begin, end)) {
            return "";
        }
        record.recordBean = data;
        record.otherData = "";// 任务没有详情
        record.data = record.getRecordDataStr();
        return record.data;
    }

    /**
     * 用事件填好记录（编辑页用）。
     *
     * @return 填好后记录的签名，用来判断之后是否修改过；cursor 没有数据时为空串
     */
    public static String createSignature(Context context, RecordBean record, Cursor cursor, long begin, long end) {
        if (TextUtils.isEmpty(fillRecordFromCursor(context, record, cursor, begin, end))) {
            return "";
        }
        record.dataBean = record.recordBean;
        int calendarIdIndex = cursor.getColumnIndex("calendar_id");
        if (calendarIdIndex >= 0) {
            record.calendarEvent.calendarId = cursor.getLong(calendarIdIndex);
        }
        return record.buildSignature();
    }

    private static boolean fill(RecordItemBean record, DataRecordBean data, Cursor cursor, long begin, long end) {
        if (cursor == null || !cursor.moveToFirst()) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        boolean allDay = getInt(cursor, "allDay") == 1;
        record.id = (int) getLong(cursor, "_id");
        record.sid = "";
        record.flag = 5;
        record.isSyn = 1;
        record.tx = 0;
        record.lineType = 3;
        record.title = getString(cursor, "title");
        record.note = getString(cursor, "description");
        record.location = getString(cursor, "eventLocation");
        record.subCatId = 1000;
        record.isRing = 1;// 没有提醒时 onRemindersResult 再改为 0
        record.ring = "";
        record.isNormal = 1;

        if (begin <= 0) {
            begin = getLong(cursor, "dtstart");
        }
        c.setTimeInMillis(begin);
        record.syear = c.get(Calendar.YEAR);
        record.smonth = c.get(Calendar.MONTH) + 1;
        record.sdate = c.get(Calendar.DAY_OF_MONTH);
        record.shour = allDay ? 0 : c.get(Calendar.HOUR_OF_DAY);
        record.sminute = allDay ? 0 : c.get(Calendar.MINUTE);
        record.nyear = record.syear;
        record.nmonth = record.smonth;
        record.ndate = record.sdate;
        record.nhour = record.shour;
        record.nminute = record.sminute;

        if (end <= 0) {
            end = getLong(cursor, "dtend");
        }
        if (allDay) {
            // 全天事件的 end 是结束那天之后的零点（UTC），按天数算
            int days = (int) ((end - begin) / (24L * 60 * 60 * 1000));
            if (days > 1) {
                c.add(Calendar.DATE, days - 1);
            }
        } else if (end > 0) {
            c.setTimeInMillis(end);
        }
        data.end_date = c.getTimeInMillis();
        data.is_allday = allDay ? 1 : 0;
        record.advance = 0;
        record.cycle = 0;
        record.cycleWeek = 0;
        NotebookTextUtil.parseRecurrenceRule(getString(cursor, "rrule"), record);
        return true;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        String value = cursor.getString(index);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }
}
