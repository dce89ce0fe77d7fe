package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutANetworkRequestsAnswerEmptyAndAnUploadNothing() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("city", "101010100");
        HttpRequestManager http = HttpRequestManager.getInstance();
        assertEquals("", http.getWithParamMap("http://api.example/api/city", params));
        assertEquals("", http.requestGet("http://api.example/api/client", params));
        assertEquals(-1, http.postForStatusCode("http://api.example/api/ack", params));
        assertNull(new ImageUploader(RuntimeEnvironment.getApplication()).upload("/sdcard/a.jpg"));
    }
}
