package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** Setting a password for an account that has none, as the user info page opens it. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void aPasswordIsCheckedThenSetAndSignsTheAccountIn() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13100131000", "secret12");

        SetPwdActivity activity = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.et_pws);
        View ok = activity.findViewById(R.id.btn_ok);
        password.setText("abc");
        assertTrue(ok.isClickable());
        ok.performClick();
        assertEquals(activity.getString(R.string.wrongPwd), String.valueOf(password.getError()));

        TextView show = (TextView) activity.findViewById(R.id.text_show_psw);
        show.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(activity.getString(R.string.hide_pwd), show.getText().toString());

        password.setText("setpass1");
        ok.performClick();
        String set = activity.getString(R.string.set_pwd_success);
        assertTrue(ServerRun.until(() -> set.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1000", AccountHelper.fetchAccountInfo("13100131000", "setpass1", app).status);
    }
}
