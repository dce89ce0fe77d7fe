package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.content.Intent;
import android.view.View;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** A public notice's page: with no server the page gives way to the empty view, and a tap on it loads again. */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeDetailActivityTest {

    private static void waitFor(View v, int visibility) throws InterruptedException {
        for (int i = 0; i < 100 && v.getVisibility() != visibility; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndATapReloads() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeDetailActivity.class).putExtra("id", 9L);
        PublicNoticeDetailActivity activity = Robolectric.buildActivity(PublicNoticeDetailActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.ll_empty);
        waitFor(empty, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_add_comment).getVisibility());
        assertEquals(activity.getString(R.string.click2_reload), ShadowToast.getTextOfLatestToast());

        empty.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
    }
}
