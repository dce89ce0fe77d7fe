package cn.ralvitor.ecalendar.tools.tag;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ChannelManageActivity shows the cached channels at once; the server cannot be reached here. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageActivityTest {

    private static final String TABS = "{\"status\":1000,\"data\":{"
            + "\"follow_tabs\":[{\"id\":1,\"name\":\"推荐\",\"drag_state\":0},{\"id\":2,\"name\":\"天气\",\"drag_state\":1},"
            + "{\"id\":3,\"name\":\"黄历\",\"drag_state\":1},{\"id\":9,\"name\":\"外链\",\"url\":\"http://a.example/\"}],"
            + "\"un_follow_tabs\":[{\"id\":4,\"name\":\"星座\",\"drag_state\":1}]}}";

    private ChannelManageActivity start(String cached) {
        HistoryCacheManager.getInstance(RuntimeEnvironment.getApplication()).saveHistory("tab_channel", cached, 0);
        ChannelManageActivity activity = Robolectric.buildActivity(ChannelManageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private int rows(ChannelManageActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void theCachedChannelsFillTheGridAndBackCloses() {
        ChannelManageActivity activity = start(TABS);
        // two headers, three followed tabs (the link entry is left out) and one to follow
        assertEquals(6, rows(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCachedAnswerLeavesOnlyTheHeaders() {
        assertEquals(2, rows(start("{\"status\":500}")));
    }
}
