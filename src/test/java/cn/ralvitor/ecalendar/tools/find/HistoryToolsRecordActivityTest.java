package cn.ralvitor.ecalendar.tools.find;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.calculate.CalculateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tool history: tools opened on the find page are listed with their use count and open again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class HistoryToolsRecordActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        // the database is a process-wide singleton: each test starts with a new (empty) one
        java.lang.reflect.Field f = CalendarDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void waitFor(Runnable check) throws InterruptedException {
        AssertionError last = null;
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw last;
    }

    private static int useCount(int toolId) {
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).queryRecordById(toolId);
        try {
            return c.moveToFirst() ? c.getInt(14) : 0;
        } finally {
            c.close();
        }
    }

    @Test
    public void listsUsedToolsAndOpensOneAgain() throws Exception {
        AdDex24Bean tool = new AdDex24Bean();
        tool.id = 42;
        tool.title = "日期计算";
        tool.returnType = "inner";
        tool.innerType = "ETGetDays";
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).saveAdItem(tool);

        final HistoryToolsRecordActivity activity = Robolectric.buildActivity(HistoryToolsRecordActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(new Runnable() {
            public void run() {
                assertEquals(2, list.getAdapter().getCount()); // the grey header and the tool
            }
        });
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("日期计算", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1" + activity.getString(R.string.ci), ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

        ((View) row.findViewById(R.id.tv_title).getParent()).performClick(); // the row the title stands in
        assertEquals(CalculateActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitFor(new Runnable() {
            public void run() {
                assertEquals(2, useCount(42));
            }
        });
    }

    @Test
    public void withoutHistoryShowsTheEmptyPage() {
        HistoryToolsRecordActivity activity = Robolectric.buildActivity(HistoryToolsRecordActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.ll_nodata);
        // The list is hidden once the (empty) history has loaded on its thread.
        for (int i = 0; i < 100 && activity.findViewById(R.id.listView).getVisibility() != View.GONE; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }
}
