package cn.ralvitor.ecalendar.common.customviews;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ETListViewTest {

    @Test
    public void rowsShowUnderTheHeaderAndTheCallersScrollListenerStillHears() {
        ETListView list = new ETListView(RuntimeEnvironment.getApplication());
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        header.setText("header");
        list.addHeaderView(header);
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        final int[] total = {-1};
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                total[0] = totalItemCount;
            }
        });
        final int[] clicked = {-1};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position - ((ETListView) parent).getHeaderViewsCount();
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(4, list.getChildCount());
        assertEquals("b", ((TextView) list.getChildAt(2)).getText().toString());
        assertEquals(4, total[0]);
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(2, clicked[0]);
    }
}
