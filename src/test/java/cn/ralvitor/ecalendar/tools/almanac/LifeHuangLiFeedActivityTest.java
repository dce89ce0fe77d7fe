package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeHuangLiFeedActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theFirstPageOfTheAlmanacsArticlesIsListed() throws Exception {
        ServerRun.device();
        LifeHuangLiFeedActivity activity = Robolectric.buildActivity(LifeHuangLiFeedActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_related);
        assertTrue(ClockRun.until(() -> list.getVisibility() == View.VISIBLE && articles(list).getCount() > 0));
        // Ten a page, the first of the server's twelve on top.
        assertEquals(10, articles(list).getCount());
        assertEquals("冬至吃饺子还是汤圆？南北习俗大不同", ((FeedItem) articles(list).getItem(0)).title);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void aFirstPageThatCannotBeLoadedReplacesTheListWithTheFailure() throws Exception {
        Context app = ServerRun.device();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LifeHuangLiFeedActivity activity = Robolectric.buildActivity(LifeHuangLiFeedActivity.class).setup().get();
        TextView noData = (TextView) activity.findViewById(R.id.tv_nodata);
        assertTrue(ClockRun.until(() -> noData.getText().length() > 0));
        assertEquals(activity.getString(R.string.getDataFailed2), noData.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_related).getVisibility());
    }

    private static ListAdapter articles(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
