package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 择吉日 over the almanac database the app unpacks at its start. */
@RunWith(RobolectricTestRunner.class)
public class ChooseDayActivityTest {

    private static ChooseDayActivity weddingDaysFrom(int year, int month, int date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDayActivity.class)
                .putExtra("selectedYiji", "嫁娶").putExtra("isYi", true)
                .putExtra("year", year).putExtra("month", month).putExtra("date", date);
        return Robolectric.buildActivity(ChooseDayActivity.class, intent).setup().get();
    }

    private static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aMonthFromTheStartListsTheDaysThatSuitAWedding() throws Exception {
        ChooseDayActivity activity = weddingDaysFrom(2024, 2, 1);
        ListView list = (ListView) activity.findViewById(R.id.lv_result);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ListAdapter adapter = list.getAdapter();
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            days.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_time)).getText().toString());
        }
        assertTrue(days.toString(), days.size() >= 8);
        // 甲辰, a 满 day of the 寅 month, suits it; 乙巳 (平) does not; 辛亥 is a 收 day, but 亥不嫁娶
        assertTrue(days.toString(), days.contains("2024年2月10日"));
        assertFalse(days.contains("2024年2月11日"));
        assertFalse(days.contains("2024年2月17日"));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedWithItsMessage() {
        ChooseDayActivity activity = weddingDaysFrom(2024, 2, 1);
        activity.findViewById(R.id.ll_end_time).performClick();
        TimeWheelDialog picker = (TimeWheelDialog) ShadowDialog.getLatestDialog();
        picker.year = 2024;
        picker.month = 1;
        picker.day = 2;
        viewWithText(picker.getWindow().getDecorView(), activity.getString(R.string.btn_ok)).performClick();

        assertEquals("结束天在起始天之前，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("2024年1月2日", ((TextView) activity.findViewById(R.id.end_gtime)).getText().toString());
    }

    @Test
    public void aOneDayRangeListsThatDayWhenItSuits() throws Exception {
        ChooseDayActivity activity = weddingDaysFrom(2024, 2, 10);
        ListView list = (ListView) activity.findViewById(R.id.lv_result);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() <= 1); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.ll_end_time).performClick();
        TimeWheelDialog picker = (TimeWheelDialog) ShadowDialog.getLatestDialog();
        picker.year = 2024;
        picker.month = 2;
        picker.day = 10;
        viewWithText(picker.getWindow().getDecorView(), activity.getString(R.string.btn_ok)).performClick();
        for (int i = 0; i < 100 && list.getAdapter().getCount() > 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2024年2月10日", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_time)).getText().toString());
    }
}
