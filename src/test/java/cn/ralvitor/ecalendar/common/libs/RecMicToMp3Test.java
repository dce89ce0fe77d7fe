package cn.ralvitor.ecalendar.common.libs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The voice note recorder of AudioRecordFragment reports its states to the fragment's handler. */
@RunWith(RobolectricTestRunner.class)
public class RecMicToMp3Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> states = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            states.add(msg.what);
        }
    };

    @Test
    public void aRecordingStartsAndStopsOnce() throws Exception {
        RecMicToMp3 recorder = new RecMicToMp3(new File(folder.getRoot(), "a.mp3").getPath(), 44100, 0);
        recorder.setHandle(handler);
        recorder.start();
        recorder.stop();
        recorder.stop();
        ShadowLooper.idleMainLooper();
        assertEquals("[0, 1]", states.toString());
    }

    @Test
    public void aFileThatCannotBeMadeIsReported() throws Exception {
        File blocker = folder.newFile("blocker");
        RecMicToMp3 recorder = new RecMicToMp3(new File(blocker, "a.mp3").getPath(), 44100, 0);
        recorder.setHandle(handler);
        try {
            recorder.start();
            fail();
        } catch (IOException expected) {
        }
        ShadowLooper.idleMainLooper();
        assertEquals("[3]", states.toString());
    }
}
