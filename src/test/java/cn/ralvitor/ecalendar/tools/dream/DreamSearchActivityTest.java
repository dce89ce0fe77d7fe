package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.SettledPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The downloaded dream book (a SQLite file in the dream folder) searched, browsed and read. */
@RunWith(RobolectricTestRunner.class)
public class DreamSearchActivityTest {

    @Before
    public void aDownloadedDreamBook() {
        Context app = RuntimeEnvironment.getApplication();
        new File(AppPaths.DREAM_DIR).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppPaths.DREAM_DIR + "etouch_dream.db", null);
        db.execSQL("DROP TABLE IF EXISTS dream");
        db.execSQL("CREATE TABLE dream (id INTEGER, name TEXT, parentId INTEGER, desc TEXT)");
        db.execSQL("INSERT INTO dream VALUES (1, '自然', 0, '')");
        db.execSQL("INSERT INTO dream VALUES (5, '梦见水', 1, '梦见清水，主吉。')");
        db.execSQL("INSERT INTO dream VALUES (6, '梦见山', 1, '梦见高山，主贵。')");
        db.close();
        SettledPreferences.of(app).setDreamDatabaseVercode(1);
        // Offline, so the result page does not ask the server for a newer book.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void aSearchFindsTheDreamAndItsMeaningOpens() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), DreamSearchActivity.class).putExtra("searchKey", "水");
        DreamSearchActivity activity = Robolectric.buildActivity(DreamSearchActivity.class, search).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_search_result);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("梦见水", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, result.getIntExtra("secondId", 0));
        DreamResultActivity page = Robolectric.buildActivity(DreamResultActivity.class, result).setup().get();
        TextView meaning = (TextView) page.findViewById(R.id.tv_dream_result);
        for (int i = 0; i < 100 && meaning.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("梦见清水，主吉。", meaning.getText().toString());
    }

    @Test
    public void aCategoryListsItsDreams() throws Exception {
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), DreamSecondTabActivity.class)
                .putExtra("firstName", "自然").putExtra("firstId", 1);
        DreamSecondTabActivity activity = Robolectric.buildActivity(DreamSecondTabActivity.class, tab).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gv_dream_second_tab);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(grid.getAdapter());
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("梦见山", result.getStringExtra("secondName"));
    }
}
