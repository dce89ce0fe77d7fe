/*
 * Models one calendar day: its solar and lunar date, ganzhi, holiday and festival texts, and three
 * lists that callers fill: events, JSON sub items and reminder items. addEvent stores a clone of
 * each event stamped with this day's date and drops dated items whose stop_date has passed. For
 * repeating events it works out repeatDay with RepeatCalc, and for lunar rules it also uses the
 * shared CnNongLiManager. findPreferredItem chooses one sub item by category, and sortEvents
 * orders an event list by start time of day. Today's date is read once in the constructor and used
 * for every repeat calculation.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日期（年月日信息） 
 */

public class DayInfo  {
    // Members the screens and loaders read and write on this bean.
    public String animal = "";
    public int cyclicalDayIndex;
    public int cyclicalYearIndex;
    public String dateLabel = "";
    public String detail = "";
    public int iconResId;
    public boolean isLeapMonth;
    public String lunarDayText = "";
    public String lunarMonthText = "";
    public String lunarYearText = "";
    public int mcDay;
    public int mcType;
    public int pickCount;
    public int pickIndex;
    public int selectedIndex;
    public String shuJiuDay = "";
    public String shuJiuName = "";
    public String subtitle = "";
    public String title = "";
    public int weekIndex;
    public String weekName = "";
    /**
     * 公历年
     */
    public int year = 0;

    /**
     * 公历月
     */
    public int month = 0;

    /**
     * 公历日
     */
    public int day = 0;

    public String weekText = "";

    public int weekDay = 0;

    public int nongliYear = 0;

    public int nongliMonth = 0;

    public int nongliDate = 0;

    public String yearLabel = "";

    public String ganzhiYear = "";

    public String ganzhiMonth = "";

    public String ganzhiDay = "";

    public String holiday = "";

    public String solarTerm = "";

    public boolean isToday = false;
    public String festival = "";
    public String lunarFestival = "";
    public String remark = "";

    public String extraText = "";

    public int weight = -1;
    
    /**
     * 该日期下的子项
     */
    public ArrayList<JSONObject> subItems = null;
    
    public int complexCount = 0;
    
    public int earliestTime = -1;

    /**
     * 该日期下所有事件的列表
     */
    public ArrayList<CalendarEvent> events = new ArrayList<>();
    public String dateText;
    public String lunarText;
    public int lunarDay;
    public int lunarMonthIndex = -1;

    /**
     * Filled from UiUtils.getCurrentDate at construction, and its first three entries go where
     * RepeatCalc and the lunar converter take a year, month and day. A DayInfo kept past midnight
     * therefore still measures from the earlier date.
     */
    private int[] todayDate; // 今天日历
    /**
     * Static, so one converter is created lazily on the first lunar repeat and shared by all
     * DayInfo instances.
     */
    private static CnNongLiManager calendarHelper;
    public int weekNo;
    public int month2;
    public int offset;
    public ArrayList<Item> items;
    
    public DayInfo(Context context) {
        dateText = "";
        lunarText = "";
        lunarDay = 0;
        todayDate =cn.ralvitor.ecalendar.manager.UiUtils.getCurrentDate();
        items = new ArrayList<>();
    }

    public void addEvent(CalendarEvent event){
        // The passed event is never written; all stamping goes on the clone, and the clone is what
        // lands in events.
        CalendarEvent calendarEvent = (CalendarEvent) event.clone();
        boolean add = true;
        // 在此次设置实例化的事件信息
        // 阳历
        calendarEvent.occurYear = year;
        calendarEvent.occurMonth = month;
        calendarEvent.occurDay = day;
        // 干支
        calendarEvent.ganzhiDay = ganzhiDay;
        calendarEvent.ganzhiYear = ganzhiYear;
        calendarEvent.ganzhiMonth = ganzhiMonth;

        // The n-fields take this day's solar date and the event's own start time.
        calendarEvent.nyear = year;
        calendarEvent.nmonth = month;
        calendarEvent.ndate = day;

        calendarEvent.nhour = event.shour;
        calendarEvent.nminute = event.sminute;

        // 有截止日期的条目，截止日期不晚于当天时不添加
        if (calendarEvent.lineType == 8 && !TextUtils.isEmpty(calendarEvent.data)) {
            try {
                JSONObject jsonObject = new JSONObject(
                        calendarEvent.data);
                long stopDate = jsonObject.optLong(
                        "stop_date", 0);
                if (stopDate > 0) {
                    Calendar calendar = Calendar
                            .getInstance();
                    // Calendar months are zero-based, hence month - 1. The hour, minute and second
                    // stay those of the current moment, so stop_date is compared with this day at
                    // the present clock time.
                    calendar.set(year, month - 1, day);
                    if (stopDate <= calendar
                            .getTimeInMillis()) {
                        add = false;
                    }
                }else {
                    // A stop_date of 0 or a missing one keeps the event, and a parse failure also
                    // leaves add true.
                    add = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (event.subCatId == 5017){
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE); // 计算当前时间距零点多少分钟
            ((RecordItemBean)calendarEvent).applyTimeOffset(minute);
            // Copied after applyTimeOffset so the n-time follows the start time as it stands after
            // that call.
            calendarEvent.nhour = calendarEvent.shour;
            calendarEvent.nminute = calendarEvent.sminute;
        }

        if (add) {
            if (calendarEvent.lineType == 2) {
                // 计算重复事件距今天的天数
                if (calendarEvent.cycle == 0) {
                    // With cycle 0 this day is passed as the target, and repeatDay is always taken
                    // from index 0 of the result.
                    int[] nums = RepeatCalc.calcRepeatDate(true,
                            todayDate[0], todayDate[1], todayDate[2],
                            false, year, month, day, 0, 0);
                    calendarEvent.repeatDay = nums[0];
                }else if (calendarEvent.lunarParts != null){
                    if (calendarEvent.isNormal == 1) {
                        int nums[] = RepeatCalc.calcRepeatDate(true,
                                todayDate[0], todayDate[1],
                                todayDate[2], false, calendarEvent.lunarParts[0],
                                calendarEvent.lunarParts[1], calendarEvent.lunarParts[2],
                                calendarEvent.cycle, calendarEvent.cycleWeek);
                        // Indexes 1 to 3 of the result form a date. repeatDay is set only when
                        // that date is this day; otherwise the cloned value stays.
                        if (nums[1] == year && nums[2] == month && nums[3] == day) {
                            calendarEvent.repeatDay = nums[0];
                        }
                    } else {
                        if (calendarHelper == null) {
                            calendarHelper = new CnNongLiManager();
                        }
                        long[] nums = calendarHelper
                                .calGongliToNongli(todayDate[0],
                                        todayDate[1],
                                        todayDate[2]);
                        // Today is first converted to a lunar date, with nums[6] == 1 passed as
                        // its leap flag, so the repeat is computed on lunar dates. The resulting
                        // date is converted back to solar with leap false before it is compared
                        // with this day.
                        int[] result = RepeatCalc.calcRepeatDate(
                                false, (int) nums[0], (int) nums[1],
                                (int) nums[2], nums[6] == 1, calendarEvent.lunarParts[0],
                                calendarEvent.lunarParts[1], calendarEvent.lunarParts[2],
                                calendarEvent.cycle, calendarEvent.cycleWeek);
                        long[] gongli = calendarHelper.nongliToGongli(
                                result[1], result[2], result[3],
                                false);
                        if (gongli[0] == year
                                && gongli[1] == month
                                && gongli[2] == day) {
                            calendarEvent.repeatDay = result[0];
                        }
                    }
                }
            }
            events.add(calendarEvent);
        }
    }

    /**
     * 添加一个子项，sub_catid 为 998 的忽略
     */
    public void addSubItem(String subTitle, int subCatId, int subId) {
        if (subCatId == 998) {
            return;
        }
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        JSONObject element = new JSONObject();
        try {
            element.put("title", subTitle);
            element.put("sub_catid", subCatId);
            element.put("id", subId);
            subItems.add(element);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 subItems 中查找第一个合适的子项
     * 
     * @param isHuangliTab 为 true 时不选 1003、1004、1005 类型的子项
     * 
     * @return 找到的子项，没有则为 null
     */
    public JSONObject findPreferredItem(boolean isHuangliTab) {
        if (subItems == null) {
            return null;
        }
        if (subItems.size() <= 0) {
            return null;
        }

        int normalIndex = -1;
        int sideIndex = -1;
        int sendIndex = -1;
        int side999Index = -1;
        // Each item matches at most one branch, and only the first item of each category is kept.
        // For example, with sub_catid values 1004, 998, 999 in that order, side999Index is 2,
        // sideIndex 0 and sendIndex 1, and the 999 item wins.
        for (int i = 0; i < subItems.size(); i++) {
            int catId;
            try {
                catId = subItems.get(i).optInt("sub_catid");

                if (catId == 999 && side999Index == -1) {
                    // 权重最高
                    side999Index = i;
                } else if ((catId == 1003 || catId == 1004 || catId == 1005) && sideIndex == -1) {
                    // 权重其次
                    sideIndex = i;
                } else if (catId == 998 && sendIndex == -1) {
                    // 权重最低
                    sendIndex = i;
                }

            } catch (Exception e) {
            }

        }

        JSONObject preferredItem = null;
        try {
            if (side999Index != -1) {
                preferredItem = subItems.get(side999Index);
            } else {
                // On the huangli tab a found 1003 to 1005 item is passed over and the choice falls
                // through to the 998 item. With none of the three categories present the result
                // stays null.
                if (!isHuangliTab && sideIndex != -1) {
                    preferredItem = subItems.get(sideIndex);
                } else {
                    if (sendIndex != -1) {
                        preferredItem = subItems.get(sendIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferredItem;
    }

    public void addItemCopy(Item reminderItem) {
        // Item.clone is a shallow copy, so the stored copy shares lists such as occurrences with
        // the source.
        Item item = (Item) reminderItem.clone();
        items.add(item);
    }

    /** Adds a copy of the event to this day's events, as addEvent does (with this day's date). */
    public void addItemCopy(CalendarEvent event) {
        addEvent(event);
    }
    /**
     * Sorts the list passed in, not this day's own events, in place; an empty list is left as is.
     */
    public void sortEvents(ArrayList<CalendarEvent> events) {
        if (events.size() > 0) {
            Collections.sort(events, new TimeComparator());
        }
    }

    /**
     * Raw Comparator: every element must be a CalendarEvent or compare throws.
     */
    class TimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((CalendarEvent) o1, (CalendarEvent) o2);
        }

        public int compareTime(CalendarEvent e1,CalendarEvent e2){
            // Orders by start minutes of the day: 9:05 gives 545 and sorts before 10:00 at 600.
            // Equal times keep their order because Collections.sort is stable.
            int sum1 = e1.shour*60 + e1.sminute;
            int sum2 = e2.shour*60 + e2.sminute;
            if(sum1<sum2)
            {
                return -1;
            }else if(sum1>sum2)
            {
                return 1;
            }
            return 0;
        }
    }
}
