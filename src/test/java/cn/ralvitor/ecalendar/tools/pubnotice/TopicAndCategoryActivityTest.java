package cn.ralvitor.ecalendar.tools.pubnotice;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The notices of one category: titled from the caller; with no server the empty view shows and a tap retries. */
@RunWith(RobolectricTestRunner.class)
public class TopicAndCategoryActivityTest {

    private static void waitFor(View v, int visibility) throws InterruptedException {
        for (int i = 0; i < 100 && v.getVisibility() != visibility; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndATapRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicAndCategoryActivity.class)
                .putExtra("title", "节日").putExtra("categoryId", 2L);
        TopicAndCategoryActivity activity = Robolectric.buildActivity(TopicAndCategoryActivity.class, intent).setup().get();
        assertEquals("节日", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View empty = activity.findViewById(R.id.rl_empty);
        waitFor(empty, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());

        empty.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        waitFor(activity.findViewById(R.id.loading), View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
