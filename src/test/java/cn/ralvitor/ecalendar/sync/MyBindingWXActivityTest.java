package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.model.WeChatAuthEvent;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the WeChat account bound to the user. */
@RunWith(RobolectricTestRunner.class)
public class MyBindingWXActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void withoutWeChatTheChangeIsRefusedAndTheServerRefusesABindItCannotCheck() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("12800128000", "secret12");
        AccountPreferences.getInstance(app).setWxName("小明");

        MyBindingWXActivity activity = Robolectric.buildActivity(MyBindingWXActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.text_weixin);
        assertEquals("小明", name.getText().toString());
        activity.findViewById(R.id.btn_change_weixin).performClick();
        assertEquals(activity.getString(R.string.WXNotInstalled), ShadowToast.getTextOfLatestToast());

        // WeChat's answer to the sign-in it asked for (pendingCount 5) starts the bind request.
        ApplicationManager.pendingCount = 5;
        EventBus.getDefault().post(new WeChatAuthEvent());
        String failed = activity.getString(R.string.binding_fail);
        assertTrue(ServerRun.until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("小明", name.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
