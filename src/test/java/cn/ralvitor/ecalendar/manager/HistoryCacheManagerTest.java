package cn.ralvitor.ecalendar.manager;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryCacheManagerTest {
    private HistoryCacheManager cache;

    @Before
    public void setUp() {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        cache = HistoryCacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savingAKeyAgainReplacesItsContentAndDeletingForgetsIt() {
        cache.saveHistory("msgList", "[1]", 1000L);
        cache.saveHistory("msgList", "[1,2]", 2000L);
        Cursor c = cache.queryHistory("msgList");
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("[1,2]", c.getString(2));
        assertEquals(2000L, c.getLong(3));
        c.close();
        cache.deleteHistory("msgList");
        Cursor none = cache.queryHistory("msgList");
        assertFalse(none.moveToFirst());
        none.close();
    }
}
