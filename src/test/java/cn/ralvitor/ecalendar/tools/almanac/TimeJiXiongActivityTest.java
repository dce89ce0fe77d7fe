package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ShiChenBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeJiXiongActivityTest {

    @Test
    public void listsTheTwelveHoursOfTheDayWithClashAndGodDirections() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeJiXiongActivity.class)
                .putExtra("year", 2024).putExtra("month", 2).putExtra("date", 10);
        TimeJiXiongActivity activity = Robolectric.buildActivity(TimeJiXiongActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(12, adapter.getCount());
        // The 子 hour of a 甲辰 day is 甲子: it clashes with the horse, and 甲 gives the directions.
        ShiChenBean first = (ShiChenBean) adapter.getItem(0);
        assertEquals("冲马煞南", first.chongSha);
        assertEquals(0, first.jiXiong);
        View row = adapter.getView(0, null, list);
        assertEquals("23:00-00:59", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("财神—东北 福神—东南 生门—正东 喜神—东北 ", ((TextView) row.findViewById(R.id.tv_zhushen)).getText().toString());
    }
}
