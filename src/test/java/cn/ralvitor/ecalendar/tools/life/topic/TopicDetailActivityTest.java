package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.Intent;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;

import org.junit.After;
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

/** A topic's page: with no server it says loading failed; a post to the topic with no text is refused. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    @Test
    public void aFailedLoadIsToldAndAnEmptyPostToTheTopicIsRefused() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("u-1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        TopicDetailActivity.putTopicExtras(intent, "5", "旅行");
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();

        String failed = "加载失败，请检查网络后重试";
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        activity.findViewById(R.id.fl_add_post).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifePublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("旅行", publish.getStringExtra("topic_name"));

        LifePublishActivity editor = Robolectric.buildActivity(LifePublishActivity.class, publish).setup().get();
        ((EditText) editor.findViewById(R.id.editText_content)).setText("");
        editor.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.canNotNull), ShadowToast.getTextOfLatestToast());
    }
}
