package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import com.microquation.linkedme.android.util.LinkProperties;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared-item deep link: its "params" value (the share key) is asked of the share server; the
 * shared item is saved and opened, and a key the server does not know is reported as not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class DealIntentMiddleActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    private static DealIntentMiddleActivity open(String shareKey) throws Exception {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeString("action");
        p.writeString("zhwnl://saveshare?from=wx&params=" + shareKey);
        p.setDataPosition(0);
        LinkProperties link = LinkProperties.CREATOR.createFromParcel(p);
        p.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealIntentMiddleActivity.class)
                .putExtra("lmLinkProperties", link);
        DealIntentMiddleActivity activity = Robolectric.buildActivity(DealIntentMiddleActivity.class, intent).setup().get();
        assertNotNull("closed without asking the server", activity.findViewById(R.id.loadingView));
        assertTrue(ClockRun.until(activity::isFinishing));
        return activity;
    }

    @Test
    public void aSharedEventIsSavedAndOpenedAndAnUnknownShareIsReported() throws Exception {
        ServerRun.device();
        DealIntentMiddleActivity saved = open("demo2026");
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(saved).getNextStartedActivity();
        assertNotNull(opened);
        Cursor c = CalendarDatabase.getInstance(saved).queryEventById(opened.getIntExtra("noteId", -1));
        assertTrue(c.moveToFirst());
        assertEquals("公司年会", c.getString(c.getColumnIndex("title")));
        c.close();

        open("abc123");
        assertEquals("数据保存失败，或此类数据已经不支持添加", ShadowToast.getTextOfLatestToast());
    }
}
