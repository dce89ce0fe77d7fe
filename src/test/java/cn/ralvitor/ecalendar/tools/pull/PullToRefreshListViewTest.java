package cn.ralvitor.ecalendar.tools.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pull-to-refresh list of the topic page: a long pull down refreshes, a short one does not. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView view;
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullUpToRefresh() {
            }

            @Override
            public void onPullDownToRefresh() {
                refreshes++;
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        float step = (toY - fromY) / 10;
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aLongPullRefreshesUntilComplete() {
        drag(50, 1050);
        assertEquals(1, refreshes);
        assertTrue(view.isRefreshing());
        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void aShortPullSpringsBack() {
        drag(50, 60);
        assertEquals(0, refreshes);
        assertFalse(view.isRefreshing());
        assertEquals(0, view.getScrollY());
    }
}
