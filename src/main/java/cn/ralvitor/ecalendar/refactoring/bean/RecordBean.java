package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.SysCalendarDataBean;

/**
 * A schedule or note as the edit screen holds it: the item, its data (dataBean), the phone
 * calendar it may be written to (calendarEvent), and the stamps of its row.
 */
public class RecordBean extends RecordItemBean {
    public DataRecordBean dataBean;
    public SysCalendarDataBean calendarEvent = new SysCalendarDataBean();
    public long syncTime;
    public long time;
    public long updateTime;
    public int format;

    /** The data text of dataBean. */
    @Override
    public String getRecordDataStr() {
        if (dataBean != null) recordBean = dataBean;
        return super.getRecordDataStr();
    }

    /** Text of everything the user can edit, to tell whether an edit changed anything. */
    public String buildSignature() {
        return title + '|' + note + '|' + catId + '|' + isNormal + '|' + syear + '-' + smonth + '-' + sdate + ' ' + shour + ':' + sminute
                + '|' + isRing + '|' + advance + '|' + cycle + '|' + cycleWeek + '|' + calendarEvent.calendarId + '|' + getRecordDataStr();
    }

    /** Reads the item's data text into dataBean. */
    public void prepare() {
        if (dataBean == null) dataBean = new DataRecordBean();
        dataBean.json2DataBean(data);
        recordBean = dataBean;
    }
}
