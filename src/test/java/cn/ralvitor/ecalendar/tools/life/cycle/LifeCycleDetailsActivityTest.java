package cn.ralvitor.ecalendar.tools.life.cycle;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A cycle's page: with no server it says the network failed; posting there asks a signed-out user to sign in. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleDetailsActivityTest {

    @Test
    public void aFailedLoadIsToldAndPostingAsksToSignIn() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount(""); // signed out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCycleDetailsActivity.class)
                .putExtra("circle_id", "7").putExtra("circle_name", "北京");
        LifeCycleDetailsActivity activity = Robolectric.buildActivity(LifeCycleDetailsActivity.class, intent).setup().get();
        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        String netError = activity.getString(R.string.net_error);
        for (int i = 0; i < 100 && !netError.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(netError, ShadowToast.getTextOfLatestToast());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.fl_add_post).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
