package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoteBean;

/**
 * An item waiting for its pictures to be uploaded in a sync: its kind (itemType 1 note, 2
 * festival), sub-category, the data of that kind, and the data text written back once the
 * pictures have their server addresses.
 */
public class EventDataBean extends CalendarEvent {
    public int itemType;
    public int subType;
    public String dataStr = "";
    public DataNoteBean noteData;
    public DataAlarmBean categoryData;
    public DataFestival4BirBean subTypeData;
    public DataFestivalBean typeData;
}
