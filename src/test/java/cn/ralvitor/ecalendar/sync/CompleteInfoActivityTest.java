package cn.ralvitor.ecalendar.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The email asked after registration, through the server stand-in: required, well formed, not another account's, sent with a live sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    /** Types email in the screen's email dialog and sends the screen's form. */
    static void sendEmail(CompleteInfoActivity activity, String email) {
        activity.findViewById(R.id.ll_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(email);
        ((ViewGroup) root.getChildAt(3)).getChildAt(1).performClick();
        activity.findViewById(R.id.btn_next).performClick();
    }

    /** Waits for the toast text; the screen stays, its progress hidden. */
    private static void refused(CompleteInfoActivity activity, String text) throws Exception {
        assertTrue(text, ServerRun.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theEmailIsRequiredAndARefusedUploadKeepsTheScreenWithTheReason() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13900000041", "secret12");
        CompleteInfoActivity first = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        sendEmail(first, "first@mail.example");
        assertNotNull(ServerRun.started(MainActivity.class));
        Thread logout = new Thread(() -> AccountHelper.logout(app));
        logout.start();
        logout.join();

        ServerRun.register("13900000042", "secret12");
        CompleteInfoActivity activity = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        refused(activity, "邮箱不能为空");
        sendEmail(activity, "first.mail.example");
        refused(activity, "邮箱格式错误");
        // the first account's email: the server refuses it
        sendEmail(activity, "first@mail.example");
        refused(activity, activity.getString(R.string.email_repeat));
        // a sign-in the server no longer holds
        AccountPreferences.getInstance(app).setUserAccessToken("stale");
        activity = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        sendEmail(activity, "second@mail.example");
        // the screen asks to sign in again
        Intent relogin = ServerRun.started(SyncDialogActivity.class);
        assertTrue(relogin.getStringExtra("message").endsWith(activity.getString(R.string.relogin_notice)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
        assertEquals("", AccountPreferences.getInstance(app).getUserEmail());
    }
}
