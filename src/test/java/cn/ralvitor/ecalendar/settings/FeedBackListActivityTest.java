package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackListActivityTest {

    @Test
    public void withoutANetworkTheListSaysItFailedAndANewFeedbackCanStillBeWritten() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FeedBackListActivity feedback = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        View loading = feedback.findViewById(R.id.loadingView1);
        for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());

        feedback.findViewById(R.id.btn_feedback_new).performClick();
        Intent write = shadowOf(feedback).getNextStartedActivity();
        assertEquals(LifePublishActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(1, write.getIntExtra("flag", 0));
    }
}
