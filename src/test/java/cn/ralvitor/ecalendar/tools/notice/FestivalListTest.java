package cn.ralvitor.ecalendar.tools.notice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The festival list (UGCDataListActivity, intent_pos 3, page "festivals"): a festival (除夕, a yearly row the
 * app imports at its start) opens its detail page, titled with its name and dated on the next day the list gives it;
 * a festival whose row has no cards and no note shows the almanac's text for it (除夕, 春节), one with none 暂无.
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
        assertNotNull(await(() -> { // the festivals the app imports on a thread of its start
            Cursor c = CalendarDatabase.getInstance(app).queryFestivalTypeEvents();
            int n = c.getCount();
            c.close();
            return n >= 24 ? n : null;
        }));
        UGCDataListActivity screen = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 3)).setup().get();
        final ListView lv = screen.findViewById(R.id.lv_notice_all_list);
        assertNotNull(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 ? lv : null));
        int pos = 0; // 0 is the hidden header
        View row;
        String name;
        do {
            row = lv.getAdapter().getView(++pos, null, new FrameLayout(app));
            name = row.findViewById(R.id.tv_name) == null ? "" : ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        } while (!name.equals("除夕"));
        String[] day = ((TextView) row.findViewById(R.id.tv_date)).getText().toString().split("\\D+"); // 2月5日
        String weekday = ((TextView) row.findViewById(R.id.tv_weekday)).getText().toString(); // 腊月廿九 周五
        lv.performItemClick(row, pos, pos);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FestivalDetailWebActivity.class.getName(), detail.getComponent().getClassName());

        FestivalDetailWebActivity shown = Robolectric.buildActivity(FestivalDetailWebActivity.class, detail).setup().get();
        assertEquals(name, ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        String date = ((TextView) shown.findViewById(R.id.text_date)).getText().toString();
        assertTrue(date, date.matches("\\d{4}年" + String.format("%02d月%02d日", Integer.parseInt(day[0]), Integer.parseInt(day[1]))
                + " " + weekday.substring(weekday.lastIndexOf(' ') + 1)));
        screen.finish();
    }

    @Test
    public void aFestivalWithoutCardsOrNoteShowsItsAlmanacText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cursor c = await(() -> { // the festivals the app imports on a thread of its start
            Cursor all = CalendarDatabase.getInstance(app).queryFestivalTypeEvents();
            if (all.getCount() >= 24) return all;
            all.close();
            return null;
        });
        StringBuilder shown = new StringBuilder();
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            if (!title.matches("除夕|春节|平安夜")) continue;
            FestivalDetailWebActivity page = Robolectric.buildActivity(FestivalDetailWebActivity.class,
                    new Intent(app, FestivalDetailWebActivity.class).putExtra("dataId", c.getInt(c.getColumnIndex("id")))).setup().get();
            shown.append(title).append(':').append(((TextView) page.findViewById(R.id.festival_details_introduce)
                    .findViewById(R.id.tv_content)).getText()).append('|');
        }
        c.close();
        assertTrue(shown.toString(), shown.toString().contains("除夕:农历一年的最后一夜，守岁、吃年夜饭，辞旧迎新。|"));
        assertTrue(shown.toString(), shown.toString().contains("春节:农历正月初一，一年之始，贴春联、放鞭炮、拜年，阖家团聚。|"));
        assertTrue(shown.toString(), shown.toString().contains("平安夜:暂无|"));
    }
}
