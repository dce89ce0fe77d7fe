package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {

    @Test
    public void aSyncAskedForWithoutANetworkAnswersNoNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncSettings.getInstance(app).setAccount("1001234");

        SynService service = Robolectric.buildService(SynService.class).create().get();
        final List<Message> answers = new ArrayList<Message>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                answers.add(copy);
            }
        });
        Message ask = Message.obtain(null, -1);
        ask.replyTo = client;
        new Messenger(service.onBind(new Intent(app, SynService.class))).send(ask);
        ShadowLooper.idleMainLooper();

        assertEquals(1, answers.size());
        assertEquals(1002, answers.get(0).what);
        assertEquals("2001", answers.get(0).getData().getString("resultCode"));
    }
}
