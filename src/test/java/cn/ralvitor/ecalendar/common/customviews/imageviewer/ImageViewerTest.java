package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class ImageViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLocalPictureIsShownAsPageOneOfOne() throws Exception {
        File png = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class);
        intent.putExtra("pic_paths", new String[]{png.getAbsolutePath()});
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().visible().get();

        ImageViewer.ImagePageView page = null;
        for (int i = 0; i < 250 && (page == null || !page.isLoaded()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            page = (ImageViewer.ImagePageView) viewer.findViewById(R.id.hackyViewPager1).findViewWithTag(0);
        }

        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.textView_count)).getText().toString());
        assertTrue(page.isLoaded());
    }
}
