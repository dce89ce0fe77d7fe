/*
 * Holds one draw record as displayed in the record list. fromBean builds a new record from a
 * FortuneSignBean, stamped with the current time and a ready-made date string.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.FortuneSignBean;

import java.util.Calendar;

public class WongTaiSinRecordItem {
    public int recordId;
    public int qianId;
    public String qianNumber;
    public String jixiong;
    public String timeText;
    public long timestamp;

    /**
     * 从FortuneSignBean转换为WongTaiSinRecordItem
     */
    public static WongTaiSinRecordItem fromBean(FortuneSignBean bean) {
        WongTaiSinRecordItem item = new WongTaiSinRecordItem();
        // Fields are copied crosswise: slotCount goes to qianId, id to qianNumber and name to
        // jixiong. recordId is left at 0.
        item.qianId = bean.slotCount;
        item.qianNumber = bean.id;
        item.jixiong = bean.name;
        item.timestamp = System.currentTimeMillis();
        // The draw date as the result page shows it: Gregorian date, then the lunar date.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(item.timestamp);
        CalendarEvent date = new CalendarEvent();
        date.syear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added; January becomes 1.
        date.smonth = c.get(Calendar.MONTH) + 1;
        date.sdate = c.get(Calendar.DAY_OF_MONTH);
        date.isNormal = 1;
        item.timeText = date.getDateText() + " 农历" + date.getLunarText();
        return item;
    }
}
