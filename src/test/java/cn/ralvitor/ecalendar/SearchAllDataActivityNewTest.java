package cn.ralvitor.ecalendar;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Typing a word on the search screen lists the user's item whose title holds it. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllDataActivityNewTest {

    @Test
    public void aTypedWordFindsTheUsersItem() throws Exception {
        SearchAllDataActivityNew activity = Robolectric.buildActivity(SearchAllDataActivityNew.class).setup().get();
        CalendarEvent e = new CalendarEvent();
        e.title = "周会准备材料";
        e.lineType = 8;
        e.syear = 2024;
        e.smonth = 5;
        e.sdate = 3;
        CalendarDatabase.getInstance(activity).insertEvent(e);

        ((EditText) activity.findViewById(R.id.editText_search)).setText("周会");
        ListView list = (ListView) activity.findViewById(R.id.lv_searchAllData);
        boolean found = false;
        for (int i = 0; i < 50 && !found; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(100); // the search runs on its own thread
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount(); j++) {
                Object item = list.getAdapter().getItem(j);
                if (item instanceof CalendarEvent && "周会准备材料".equals(((CalendarEvent) item).title)) found = true;
            }
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(found);
    }
}
