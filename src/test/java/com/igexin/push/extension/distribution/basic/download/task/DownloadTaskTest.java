package com.igexin.push.extension.distribution.basic.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A download against a small local http server: the bytes land in the file, the task records its
 * size and state; a missing file ends as a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static final byte[] BODY = "extension-bytes".getBytes();
    private HttpServer server;
    private String base;
    private ErrorType failure;
    private boolean completed;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/ext.bin", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 1000, 1000, 1000);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadInfo info(String path, File file) {
        return new DownloadInfo(base + path, file.getPath(), new DownloadListener() {
            public boolean onDownloadStart(DownloadInfo info) { return true; }
            public void onDownloadPrepare(DownloadInfo info) { }
            public void onDownloadProgress(DownloadInfo info) { }
            public void onDownloadComplete(DownloadInfo info) { completed = true; }
            public void onDownloadFailed(DownloadInfo info, ErrorType type) { failure = type; }
        });
    }

    @Test
    public void downloadsIntoTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ext.bin");
        DownloadInfo info = info("/ext.bin", file);
        new DownloadTask(RuntimeEnvironment.getApplication(), info).run();

        assertNull(failure);
        assertEquals(true, completed);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(BODY.length, info.getFileSize());
        assertEquals(BODY.length, info.getCurrentSize());
        assertEquals(1, info.getState());
    }

    @Test
    public void missingFileIsServerError() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.bin");
        new DownloadTask(RuntimeEnvironment.getApplication(), info("/none.bin", file)).run();

        assertEquals(ErrorType.SERVER_ERROR, failure);
        assertEquals(false, file.exists());
    }
}
