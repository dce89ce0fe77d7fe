package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.psea.sdk.PeacockManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashKuaimaViewTest {

    @Test
    public void withNoAdTheSplashIsToldAtOnceAndNoSkipButtonShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        RelativeLayout skipLayout = new RelativeLayout(activity);
        final List<String> calls = new ArrayList<String>();
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdReady() {
                calls.add("ready");
            }

            @Override
            public void onReadyToJump() {
                calls.add("jump");
            }

            @Override
            public void onAdFinished(String id) {
                calls.add("no ad");
            }
        };
        AdDex24Bean ad = new AdDex24Bean();
        ad.delayTime = 3000;
        SplashKuaimaView splash = new SplashKuaimaView(activity, "splash", ad,
                PeacockManager.getInstance(activity, activity.getFilesDir().getPath()), container, skipLayout, callback);

        ShadowLooper.idleMainLooper();
        assertEquals("[no ad]", calls.toString());
        assertEquals(View.GONE, skipLayout.getVisibility());

        // The splash page stops the display once it has moved on.
        splash.stopped = true;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[no ad]", calls.toString());
    }
}
