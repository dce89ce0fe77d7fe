package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LargeImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String[] result = {null};

    private final LargeImageView.OnImageLoadListener listener = new LargeImageView.OnImageLoadListener() {
        @Override
        public void onLoadSuccess(LargeImageView view) {
            result[0] = "loaded";
        }

        @Override
        public void onLoadFailed(LargeImageView view, String msg) {
            result[0] = "failed";
        }
    };

    private LargeImageView load(String path) throws InterruptedException {
        LargeImageView view = new LargeImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        view.loadImage(path, 0, listener);
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return view;
    }

    @Test
    public void aLongLocalPictureIsShownAtTheViewWidthOneScreenAtATime() throws Exception {
        File png = folder.newFile("long.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(600, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        LargeImageView view = load(png.getAbsolutePath());
        view.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));

        assertEquals("loaded", result[0]);
        Bitmap shown = view.getImageBitmap();
        assertNotNull(shown);
        // At the view width one screen is 800 picture rows; that screen and half a screen below it
        // (1200 of the 3000 rows, all 600 columns) are decoded, not the whole picture.
        assertEquals(2 * shown.getWidth(), shown.getHeight());
    }

    @Test
    public void aMissingFileReportsAFailure() throws Exception {
        load(new File(folder.getRoot(), "none.png").getAbsolutePath());
        assertEquals("failed", result[0]);
    }
}
