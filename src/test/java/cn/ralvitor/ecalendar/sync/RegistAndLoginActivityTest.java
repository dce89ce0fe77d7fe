package cn.ralvitor.ecalendar.sync;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistAndLoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Before
    public void setUp() {
        Context app = ServerRun.device();
        // nobody signed in
        SyncSettings.getInstance(app).setAccount("");
    }

    @Test
    public void aSignedOutUserSignsInAgainWithHisPasswordAndAWrongOneOrAnUnknownNumberIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerRun.register("13700137000", "secret12");
        SyncSettings settings = SyncSettings.getInstance(app);
        String uid = settings.getAccount();
        String oldToken = settings.getPassword();
        // the email given on the screen that asks for it after registration
        CompleteInfoActivityTest.sendEmail(Robolectric.buildActivity(CompleteInfoActivity.class).setup().get(), "u37@mail.example");
        assertNotNull(ServerRun.started(MainActivity.class));
        Robolectric.buildActivity(SettingsActivity.class).setup().get().logout();
        assertTrue(ServerRun.until(() -> !LoginStateChecker.isLoggedIn(app)));
        // the signed-out token is refused: the app asks to sign in again
        final String[] error = new String[1];
        AccountHelper.loginWithToken(uid, oldToken, new AccountHelper.LoginCallback() {
            public void onSuccess() {
                error[0] = "";
            }

            public void onError(String errorMsg) {
                error[0] = errorMsg;
            }
        }, app);
        assertTrue(ServerRun.until(() -> error[0] != null));
        assertEquals("1004", error[0]);

        RegistAndLoginActivity activity = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();
        EditText account = (EditText) activity.findViewById(R.id.autocompletetv_account);
        EditText password = (EditText) activity.findViewById(R.id.edt_password);
        String refused = activity.getString(R.string.login_userName_or_pwd_err);
        account.setText("13700137000");
        password.setText("wrong123");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(ServerRun.until(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        account.setText("13600136000");
        password.setText("secret12");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(ServerRun.until(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LoginStateChecker.isLoggedIn(app));

        account.setText("13700137000");
        password.setText("secret12");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(ServerRun.until(() -> LoginStateChecker.isLoggedIn(app)));
        assertEquals(uid, settings.getAccount());
        // the account's profile comes with the sign-in: its email is not asked again
        assertNotNull(ServerRun.started(MainActivity.class));
        assertEquals("u37@mail.example", AccountPreferences.getInstance(app).getUserEmail());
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
