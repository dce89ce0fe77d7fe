package cn.ralvitor.ecalendar.tools.dream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DreamActivityTest {

    @Test
    public void withoutTheDreamDataAndOfflineTheLoadFailsWithARetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        DreamActivity activity = Robolectric.buildActivity(DreamActivity.class).setup().get();
        assertEquals(activity.getString(R.string.netException), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_load_failed).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reload).getVisibility());
    }
}
