package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistAndLoginActivityTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // nobody signed in
        SyncSettings.getInstance(app).setAccount("");
    }

    @Test
    public void phoneLoginChecksTheFieldsAndReportsAnUnreachableServer() {
        RegistAndLoginActivity activity = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();
        EditText account = (EditText) activity.findViewById(R.id.autocompletetv_account);
        EditText password = (EditText) activity.findViewById(R.id.edt_password);
        account.setText("13800000000");
        activity.findViewById(R.id.btn_login).performClick();
        // the harmless mistake: no password given
        assertNotNull(password.getError());

        password.setText("secret12");
        activity.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.connectServerFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginStateChecker.isLoggedIn(activity));
    }

    @Test
    public void weChatSignInWithoutWeChatSaysItIsNotInstalled() {
        RegistAndLoginActivity activity = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_0).performClick();
        assertEquals(activity.getString(R.string.WXNotInstalled), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginStateChecker.isLoggedIn(activity));
    }

    @Test
    public void xiaomiSignInOnTheXiaomiChannelEndsCancelledWhenTheAccountServiceGivesNoToken() throws Exception {
        String channel = cn.ralvitor.ecalendar.common.ChannelUtil.channel;
        cn.ralvitor.ecalendar.common.ChannelUtil.channel = "xiaomi";
        try {
            RegistAndLoginActivity activity = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();
            // On the Xiaomi channel the third sign-in button is Xiaomi's.
            activity.findViewById(R.id.login_2).performClick();
            for (int i = 0; i < 200 && !"登录取消".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
            assertFalse(LoginStateChecker.isLoggedIn(activity));
        } finally {
            cn.ralvitor.ecalendar.common.ChannelUtil.channel = channel;
        }
    }
}
