package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertTrue;

/** The screen of items that failed to sync lists a note not yet synced. */
@RunWith(RobolectricTestRunner.class)
public class ShowNotSyncDataActivityTest {

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void aNoteNotYetSyncedIsListed() throws Exception {
        CalendarEvent note = new CalendarEvent();
        note.lineType = 1;
        note.title = "未同步的读书笔记";
        note.isSyn = 0;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotSyncDataActivity.class)
                .putExtra("lineType", 1).putExtra("lineTypeTemp", 8);
        ShowNotSyncDataActivity activity = Robolectric.buildActivity(ShowNotSyncDataActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_searchAllData);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 60 && shown.indexOf("未同步的读书笔记") < 0; i++) {
            Thread.sleep(50); // the page loads on its own thread
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            shown.setLength(0);
            texts(list, shown);
        }
        assertTrue("shown: " + shown, shown.indexOf("未同步的读书笔记") >= 0);
    }

    @Test
    public void tappingTheLoadingRowUnderAFullPageDoesNotCloseTheScreen() throws Exception {
        for (int n = 0; n < 20; n++) {
            CalendarEvent note = new CalendarEvent();
            note.lineType = 1;
            note.title = "未同步的笔记" + n;
            note.isSyn = 0;
            CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(note);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotSyncDataActivity.class)
                .putExtra("lineType", 1).putExtra("lineTypeTemp", 8);
        ShowNotSyncDataActivity activity = Robolectric.buildActivity(ShowNotSyncDataActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_searchAllData);
        for (int i = 0; i < 60 && list.getFooterViewsCount() == 0; i++) {
            Thread.sleep(50); // the page loads on its own thread
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // A full page of 20: the loading row follows them.
        assertTrue(list.getFooterViewsCount() == 1 && list.getCount() == 21);
        list.performItemClick(null, 20, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 20, 0);
        assertTrue(!activity.isFinishing());
    }
}
