package cn.ralvitor.ecalendar.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewChooseRingActivityTest {

    static String ringPath;

    /** The phone's media store: one ring among the system sounds, none on the card. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "_size"});
            if (uri.getPath().startsWith("/internal")) c.addRow(new Object[]{1, ringPath, "叮咚", 2048});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the chooser from the remind settings' ring row and waits for the system list. */
    private static ListView chooser(RemindSettingActivity remind, ActivityController<?>[] out) throws Exception {
        remind.findViewById(R.id.linearLayout_me_ring).performClick();
        Intent open = shadowOf(remind).getNextStartedActivity();
        assertEquals(NewChooseRingActivity.class.getName(), open.getComponent().getClassName());
        out[0] = Robolectric.buildActivity(NewChooseRingActivity.class, open).setup();
        ViewGroup pager = (ViewGroup) out[0].get().findViewById(R.id.viewpager);
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int k = 0; k < pager.getChildCount(); k++) {
                ListView l = (ListView) pager.getChildAt(k);
                if (l.getAdapter() != null && l.getAdapter().getCount() == 2) return l;
            }
        }
        throw new AssertionError("the system rings never showed");
    }

    @Test
    public void theRingPickedBecomesTheRemindRingAndAVanishedFileFallsBackToTheDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        File ring = new File(app.getFilesDir(), "dingdong.ogg");
        try (FileOutputStream out = new FileOutputStream(ring)) { out.write(new byte[2048]); }
        ringPath = ring.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ringPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(Media.class, "media");
        CalendarSettings settings = CalendarSettings.getInstance(app);
        ActivityController<RemindSettingActivity> remind = Robolectric.buildActivity(RemindSettingActivity.class).setup();
        TextView ringName = (TextView) remind.get().findViewById(R.id.tv_me_ring);
        assertEquals("默认", ringName.getText().toString());

        ActivityController<?>[] c = new ActivityController<?>[1];
        ListView sys = chooser(remind.get(), c);
        sys.performItemClick(sys.getAdapter().getView(1, null, sys), 1, 1);
        c[0].get().findViewById(R.id.btn_selectMusic_finish).performClick();
        assertEquals(ringPath, settings.getFirstPreset());
        c[0].pause().destroy();
        remind.pause().resume();
        assertEquals("叮咚", ringName.getText().toString());

        // Opened again, the saved ring is the one marked; its file is then gone, so finishing saves none.
        chooser(remind.get(), c);
        ring.delete();
        c[0].get().findViewById(R.id.btn_selectMusic_finish).performClick();
        assertEquals(app.getString(R.string.musicPathError), ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.getFirstPreset());
        remind.pause().resume();
        assertEquals("默认", ringName.getText().toString());
    }
}
