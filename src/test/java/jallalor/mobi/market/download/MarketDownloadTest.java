package jallalor.mobi.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketDownloadTest {

    @After
    public void clearQueue() {
        TaskQueue.tasks.clear();
    }

    private static int installs(DownloadDatabase db) {
        Cursor c = db.queryInstalls();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void firstInstallOfDownloadedAppIsCountedUntilUploaded() {
        DownloadDatabase db = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addRecord("http://apps.example/a.apk", "com.example.a", 42, "promo", 1000L, 0);

        // another package, or the same one installed again, launches nothing
        assertEquals(0, db.recordPackageEvent("com.example.other", 2000L));
        assertEquals(1, db.recordPackageEvent("com.example.a", 2000L));
        assertEquals(0, db.recordPackageEvent("com.example.a", 3000L));

        Cursor c = db.queryInstalls();
        assertTrue(c.moveToFirst());
        assertEquals(42, c.getInt(3));
        assertEquals("promo", c.getString(4));
        c.close();

        db.setUploadTime(2500L);
        assertEquals(0, installs(db));
    }

    @Test
    public void stoppedTaskStopsItsDownload() {
        DownloadTask task = new DownloadTask();
        task.netUrl = "http://files.example/skin.zip";
        TaskQueue.addTask(task);
        TaskQueue.addTask(task);
        assertEquals(1, TaskQueue.tasks.size());

        assertTrue(TaskQueue.setTotalSize(task.netUrl, 2048));
        assertTrue(TaskQueue.updateProgress(task.netUrl, 1024));
        assertEquals(1024, TaskQueue.getTask(task.netUrl).downloadedSize);

        TaskQueue.removeTask(task.netUrl);
        assertFalse(TaskQueue.updateProgress(task.netUrl, 2048));
    }
}
