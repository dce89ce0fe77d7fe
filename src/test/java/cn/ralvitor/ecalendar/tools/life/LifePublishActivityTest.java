package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.LoginPromptDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post: the send button asks for a login first, then checks the text and the network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationManager.class)
public class LifePublishActivityTest {

    @After
    public void signOut() {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
    }

    @Test
    public void sendChecksLoginTextAndNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the app's servers can't be had here
        LifePublishActivity activity = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.editText_content);

        content.setText("今天天气很好，出门散步去了");
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPromptDialog);
        ShadowDialog.getLatestDialog().dismiss();

        SyncSettings.getInstance(app).setAccount("u-1001");
        content.setText("你好"); // too short for a post without picture or topic
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.life_publish_error), ShadowToast.getTextOfLatestToast());

        content.setText("今天天气很好，出门散步去了");
        activity.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.checknet), ShadowToast.getTextOfLatestToast());
    }
}
