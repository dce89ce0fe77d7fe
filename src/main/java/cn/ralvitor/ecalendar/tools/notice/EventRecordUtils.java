/*
 * Reads stored memorial events from CalendarDatabase into FestivalItemBean objects. loadEventById
 * copies one row into a caller-supplied bean, and ensureEventTitle fills in a missing sid and sync
 * state from the database and reports whether a sid is now present.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;

/**
 * 纪念日工具
 *
 */
public class EventRecordUtils {

    /**
     * Fills the given bean in place from the row queryEventById returns, read by fixed column
     * position; if no row matches, the bean is left untouched. noticeCount is set equal to isRing,
     * day values above 30 are capped for non-solar dates, and a 1004 event with cycle 0 and year 0
     * gets cycle 1. The cursor is always closed.
     */
    public static void loadEventById(Context context, FestivalItemBean event, int id) {
        CalendarDatabase database = CalendarDatabase.getInstance(context);
        Cursor c = database.queryEventById(id);
        if (c != null && c.moveToFirst()) {
            event.id = c.getInt(0);
            event.sid = c.getString(1);
            event.flag = c.getInt(2);
            event.isSyn = c.getInt(3);
            event.updateTime = c.getLong(4);
            event.lineType = c.getInt(5);
            event.title = c.getString(6).replaceAll("<.*?>", "");
            event.note = c.getString(7);
            event.status = c.getInt(8);
            event.isRing = c.getInt(9);
            event.noticeCount = event.isRing;
            event.ring = c.getString(10);
            event.isNormal = c.getInt(11);
            event.syear = c.getInt(12);
            event.smonth = c.getInt(13);
            event.sdate = c.getInt(14);
            event.shour = c.getInt(15);
            event.sminute = c.getInt(16);
            event.nyear = c.getInt(17);
            event.nmonth = c.getInt(18);
            event.ndate = c.getInt(19);
            event.nhour = c.getInt(20);
            event.nminute = c.getInt(21);
            event.advance = c.getLong(22);
            event.cycle = c.getInt(23);
            event.cycleWeek = c.getInt(24);
            event.data = c.getString(25);
            event.otherData = c.getString(26);
            event.remindTime = c.getLong(27);
            event.subCatId = c.getInt(28);
            event.formatVersionCode = c.getInt(29);
            event.updateTime = c.getLong(30);
            if (event.isNormal == 0) {
                if (event.sdate > 30)
                    event.sdate = 30;
            }

            event.onRingChanged(event.data);
            // 从数据库里更新数据的时候，依据事件类型设置重复属性
            if (event.subCatId == 1004) {
                if (event.cycle == 0)
                    if (event.syear == 0)
                        event.cycle = 1;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns true at once when sid is already set; otherwise it looks the row up by id, copies
     * sid and isSyn, and returns false if sid is still empty. The title is not touched.
     */
    public static boolean ensureEventTitle(Context context, FestivalItemBean bean) {
        boolean result = true;
        if (TextUtils.isEmpty(bean.sid)) {
            CalendarDatabase database = CalendarDatabase.getInstance(context);
            if (TextUtils.isEmpty(bean.sid)) {
                Cursor c = database.queryEventById(Integer.valueOf(bean.id + ""));
                if (c != null && c.moveToFirst()) {
                    if (c.getCount() >= 1) {
                        bean.sid = c.getString(1);
                        bean.isSyn = c.getInt(3);
                    }
                }
                if (c != null) {
                    c.close();
                }
            }
            if (TextUtils.isEmpty(bean.sid)) {
                result = false;
            }
        }
        return result;
    }
}
