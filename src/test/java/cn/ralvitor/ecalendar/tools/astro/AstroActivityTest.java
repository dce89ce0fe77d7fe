package cn.ralvitor.ecalendar.tools.astro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AstroActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aPersonsSignShowsTodaysReadingAndTheStarNewsAndSharesTheReading() throws Exception {
        Intent intent = new Intent(ServerRun.device(), AstroActivity.class)
                .putExtra("month", 3).putExtra("date", 25).putExtra("currentPerson", "小明");
        AstroActivity activity = Robolectric.buildActivity(AstroActivity.class, intent).setup().get();
        assertEquals("小明" + activity.getString(R.string.de) + activity.getString(R.string.xingzuo),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Aries: its best match and lucky colour come with the day's reading.
        TextView match = (TextView) activity.findViewById(R.id.TextView_astro_supeixingzuo);
        assertTrue(ClockRun.until(() -> match.getText().toString().equals("狮子座")));
        assertEquals("红色", ((TextView) activity.findViewById(R.id.TextView_astro_xinyunyanse)).getText().toString());
        ListView news = (ListView) activity.findViewById(R.id.lv_related);
        assertTrue(ClockRun.until(() -> articles(news) != null && articles(news).getCount() == 3));
        assertEquals("本周星座运势：谁的桃花最旺", ((FeedItem) articles(news).getItem(0)).title);

        activity.findViewById(R.id.btn_share).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aSignChosenFromTheSwitchShowsItsReading() throws Exception {
        Intent intent = new Intent(ServerRun.device(), AstroActivity.class).putExtra("month", 3).putExtra("date", 25);
        AstroActivity activity = Robolectric.buildActivity(AstroActivity.class, intent).setup().get();
        TextView match = (TextView) activity.findViewById(R.id.TextView_astro_supeixingzuo);
        assertTrue(ClockRun.until(() -> match.getText().toString().equals("狮子座")));

        activity.findViewById(R.id.img_astro).performClick();
        ShadowLooper.idleMainLooper();
        GridView signs = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        assertEquals(12, signs.getChildCount());
        // Taurus, the second sign: its best match and lucky colour replace Aries'.
        signs.performItemClick(signs.getChildAt(1), 1, signs.getItemIdAtPosition(1));
        assertTrue(ClockRun.until(() -> match.getText().toString().equals("处女座")));
        assertEquals("绿色", ((TextView) activity.findViewById(R.id.TextView_astro_xinyunyanse)).getText().toString());
    }

    @Test
    public void aNewsRowOfAnotherKindLaysOutAsAnEmptyRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedItem item = new FeedItem();
        item.priority = 3;
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        items.add(item);
        AstroListAdapter adapter = new AstroListAdapter(activity);
        adapter.setItems(items);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
    }

    private static ListAdapter articles(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }
}
