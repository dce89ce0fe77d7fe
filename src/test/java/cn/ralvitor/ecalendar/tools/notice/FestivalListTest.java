package cn.ralvitor.ecalendar.tools.notice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The festival list (UGCDataListActivity, intent_pos 3, page "festivals"): a festival that the
 * list computes (no stored row) opens its detail page, titled with its name.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalListTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void aFestivalOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UGCDataListActivity screen = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 3)).setup().get();
        final ListView lv = screen.findViewById(R.id.lv_notice_all_list);
        assertNotNull(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 ? lv : null));
        View row = lv.getAdapter().getView(1, null, new FrameLayout(app)); // 0 is the hidden header
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        assertFalse(name.isEmpty());
        lv.performItemClick(row, 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FestivalDetailWebActivity.class.getName(), detail.getComponent().getClassName());

        FestivalDetailWebActivity shown = Robolectric.buildActivity(FestivalDetailWebActivity.class, detail).setup().get();
        assertEquals(name, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        screen.finish();
    }
}
