package cn.ralvitor.ecalendar.tools.task.util;

import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * CalendarLoader 对系统日历查询、修改的结果回调，在主线程调用。
 */
public interface CalendarQueryCallback {

    /**
     * 日历列表（CalendarContract.Calendars）查询结果，列含 _id、calendar_displayName、calendar_color、
     * visible、ownerAccount、account_name；回调方关闭 cursor。
     */
    void onQueryResult(Cursor cursor);

    /**
     * 事件查询结果。
     *
     * @param uri   事件的 uri
     * @param begin 这次发生的开始时间（毫秒）
     * @param end   这次发生的结束时间（毫秒）
     * @param found 事件存在时为 true
     */
    void onEventResult(Cursor cursor, Uri uri, long begin, long end, boolean found);

    /**
     * 事件附带数据（参与人等）的查询结果。
     */
    void onExtraQueryResult(Cursor cursor);

    /**
     * 事件所在日历的查询结果，canModify 为该日历可写（访问级别不低于 contributor）。
     */
    void onCanModifyResult(Cursor cursor, boolean canModify);

    /**
     * 事件的提醒列表，没有提醒时为空列表。
     */
    void onRemindersResult(ArrayList<ReminderManager.ReminderItem> reminders);

    /**
     * 批量修改（applyBatch）的结果。
     */
    void onBatchResult(int token, Object cookie, ContentProviderResult[] results);
}
