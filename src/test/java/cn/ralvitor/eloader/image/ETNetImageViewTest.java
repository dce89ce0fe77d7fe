package cn.ralvitor.eloader.image;

import android.graphics.Bitmap;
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

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ETNetImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String[] result = {null};

    private final ETNetImageView.OnImageLoadListener listener = new ETNetImageView.OnImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView view) {
            result[0] = "loaded";
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String url) {
            result[0] = "failed " + url;
        }
    };

    /** The image view as the app's network image view builds it: over one loader with a disk cache. */
    private static ImageLoader loader;

    private static class NetImageView extends ETNetImageView {
        NetImageView() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected ImageLoader getImageLoader() {
            if (loader == null) {
                loader = new ImageLoader(getContext(), new DiskImageCache(new File(getContext().getCacheDir(), "images")));
            }
            return loader;
        }

        void loadImage(String url, int defaultId, OnImageLoadListener listener) {
            setImageUrl(url, defaultId, listener, false, false);
        }
    }

    private NetImageView newView() {
        NetImageView view = new NetImageView();
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aLocalPictureIsLoadedIntoTheView() throws Exception {
        File png = folder.newFile("cover.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        NetImageView view = newView();

        view.loadImage(png.getAbsolutePath(), R.drawable.blank, listener);
        waitForResult();

        assertEquals("loaded", result[0]);
        assertNotNull(view.getImageBitmap());
        assertEquals(40, view.getImageBitmap().getWidth());
    }

    @Test
    public void aMissingPictureReportsTheFailureAndKeepsThePlaceholder() throws Exception {
        NetImageView view = newView();
        String missing = new File(folder.getRoot(), "none.png").getAbsolutePath();

        view.loadImage(missing, R.drawable.blank, listener);
        waitForResult();

        assertEquals("failed " + missing, result[0]);
        assertNotNull(view.getDrawable());
    }
}
