package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second binding step, as BindPhoneActivity opens it once the code is checked. */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneSecondActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
    }

    private BindingPhoneSecondActivity open(boolean fromBind, String code) {
        Intent intent = new Intent(app, BindingPhoneSecondActivity.class)
                .putExtra("phone", "13800138000").putExtra("yanzhengma", code)
                .putExtra("fromChange", false).putExtra("fromBind", fromBind);
        return Robolectric.buildActivity(BindingPhoneSecondActivity.class, intent).setup().get();
    }

    @Test
    public void skippingAskedAgainClosesTheBindingStep() {
        BindingPhoneSecondActivity second = open(false, "123456");
        View skip = second.findViewById(R.id.tv_jump);
        assertTrue(skip.isShown());
        skip.performClick();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(BindingPhoneJumpActivity.class.getName(), next.getComponent().getClassName());

        BindingPhoneJumpActivity ask = Robolectric.buildActivity(BindingPhoneJumpActivity.class, next).setup().get();
        ask.findViewById(R.id.btn_bind_jump_yes).performClick();
        assertTrue(ask.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void bindingFromTheAccountPageOffersNoSkipAndTheCheckedCodeBindsTheNumberWithItsPassword() throws Exception {
        ServerRun.device();
        ServerRun.register("12900129000", "secret12");
        BindPhoneActivity first = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_phone)).setText("13800138000");
        first.findViewById(R.id.btn_identify).performClick();
        String code = ServerRun.code("13800138000");
        BindingPhoneSecondActivity second = open(true, code);
        assertFalse(second.findViewById(R.id.tv_jump).isShown());

        EditText password = (EditText) second.findViewById(R.id.et_pws);
        password.setText("12345");
        second.findViewById(R.id.btn_phone_bind).performClick();
        assertEquals(second.getString(R.string.wrongPwd), String.valueOf(password.getError()));

        password.setText("bindpass1");
        second.findViewById(R.id.btn_phone_bind).performClick();
        assertTrue(ServerRun.until(second::isFinishing));
        assertEquals("13800138000", AccountPreferences.getInstance(app).getUserPhone());
        assertEquals("1000", AccountHelper.fetchAccountInfo("13800138000", "bindpass1", app).status);
    }
}
