package cn.ralvitor.ecalendar.manager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A loader made with a cache folder answers a cache miss through the callback, as one made with a Context does. */
    @Test
    public void aLoaderWithACacheFolderAnswersACacheMiss() throws Exception {
        String dir = folder.getRoot().getAbsolutePath() + "/";
        final String[] path = new String[1];
        new AsyncImageLoader(dir).loadLocalPathAsync("file:///no-such-dir/icon.png", new AsyncImageLoader.LocalPathCallback() {
            @Override
            public void onLoaded(String str) {
                path[0] = str;
            }
        });
        for (int i = 0; i < 100 && path[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(new File(dir + "icon.png").getAbsolutePath(), path[0]);
    }
}
