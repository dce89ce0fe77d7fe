package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
        RecordingAdCallback callback = new RecordingAdCallback();
        AdDex24Bean ad = new AdDex24Bean();
        ad.delayTime = 3000;
        SplashKuaimaView splash = new SplashKuaimaView(activity, "splash", ad,
                PeacockManager.getInstance(activity, activity.getFilesDir().getPath()), container, skipLayout, callback);

        ShadowLooper.idleMainLooper();
        assertEquals("[no ad]", callback.calls.toString());
        assertEquals(View.GONE, skipLayout.getVisibility());

        // The splash page stops the display once it has moved on.
        splash.stopped = true;
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[no ad]", callback.calls.toString());
    }
}
