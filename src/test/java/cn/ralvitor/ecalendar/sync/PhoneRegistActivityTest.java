package cn.ralvitor.ecalendar.sync;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Registration through the app server stand-in: the code it prints, then the email the main screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegistActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private static PhoneRegistActivity requestCode(String phone) {
        PhoneRegistActivity activity = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        return activity;
    }

    private static void fillAndNext(PhoneRegistActivity activity, String code, String password) {
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_pws)).setText(password);
        activity.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void aNewUserRegistersWithThePrintedCodeAndReachesTheMainScreenThroughHisEmail() throws Exception {
        Application app = (Application) ServerRun.device();
        PhoneRegistActivity activity = requestCode("13800138000");
        String code = ServerRun.code("13800138000");
        assertNotNull(code);
        fillAndNext(activity, code, "secret12");
        assertNotNull(ServerRun.started(CompleteInfoActivity.class));
        assertTrue(LoginStateChecker.isLoggedIn(app));

        CompleteInfoActivity info = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("new@mail.example");
        ViewGroup buttons = (ViewGroup) root.getChildAt(3);
        buttons.getChildAt(1).performClick();
        assertEquals("new@mail.example", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());
        info.findViewById(R.id.btn_next).performClick();
        assertNotNull(ServerRun.started(MainActivity.class));
        AccountPreferences prefs = AccountPreferences.getInstance(app);
        assertEquals("new@mail.example", prefs.getUserEmail());

        // the user info the server keeps comes back to a device that lost it
        SyncSettings settings = SyncSettings.getInstance(app);
        prefs.setUserEmail("");
        final boolean[] fetched = new boolean[1];
        AccountHelper.loginWithToken(settings.getAccount(), settings.getPassword(), new AccountHelper.LoginCallback() {
            public void onSuccess() {
                fetched[0] = true;
            }

            public void onError(String errorMsg) {
            }
        }, app);
        assertTrue(ServerRun.until(() -> fetched[0]));
        assertEquals("new@mail.example", prefs.getUserEmail());
        assertEquals("13800138000", prefs.getUserPhone());
        assertEquals(settings.getPassword(), prefs.getUserAccessToken());
    }

    @Test
    public void aWrongCodeAndATakenNumberAreRefusedWithTheAppsMessages() throws Exception {
        Context app = ServerRun.device();
        PhoneRegistActivity activity = requestCode("13900139000");
        assertNotNull(ServerRun.code("13900139000"));
        fillAndNext(activity, "000000", "secret12");
        String wrongCode = activity.getString(R.string.errorYanzma);
        // the code's 已发送 toast may come after it: its request's thread answers when it will
        assertTrue(ServerRun.until(() -> ShadowToast.showedToast(wrongCode)));
        assertFalse(LoginStateChecker.isLoggedIn(app));

        fillAndNext(activity, ServerRun.code("13900139000"), "secret12");
        assertTrue(ServerRun.until(() -> LoginStateChecker.isLoggedIn(app)));
        String taken = activity.getString(R.string.phone_has_regist);
        requestCode("13900139000");
        assertTrue(ServerRun.until(() -> taken.equals(ShadowToast.getTextOfLatestToast())));
    }
}
