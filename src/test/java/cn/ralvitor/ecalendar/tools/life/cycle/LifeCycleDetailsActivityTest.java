package cn.ralvitor.ecalendar.tools.life.cycle;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A circle's page lists the circle's posts from the server; posting there asks a signed-out user to sign in. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theCirclesPostsAreListedAndPostingAsksToSignIn() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount(""); // signed out
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeCycleDetailsActivity.class)
                .putExtra("circle_id", "2").putExtra("circle_name", "美食");
        final LifeCycleDetailsActivity activity = Robolectric.buildActivity(LifeCycleDetailsActivity.class, intent).setup().get();
        assertEquals("美食", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        LifeTests.waitFor("the circle's post is listed", () -> LifeTests.texts(activity.getWindow().getDecorView()).contains("西红柿炒鸡蛋"));
        assertFalse("a post of another circle is not", LifeTests.texts(activity.getWindow().getDecorView()).contains("楼下的桃花开了"));

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.fl_add_post).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
