/*
 * Loads one page of events in a category from the calendar database and turns each row into a
 * CalendarEvent ready for a list. getInstance hands out one shared loader built on the application
 * context. loadRecords reads the page through CalendarDatabase.queryEventsByCategoryPage, fills
 * the shared items list and sets hasMore, which callers read afterwards through hasMore(). The
 * same items list is emptied and refilled on every call, so a caller holding the returned list
 * sees it change on the next load.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;

import java.util.ArrayList;

public class EventQueryManager {
    private static EventQueryManager instance;
    private Context context;
    private ArrayList<CalendarEvent> items = new ArrayList<>();
    private ArrayList<CalendarEvent> cache = new ArrayList<>();
    private int page = 1;
    private boolean hasMore = false;
    private boolean loading = false;
    private CnNongLiManager nongliManager = new CnNongLiManager();
    private int cursorStart;
    private int cursorEnd;

    private EventQueryManager(Context context) {
        this.context = context;
    }

    /**
     * The application context is stored rather than the caller's, so the shared instance does not
     * keep an activity alive; a later call with another context still gets the first instance.
     */
    public static EventQueryManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventQueryManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Page 1 also resets the paging fields; the returned list is the shared items field, emptied
     * at the start of each call.
     */
    public ArrayList<CalendarEvent> loadRecords(int categoryId, int page) {
        this.loading = true;
        this.items.clear();
        this.page = page;

        if (page == 1) {
            this.items.clear();
            this.cache.clear();
            this.cursorStart = 0;
            this.cursorEnd = 0;
        }

        CalendarDatabase db = CalendarDatabase.getInstance(this.context);
        Cursor cursor = db.queryEventsByCategoryPage(categoryId, page);

        boolean locationEnabled = CalendarSettings.getInstance(this.context).isLocationSupported();

        if (cursor != null) {
            int rowCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by fixed index, so the query's column order must match
                    // these positions, such as 0 for id, 5 for line type, 6 for title, 8 for
                    // category and 28 for sub-category.
                    int lineType = cursor.getInt(5);
                    int catId = cursor.getInt(8);
                    int subCatId = cursor.getInt(28);

                    // The bean's concrete type is picked from line type and sub-category before
                    // any field is set, so the RecordItemBean cast below depends on it.
                    CalendarEvent event = cn.ralvitor.ecalendar.common.RepeatCalc.createBean(lineType, subCatId);
                    event.id = cursor.getInt(0);
                    event.sid = cursor.getString(1);
                    event.flag = cursor.getInt(2);
                    event.isSyn = cursor.getInt(3);
                    event.lineType = lineType;
                    event.title = cursor.getString(6);
                    event.rawTitle = cursor.getString(6);
                    event.note = cursor.getString(7);
                    event.catId = catId;
                    event.subCatId = subCatId;
                    // A title that is blank after trimming is shown as the sub-category name,
                    // while rawTitle keeps the stored text.
                    event.title = TextUtils.isEmpty(event.title.trim())
                            ? UiUtils.getSubCatName(this.context, event.subCatId)
                            : event.title;
                    event.isRing = cursor.getInt(9);
                    event.isNormal = cursor.getInt(11);
                    event.syear = cursor.getInt(12);
                    event.smonth = cursor.getInt(13);
                    event.sdate = cursor.getInt(14);
                    event.shour = cursor.getInt(15);
                    event.sminute = cursor.getInt(16);
                    event.cycle = cursor.getInt(23);
                    event.cycleWeek = cursor.getInt(24);
                    event.data = cursor.getString(25);
                    event.otherData = cursor.getString(26);
                    event.remindTime = cursor.getLong(27);
                    event.onRingChanged(event.data);
                    event.displayFlag = 0;

                    // Reminders are switched off for every row when location support is off, and
                    // again below for line type 1 rows.
                    if (!locationEnabled) {
                        event.isRing = 0;
                    }

                    event.itemType = 5;
                    cn.ralvitor.ecalendar.common.RepeatCalc.fillLunarFields(event);

                    if (event.lineType == 1) {
                        event.isRing = 0;
                    }
                    // Line types 8 and 1 are cast to RecordItemBean, which requires createBean to
                    // have returned that type for them.
                    if (event.lineType == 8 || event.lineType == 1) {
                        ((RecordItemBean) event).formatNoteTextWithTitle();
                    }

                    event.lunarDisplay = UiUtils.getDateLabel(event.dateText);
                    this.items.add(event);
                } while (cursor.moveToNext());
            }

            // A page of 20 or more rows is taken to mean another page may follow: 20 rows sets
            // hasMore true, 13 sets it false, and a null cursor also sets it false.
            this.hasMore = rowCount >= 20;
            cursor.close();
        } else {
            this.hasMore = false;
        }

        return this.items;
    }
}
