/*
 * Keeps the local public-notice data in step with the server. uploadReadIds runs only when an
 * account is set. It collects column 1 of every local notice row into {"ids":[...]}, submits that,
 * then calls loadNotices whatever the result; with no rows it calls loadNotices directly.
 * loadNotices fetches the user's reminder lists and saves non-empty ones to CalendarDatabase. It
 * also reschedules alarms, broadcasts a change action and posts EventBus events on the UI thread.
 * Both methods create the PublicNoticeManager service lazily from the first Activity passed in.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.control;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.event.IndexHolder;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivityLists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide single instance, created on the first getInstance call and returned unchanged
 * afterwards.
 */
public class NoticeManager {
    private static NoticeManager instance;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }

        return instance;
    }

    /**
     * Built from whichever Activity reaches loadNotices or uploadReadIds first, then reused for
     * every later call.
     */
    private PublicNoticeManager service;

    public void loadNotices(final Activity parent) {
        if (service == null) {
            service = PublicNoticeManager.getInstance(parent);
        }

        service.getMyReminders(new PublicNoticeManager.ReminderListCallback() {

            @Override
            public void onReminderLists(boolean result, NoticeActivityLists lists) {

                // A failed fetch posts IndexHolder(0). A successful fetch with a null or empty
                // result does nothing: no save, no broadcast, no event.
                if (result) {

                    // Both lists count together; e.g. 0 active and 2 finished activities give 2,
                    // which is enough to save and notify.
                    if (lists != null && (lists.activities.size() + lists.finishedActivities.size()) > 0) {
                        CalendarEventHelper.rescheduleAlarms(parent);
                        CalendarDatabase.getInstance(parent).saveNoticeActivities(lists);
                        Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
                        parent.sendBroadcast(intent);
                        parent.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Posted from runOnUiThread, so subscribers that update views
                                // receive these events on the main thread.
                                EventBus.getDefault().post(new IndexHolder(1));
                                ReminderItem item = new ReminderItem(0);
                                EventBus.getDefault().post(item);
                            }
                        });
                    }

                } else {
                    parent.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            EventBus.getDefault().post(new IndexHolder(0));
                        }
                    });
                }
            }
        });
    }

    /**
     * 已登录时上传本地记录的 id 列表，完成后重新加载提醒列表
     */
    public void uploadReadIds(final Activity parent) {
        // A null or empty account means nothing happens at all, not even a reload of the reminder
        // list.
        if (!TextUtils.isEmpty(SyncSettings.getInstance(parent).getAccount())) {
            if (service == null) {
                service = PublicNoticeManager.getInstance(parent);
            }

            Cursor cursor = CalendarDatabase.getInstance(parent).queryPublicNoticeCount();
            JSONArray array = new JSONArray();
            if (cursor != null && cursor.getCount() > 0) {
                // The count check above guarantees at least one row, so the do-while can read the
                // first row before testing moveToNext.
                cursor.moveToFirst();
                do {
                    // Column index 1 of each row is taken as the notice id; the column order is
                    // set by queryPublicNoticeCount.
                    array.put(cursor.getLong(1));
                } while (cursor.moveToNext());

                JSONObject json = new JSONObject();
                try {
                    json.put("ids", array);
                    service.submitData(json, new PublicNoticeManager.ResultCallback() {

                        @Override
                        public void onResult(boolean result) {
                            // The reload runs whether the submission succeeded or failed.
                            loadNotices(parent);
                        }
                    });
                } catch (JSONException e) {
                    // After a JSON error nothing is submitted and no reload happens, but the
                    // cursor is still closed below.
                    e.printStackTrace();
                }

                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }

                loadNotices(parent);
            }
        }
    }

}
