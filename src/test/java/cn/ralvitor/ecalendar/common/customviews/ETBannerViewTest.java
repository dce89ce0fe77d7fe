package cn.ralvitor.ecalendar.common.customviews;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ETBannerViewTest {

    @Test
    public void bannersTurnByThemselvesFollowASwipeAndATapOpensTheOneShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ETBannerView banner = new ETBannerView(activity);
        final ArrayList<String> heard = new ArrayList<String>();
        banner.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {
            @Override
            public void onPageSelected(int position) {
                heard.add("page" + position);
            }

            @Override
            public void onItemClick(int position) {
                heard.add("open" + position);
            }
        });
        View[] pages = new View[3];
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(activity);
            page.setText("banner " + i);
            pages[i] = page;
        }
        banner.setADLongTime(3000);
        banner.setADCustomView(pages);
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 200);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The frame after the page's scroll animation, as drawing would run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        banner.computeScroll();
        assertEquals(1, banner.getmCurrentScreen());
        assertEquals(480, banner.getScrollX());

        // A slow drag of more than half a page to the left shows the next banner.
        long t = SystemClock.uptimeMillis();
        float[] xs = {400, 380, 300, 200, 100};
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 100, 0));
        for (int i = 1; i < xs.length; i++) {
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        }
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, xs[xs.length - 1], 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        banner.computeScroll();
        assertEquals(2, banner.getmCurrentScreen());
        assertEquals(960, banner.getScrollX());

        long tap = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 240, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 240, 100, 0));
        assertEquals("[page0, page1, page2, open2]", heard.toString());
    }
}
