/*
 * Festival or birthday event item whose extra data lives in one of two beans, chosen by subCatId.
 * 1003 uses DataFestival4BirBean and any other value uses DataFestivalBean. Both are created
 * lazily when decoding the ring JSON or encoding the data string.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;

public class FestivalItemBean extends CalendarEvent {
    public DataFestival4BirBean birthdayFestivalBean;
    public DataFestivalBean festivalBean;
    public int lunarFlag;
    public int year;
    public int month;
    public int date;
    public int hour;
    public int minute;
    /** Lunar day of the festival's date, its leap month flag, and its stored isRing (0: no reminder). */
    public int lunarDate;
    public int leapMonth;
    public int noticeCount;


    /**
     * subCatId must be set before calling, since it decides which bean is created and serialized;
     * the other bean is left untouched.
     */
    public String getFestivalDataStr() {
        if (subCatId == 1003) {
            if (birthdayFestivalBean == null)
                birthdayFestivalBean = new DataFestival4BirBean();
            return birthdayFestivalBean.getDataStr();
        }
        if (festivalBean == null)
            festivalBean = new DataFestivalBean();
        return festivalBean.getDataStr();
    }

    @Override
    public void onRingChanged(String ring) {
        // Any exception from decoding is caught and printed rather than passed to the caller.
        try {
            if (subCatId == 1003) {
                if (birthdayFestivalBean == null)
                    birthdayFestivalBean = new DataFestival4BirBean();
                birthdayFestivalBean.json2DataBean(ring);
            } else {
                if (festivalBean == null)
                    festivalBean = new DataFestivalBean();
                festivalBean.json2DataBean(ring);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
