package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AirQuality;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentStatusActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theWeatherArticlesAreListedUnderTheAirReading() throws Exception {
        ServerRun.device();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        ListView list = (ListView) start(bean).findViewById(R.id.lv_content);
        assertTrue(ClockRun.until(() -> articles(list).getCount() == 3));
        assertEquals("寒潮来袭：多地气温将下降8℃以上", ((FeedItem) articles(list).getItem(0)).title);
    }

    @Test
    public void aNextPageThatFailsOfflineIsAskedForAgain() throws Exception {
        Context app = ServerRun.device();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        EnvironmentStatusActivity activity = start(bean);
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        assertTrue(ClockRun.until(() -> articles(list).getCount() == 3));
        ReflectionHelpers.setField(activity, "hasMore", 1); // as when the server has a second page
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "scrollListener");
        scroll.onScroll(list, 0, 10, 10); // the list's end on screen
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("the failed page is asked for again", ClockRun.until(() -> (int) ReflectionHelpers.getField(activity, "pageNumber") == 1));
    }

    private static ListAdapter articles(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private EnvironmentStatusActivity start(WeatherBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvironmentStatusActivity.class)
                .putExtra("data", bean.toJson());
        return Robolectric.buildActivity(EnvironmentStatusActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCityAndItsAirQualityIndexWithItsLevel() {
        WeatherBean bean = new WeatherBean();
        bean.city = "北京";
        bean.environment = new AirQuality();
        bean.environment.aqi = "85";
        EnvironmentStatusActivity activity = start(bean);

        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("85", ((TextView) activity.findViewById(R.id.tv_aqi)).getText().toString());
        String[] levels = activity.getResources().getStringArray(R.array.weather_enviroment_level);
        assertEquals(levels[1], ((TextView) activity.findViewById(R.id.tv_env_level)).getText().toString());
    }

    @Test
    public void withoutAReadingTheIndexAndLevelShowDashes() {
        WeatherBean bean = new WeatherBean();
        bean.city = "北京";
        EnvironmentStatusActivity activity = start(bean);

        assertEquals("--", ((TextView) activity.findViewById(R.id.tv_aqi)).getText().toString());
        assertEquals("--", ((TextView) activity.findViewById(R.id.tv_env_level)).getText().toString());
    }
}
