package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.ralvitor.ecalendar.event.ReminderItem;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SynReceiverTest {

    public static class Listener {
        final List<Integer> types = new ArrayList<Integer>();
        public void onEvent(ReminderItem item) { types.add(item.type); }
    }

    private static void finished(Context app, int upload, int download) {
        Intent done = new Intent("cn.ralvitor.ecalendar.play_SynService_Complete");
        done.putExtra("upload", upload);
        done.putExtra("download", download);
        app.sendBroadcast(done);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFinishedSyncTellsTheScreensWhatCameDownAndWhatWentUp() {
        Context app = RuntimeEnvironment.getApplication();
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            finished(app, 0, 2);
            assertEquals(java.util.Arrays.asList(1), listener.types);
            listener.types.clear();
            finished(app, 3, 0);
            assertEquals(java.util.Arrays.asList(11), listener.types);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
