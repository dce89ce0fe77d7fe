package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.NoticeMinePage;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The public notices' 我的 page: a subscribed notice's row shows its title and time, and a tap opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMinePageTest {

    @Test
    public void aSubscribedNoticeIsListedByTitleAndTimeAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NoticeInfo n = new NoticeInfo();
        n.parseJson(new JSONObject("{\"id\":101,\"type\":1,\"title\":\"每天喝八杯水\",\"summary\":\"提醒你按时喝水\",\"time_setting\":"
                + "{\"cal\":1,\"type\":3,\"data\":{\"remind_time\":[\"23:59:00\"],\"remind_week\":\"1,2,3,4,5,6,7\"}}}"));
        CalendarDatabase.getInstance(app).saveNoticeInfo(n, 1);

        PublicNoticeMainActivity screen = Robolectric.buildActivity(PublicNoticeMainActivity.class,
                new Intent(app, PublicNoticeMainActivity.class).putExtra("cur_position", 2)).setup().get();
        NoticeMinePage page = ReflectionHelpers.getField(screen, "mineView");
        ListView list = page.getRootView().findViewById(R.id.listView);
        int first = list.getHeaderViewsCount();
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() <= first + list.getFooterViewsCount()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View row = list.getAdapter().getView(first, null, new FrameLayout(app));
        assertEquals("每天喝八杯水", ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("23:59", ((TextView) row.findViewById(R.id.text_time)).getText().toString());

        row.findViewById(R.id.et_ad).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("id", 0));
    }

}
