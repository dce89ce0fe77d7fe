package cn.ralvitor.ecalendar.tools.tag;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.life.LifeTests;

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

/** The channels come from the server; a moved channel and a followed one are saved on closing and come back; with none left followed the screen still closes; the server's channels reach the grid's lists on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    /** The grid's texts in their order, the remove marks left out. */
    private static String grid(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return LifeTests.texts(grid).replace("×\n", "");
    }

    private static RecyclerView open() throws Exception {
        ChannelManageActivity activity = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        LifeTests.waitFor("the server's channels are listed", () -> grid(list).contains("+ 美食"));
        return list;
    }

    @Test
    public void aMovedAndAFollowedChannelAreSavedAndComeBack() throws Exception {
        LifeTests.signIn("7901", "白鹭");
        RecyclerView list = open();
        assertTrue(grid(list), grid(list).contains("推荐\n健康\n读书\n"));

        ((ChannelAdapter) list.getAdapter()).onItemMove(2, 3); // the drag of 健康 past 读书
        for (int i = 0; i < list.getChildCount(); i++) {
            View tab = list.getChildAt(i);
            if (LifeTests.texts(tab).startsWith("+ 旅行")) {
                ((android.view.ViewGroup) tab).getChildAt(0).performClick();
            }
        }
        ChannelManageActivity activity = (ChannelManageActivity) list.getContext();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LifeTests.waitFor("the order is saved", () -> activity.isFinishing());

        final RecyclerView again = open();
        LifeTests.waitFor("the saved order comes back", () -> grid(again).contains("推荐\n读书\n健康\n旅行\n"));
    }

    @Test
    public void withNoChannelLeftFollowedBackCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Offline, so the cached channels stay listed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HistoryCacheManager.getInstance(app).saveHistory("tab_channel",
                "{\"status\":1000,\"data\":{\"follow_tabs\":[{\"id\":2,\"name\":\"健康\",\"drag_state\":1}]}}", System.currentTimeMillis());
        ChannelManageActivity activity = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        LifeTests.waitFor("the cached channel is listed", () -> grid(list).contains("健康\n"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LifeTests.texts(list.getChildAt(i)).startsWith("健康")) {
                ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(1).performClick(); // its ×
            }
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LifeTests.waitFor("the screen closes", () -> activity.isFinishing());
    }

    @Test
    public void theServersChannelsReachTheGridOnTheMainThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = open();
        ChannelManageActivity activity = (ChannelManageActivity) list.getContext();
        String cached = "{\"status\":1000,\"data\":{\"follow_tabs\":[{\"id\":2,\"name\":\"健康\",\"drag_state\":1}]}}";
        HistoryCacheManager.getInstance(app).saveHistory("tab_channel", cached, System.currentTimeMillis());
        ReflectionHelpers.callInstanceMethod(activity, "loadCachedTabs");
        int shown = list.getAdapter().getItemCount();
        ReflectionHelpers.callInstanceMethod(activity, "fetchTabsFromServer");
        // The fetch ends by caching the server's answer; the main looper does not run meanwhile.
        for (int i = 0; i < 100 && cached.equals(cachedTabs(app)); i++) {
            Thread.sleep(100);
        }
        assertEquals("the grid's lists changed off the main thread", shown, list.getAdapter().getItemCount());
        LifeTests.waitFor("the server's channels are listed", () -> grid(list).contains("+ 美食"));
    }

    private static String cachedTabs(Context app) {
        android.database.Cursor cur = HistoryCacheManager.getInstance(app).queryHistory("tab_channel");
        try {
            return cur != null && cur.moveToFirst() ? cur.getString(2) : null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
