package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void theSignedInUserChangesHisPasswordAndAWrongOldOneOrMismatchedConfirmationIsRefused() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13200132000", "oldpass1");

        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        EditText old = (EditText) activity.findViewById(R.id.et_pwd_old);
        old.setText("oldpass1");
        ((EditText) activity.findViewById(R.id.et_pwd_0)).setText("newpass1");
        EditText confirm = (EditText) activity.findViewById(R.id.et_pwd_1);
        confirm.setText("newpass2");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.settings_noteBook_pswNotEquals), String.valueOf(confirm.getError()));

        confirm.setText("newpass1");
        old.setText("guessed1");
        activity.findViewById(R.id.btn_ok).performClick();
        String wrongOld = activity.getString(R.string.change_pwd_old_error);
        assertTrue(ServerRun.until(() -> wrongOld.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        old.setText("oldpass1");
        activity.findViewById(R.id.btn_ok).performClick();
        String changed = activity.getString(R.string.change_pwd_success);
        assertTrue(ServerRun.until(() -> changed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.isFinishing());
        assertEquals("1000", AccountHelper.fetchAccountInfo("13200132000", "newpass1", app).status);
    }

    @Test
    public void theForgotLinkOpensThePasswordResetWithTheSignedInPhoneFilledIn() throws Exception {
        ServerRun.device();
        ServerRun.register("13200132001", "oldpass1");

        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        activity.findViewById(R.id.tv_forget_pwd).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        GetBackPswWithEmailActivity reset = Robolectric.buildActivity(GetBackPswWithEmailActivity.class, next).setup().get();
        assertEquals("13200132001", ((EditText) reset.findViewById(R.id.editText_phone_email)).getText().toString());
    }
}
