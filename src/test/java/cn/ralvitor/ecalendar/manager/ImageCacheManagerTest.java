package cn.ralvitor.ecalendar.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The app's image cache: a picture fetched once for a width is then found on disk for that width
 * (as the splash and push messages look for it), and nothing is found for a picture never fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {

    @Test
    public void aFetchedPictureIsFoundOnDiskForItsWidth() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/pic.png";
            ImageCacheManager images = ImageCacheManager.getInstance(RuntimeEnvironment.getApplication());
            assertNull(images.getCachedPath(url, 100));

            images.cacheImage(url, 100);
            String path = null;
            for (int i = 0; i < 250 && path == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                path = images.getCachedPath(url, 100);
            }
            assertNotNull("not cached", path);
            assertEquals(32, BitmapFactory.decodeFile(path).getWidth());
        } finally {
            server.stop(0);
        }
    }
}
