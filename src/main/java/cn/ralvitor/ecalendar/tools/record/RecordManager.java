/*
 * Process-wide singleton that counts record categories and reports each count synchronously to a
 * RecordCountListener with an empty token. The counts come from CalendarDatabase cursors, plus
 * HolidayManager for events. It also holds the current ActionList. Each query method runs on the
 * caller's thread, closes its cursor after reading the count, and treats a null cursor as 0.
 */
package cn.ralvitor.ecalendar.tools.record;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;

import java.util.ArrayList;
import java.util.Calendar;

public class RecordManager {
    private Context context;
    private static RecordManager instance;
    private CalendarDatabase database;

    private RecordManager(Context context) {
        this.context = context;
        this.database = CalendarDatabase.getInstance(context);
    }

    /**
     * Created on the first call with the application context, which it keeps for its lifetime.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager(ApplicationManager.appContext);
        }
        return instance;
    }

    public void queryNoteCount(RecordCountListener listener) {
        int count = database.countNoteEvents();
        if (listener != null) {
            listener.onNoteCount(count, "");
        }
    }

    public void queryTaskCount(RecordCountListener l) {
        int count = CalendarDatabase.getInstance(context).countTaskEvents();
        if (l != null) {
            l.onTaskCount(count, "");
        }
    }

    /**
     * Set through setInfo and returned by getInfo; it starts as null.
     */
    private ActionList info;

    public void queryExpiredCount(RecordCountListener listener) {
        int count = 0;
        Cursor cursor = database.queryFestivalsByType(-8);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (listener != null) {
            listener.onExpiredCount(count, "");
        }
    }

    public void queryEventCount(RecordCountListener listener) {
        int count = 0;
        Cursor cursor = database.queryFestivalTypeEvents();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        // Adds the special days HolidayManager returns for each month 1 to 12 of the current year.
        // A null or empty month adds nothing.
        Calendar scanCalendar = Calendar.getInstance();
        int birthdayYear = scanCalendar.get(Calendar.YEAR);
        for (int i = 1; i < 13; i++) {
            ArrayList<ExtraInfoBean> infoBeanList = HolidayManager.getSpecialDays(context, birthdayYear, i);
            if (infoBeanList != null && infoBeanList.size() > 0) {
                count += infoBeanList.size();
            }
        }

        if (listener != null) {
            // The fixed 24 is added only when a listener is present, just before reporting. With
            // no listener the sum is computed and discarded.
            count = count + 24;
            listener.onEventCount(count, "");
        }
    }

    public void queryBirthdayCount(RecordCountListener listener) {
        int count = 0;
        // Counts the rows from queryAlarmEvents and reports them through onFavoriteCount.
        Cursor cursor = CalendarDatabase.getInstance(context).queryAlarmEvents();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (listener != null) {
            listener.onFavoriteCount(count, "");
        }
    }

    public void queryFavoriteCount(RecordCountListener listener) {
        int count = 0;
        // Counts events of subcategory 4001 and reports them through onBirthdayCount.
        Cursor cursor = database.queryEventsBySubCat(4001);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        if (listener != null) {
            listener.onBirthdayCount(count, "");
        }
    }

    public void queryFinishedCount(RecordCountListener listener) {
        int count = 0;
        // Counts unread public notices and reports them through onFinishedCount.
        Cursor cursor = database.queryUnreadPublicNotices();
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (listener != null) {
            listener.onFinishedCount(count, "");
        }
    }

    public ActionList getInfo() {
        return info;
    }

    /**
     * An ActionListChangedEvent is posted only for non-null info; setting null clears the field
     * silently.
     */
    public void setInfo(ActionList info) {
        this.info = info;
        if (info != null) {
            ActionListChangedEvent e = new ActionListChangedEvent();
            EventBus.getDefault().post(e);
        }
    }
}
