package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record list's guide card: an import card opens its entries, and the checked ones are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class GuideDataImportActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        // the database is a process-wide singleton: each test starts with a new (empty) one
        java.lang.reflect.Field f = CalendarDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static final String CARD = "{\"top\":{\"title\":\"节日提醒\"},\"pic_content\":{\"title\":\"一键导入\","
            + "\"item_id\":7,\"type\":\"IMPORT_BATCH\",\"target\":\"ALARM\",\"preload_data\":["
            + "{\"title\":\"喝水\",\"start_time\":\"1767225600000\",\"cycle_type\":\"0\",\"cycle_week\":\"0\",\"is_normal\":\"1\",\"advance\":\"0\"},"
            + "{\"title\":\"散步\",\"start_time\":\"1767229200000\",\"cycle_type\":\"0\",\"cycle_week\":\"0\",\"is_normal\":\"yes\",\"advance\":\"0\"},"
            + "{\"title\":\"读书\",\"start_time\":\"1767232800000\",\"cycle_type\":\"0\",\"cycle_week\":\"0\",\"is_normal\":\"1\",\"advance\":\"0\"}]}}";

    private static ArrayList<String> savedTitles() {
        ArrayList<String> titles = new ArrayList<>();
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllEvents();
        while (c.moveToNext()) {
            // The bundled festivals the app imports at its start (sub_catid 998, 999) are not the card's.
            int subCatId = c.getInt(c.getColumnIndex("sub_catid"));
            if (subCatId == 998 || subCatId == 999) continue;
            titles.add(c.getString(c.getColumnIndex("title")) + "/" + c.getInt(c.getColumnIndex("isNormal")));
        }
        c.close();
        return titles;
    }

    @Test
    public void importsTheCheckedEntriesOfTheCard() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the app's servers can't be had here
        SettledPreferences.of(RuntimeEnvironment.getApplication()); // the app's writes are read back below
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecordGuideNetBean bean = new RecordGuideNetBean();
        bean.convert2DataBean(CARD);
        GuideCardView card = new GuideCardView(host);
        card.setGuideData(bean);
        card.getRootView().performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideDataImportActivity.class.getName(), intent.getComponent().getClassName());
        GuideDataImportActivity activity = Robolectric.buildActivity(GuideDataImportActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // leave out "读书"
        activity.findViewById(R.id.tv_import).performClick();
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        // "yes" is no calendar flag: that entry keeps the solar calendar
        ArrayList<String> titles = savedTitles();
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.contains("喝水/1") && titles.contains("散步/1"));
        assertEquals(7, CalendarPreferences.getInstance(host).getLifeGuideCardCloseId());
    }
}
