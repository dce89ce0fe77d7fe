package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.topic.TopicRequester;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The community's refusals as the app shows them: a sign-in the server does not know, a comment on a
 * post that is gone, a second report, a post of someone else's deleted, a second vote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifeServerErrorsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    private static String publish(Intent intent, String text) throws Exception {
        final LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText(text);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_ok).performClick();
        LifeTests.waitFor("the server answers", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theServersRefusalsAreShownAsTheAppTellsThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SyncSettings.getInstance(app).setAccount("7999"); // an account the server does not know
        assertEquals(app.getString(R.string.life_publish_fail), publish(new Intent(app, LifePublishActivity.class), "今天天气很好，出门散步去了"));

        LifeTests.signIn("8401", "冬青");
        Intent reply = new Intent(app, LifePublishActivity.class).putExtra("flag", 3).putExtra("post_id", "999");
        assertEquals(app.getString(R.string.city_life_publish_error_1), publish(reply, "写得真好"));

        String comment = "" + new JSONObject(LifeContentHelper.getInstance().sendComment(app, "同去同去", "3", "", "", ""))
                .getJSONObject("data").getInt("id");
        final List<String> said = new ArrayList<>();
        LifeDataManager.getInstance().report(app, comment, said::add);
        LifeTests.waitFor("the report is answered", () -> said.size() == 1);
        LifeDataManager.getInstance().report(app, comment, said::add);
        LifeTests.waitFor("the second report is answered", () -> said.size() == 2);
        assertEquals(app.getString(R.string.jubao_success), said.get(0));
        assertEquals(app.getString(R.string.jubao_exist), said.get(1));

        assertEquals(1001, new JSONObject(LifeContentHelper.getInstance().deleteThread(app, "3", true)).getInt("status"));

        final List<Object> votes = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object res) {
                votes.add(res);
            }

            @Override
            public void onEmpty() {
                votes.add("refused");
            }
        };
        new TopicRequester(app).vote(callback, "31", "312");
        new TopicRequester(app).vote(callback, "31", "311");
        assertEquals(2, votes.size());
        assertEquals("a second vote is refused", "refused", votes.get(1));
    }
}
