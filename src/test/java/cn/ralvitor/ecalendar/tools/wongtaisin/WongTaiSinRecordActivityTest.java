package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.FortuneSignBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WongTaiSinRecordActivityTest {

    @Test
    public void aDrawnLotIsListedWithItsDateOpensAgainAndCanBeDeleted() throws Exception {
        FortuneSignBean lot = new FortuneSignBean();
        lot.id = "七";
        lot.name = "上";
        lot.slotCount = 7;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).addWongTaiSinRecord(WongTaiSinRecordItem.fromBean(lot));

        WongTaiSinRecordActivity activity = Robolectric.buildActivity(WongTaiSinRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_record);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("第七签", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("上签", ((TextView) row.findViewById(R.id.tv_jixiong)).getText().toString());
        Calendar c = Calendar.getInstance();
        String today = String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith(today + " 农历"));

        shadowOf(list).performItemClick(1);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, again.getIntExtra("qianId", -1));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        assertEquals(0, CalendarDatabase.getInstance(activity).queryRecords(1, 0).size());
    }
}
