package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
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

/** A forgotten password reset with the code the stand-in sends to the account's phone. */
@RunWith(RobolectricTestRunner.class)
public class GetBackPswWithPhoneActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void theCodeSentToThePhoneResetsThePasswordAndAWrongCodeOrUnknownNumberIsRefused() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13300133000", "secret12");

        Intent ask = new Intent(app, GetBackPswWithEmailActivity.class).putExtra("uesrName", "");
        GetBackPswWithEmailActivity first = Robolectric.buildActivity(GetBackPswWithEmailActivity.class, ask).setup().get();
        EditText name = (EditText) first.findViewById(R.id.editText_phone_email);
        name.setText("13300133999");
        first.findViewById(R.id.button1).performClick();
        String noUser = first.getString(R.string.error3);
        assertTrue(ServerRun.until(() -> noUser.equals(ShadowToast.getTextOfLatestToast())));
        name.setText("13300133000");
        first.findViewById(R.id.button1).performClick();
        Intent next = ServerRun.started(GetBackPswWithPhoneActivity.class);
        assertEquals("13300133000", next.getStringExtra("phone"));

        GetBackPswWithPhoneActivity activity = Robolectric.buildActivity(GetBackPswWithPhoneActivity.class, next).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.btn_identify)).isEnabled());
        EditText code = (EditText) activity.findViewById(R.id.et_identify_code);
        ((EditText) activity.findViewById(R.id.et_pws)).setText("newpass1");
        code.setText("000000");
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(ServerRun.until(() -> ShadowToast.showedToast("验证码错误"))); // the code's 已发送 toast may come after it
        assertFalse(activity.isFinishing());

        code.setText(ServerRun.code("13300133000"));
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(ServerRun.until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.isFinishing());
        assertEquals("1000", AccountHelper.fetchAccountInfo("13300133000", "newpass1", app).status);
        assertEquals("1005", AccountHelper.fetchAccountInfo("13300133000", "secret12", app).status);
    }
}
