package cn.ralvitor.ecalendar.sync;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.bean.EventDataBean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncDataManagerTest {

    private static CalendarEvent row(String sid, int isSyn, int flag, int lineType, String title, String data) {
        CalendarEvent e = new CalendarEvent();
        e.sid = sid;
        e.isSyn = isSyn;
        e.flag = flag;
        e.lineType = lineType;
        e.title = title;
        e.data = data;
        return e;
    }

    @Test
    public void unsyncedRecordsAreSentAndNotesWithLocalPicturesWaitForTheirUpload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.insertEvent(row("", 0, 5, 1, "新笔记", ""));
        db.insertEvent(row("s2", 0, 7, 4, "删掉的待办", ""));
        db.insertEvent(row("s3", 1, 5, 1, "已同步", ""));
        db.insertEvent(row("", 0, 5, 1, "带图笔记",
                "{\"medias\":[{\"path\":\"/sdcard/a.jpg\",\"type\":1},{\"path\":\"http://img.example/b.jpg\",\"type\":1}]}"));

        ArrayList<JSONObject> upload = new ArrayList<JSONObject>();
        ArrayList<CalendarEvent> waiting = new ArrayList<CalendarEvent>();
        int[] local = SyncDataManager.getInstance(app).collectPendingItems(upload, waiting);

        assertArrayEquals(new int[] {1, 0, 0}, local);
        assertEquals(2, upload.size());
        assertEquals("ADD", upload.get(0).getString("act"));
        assertEquals("NOTE", upload.get(0).getString("type"));
        assertEquals("新笔记", new JSONObject(upload.get(0).getString("content")).getString("title"));
        assertEquals("DELETE", upload.get(1).getString("act"));
        assertEquals("TODO", upload.get(1).getString("type"));
        assertEquals(1, waiting.size());
        assertEquals("带图笔记", ((EventDataBean) waiting.get(0)).content);
    }
}
