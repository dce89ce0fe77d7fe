package cn.ralvitor.ecalendar.tools.tag;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.bean.CardBean;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemTouchCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The channel grid of ChannelManageActivity: drag to sort the followed tags, tap to follow. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    /** The host is told of follows and unfollows, as ChannelManageActivity is. */
    static class Host extends ContextWrapper implements ChannelAdapter.OnChannelChangeListener {
        final List<String> changes = new ArrayList<>();

        Host(Activity activity) {
            super(activity);
        }

        @Override
        public void onTabFollow(CardBean tabBean) {
            changes.add("+" + tabBean.name);
        }

        @Override
        public void onTabUnfollow(CardBean tabBean) {
            changes.add("-" + tabBean.name);
        }
    }

    private final List<CardBean> followed = new ArrayList<>();
    private final List<CardBean> unfollowed = new ArrayList<>();
    private Host host;
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private ItemTouchCallback callback;

    private static CardBean tab(int id, String name, int dragState) {
        CardBean bean = new CardBean();
        bean.id = id;
        bean.name = name;
        bean.dragState = dragState;
        return bean;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        followed.add(tab(1, "推荐", 0));
        followed.add(tab(2, "天气", 1));
        followed.add(tab(3, "黄历", 1));
        unfollowed.add(tab(4, "星座", 1));
        host = new Host(activity);
        recyclerView = new RecyclerView(host);
        callback = new ItemTouchCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new ChannelAdapter(host, touchHelper, followed, unfollowed, 2);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(host, 4));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(720, 1280));
        layout();
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);
    }

    private RecyclerView.ViewHolder holder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    private String names(List<CardBean> list) {
        StringBuilder sb = new StringBuilder();
        for (CardBean bean : list) {
            sb.append(bean.name).append(',');
        }
        return sb.toString();
    }

    @Test
    public void draggingSwapsTwoMovableFollowedTags() {
        assertTrue(callback.onMove(recyclerView, holder(3), holder(2)));
        assertEquals("推荐,黄历,天气,", names(followed));
    }

    @Test
    public void aFixedTagAndTheHeadersStayInPlace() {
        callback.onMove(recyclerView, holder(2), holder(1));
        assertEquals("推荐,天气,黄历,", names(followed));
        // a header row has another view type, so the move is refused
        assertFalse(callback.onMove(recyclerView, holder(0), holder(1)));
        assertEquals(ChannelAdapter.TYPE_UNFOLLOW_HEADER, adapter.getItemViewType(4));
    }

    @Test
    public void tappingAnUnfollowedTagFollowsIt() {
        ((android.view.ViewGroup) holder(5).itemView).getChildAt(0).performClick();
        assertEquals("推荐,天气,黄历,星座,", names(followed));
        assertEquals(0, unfollowed.size());
        assertEquals("[+星座]", host.changes.toString());
    }
}
