package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocalCalendarFiles;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupAndRecoveryActivityTest {

    private static void waitFor(String toast) throws Exception {
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static int countTitled(CalendarDatabase db, String title) {
        int n = 0;
        Cursor c = db.getAllEvents();
        while (c != null && c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (title.equals(c.getString(i))) { n++; break; }
            }
        }
        if (c != null) c.close();
        return n;
    }

    @Test
    public void aBackupGoesToAFileAndTheRestoreBringsTheItemBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        // Offline: the sync that a restore asks for, and the birthday lookup by phone, stay off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        CalendarEvent e = new CalendarEvent();
        e.title = "备份测试的会";
        e.lineType = 1;
        e.syear = 2024;
        e.smonth = 5;
        e.sdate = 3;
        int id = (int) db.insertEvent(e);

        BackupAndRecoveryActivity activity = Robolectric.buildActivity(BackupAndRecoveryActivity.class).setup().get();
        // No backup yet: the recover row says so.
        assertEquals(activity.getString(R.string.noBackUp),
                ((TextView) activity.findViewById(R.id.tv_recovery)).getText().toString());
        activity.findViewById(R.id.linearLayout_backupAndRecovery_backup).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        waitFor("备份完成");
        File backup = new File(AppPaths.ROOT_DIR + LocalCalendarFiles.tableDataFileName);
        assertTrue(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("备份测试的会"));
        assertEquals(activity.getString(R.string.settings_backupAndRecovery_recovery),
                ((TextView) activity.findViewById(R.id.tv_recovery)).getText().toString());

        // The item is lost, then the recover row opens the details of the one backup found.
        db.deleteEvent(id);
        assertEquals(0, countTitled(db, "备份测试的会"));
        activity.findViewById(R.id.ll_recovery).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackUpDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(600, details.getIntExtra("version", 0));

        BackUpDetailsActivity restore = Robolectric.buildActivity(BackUpDetailsActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper();
        // The restore button says what it does.
        TextView restoreButton = (TextView) restore.findViewById(R.id.button1);
        assertEquals(activity.getString(R.string.settings_backupAndRecovery_recovery), restoreButton.getText().toString());
        restoreButton.performClick();
        for (int i = 0; i < 200 && !restore.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(restore.isFinishing());
        assertEquals(1, countTitled(db, "备份测试的会"));
    }
}
