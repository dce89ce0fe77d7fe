package jallalor.mobi.market.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * An apk link opened in the app's web page is queued and downloaded by the market service: the user
 * sees it waiting in a notification, then the installer is opened on the downloaded file. A link
 * that can't be fetched (an empty one) leaves a "download failed" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMarketServiceTest {

    @After
    public void clearQueue() {
        TaskQueue.tasks.clear();
        TaskQueue.freeThreads = TaskQueue.maxThreads;
    }

    private static String shownText(Application app, android.app.Notification n) {
        FrameLayout parent = new FrameLayout(app);
        TextView name = n.contentView.apply(app, parent).findViewById(R.id.tv_notification_appName);
        return name.getText().toString();
    }

    @Test
    public void anApkLinkIsDownloadedAndOpenedInTheInstaller() throws Exception {
        final byte[] body = new byte[3000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            String url = "http://localhost:" + server.getAddress().getPort() + "/game.apk";
            // as WebViewActivity does for an .apk link
            DownloadMarketService.enqueueRemoteDownload(app, 0L, "", "好游戏", url);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DownloadMarketService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(DownloadMarketService.class, started).create().startCommand(0, 1);

            NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            int taskId = TaskQueue.getTask(url).taskId;
            assertEquals("好游戏等待下载...", shownText(app, shadowOf(nm).getNotification(taskId)));

            Intent install = null;
            for (int i = 0; i < 250 && install == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                install = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("installer not opened", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/download/"));
            assertArrayEquals(body, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            assertEquals(null, shadowOf(nm).getNotification(taskId));
            assertTrue(TaskQueue.tasks.isEmpty());

            // an empty link fails, and the user is told so
            DownloadMarketService.enqueueRemoteDownload(app, 0L, "", "坏链接", "");
            Robolectric.buildService(DownloadMarketService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
            int badId = TaskQueue.getTask("").taskId;
            String text = null;
            for (int i = 0; i < 250 && !"坏链接下载失败".equals(text); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                text = shownText(app, shadowOf(nm).getNotification(badId));
            }
            assertEquals("坏链接下载失败", text);
        } finally {
            server.stop(0);
        }
    }
}
