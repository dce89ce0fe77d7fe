package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the circle of a new post: the cached circles are offered and the one tapped goes back to the writer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifePublishSelectCycleActivityTest {

    @Test
    public void aCachedCircleTappedIsReturnedAndRemembered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettledPreferences.of(app); // the app's writes are read back below
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HistoryCacheManager.getInstance(app).saveHistory(LifeCycleView.cacheKey,
                "{\"status\":1000,\"data\":[{\"id\":\"31\",\"name\":\"摄影\"},{\"id\":\"32\",\"name\":\"美食\"}]}",
                System.currentTimeMillis());

        Intent intent = new Intent(app, LifePublishSelectCycleActivity.class).putExtra("type", 1);
        LifePublishSelectCycleActivity activity = Robolectric.buildActivity(LifePublishSelectCycleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_root).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("32", shadowOf(activity).getResultIntent().getStringExtra("circle_id"));
        assertEquals("美食", shadowOf(activity).getResultIntent().getStringExtra("circle_name"));
        assertTrue(CalendarPreferences.getInstance(app).getPublishPostCycle("select").contains("美食"));
    }
}
