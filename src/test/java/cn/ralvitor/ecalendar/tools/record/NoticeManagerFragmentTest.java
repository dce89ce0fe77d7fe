package cn.ralvitor.ecalendar.tools.record;

import android.content.Intent;
import android.view.View;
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
import cn.ralvitor.ecalendar.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The reminder tab's rows: each opens its own list and shows its icon. */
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
}
