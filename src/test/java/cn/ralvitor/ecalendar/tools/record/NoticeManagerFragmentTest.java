package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The reminder tab's rows: each opens its own list, shows its icon and counts its own items. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerFragmentTest {

    @Test
    public void eachRowOpensItsOwnListWithItsIcon() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("currentTabPosition", MainActivity.TAB_REMIND)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.lv_list);
        String[] titles = {"记事", "日程", "待办事项", "闹钟", "生日-纪念日-倒数日"};
        int[] lists = {2, 1, 0, 4, 5};
        for (int t = 0; t < titles.length; t++) {
            int position = -1;
            View row = null;
            for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() && row == null; p++) {
                View v = list.getAdapter().getView(p, null, new FrameLayout(main));
                if (titles[t].equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) {
                    row = v;
                    position = p;
                }
            }
            assertNotNull(titles[t], row);
            assertNotNull(titles[t], ((ImageView) row.findViewById(R.id.etiv_icon)).getDrawable());
            list.performItemClick(row, position, position);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(UGCDataListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(titles[t], lists[t], opened.getIntExtra("intent_pos", -1));
        }
    }

    /** The subtitle (its count) of the row with that title. */
    private static String count(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.lv_list);
        for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
            View v = list.getAdapter().getView(p, null, new FrameLayout(main));
            if (title.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString())) {
                return ((TextView) v.findViewById(R.id.tv_subtitle)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aNoteAndAScheduleCountInTheirRowsAndToDosInTheirs() throws Exception {
        for (int type : new int[] {0, 1}) { // a note (lineType 8, sub_catid 8002), then a schedule (8001)
            AddRecordActivity record = Robolectric.buildActivity(AddRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    AddRecordActivity.class).putExtra("type", type)).setup().get();
            shadowOf((ConnectivityManager) record.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            View window = record.getWindow().getDecorView(); // the keyboard opens on the title: the record loads
            window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight() - 600, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, window.getWidth(), window.getHeight() - 600);
            ShadowLooper.idleMainLooper();
            ((EditText) record.findViewById(R.id.editText_content)).setText("买菜");
            record.findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        for (String title : new String[] {"买牛奶", "交电费"}) {
            TodoEditActivity todo = Robolectric.buildActivity(TodoEditActivity.class).setup().get();
            ((EditText) todo.findViewById(R.id.et_title)).setText(title);
            todo.findViewById(R.id.btn_save).performClick();
            ShadowLooper.idleMainLooper();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("currentTabPosition", MainActivity.TAB_REMIND)).setup().get();
        for (int i = 0; i < 200 && !"2".equals(count(main, "待办事项")); i++) {
            Thread.sleep(20); // the counts are read on the app's worker thread
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertEquals("2", count(main, "待办事项"));
        assertEquals("1", count(main, "日程"));
        assertEquals("1", count(main, "记事"));
    }
}
