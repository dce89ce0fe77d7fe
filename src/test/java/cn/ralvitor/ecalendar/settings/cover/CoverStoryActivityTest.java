package cn.ralvitor.ecalendar.settings.cover;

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
import cn.ralvitor.ecalendar.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverStoryActivityTest {

    @Test
    public void withNoStoriesAndNoNetworkTheCoverStoryPageSaysSoAndShowsItsEmptyView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_cover_story).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CoverStoryActivity.class.getName(), open.getComponent().getClassName());

        CoverStoryActivity cover = Robolectric.buildActivity(CoverStoryActivity.class, open).setup().get();
        View noData = cover.findViewById(R.id.ll_nodata);
        for (int i = 0; i < 250 && noData.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(cover.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cover.findViewById(R.id.loadingView).getVisibility());
    }
}
