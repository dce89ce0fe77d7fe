package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompleteInfoActivityTest {

    @Test
    public void theEmailIsRequiredAndAFailedUploadKeepsTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AccountPreferences prefs = AccountPreferences.getInstance(app);
        prefs.setUserNick("小明");

        CompleteInfoActivity activity = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());

        prefs.setUserEmail("user@mail.example");
        activity = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        View progress = activity.findViewById(R.id.ll_progress);
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
